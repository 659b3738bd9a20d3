/*
 * Drives the app's startup and login flow. startInit fetches base configuration tagged 1001,
 * requestLogin sends a login request tagged 1066, and requestVersionUpdate asks about a newer
 * build tagged 1026. Every reply comes back through onResult, which routes it by that tag to one
 * handler. The init handler rebuilds six local base-data tables and retries the config request
 * when the header is rejected. The login handler stores the token and student, then moves to the
 * main or profile-setup screen, and a rejected login with header code 44 starts the version check.
 */
package com.valteza.student.presenter;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.UserInitActivity;
import com.valteza.student.api.ConfigModel;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.EditionEntity;
import com.valteza.student.entity.GradeEntity;
import com.valteza.student.entity.PhraseEntity;
import com.valteza.student.entity.PhraseGradeIDEntity;
import com.valteza.student.entity.ResultHeaderEntity;
import com.valteza.student.entity.SchoolEntity;
import com.valteza.student.entity.StudentEntity;
import com.valteza.student.entity.SubjectEntity;
import com.valteza.student.entity.UpdateEntity;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.util.UpdateHelper;
import com.valteza.student.view.HandlerView;

import java.util.List;

import org.json.JSONObject;

/**
 * 登录的P层
 */
public class LoginPresenter extends BasePresenter{
    private ConfigModel api;
    private HandlerView view;
    private BasicDataDao db;
    /**
     * Remaining retries for the config request. It is never reset, so the presenter retries at
     * most five times over its whole lifetime, counted down in the delayed task of
     * handleInitResult.
     */
    public int retryCount=5;
    private BaseActivity activity;

    public LoginPresenter(HandlerView view) {
        this.view = view;
        this.api = new ConfigModel();
        // The view's context is cached as the activity used for update checks and for running work
        // on the UI thread.
        this.activity=view.getContext();
        this.db=new BasicDataDao();
    }

    /**
     * 启动初始化
     */
    public void startInit(){
        try {
            // Nothing is sent when checkNetwork reports no connection. The 1001 tag is what
            // onResult matches to send the reply to handleInitResult.
            if (checkNetwork(view.getContext()))
                api.requestConfig(this, 1001);

        } catch (Exception e) {
            logException(this.getClass(),"error_1",e);
        }

    }

    /**
     * 请求登录
     */
    public void requestLogin(){
        try {
            // The request is built from the view itself. Its reply carries tag 1066 and is routed
            // to handleLoginResult.
            if (checkNetwork(activity))
                api.requestMobileCode(view, this,
                        1066);
        } catch (Exception e) {
            logException(this.getClass(),"error_3",e);
        }
    }

