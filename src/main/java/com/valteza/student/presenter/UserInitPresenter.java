/*
 * Drives the first-time setup screen where a student confirms their name and class. Construction
 * immediately sends the profile request (code 1006). Its handler stores the profile and chains a
 * second request (code 1049) for joined and applied classes, and only that second handler, or a
 * rejected profile reply, hides the progress dialog. Every server reply arrives through onResult,
 * which switches to the UI thread and dispatches on the request code. Once any class exists the
 * name and class rows stop responding; otherwise the user edits the name in a popup, picks a class
 * in QueryClassEntityActivity (returned through handleQueryClassResult) and submits with code
 * 1050.
 */
package com.valteza.student.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.NewLoginAndRegistActivity;
import com.valteza.student.activity.QueryClassEntityActivity;
import com.valteza.student.api.StudentClassModel;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.StudentProFileEntiry;
import com.valteza.student.view.ToolbarView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 初始化设置 用户信息交互器
 */
public class UserInitPresenter extends BasePresenter {

    private BaseActivity hostActivity;
    private StudentClassModel infoModel;
    //持有的View对象
    private ToolbarView infoView;
    /**
     * Local lookup used only to turn school and grade IDs into names for the class label.
     */
    private BasicDataDao schoolRepository;

    //简单的用户昵称编辑框
    private View nameEditRoot;
    /**
     * Created on the first tap of the name row, sized to the footer width, and reused after that.
     */
    private PopupWindow namePopup;
    private EditText nameEditText;

    /**
     * True once the class list holds at least one entry; it is set only in bindStudentInfo and
     * locks the name and class rows in onViewClick.
     */
    private boolean hasJoinedClass=false;

    public UserInitPresenter(ToolbarView infoView) {
        this.infoView = infoView;
        infoModel = new StudentClassModel();
        hostActivity = infoView.getContext();
        schoolRepository = new BasicDataDao();
        initNameInput();
        loadStudentProfile();
    }

    /*
     * 检察学生信息是否正确
     */
    private boolean validateStudentInfo() {
        // Checks stop at the first failure and show its snackbar, in this order: missing profile,
        // empty name, no chosen class.
        if (infoModel.getProfile() == null) {
            hostActivity.showSnackbar("数据有误");
            return false;
        }
        if (TextUtils.isEmpty(infoModel.getProfile().getUserName())) {
            hostActivity.showSnackbar("请输入您的真实姓名");
            return false;
        }
        if (infoModel.getCurrentClass() == null) {
            hostActivity.showSnackbar("请输入班级号");
            return false;
        }
        return true;
    }

    /*
     * 关闭用户昵称编辑框
     */
    private void dismissNamePopup() {
        if (namePopup != null && namePopup.isShowing()) {
            namePopup.dismiss();
        }
    }

    /*
     * 加载学生信息
     */
    private void loadStudentProfile() {
        try {
            // When checkNetwork fails, no request is sent and the progress dialog is not shown.
            if (checkNetwork(hostActivity)) {
                hostActivity.showProgressDialog();
                infoModel.requestInitClasses(this, 1006);
            }
        } catch (Exception e) {
            logException(getClass(), "error_5", e);
        }
    }

