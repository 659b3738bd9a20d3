/*
 * Backs the class management screen, sending class list, class lookup, add, password quit and
 * join-application requests through ClassModel with request codes 1008, 2001, 2000, 2002 and 1036.
 * Replies arrive in onResult, which runs on the UI thread and parses each reply with the matching
 * method. It then updates the student's class list held by the app, the list adapter, the
 * empty-state text and the push tags. The selected class is the position that the view's getType
 * gives in that list, and a successful quit removes that position. The presenter also creates
 * guide popups and acts as their click listener.
 */
package com.valteza.student.presenter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.api.ClassModel;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.ClassSelectView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 班级的处理类
 */

public class ClassPresenter extends BasePresenter implements View.OnClickListener{



    /**
     * Source of the screen's inputs, widgets and activity; every method reads through it.
     */
    private ClassSelectView classView; //View
    private ClassModel classModel; //班级的Model

    public ClassPresenter(ClassSelectView classView){
        this.classView =classView;
        classModel =new ClassModel();
    }

    /**
     * 请求加入班级的数据
     */
    public void applyToJoinClass(){
        try {
            if(checkNetwork(classView.getContext())){
                // The view's title is sent as the class argument, and reply 1036 goes to
                // isApplySuccess.
                classModel.joinClass(classView.getTitle(),this,1036);
            }
        } catch (Exception e) {
            logException(getClass(),"apply_class_error_1",e);
        }
    }

    /**
     * 申请加入班级成功
     * @return true 成功
     */
    public boolean isApplySuccess(String result,int requestCode){
        try {
            JSONObject reJson=new JSONObject(result);
            // Returns true only when the header check passes; bad JSON is logged and counts as
            // failure.
            if(checkResponseHeader(reJson, classView.getContext(),requestCode)){
               return true;
            }
        } catch (Exception e) {
            logException(getClass(),"handle_error_5",e);
        }
        return false;
    }

