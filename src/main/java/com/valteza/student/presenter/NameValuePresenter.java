/*
 * Requests knowledge data from the model under request code 1034. When onResult delivers that
 * reply, the "names" array is stored on the model and the raw "values" array text is handed to the
 * view. The presenter also clears a per-student knowledge cache. Its click handler closes guide
 * popups shown through the view's context, either for now or permanently.
 */
package com.valteza.student.presenter;

import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.api.KnowledgeDataModel;
import com.valteza.student.view.WebContentView;

import org.json.JSONObject;

public class NameValuePresenter extends BasePresenter implements View.OnClickListener {
    private WebContentView view;
    private KnowledgeDataModel model;

    public NameValuePresenter(com.valteza.student.view.WebContentView view){
        this.view=view;
        model=new KnowledgeDataModel();
    }
    /**
     * 关闭对话框
     * */
    private void dismissPopup(PopupWindow window){
        if(window!=null&&window.isShowing()){
            window.dismiss();
        }
    }

    /**
     * 解析总结果
     * */
    private void handleNamesResult(String result, int requestCode){
        try {
            JSONObject jsonResult=new JSONObject(result);
            // Names and values are read only when checkResponseHeader accepts the reply. Any
            // parsing exception, including one from a missing array, is caught and logged.
            if(checkResponseHeader(jsonResult,view.getContext(),requestCode)){
                model.setKnowledgeNames(JSON.parseArray(jsonResult.optJSONArray("names").toString(),String.class));
                // The raw "values" JSON array text is passed to loadInitValues as it is.
                view.loadInitValues(jsonResult.optJSONArray("values").toString());
            }
        } catch (Exception e) {
            logException(getClass(),"error_2",e);
        }
    }

    public void loadNames(){
        try {
            // The request is sent only when checkNetwork passes, and its reply comes back through
            // onResult with code 1034.
            if (checkNetwork(view.getContext())) {
                model.requestKnowledgeData(view,this, 1034);
            }
        } catch (Exception e) {
            logException(getClass(),"error_1",e);
        }
    }

    public void uploadNames(){
        try {
            // The cache is keyed by the current student's ID as a string.
            model.clearKnowledgeCache(view.getContext(),String.valueOf(view.getContext().app.getStudent().getStudentID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The popup and guide tag name come from tags set on the clicked button; dismissPopup
        // tolerates a null window.
        PopupWindow window = (PopupWindow) v.getTag(R.id.tag_popup_window);
        String tagName = (String) v.getTag(R.id.tag_tagname);
        switch (v.getId()){
            case R.id.close_temp_btn:
                dismissPopup(window);
                // The temporary close button passes false and the forever button passes true.
                dismissGuide(tagName,false);
                break;
            case R.id.close_forever_btn:
                dismissPopup(window);
                dismissGuide(tagName,true);
                break;
        }
    }

    public PopupWindow showPopupForResource(int layoutId,String tagName) {
        return view.getContext().showPopupWindow(layoutId,tagName, view.getView(), this);
    }

    @Override
    public void onResult(Object... params) {
        int type = (int) params[0];
        String result = (String) params[1];
        if(type==1034){
            handleNamesResult(result,type);
        }
        // The progress dialog is dismissed for every reply, whatever its code.
        view.getContext().dismissProgressDialog();
    }
}
