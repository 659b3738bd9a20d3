/*
 * Drives the class management screen: it fills a pull-to-refresh list with the user's classes and
 * pending applications, shares invite links, and runs both the password-confirmed exit from a
 * class and the join request by class code. Requests go out through the ClassManager model with a
 * request code. Replies come back through onResult, which switches to the UI thread and routes
 * each reply by that code to a handler. Clicking a row records the selected class and its
 * position, and the later exit request and its reply depend on both. joinState records whether the
 * user exited or applied, and exitPage uses it to choose how to return to the main screen.
 */
package com.valteza.student.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.NewClassManagerActivity;
import com.valteza.student.activity.QueryClassEntityActivity;
import com.valteza.student.adapter.ClassListAdapter2;
import com.valteza.student.api.ClassManager;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.SubjectInfo;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.ClassManagerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the pull-to-refresh listener, which setupList registers, and as the row-click callback
 * of ClassListAdapter2.
 */
public class ClassManagerPresenter extends BasePresenter implements PullToRefreshBase.OnRefreshListener2<ListView>, ClassListAdapter2.OnClassItemClickListener {

    private ClassManagerView view;
    private ClassManager classModel;
    //创建Popup
    private PopupWindow popupWindow;
    /**
     * Inflated once in the constructor and reused each time the exit popup is shown; passwordInput
     * lives inside it.
     */
    private View deleteView;
    private EditText passwordInput;
    private NewClassManagerActivity activity;
    //当前选中的班级
    private ClassEntity selectedClass;
    //当前选中班级的位置
    private int position;