    /**
     * 保存基础数据，失败时延迟重试
     */
    public void handleInitResult(String json,int requestCode){

        try{

            JSONObject object=new JSONObject(json);

            if(checkResponseHeader(object,view.getContext(),requestCode)){

                // All six tables are emptied before any list is parsed. If a list is missing or
                // fails to parse, the exception is caught below and the tables stay empty until a
                // later successful init.
                db.clearTable("tb_school");
                db.clearTable("tb_phrase");
                db.clearTable("tb_subject");
                db.clearTable("tb_edition");
                db.clearTable("tb_grade");
                db.clearTable("tb_phrase_grade");
                List<SchoolEntity> schoolList= JSON.parseArray(object.optJSONArray("schoolList").toString(),SchoolEntity.class);
                List<PhraseEntity> phraseList=JSON.parseArray(object.optJSONArray("phraseList").toString(),PhraseEntity.class);
                List<SubjectEntity> subjectList=JSON.parseArray( object.optJSONArray("subjectList").toString(),SubjectEntity.class);
                List<EditionEntity> editionList=JSON.parseArray(object.optJSONArray("editionList").toString(),EditionEntity.class);
                List<GradeEntity> gradeList=JSON.parseArray(object.optJSONArray("gradeList").toString(),GradeEntity.class);
                List<PhraseGradeIDEntity> phraseGradeList=JSON.parseArray(object.optJSONArray("phraseGradeIDList").toString(),PhraseGradeIDEntity.class);
                int schoolResult=db.saveSchools(schoolList);
                int phraseResult=db.savePhrases(phraseList);
                int subjectResult=db.saveSubjects(subjectList);
                int editionResult=db.saveEditions(editionList);
                int gradeResult= db.saveGrades(gradeList);
                int phraseGradeResult=db.savePhraseGrades(phraseGradeList);
                // The saved flag is set only when every save method reports as many rows as its
                // list holds. For example, 12 schools parsed but 11 saved leaves the flag unset,
                // while the other tables keep their rows.
                if(schoolResult==schoolList.size()&&phraseResult==phraseList.size()&&subjectResult==subjectList.size()&&editionResult==editionList.size()&&gradeResult==gradeList.size()&&phraseGradeResult==phraseGradeList.size()){
                    SettingsStore.getInstance().markConfigSaved();
                }

            }else {
                // When the header is rejected, the request is retried after 500 ms while
                // retryCount is positive. With the start value of 5, a sixth rejection gets no
                // further retry.
                view.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(retryCount>0){
                            startInit();
                            retryCount--;
                        }
                    }
                },500);

            }


            // Runs after both branches, but is skipped when parsing or saving throws.
            view.reload();
        }catch (Exception e){
            logException(this.getClass(),"error_2",e);
        }

    }

    /**
     * 处理登录结果
     */
    private void handleLoginResult(String json,int requestCode){
        try {
            JSONObject object=new JSONObject(json);
            if(checkResponseHeader(object,view.getContext(),requestCode)){
                // The student entity is read from the whole response body, while the token is
                // taken from its top-level "token" field.
                StudentEntity data=JSON.parseObject(json, StudentEntity.class);
                String token=object.optString("token");
                saveLoginInfo(token, data);

               // Navigation waits 3000 ms after the login data is saved. The screen is chosen from
               // the student now stored on the application, then the login screen is finished so
               // Back does not return to it.
               view.getHandler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       if(view.getContext().app.getStudent().isHasProfile()){
                           view.getContext().openActivityWithAction(MainActivity.class,"com.valteza.student.LOGIN_SUCCESS");
                       }else {
                           view.getContext().openActivityOnly(UserInitActivity.class);
                       }
                       view.getContext().finish();
                   }
               },3000);
            }else {
                handleVersionError(object);
            }
        } catch (Exception e) {
            logException(this.getClass(),"error_5",e);
        }
    }

    private void handleVersionError(JSONObject json){
        // Parses the response header. Only code 44 leads to a version request; any other rejection
        // gets no further handling here.
        String header=json.optJSONObject("responseHeader").toString();
        ResultHeaderEntity entity= JSON.parseObject(header, ResultHeaderEntity.class);
        if(entity.getCode()==44){//需要更新版本
            requestVersionUpdate();
        }
    }

    /**
     * 请求版本更新
     */
    public void requestVersionUpdate() {
        try {
            if (checkNetwork(view.getContext())) {
                int versionCode = UpdateHelper.getVersionCode(view.getContext());
                api.requestVersionUpdate(versionCode, this,
                        1026);
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_3", e);
        }
    }

    /**
     * 处理版本更新结果
     */
    private void handleUpdateResult(String json,int requestCode){
        try {
            JSONObject object=new JSONObject(json);
            if(checkResponseHeader(object,activity,requestCode)){
                UpdateEntity entity=JSON.parseObject(json, UpdateEntity.class);
                // A prompt appears only when the update type is non-zero and the server's version
                // code is above the installed one, e.g. installed 40 and offered 42. A null entity
                // or an equal version does nothing.
                if(entity!=null&&entity.getUpdateType()!=0&&entity.getVersionCode()>UpdateHelper.getVersionCode(activity)){
                    UpdateHelper.checkUpdate(activity, entity, this);
                }
            }
        } catch (Exception e) {
            logException(this.getClass(),"error_6",e);
        }
    }

    @Override
    public void onResult(Object... obj) {

        // Callers pass the request tag first and the raw JSON second.
        final int requestCode = (int) obj[0];
        final String json = (String) obj[1];
        switch (requestCode) {
            case 1001://基础数据初始化
                handleInitResult(json,requestCode);
                Log.e("DBC","gotoNextActivity");
                break;
            case 1066:
                //登录的处理
                handleLoginResult(json,requestCode);
                break;
            case 1026://版本更新,可能弹出更新框
                // The update reply is handled on the UI thread because it can open the update
                // dialog. Replies 1001 and 1066 are handled on the calling thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleUpdateResult(json,requestCode);
                    }
                });
                break;
        }
    }
}