    /**
     * 班级号码是否为空
     * @return 判空
     */
    public boolean isClassCodeEmpty(){
        // Only an exact empty string counts as empty, so a null subject returns false.
        if("".equals(classView.getSubject())){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 显示错误提示
     */
    public void showEmptyClassCodeError(){
        classView.getContext().showSnackbar("班级号不能为空");
    }

    /**
     * 创建气泡
     * @return 气泡
     */
    public PopupWindow createCodePopup(){
        // The width comes from the view's getPosition and the height fills the parent; setWidth
        // repeats the same width.
        PopupWindow codePopupWindow=new PopupWindow(classView.getView5(), classView.getPosition(),
                ViewGroup.LayoutParams.MATCH_PARENT);
        codePopupWindow.setWidth(classView.getPosition());
        // With a background drawable set and the popup focusable and outside-touchable, a tap
        // outside it dismisses it.
        codePopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(classView.getContext(), R.color.color_80000000));
        codePopupWindow.setFocusable(true);
        codePopupWindow.setTouchable(true);
        codePopupWindow.setOutsideTouchable(true);
        codePopupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
        // The popup is shown right below view1 and returned, so dismissing it is left to the
        // caller.
        codePopupWindow.showAsDropDown(classView.getView1());
        return codePopupWindow;
    }

    /**
     * 获取该班级的Activity实例
     * @return 实例
     */
    public BaseActivity getActivity(){
        return classView.getContext();
    }

    /**
     * 显示各个指引的气泡
     * @param resId 布局id
     * @param panelTag 标签
     * @return 气泡实例
     */
    public PopupWindow showPopup(int resId,String panelTag){
       // Passing this as the listener sends the popup's close buttons to onClick below, which
       // expects the popup and tag name on the clicked view's tags.
       return classView.getContext().showPopupWindow(resId, panelTag,classView.getView1(),this);
    }

    /**
     * 关闭气泡
     */
    private void  dismissPopup(PopupWindow popupWindow){
        // A null or already hidden popup is ignored, so a repeated click does nothing.
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // A missing popup tag only skips dismissal, because dismissPopup accepts null.
        PopupWindow popupWindow=(PopupWindow)v.getTag(R.id.tag_popup_window);
        String tagName=(String)v.getTag(R.id.tag_tagname);
        int id=v.getId();
        switch (id){
            // The forever button passes true to dismissGuide for the tag, and the temp button
            // passes false; both close the popup first.
            case R.id.close_forever_btn: //永不提醒
                dismissPopup(popupWindow); //关闭气泡
                dismissGuide(tagName,true);  //标记该指引永不提醒
                break;
            case R.id.close_temp_btn: //下次再提醒
                dismissPopup(popupWindow); //关闭气泡
                dismissGuide(tagName,false); //下次再提醒
                break;
        }
    }

    /**
     * 获取所添加班级号的信息
     */
    public void requestClassInfo(){
        try {
          if(checkNetwork(classView.getContext())){
              // The subject field is sent as the class code to look up, and reply 2001 goes to
              // parseClassInfo.
              classModel.queryClassInfo(classView.getSubject(), this,2001);
          }else{
              classView.getContext().showSnackbar(classView.getContext().getString(R.string.not_network));
          }
        } catch (Exception e) {
            logException(getClass(),"request_error_2",e);
        }
    }

    /**
     * 解析查询到的班级信息
     */
    public ClassEntity parseClassInfo(String result){
        ClassEntity classEntity=null;
        try {
            // The network is checked again when the reply is parsed; when offline, the reply is
            // ignored and null is returned.
            if(NetworkUtils.isNetworkAvailable(classView.getContext())){
                JSONObject reJson=new JSONObject(result);
                // Returns null for a failed header, a missing classInfo or any parse exception, so
                // callers must check.
                if(checkResponseHeader(reJson, classView.getContext(),2001)){
                    classEntity= JSON.parseObject(reJson.optJSONObject("classInfo").toString(), ClassEntity.class);
                }
            }else{
                classView.getContext().showSnackbar(classView.getContext().getString(R.string.not_network));
            }
        } catch (Exception e) {
            logException(getClass(),"handle_error_2",e);
        }
        return classEntity;
    }

    /**
     * 解析加入该班级后返回的班级实体
     * @return 班级实体
     */
    public ClassEntity parseNewClass(String result){
        ClassEntity classEntity=null;
        try {
            if(NetworkUtils.isNetworkAvailable(classView.getContext())){
                JSONObject reJson=new JSONObject(result);
                // Works like parseClassInfo but validates the header with code 2000.
                if(checkResponseHeader(reJson, classView.getContext(),2000)){
                    classEntity= JSON.parseObject(reJson.optJSONObject("classInfo").toString(), ClassEntity.class);
                }
            }else{
                classView.getContext().showSnackbar(classView.getContext().getString(R.string.not_network));
            }
        } catch (Exception e) {
            logException(getClass(),"handle_error_3",e);
        }
        return classEntity;
    }

    /**
     * 加入新的班级
     */
    public void requestAddClass(){
        try {
            if(checkNetwork(classView.getContext())){
                // exitClass is called with the title and code 2000; onResult parses that reply
                // with parseNewClass and appends the class to the list.
                classModel.exitClass(classView.getTitle(), this, 2000);
            }
        } catch (Exception e) {
            logException(getClass(),"request_error_2",e);
        }
    }

    /**
     * 获取当前选中的班级
     * @return 班级
     */
    public ClassEntity getCurrentClass(){
        // getType must be a valid index into the student's class list; a successful quit removes
        // that same index.
        return classView.getContext().app.getStudent().getMyClass().get(classView.getType());
    }

    /**
     * 获取到当前的tab
     * @param index 位置
     * @return Tab
     */
    public View getTabView(int index){
        // Index 0 maps to view4, 1 to view2, and any other value, negatives included, to view3.
        if(index==0){
            return classView.getView4();
        }else if(index==1){
            return classView.getView2();
        }else{
            return classView.getView3();
        }
    }

    /**
     * 解析退出班级的信息
     * @return 是否退出成功
     */
    public boolean isQuitClassSuccess(String result){
        try {
            JSONObject reJson=new JSONObject(result);
            // Success depends only on a passing header; the reply body is not read.
            if(checkResponseHeader(reJson, classView.getContext(),2002)){
                return true;
            }
        } catch (Exception e) {
            logException(getClass(),"handle_error_4",e);
        }
        return false;
    }

    /**
     * 解析数据
     * @return 列表
     */
    public List<ClassEntity> parseClassList(String result){
        List<ClassEntity> classEntities=null;
        try {
          if(NetworkUtils.isNetworkAvailable(classView.getContext())){
              JSONObject reJson=new JSONObject(result);
              // classList must be an array. The header is checked with 1008, and null is returned
              // on any failure.
              if(checkResponseHeader(reJson, classView.getContext(),1008)){
                  classEntities= JSON.parseArray(reJson.optJSONArray("classList").toString(), ClassEntity.class);
              }
          }else{
              classView.getContext().showSnackbar(classView.getContext().getString(R.string.not_network));
          }
        } catch (Exception e) {
            logException(getClass(),"handle_error_1",e);
        }
        return classEntities;
    }


    /**
     * 加载列表的处理
     */
    public void loadClassList(){
        try {
            if(checkNetwork(classView.getContext())){
                // onResult closes this dialog for code 1008. When offline, no dialog appears and
                // the empty view shows the network message instead.
                classView.getContext().showProgressDialog();
                classModel.getClassList(this,1008);
            }else{
                updateEmptyView(false, 0);
            }
        } catch (Exception e) {
            logException(getClass(),"request_error_1",e);
        }
    }

    /**
     * 更新空列表显示消息
     * @param netStatus 是否联网
     * @param count 列表数
     */
    private void updateEmptyView(boolean netStatus,int count){
        // When offline, the network message is shown whatever the count. When online, a count of
        // zero or less shows the join prompt and one or more hides the text; for example (true, 0)
        // shows the prompt and (true, 3) hides it.
        if(!netStatus){
            classView.getTextView().setVisibility(View.VISIBLE);
            classView.getTextView().setText(R.string.not_network);
        }else{
            if(count<=0){
                classView.getTextView().setVisibility(View.VISIBLE);
                classView.getTextView().setText("暂无班级,马上去加入吧!");
            }else{
                classView.getTextView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * 提交密码退出班级
     * @param popupWindow 窗口
     */
    public void submitClassPassword(PopupWindow popupWindow){
        try {
            if(checkNetwork(classView.getContext())){
                String password=classView.getName();
                // An empty password keeps the popup open with a prompt. Otherwise the request goes
                // out with the subject, the current class's ID and the password, and the popup
                // closes without waiting for the reply.
                if(TextUtils.isEmpty(password)){
                    classView.getContext().showSnackbar("请输入登录密码");
                }else{
                    classView.getContext().showProgressDialog();
                    classModel.joinClassWithPassword(classView.getSubject(),
                            getCurrentClass().getClassID(),password,this, 2002);
                    popupWindow.dismiss();
                }
            }else{
                classView.getContext().showSnackbar(classView.getContext().getString(R.string.not_network));
            }
        } catch (Exception e) {
            logException(getClass(),"request_error_3",e);
        }

    }

    //网络请求回调
    @Override
    public void onResult(final Object... obj) {
        // obj[0] must be the Integer request code and obj[1] the String reply.
        final int requestCode=(Integer)obj[0];
        final String response=(String)obj[1];
        classView.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestCode){
                    case 1008: //班级列表查询
                        List<ClassEntity> myClassList=parseClassList(response);
                        // The list is replaced only when a student exists and the reply parsed.
                        // Using clear then addAll keeps the same list instance held by the
                        // student, which is the one getCurrentClass indexes.
                        if(classView.getContext().app.getStudent()!=null&&myClassList!=null){
                            classView.getContext().app.getStudent().getMyClass().clear();
                            classView.getContext().app.getStudent().getMyClass().addAll(myClassList);
                            classView.getAdapter().notifyDataSetChanged();
                            classView.getRefreshLayout().setRefreshing(false); //关闭刷新
                            //重新绑定标签
                            setJPushTags(classView.getContext().app.getStudent().getMyClass());
                            //需要更新该界面
                            updateEmptyView(true, myClassList.size());

                        }
                        break;
                    case 2001: //查询到的班级信息
                        ClassEntity classEntity=parseClassInfo(response);
                        if(classEntity!=null){
                            //更新该班级
                           classView.setClass(classEntity);
                        }
                        break;
                    case 2002: //有密码方式退出班级
                        boolean isSuccess=isQuitClassSuccess(response); //判断是否退出成功
                        if(isSuccess){
                            // On success the class at getType is removed, the user's saved
                            // homework becomes an empty list, and the selected class index resets
                            // to 0. All of this happens before refresh, so the view refreshes
                            // against the new state.
                            int userID=classView.getContext().app.getStudent().getUserID();
                            //移除当前退出的班级
                            classView.getContext().app.getStudent().getMyClass().remove(classView.getType());
                            //保存当前的作业列表
                            SettingsStore.getInstance().saveHomeworks(userID,new ArrayList<>());
                            //进入的是全部班级
                            classView.getContext().app.setSelectedClassIndex(0);
                            classView.refresh();
                            //需要更新该界面
                            updateEmptyView(true, classView.getContext().app.getStudent().getMyClass().size());
                            //重新绑定标签
                            setJPushTags(classView.getContext().app.getStudent().getMyClass());
                        }
                        break;
                    case 2000: //添加班级
                        ClassEntity newClass=parseNewClass(response);
                        // Only a parsed class is appended; the empty view, the refresh and the
                        // push tags then use the longer list.
                        if(newClass!=null){
                            //将其添加到该班级
                            classView.getContext().app.getStudent().getMyClass().add(newClass);
                            //更新页面
                            updateEmptyView(true, classView.getContext().app.getStudent().getMyClass().size());
                            classView.refresh();
                            //重新绑定标签
                            setJPushTags(classView.getContext().app.getStudent().getMyClass());
                        }
                        break;
                    case 1036:
                        // A passing header shows the pending-review message; a failure adds no
                        // message here.
                        boolean isApplySuccess=isApplySuccess(response,requestCode);
                        if(isApplySuccess){
                            classView.getContext().showSnackbar("申请加入班级成功,请等待审核");
                        }
                        break;
                }
                // Runs after every code, unhandled ones included, so each request that showed the
                // dialog gets it closed here.
                classView.getContext().dismissProgressDialog(); //隐藏对话框
            }
        });
    }


}