    //0 直接返回，1 已退出班级，2 已申请加入班级
    private int joinState = 0;
    /**
     * Ends the refresh animation only while it is still running, so posting it several times (500
     * ms after a reply, 3500 ms after a pull) has no extra effect.
     */
    private Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (view.getListView() != null && view.getListView().isRefreshing()) {
                view.getListView().onRefreshComplete();
            }
        }
    };


    /**
     * view.getContext() must return the hosting activity; the model is created with that activity
     * and with this presenter as its callback.
     */
    public ClassManagerPresenter(ClassManagerView view) {
        this.view = view;
        activity = view.getContext();
        classModel = new ClassManager(activity, this);

        deleteView = View.inflate(activity, R.layout.me_delete_class, null);
        passwordInput = (EditText) deleteView.findViewById(R.id.login_pwd);
    }

    /**
     * 执行退出班级流程
     */
    private void deleteClass(String password) {
        try {
            if (checkNetwork(activity)) {
                activity.showProgressDialog();
                // Sends the selected class ID and the password under request code 2002, whose
                // reply goes to handleExitResult. selectedClass is set in onClassItemClick, so the
                // popup must have been opened from a row first.
                classModel.joinSchoolClass(selectedClass.getSchoolClassID(), password, this, 2002);
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_6", e);
        }
    }

    /**
     * 处理申请状态数据
     */
    private void handleApplyResult(String data, int requestCode) {
        try {
            // The progress dialog is closed first, so it also closes when the reply fails to
            // parse.
            activity.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(data);
            boolean isSuccess = checkResponseHeader(jsonObject, activity, requestCode);
            // When the reply is rejected, joinState stays as it was and the list is not reloaded.
            if (!isSuccess) {
                return;
            }
            if (isSuccess) {
                //设置返回主页面刷新申请状态
                joinState = 2;
                //重新加载班级列表
                loadClasses();
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_2", e);
        }
    }

    /**
     * 处理班级列表数据
     */
    private void handleClassListResult(String data, int requestCode) {
        // The stop is scheduled before parsing, so the spinner ends even when the reply cannot be
        // read.
        view.getListView().postDelayed(hideRefreshRunnable, 500);
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean isSuccess = checkResponseHeader(jsonObject, activity, requestCode);
            if (isSuccess) {
                // Both arrays are read. The model's single list is cleared first, so a reload
                // replaces the rows instead of adding to them.
                List<ClassEntity> myClasses = JSON.parseArray(jsonObject.optJSONArray("classList").toString(), ClassEntity.class);
                List<ClassEntity> applicants = JSON.parseArray(jsonObject.optJSONArray("ApplicantList").toString(), ClassEntity.class);
                classModel.getClassList().clear();
                if (myClasses != null && myClasses.size() > 0) {
                    for (ClassEntity item : myClasses) {
                        item.setApplicant(false);
                        // A class counts as having a teacher when any subject has a non-empty
                        // teacher name. For subjects whose names are empty and then filled, the
                        // first pass sets false and the second sets true and stops. A class with
                        // no subjects gets false.
                        boolean haveTeacher = false;
                        if (item.getSubjectInfo() != null && item.getSubjectInfo().size() > 0) {
                            for (SubjectInfo subjectInfo : item.getSubjectInfo()) {
                                if (TextUtils.isEmpty(subjectInfo.getTeacherName())) {
                                    item.setHaveTeacher(false);
                                } else {
                                    item.setHaveTeacher(true);
                                    break;
                                }
                            }
                        } else {
                            item.setHaveTeacher(haveTeacher);
                        }
                    }
                    classModel.getClassList().addAll(myClasses);
                }
                if (applicants != null && applicants.size() > 0) {
                    for (ClassEntity item : applicants) {
                        item.setApplicant(true);
                        // Same teacher rule as for owned classes; these rows are flagged as
                        // applications.
                        boolean haveTeacher = false;
                        if (item.getSubjectInfo() != null && item.getSubjectInfo().size() > 0) {
                            for (SubjectInfo subjectInfo : item.getSubjectInfo()) {
                                if (TextUtils.isEmpty(subjectInfo.getTeacherName())) {
                                    item.setHaveTeacher(false);
                                } else {
                                    item.setHaveTeacher(true);
                                    break;
                                }
                            }
                        } else {
                            item.setHaveTeacher(haveTeacher);
                        }
                    }
                    classModel.getClassList().addAll(applicants);
                }
                if (classModel.getClassList().size() > 0) {
                    // The final order comes from ClassEntity's compareTo, not from whether a row
                    // is owned or applied.
                    Collections.sort(classModel.getClassList());
                }
                classModel.getClassModel().notifyDataSetChanged();
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_3", e);
        }
        // Outside the try, so the dialog closes on every list reply, including failed ones.
        activity.dismissProgressDialog();
    }

    /**
     * 处理退出班级数据
     */
    private void handleExitResult(String data, int requestCode) {
        try {
            activity.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(data);
            boolean isSuccess = checkResponseHeader(jsonObject, activity, requestCode);
            if (!isSuccess) {
                return;
            }
            if (isSuccess) {
                //退出成功后设置主页面刷新申请状态
                int userID = view.getContext().app.getUserData().getUserID();
                //清理作业缓存
                SettingsStore.getInstance().saveHomeworks(userID, new ArrayList<>());
                //重新设置班级数量
                view.getContext().app.setClassCount(0);
                //设置推送标签
                setJPushTags(view.getContext().app.getUserData().getMyClass());
                // Makes exitPage reopen the main screen with the exit action.
                joinState = 1;
                //局部刷新班级列表
                classModel.getClassList().remove(position);
                // The position saved at click time must still point to the same row, so the list
                // must not be reloaded between opening the popup and this reply.
                classModel.getClassModel().notifyDataSetChanged();
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_1", e);
        }
    }

    /**
     * 处理页面点击
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                exitPage();
                break;
            case R.id.class_join_btn:
                // Opens the class search screen, passing this screen's name as FromPage and an
                // empty code.
                Bundle searchBundle = new Bundle();
                searchBundle.putString("FromPage", "NewClassManagerActivity");
                searchBundle.putString("code", "");
                activity.openActivity(QueryClassEntityActivity.class, searchBundle);
                break;
            // The close button takes the same path as cancel: it only dismisses the popup.
            case R.id.me_delete_cancel:
            case R.id.close_window:
                dismissPopup();
                break;
            case R.id.me_delete_ok:
                // The popup closes before the check, so an empty password leaves it closed and
                // only shows the snackbar; the user must reopen it from the row.
                dismissPopup();
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    activity.showSnackbar("请输入您的登录密码");
                    return;
                }
                deleteClass(password);
                break;
        }
    }

    /**
     * 根据班级号检索班级
     */
    public void queryClassByCode(String key) {
        try {
            if (checkNetwork(activity)) {
                activity.showProgressDialog();
                // Request code 1036 routes the reply to handleApplyResult, which sets joinState to
                // 2 and reloads the list.
                classModel.joinClass(key, this, 1036);
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_5", e);
        }
    }

    /**
     * 关闭Popup
     */
    public void dismissPopup() {
        // Does nothing when the popup was never created or is already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 加载班级列表
     */
    public void loadClasses() {
        try {
            if (checkNetwork(activity)) {
                // Offline, no request is sent; updateEmptyView shows the no-network placeholder
                // and schedules the spinner to stop.
                classModel.getMyClasses(this, 1051);
            } else {
                updateEmptyView();
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_4", e);
        }
    }

    /**
     * 邀请参数构建
     */
    public String buildInviteParams(ClassEntity classEntity) {
        // For class ID 42 this yields &classID=42&type=2, which onClassItemClick appends to the
        // invite URL.
        String params = "&classID=" + classEntity.getSchoolClassID() + "&type=2";
        return params;
    }

    /**
     * 退出页面
     */
    public void exitPage() {
        if (joinState == 1) {
            //退出班级
            activity.openActivityWithAction(MainActivity.class, "com.valteza.student.JOIN_OR_EXIT_CLASS");
        } else if (joinState == 2) {
            //申请加入班级
            activity.openActivityWithAction(MainActivity.class, "com.valteza.student.APPLY_JOIN_CLASS");
        } else {
            //单纯返回
            activity.finish();
        }
    }

    /**
     * 处理班级查询意图
     */
    public void handleQueryIntent(Intent data) {
        // Only intents with the QUERY_CLASS_FOR_CODE action are handled. The class arrives
        // serialized in the data bundle, and only its class code is used to send the join request.
        // The intent must carry that bundle, since it is read without a null check.
        String action = data.getAction();
        if (!TextUtils.isEmpty(action) && action.equals("com.valteza.student.QUERY_CLASS_FOR_CODE")) {
            Bundle bundle = data.getBundleExtra("data");
            ClassEntity classEntity = (ClassEntity) bundle.getSerializable("ClassEntity");
            if (classEntity != null) {
                queryClassByCode(classEntity.getClassCode());
            }
        }
    }

    /**
     * 更新空列表提示
     */
    public void updateEmptyView() {
        // Online, the no-class placeholder is set only when the list is null or empty. Offline,
        // the no-network placeholder is set whatever the list holds.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (classModel.getClassList() == null || classModel.getClassList().size() <= 0) {
                view.getCountText().setText("暂无班级");
                view.getImageView().setImageResource(R.drawable.no_class_ico);
            }
        } else {
            view.getCountText().setText("暂无网络");
            view.getImageView().setImageResource(R.drawable.no_network_ico);
        }
        view.getListView().postDelayed(hideRefreshRunnable, 500);
    }

    /**
     * 初始化列表
     */
    public void setupList() {
        view.getListView().setAdapter(classModel.getClassModel());
        view.getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        updateEmptyView();
        // The header view acts as the empty view, so the text and image set in updateEmptyView
        // show when the adapter has no rows.
        view.getListView().setEmptyView(view.getHeaderView());
        view.getListView().setOnRefreshListener(this);
    }

    @Override
    public void onResult(final Object... obj) {
        // All handling is posted to the UI thread because every handler here changes views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // obj[0] holds the request code and obj[1] the raw JSON reply.
                int requestCode = (int) obj[0];
                String data = (String) obj[1];
                switch (requestCode) {
                    case 1036:
                        //班级检索回调
                        handleApplyResult(data, requestCode);
                        break;
                    case 1051:
                        //我的班级列表
                        handleClassListResult(data, requestCode);
                        // The placeholder is recomputed after a list or exit reply, since the list
                        // may now be empty.
                        updateEmptyView();
                        break;
                    case 2002:
                        //退出班级回调
                        handleExitResult(data, requestCode);
                        updateEmptyView();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.chineseShortDateTimeFormat.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        loadClasses();
        // Fallback stop after 3.5 s in case no reply arrives; because the runnable checks
        // isRefreshing, it does nothing if a reply already ended the refresh.
        refreshView.postDelayed(hideRefreshRunnable, 3500);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onClassItemClick(View view, ClassEntity classEntity, int position) {
        // Position and class are stored before branching, because the exit popup flow later uses
        // both.
        this.position = position;
        selectedClass = classEntity;
        switch (view.getId()) {
            // The configured invite URL has its $ replaced by the class code, or by nothing when
            // there is no code, and then gets classID and type appended.
            case R.id.invitation_btn:
                //邀请加入班级
                String url = AppConfig.getGroupInviteUrl().replace("$", !TextUtils.isEmpty(classEntity.getClassCode()) ? classEntity.getClassCode() : "")
                        + buildInviteParams(classEntity);
                String title = "欢迎加入班级";
                // The school, grade and class name go on the first line, and the class code goes
                // on the next.
                String description = classEntity.getSchoolEntity().getSchoolName() + "-" + classEntity.getGradeEntity().getGradeName() + classEntity.getClassName() + "\r\n"
                        + "班级号:" + classEntity.getClassCode();
                String image = "http://assets.edu-cdn.example/school/cover/logo.png";
                DialogUtils.share(activity, title, description, url, image);
                break;
            case R.id.right_btn:
                // Built on first use at the width the screen's view has then, and reused
                // afterwards.
                if (popupWindow == null) {
                    popupWindow = createMatchPopupWindow(activity, deleteView, this.view.getView().getWidth());
                }
                // Clears any password typed the last time the popup was shown.
                passwordInput.setText("");
                popupWindow.showAtLocation(this.view.getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                focusEditText(passwordInput);
                break;
            default:
                break;
        }
    }
}