    /*
     * 处理请求到的学生信息
     */
    private void handleProfileResult(String entity, int resultCode) {
        try {
            JSONObject jsonObject = new JSONObject(entity);
            // On success the dialog stays up because requestClassList continues the chain; only a
            // rejected header hides it here.
            if (checkResponseHeader(jsonObject, infoView.getContext(), resultCode)) {
                //保存个人信息
                infoModel.setProfile(JSON.parseObject(entity, StudentProFileEntiry.class));
                requestClassList();
            }else {
                hostActivity.dismissProgressDialog();
            }
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }

    /*
     * 获取班级全名
     */
    private String buildClassFullName(ClassEntity ce) {
        // Concatenates the school name, grade name and class name with no separator, e.g. "A" +
        // "B" + "7" gives "AB7". Each lookup must return an entity, or the chained call throws.
        return schoolRepository.getSchoolById(ce.getSchoolID()).getSchoolName()
                + schoolRepository.getGradeById(ce.getGradeID()).getGradeName()
                + ce.getClassName();
    }

    /*
     * 处理班级信息
     */
    private void handleClassListResult(String result, int resultCode) {
        // Hidden first so the dialog closes even when the parsing below throws.
        hostActivity.dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (checkResponseHeader(jsonObject, hostActivity, resultCode)) {
                //班级列表
                infoModel.setClassList(JSON.parseArray(jsonObject.optJSONArray("classList").toString(), ClassEntity.class));
                if (infoModel.getClassList() == null) {
                    infoModel.setClassList(new ArrayList<ClassEntity>());
                }
                //申请班级列表
                infoModel.getClassList().addAll(JSON.parseArray(jsonObject.optJSONArray("ApplicantList").toString(), ClassEntity.class));
                bindStudentInfo();
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    /*
     * 处理用户设置出来结果
     */
    private void handleRegisterResult(String entity, int resultCode) {
        hostActivity.dismissProgressDialog();
        try {
            JSONObject object = new JSONObject(entity);
            if (checkResponseHeader(object, hostActivity, resultCode)) {
                // The login and register screen is closed if it is still alive, so pressing back
                // in MainActivity does not return to it.
                if (NewLoginAndRegistActivity.getInstance() != null) {
                    NewLoginAndRegistActivity.getInstance().finish();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("gotoPage", 4);
                // MainActivity receives page 4 and the registration-success action, and the setup
                // screen then finishes itself.
                hostActivity.openActivityWithBundleAndAction(MainActivity.class, bundle, "com.valteza.student.USER_REGIST_SUCCESS");
                hostActivity.finish();
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    /*
     * 初始化学生名编辑框
     */
    private void initNameInput() {
        nameEditRoot = View.inflate(hostActivity, R.layout.edit_me_information_name, null);
        nameEditText = (EditText) nameEditRoot.findViewById(R.id.me_edit_information);
    }

    /*
     * 学生班级信息绑定
     */
    private void bindClassInfo(ClassEntity ce) {
        // A non-null class shows its code and full name and warns that the choice is final. Null
        // clears the code, hides the name and offers to apply for a class.
        if (ce != null) {
            infoView.getRightText().setText(ce.getClassCode());
            infoView.getLeftText().setVisibility(View.VISIBLE);
            infoView.getLeftText().setText(buildClassFullName(ce));
            infoView.getCountText().setText("* 请仔细确认,后续不支持修改.");
            infoView.getSubmitButton().setText("确定");
        } else {
            infoView.getCountText().setText("* 申请加入班级需要老师审核通过.");
            infoView.getRightText().setText("");
            infoView.getLeftText().setVisibility(View.GONE);
            infoView.getSubmitButton().setText(hostActivity.getString(R.string.apply_join_class));
        }
    }

    /*
     * 学生名字绑定
     */
    private void bindStudentInfo() {
        if (infoModel.getProfile() != null) {
            //显示姓名
            infoView.getTitleView().setText(TextUtils.isEmpty(infoModel.getProfile().getUserName()) ? "" : infoModel.getProfile().getUserName());
        }
        // Pending applications count too, since both lists were merged in handleClassListResult.
        hasJoinedClass = infoModel.getClassList().size() > 0;

        if (hasJoinedClass) {
            // The first entry becomes the class that validateStudentInfo requires, so the student
            // can submit without picking one.
            infoModel.setCurrentClass(infoModel.getClassList().get(0));
            bindClassInfo(infoModel.getClassList().get(0));
            infoView.getContentView().setVisibility(View.INVISIBLE);
        } else {
            bindClassInfo(null);
            infoView.getContentView().setVisibility(View.VISIBLE);
        }
    }

    /*
     * 提交学生信息
     */
    private void submitStudentInfo() {
        try {
            if (checkNetwork(hostActivity)) {
                hostActivity.showProgressDialog();
                infoModel.updateStudentInfo(this,1050);
            }
        } catch (Exception e) {
            logException(getClass(), "error_6", e);
        }
    }

    /*
     * 按钮点击事件处理
     */
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                //退出时
                infoView.getContext().finish();
                break;
            case R.id.rl_name_btn:
                if (!hasJoinedClass) {
                    if (namePopup == null) {
                        namePopup = createMatchPopupWindow(hostActivity, nameEditRoot, infoView.getFooterView().getWidth());
                    }
                    if (infoModel.getProfile() != null) {
                        nameEditText.setText(infoModel.getProfile().getUserName());
                        // Moves the cursor to the end of the prefilled name.
                        nameEditText.setSelection(nameEditText.getText().length());
                    }
                    namePopup.showAtLocation(infoView.getFooterView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    focusEditText(nameEditText);
                }
                break;
            case R.id.me_name_edit_ok:
                dismissNamePopup();
                if (infoModel.getProfile() != null) {
                    //设置用户名
                    infoModel.getProfile().setUserName(nameEditText.getText().toString().trim());
                    //显示姓名
                    infoView.getTitleView().setText(infoModel.getProfile().getUserName());
                }
                break;
            case R.id.me_name_edit_cancel:
                dismissNamePopup();
                break;
            case R.id.rl_school_btn:
                if (!hasJoinedClass) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FromPage", "UserInitActivity");
                    // Passes on the code currently shown, and the chosen class comes back through
                    // handleQueryClassResult.
                    bundle.putString("code", infoView.getRightText().getText().toString());
                    hostActivity.openActivity(QueryClassEntityActivity.class, bundle);
                }
                break;
            case R.id.ok_btn:
                if (validateStudentInfo()) {
                    submitStudentInfo();
                }
                break;
        }
    }


    private long currentBackTime;
    /**
     * Time of the last press that only showed the hint. It starts at 0, so the first press always
     * shows the hint.
     */
    private long lastBackTime;
    private final long backExitInterval = 1000;

    /*
     * 如果在两个连续的时间间隔内，按下了两次返回键，则退出应用程序
     */
    public boolean handleBackPress() {
        currentBackTime = Calendar.getInstance().getTimeInMillis();
        // Two presses at most 1000 ms apart quit the app, e.g. presses at 5000 and 5800 ms give a
        // gap of 800. A longer gap only shows the hint and restarts the window.
        boolean flag = (currentBackTime - lastBackTime <= backExitInterval);
        if (flag) {
            hostActivity.app.onTerminate();
        } else {
            hostActivity.showSnackbar(hostActivity.getString(R.string.window_exit_app));
            lastBackTime = currentBackTime;
        }
        return flag;
    }


    /**
     * Sends request 1049, whose reply handleClassListResult parses as the class lists;
     * handleProfileResult calls this once the profile has arrived.
     */
    public void requestClassList() {
        try {
            if (checkNetwork(hostActivity)) {
                infoModel.requestProfile(this, 1049);
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * Only the QUERY_CLASS_FOR_CODE action is handled. The class sits under ClassEntity in the
     * data bundle, and a null entity leaves the current choice unchanged.
     */
    public void handleQueryClassResult(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("com.valteza.student.QUERY_CLASS_FOR_CODE")) {
            Bundle bundle = intent.getBundleExtra("data");
            ClassEntity entity = (ClassEntity) bundle.getSerializable("ClassEntity");
            if (entity != null) {
                infoModel.setCurrentClass(entity);
                bindClassInfo(infoModel.getCurrentClass());
            }
        }
    }

    @Override
    public void onResult(final Object... obj) {
        // obj[0] must be the int request code and obj[1] the response body string.
        final int requestCode = (int) obj[0];
        final String result = (String) obj[1];
        // The handlers touch views, so they run on the UI thread; unknown request codes are
        // ignored.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case 1006://获取学生基本信息
                        handleProfileResult(result, requestCode);
                        break;
                    case 1049://获取学生已选班级列表
                        handleClassListResult(result, requestCode);
                        break;
                    case 1050://学生信息设置提交结果
                        handleRegisterResult(result, requestCode);
                        break;
                }
            }
        });
    }
}
