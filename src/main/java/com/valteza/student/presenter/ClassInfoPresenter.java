/*
 * Looks up a class by its class code and shows the class's full name in the view's header.
 * requestClassInfo sends the code with function code 2001 and this presenter as callback. onResult
 * passes the reply to parseClassInfo, which stores the parsed class and builds the name from local
 * school and grade records before posting it to the header on the UI thread. classEntity holds the
 * class last parsed or set from outside.
 */
package com.valteza.student.presenter;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.request.StudentApi;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.view.HeaderTextView;

import org.json.JSONObject;

public class ClassInfoPresenter extends BasePresenter {
    private HeaderTextView view;
   private BasicDataDao infoService;
    private StudentApi model;
    private BaseActivity activity;
    private ClassEntity classEntity;


    public ClassInfoPresenter(HeaderTextView view) {
        this.view = view;
        this.model = new StudentApi();
        // The activity is taken once from the view and later used for the header check and for
        // posting to the UI thread.
        this.activity = view.getContext();
        infoService=new BasicDataDao();
    }

    private String getClassFullName(ClassEntity classEntity){
        // The three parts are joined with no separator; a missing school or grade record shows
        // as "null". Called before the UI post, so the runnable never reads classEntity, which an
        // edit of the code resets to null.
        return infoService.getSchoolById(classEntity.getSchoolID()).getSchoolName() +
                infoService.getGradeById(classEntity.getGradeID()).getGradeName() +
                classEntity.getClassName();
    }

    /**
     * 解析班级信息
     */
    private void parseClassInfo(String result, int functionCode) {
        try {
            JSONObject jb = new JSONObject(result);
            if (checkResponseHeader(jb, activity, functionCode)) {
                // A reply without classInfo gives null here, so toString throws, the error is
                // logged and classEntity keeps its earlier value.
                JSONObject classInfo = jb.optJSONObject("classInfo");
                ClassEntity classInfo2 = JSON.parseObject(classInfo.toString(), ClassEntity.class);
                classEntity=classInfo2;
                showClassName();
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }

    }

    /**
     * 显示班级名称
     */
    private void showClassName(){
        final String fullName = getClassFullName(classEntity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.getHeaderText().setText(fullName);
            }
        });
    }

    public void requestClassInfo(String classCode) {
        try {
            JSONObject jo = new JSONObject();
            // The request body is a JSON object whose only field is classCode.
            jo.put("classCode", classCode);
            model.getClassOfClassCodeV3Alt(jo, this, 2001);

        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }

    }

    public ClassEntity getClassEntity() {
        return classEntity;
    }

    public void setClassEntity(ClassEntity classEntity) {
        this.classEntity = classEntity;
    }

    @Override
    public void onResult(Object... params) {
        // params[0] is the function code and params[1] the raw reply; codes other than 2001 are
        // ignored.
        int functionCode = (int) params[0];
        String result = (String) params[1];
        switch (functionCode) {
            case 2001:
                parseClassInfo(result, functionCode);
                break;
        }
    }
}
