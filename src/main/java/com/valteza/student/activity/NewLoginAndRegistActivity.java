/*
 * Drives one screen that switches between password login, code login, a two-step registration and
 * password reset, with the network work handed to AccountPresenter through the RegisterView
 * callbacks. Each mode change goes through updateLoginModeView, which shows or hides the shared
 * phone, password and code widgets and tracks the registration step. The presenter reports back
 * through setCountdown, showError and cancelVerify, and it reads the form through the getters. On
 * the first window focus, the screen either shows the agreement popup or starts the update check
 * and pre-fills the last phone number.
 */
package com.valteza.student.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.smssdk.EventHandler;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.config.ClearButtonWatcher;
import com.valteza.student.presenter.AccountPresenter;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.util.UpdateHelper;
import com.valteza.student.view.RegisterView;

public class NewLoginAndRegistActivity extends BaseActivity implements
        View.OnClickListener, RegisterView {

    /**
     * Static handle to the current screen; getInstance returns null until getLayoutId has run.
     */
    private static NewLoginAndRegistActivity instance;

    public static NewLoginAndRegistActivity getInstance() {
        return instance;
    }

    public static final int MODE_PWD = 0;//使用密码登陆
    public static final int MODE_CODE = 1;//使用验证码登陆
    public static final int MODE_REGISTER = 2;//注册
    public static final int MODE_FORGOT = 3;//忘记密码

    /**
     * Starts as password login; initData2 may replace it from the launching intent, and the click
     * handlers change it afterwards.
     */
    private int loginMode = MODE_PWD;

    private PopupWindow loginPopup; // 未阅读协议时弹出的协议提示
    /**
     * Flipped by each tap on the agreement check icon; isAgreed exposes it to the presenter.
     */
    private boolean clauseAgreed = false;//true为已同意协议 false为未同意协议

    private LinearLayout loginLayout;//登陆布局
    private LinearLayout step1Layout;//注册第一步布局
    private View pwdLayout;//密码布局
    private TextView versionTv;//当前版本号信息
    private TextView appTitleTv;
    private TextView bottomTv;//注册、登陆切换文字
    private TextView loginModeTv;//登陆模式
    private TextView errorText;//错误提示
    private View bottomBtn;//注册、登陆切换按钮
    private View bottomView;
    private View codeLoginLayout;//验证码登录
    private ImageView phoneClearButton;//清除手机号按钮
    private EditText phoneEdit;//手机号输入框
    private ImageView pwdClearButton;//清除密码布局
    private EditText pwdEdit;//密码输入框
    private ImageView codeClearButton; //清除验证码布局
    private EditText codeEdit;//验证码输入框
    private Button loginButton;//登陆按钮
    private ImageView classCodeClearButton, stuNameClearButton;//班级、姓名控件
    private EditText classCodeEdit, stuNameEdit; //班级、姓名输入框
    private TextView getCodeButton;//获取验证码按钮
    private TextView forgotPwdTv;//忘记密码按钮
    private TextView codeLoginTv;//改变验证码登录或者密码登陆
    private TextView clauseTv, clauseTv2;//协议文字
    private Button nextStepButton;//下一步注册
    private ImageView clauseIcon;//协议的进行选择按钮
    private View clauseLayout;//协议布局

    /**
     * Id passed in by setCountdown; -1 means no code was sent, and getCountdown returns the stored
     * value unchanged.
     */
    private long messageId;

    private AccountPresenter presenter;
    private String studentName = "";//姓名
    private String classCode = "";//班级
    /**
     * Registration step: 1 shows the class code and name form, 2 shows the phone and password
     * form. Only cancelVerify sets it to 2, and leaving to a login or reset mode sets it back to
     * 1.
     */
    private int step = 1;//时判定两步注册
    private Handler handler = new Handler();
    /**
     * Seconds left before the code button can be pressed again; it is reset to 60 once the
     * countdown ends, so the next request starts fresh.
     */
    private int countdown = 60;//验证码60s

    /**
     * Runs once a second after setCountdown posts it. Starting at 60, the first run shows "(60)",
     * and each run lowers the count until the run that sees 0, about 60 seconds later, re-enables
     * the button and restores its label.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The next tick is queued before the check, so the countdown keeps going without any
            // extra code in the branches.
            handler.postDelayed(this, 1000);
            if (countdown > 0) {
                getCodeButton.setText("获取验证码(" + countdown + ")");
                countdown--;
            } else {
                getCodeButton.setEnabled(true);
                // This cancels the tick queued at the top of this same run; without it, the task
                // would keep running every second after the countdown ends.
                handler.removeCallbacks(this);
                getCodeButton.setText(getString(R.string.get_verifi_code));
                countdown = 60;
            }
        }
    };

    private Handler mainHandler = new Handler();

    /**
     * Sets widget visibility, labels and the step for a mode; it does not change loginMode itself,
     * so callers assign loginMode first where it has to match.
     */
    private void updateLoginModeView(int loginModel) {
        switch (loginModel) {
            case MODE_PWD:
                loginModeTv.setText(R.string.login_by_pwd);
                bottomTv.setText("去注册");
                codeLoginTv.setVisibility(View.VISIBLE);
                codeLoginTv.setText(Html
                        .fromHtml("<u>使用验证码登录</u>"));
                forgotPwdTv.setVisibility(View.VISIBLE);
                codeLoginLayout.setVisibility(View.GONE);
                getCodeButton.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.VISIBLE);
                clauseLayout.setVisibility(View.GONE);
                codeEdit.setText("");
                loginButton.setText("登录");
                bottomBtn.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.VISIBLE);
                step1Layout.setVisibility(View.GONE);
                // An error is cleared only when leaving registration step 2, so a message shown
                // while moving between login modes stays on screen.
                if (step == 2) {
                    errorText.setText("");
                }
                step = 1;
                break;
            case MODE_CODE:
                loginModeTv.setText(R.string.login_by_check_code);
                bottomTv.setText("去注册");
                codeLoginTv.setVisibility(View.VISIBLE);
                codeLoginTv.setText(Html
                        .fromHtml("<u>使用密码登录</u>"));
                forgotPwdTv.setVisibility(View.GONE);
                codeLoginLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.GONE);
                getCodeButton.setVisibility(View.VISIBLE);
                codeEdit.setText("");
                clauseLayout.setVisibility(View.GONE);
                loginButton.setText("登录");
                bottomBtn.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                step1Layout.setVisibility(View.GONE);
                if (step == 2) {
                    errorText.setText("");
                }
                step = 1;
                break;
            case MODE_REGISTER:
                loginModeTv.setText(R.string.login_by_register);
                pwdLayout.setVisibility(View.VISIBLE);
                codeLoginLayout.setVisibility(View.VISIBLE);
                getCodeButton.setVisibility(View.VISIBLE);
                forgotPwdTv.setVisibility(View.GONE);
                clauseLayout.setVisibility(View.VISIBLE);
                codeLoginTv.setVisibility(View.GONE);
                loginButton.setText("注册");
                codeEdit.setText("");
                bottomTv.setText("去登录");
                bottomBtn.setVisibility(View.VISIBLE);
                // At step 1 only the class code and name form is shown; after cancelVerify moves
                // to step 2, the phone, code and password form takes its place.
                if (step == 1) {
                    loginLayout.setVisibility(View.GONE);
                    step1Layout.setVisibility(View.VISIBLE);
                } else {
                    loginLayout.setVisibility(View.VISIBLE);
                    step1Layout.setVisibility(View.GONE);
                }
                break;
            case MODE_FORGOT:
                loginModeTv.setText(R.string.forget_pwd_tx);
                pwdLayout.setVisibility(View.VISIBLE);
                codeLoginLayout.setVisibility(View.VISIBLE);
                getCodeButton.setVisibility(View.VISIBLE);
                codeLoginTv.setVisibility(View.GONE);
                forgotPwdTv.setVisibility(View.GONE);
                clauseLayout.setVisibility(View.GONE);
                codeLoginTv.setVisibility(View.VISIBLE);
                codeEdit.setText("");
                codeLoginTv.setText(Html.fromHtml("<u>使用密码登录</u>"));
                loginButton.setText("确认修改");
                bottomTv.setText("去登录");
                bottomBtn.setVisibility(View.INVISIBLE);
                loginLayout.setVisibility(View.VISIBLE);
                step1Layout.setVisibility(View.GONE);
                if (step == 2) {
                    errorText.setText("");
                }
                step = 1;
                break;
        }
    }

    @Override
    public void setCountdown(long id) {
        messageId = id;
        // Any id other than -1 disables the code button and starts the countdown; the progress
        // dialog is dismissed in both cases.
        if (messageId != -1) {
            getCodeButton.setEnabled(false);
            handler.post(countdownTask);
            showSnackbar("验证码发送成功,请查收.");
        }
        dismissProgressDialog();
    }

    @Override
    public void showError(String msg) {
        errorText.setText(msg);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        presenter = new AccountPresenter(this);
    }

    @Override
    protected void setListeners() {
        phoneEdit.addTextChangedListener(new ClearButtonWatcher(phoneClearButton));
        pwdEdit.addTextChangedListener(new ClearButtonWatcher(pwdClearButton));
        codeEdit.addTextChangedListener(new ClearButtonWatcher(codeClearButton));
        nextStepButton.setOnClickListener(this);
        classCodeClearButton.setOnClickListener(this);
        stuNameClearButton.setOnClickListener(this);
    }

    @Override
    protected void loadData3() {
        int width = getResources().getDisplayMetrics().widthPixels;
        appTitleTv = (TextView) findView(R.id.app_title_tv);
        bottomTv = (TextView) findView(R.id.bottom_tv);
        bottomBtn = findView(R.id.bottom_btn);
        bottomView = findView(R.id.bottom_view);
        loginLayout = (LinearLayout) findView(R.id.regist_login_layout);
        step1Layout = (LinearLayout) findView(R.id.regist_step1_layout);
        phoneEdit = (EditText) findView(R.id.login_phone_edit);
        phoneClearButton = (ImageView) findView(R.id.phone_clear_btn);
        forgotPwdTv = (TextView) findView(R.id.forgot_pwd);
        codeLoginLayout = findView(R.id.rl_login_code);
        codeEdit = (EditText) findView(R.id.login_code_edit);
        getCodeButton = (TextView) findView(R.id.login_get_code_btn);
        pwdLayout = findView(R.id.rl_lgoin_pwd);
        pwdEdit = (EditText) findView(R.id.login_pwd_edit);
        pwdClearButton = (ImageView) findView(R.id.pwd_clear_btn);
        loginButton = (Button) findView(R.id.login_btn);
        codeLoginTv = (TextView) findView(R.id.code_login_btn);
        codeClearButton = (ImageView) findView(R.id.code_clear_btn);
        clauseTv = (TextView) findView(R.id.clause_tv);
        clauseTv2 = (TextView) findView(R.id.clause_tv2);
        clauseLayout = findView(R.id.ll_clause);
        clauseIcon = (ImageView) findView(R.id.ll_clause_ico);
        versionTv = (TextView) findViewById(R.id.app_version_tv);
        loginModeTv = (TextView) findViewById(R.id.login_mode_tv);

        classCodeEdit = (EditText) findView(R.id.class_code_edit);
        stuNameEdit = (EditText) findView(R.id.stu_name_edit);
        nextStepButton = (Button) findView(R.id.next_step_btn);
        errorText = (TextView) findView(R.id.error_text);
        classCodeClearButton = (ImageView) findView(R.id.class_code_clear_btn);
        stuNameClearButton = (ImageView) findView(R.id.stu_name_clear_btn);
    }

    @Override
    public void setEventHandler(EventHandler eventHandler) {
    }

    @Override
    public long getCountdown() {
        return messageId;
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        versionTv.setText("V" + UpdateHelper.getVersionName(this));//当前版本号
        // The span covers characters 5 to 13, which is the bracketed agreement title; the leading
        // verb phrase and the trailing conjunction keep the default color.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#86c166"));
        SpannableStringBuilder sb = new SpannableStringBuilder("阅读并同意《微博士服务协议》及");
        sb.setSpan(colorSpan, 5, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clauseTv.setText(sb);
        // Applies the mode chosen in initData2, or password login if none was given, once all
        // views are bound.
        updateLoginModeView(loginMode);//更改登陆模式。
        clauseTv2.setText("《用户隐私保护协议》");
    }

    @Override
    public Handler getHandler() {
        return mainHandler;
    }

    @Override
    public void setLoading(boolean value) {
    }


    /**
     * Checks the trimmed class code before the name, so only the first missing field is reported;
     * spaces alone count as empty.
     */
    public boolean checkClassInfo() {
        String cls = classCodeEdit.getText().toString().trim();
        String sn = stuNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(cls)) {
            showSnackbar("请输入老师提供的班级号！");
            return false;
        }
        if (TextUtils.isEmpty(sn)) {
            showSnackbar("请输入真实的学生姓名！");
            return false;
        }
        return true;
    }

    @Override
    public String getPhone() {
        return codeEdit.getText().toString().trim();
    }

    /**
     * Saves the trimmed name and class code into fields; getCode returns the saved name and
     * getAccount returns the saved class code.
     */
    @Override
    public void stopTimer() {

        studentName = stuNameEdit.getText().toString().trim();
        classCode = classCodeEdit.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return studentName;
    }

    @Override
    public String getPassword() {
        return pwdEdit.getText().toString().trim();
    }

    @Override
    public String getAccount() {
        return classCode;
    }

    @Override
    public int getType() {
        return loginMode;
    }

    @Override
    public void cancelVerify() {
        step = 2;
        updateLoginModeView(MODE_REGISTER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn: //下一步
                // Submits only after both fields pass checkClassInfo; the presenter receives the
                // same trimmed values that were checked.
                if (checkClassInfo()) {
                    presenter.submitClassCode(classCodeEdit.getText().toString().trim(), stuNameEdit.getText().toString().trim());
                }
                break;
            case R.id.close_key:
                presenter.hideKeyboard(this);
                break;
            case R.id.clause_tv:
                Bundle agreement = new Bundle();
                agreement.putString("Url", "https://www.company.example/agreement/");
                agreement.putString("Title", "用户协议");
                openActivity(WeeklyBriefingActivity.class, agreement);
                break;
            case R.id.clause_tv2:
                Bundle agreement2 = new Bundle();
                agreement2.putString("Url", "https://assets.company.example/html/privacy_protocol.html");
                agreement2.putString("Title", "用户隐私保护协议");
                openActivity(WeeklyBriefingActivity.class, agreement2);
                break;
            case R.id.class_code_clear_btn://点击清除班级代码
                classCodeEdit.setText("");
                break;
            case R.id.stu_name_clear_btn://点击清除名称
                stuNameEdit.setText("");
                break;
            case R.id.phone_clear_btn://点击清除手机号
                phoneEdit.setText("");
                break;
            case R.id.pwd_clear_btn://点击清除密码
                pwdEdit.setText("");
                break;
            case R.id.code_clear_btn://点击清除验证码
                codeEdit.setText("");
                break;
            case R.id.ll_clause_ico://勾选
                // The icon is swapped to match the new state, so what the user sees always matches
                // what isAgreed returns.
                clauseAgreed = !clauseAgreed;
                if (clauseAgreed) {
                    clauseIcon
                            .setImageResource(R.drawable.login_selected_ico);
                } else {
                    clauseIcon
                            .setImageResource(R.drawable.login_kuang_ico);
                }
                break;
            case R.id.login_get_code_btn:
                //点击获取验证码
                int type = -1;
                switch (loginMode) {
                    case MODE_CODE: //验证码登录
                        type = 3;
                        break;
                    case MODE_REGISTER: //注册
                        type = 1;
                        break;
                    case MODE_FORGOT://忘记密码
                        type = 2;
                        break;
                }
                presenter.fetchUserData(type);
                break;
            case R.id.code_login_btn://密码登陆、验证码登陆改变
                // From password login this goes to code login; from any other mode, including
                // reset, it goes back to password login.
                loginMode = loginMode == MODE_PWD ? MODE_CODE : MODE_PWD;
                updateLoginModeView(loginMode);
                break;
            case R.id.login_btn://登陆
                presenter.login();
                break;
            case R.id.bottom_btn://注册、登陆方式改变
                // From registration this goes back to password login; from any other mode it goes
                // to registration.
                loginMode = loginMode == MODE_REGISTER ? MODE_PWD
                        : MODE_REGISTER;
                updateLoginModeView(loginMode);
                break;
            case R.id.forgot_pwd://忘记密码
                loginMode = MODE_FORGOT;
                updateLoginModeView(MODE_FORGOT);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The app object is told first, and the key still goes on to super.
            app.onTerminate();

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Counts the times the window gained focus; only the first gain triggers the agreement check
     * and prefill.
     */
    int focusCount = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            focusCount++;
            // Later focus gains, such as returning from the agreement page, are ignored, so the
            // popup and the prefill happen once per screen instance.
            if (focusCount == 1) {
                if (!SettingsStore.getInstance().isReadAgreement()) {
                    // The popup is created only once, and the sync, the update check and the
                    // prefill wait until the user confirms in onCommit.
                    if (loginPopup == null) {
                        loginPopup = DialogUtils.createAgreementPopup(this, app,
                                new DialogUtils.PopupButtonCallback() {
                                    @Override
                                    public void onOther() {

                                    }

                                    @Override
                                    public void onCancel3() {

                                    }

                                    @Override
                                    public void onCommit(Bundle bundle) {
                                        presenter.requestSyncData();
                                        presenter.requestAppUpdate();
                                        String phoneContent = SettingsStore.getInstance().getLastUserId();
                                        // An empty stored id leaves the phone field untouched;
                                        // otherwise the cursor is placed after the last character.
                                        if (phoneContent.length() > 0) {
                                            phoneEdit.setText(phoneContent);
                                            phoneEdit.setSelection(phoneContent
                                                    .length());

                                        }
                                    }
                                });
                        loginPopup.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                                0, 0);
                    }
                } else {
                    // Here the agreement was already read, so the update check and prefill run at
                    // once, without the sync request made in onCommit.
                    presenter.requestAppUpdate();
                    String phoneContent = SettingsStore.getInstance().getLastUserId();
                    if (phoneContent.length() > 0) {
                        phoneEdit.setText(phoneContent);
                        phoneEdit.setSelection(phoneContent.length());

                    }
                }
            }
        }
    }

    @Override
    public boolean isAgreed() {
        return clauseAgreed;
    }

    @Override
    public String getPhoneNumber() {
        return phoneEdit.getText().toString().trim();
    }

    @Override
    protected void initData2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            // A bundle without a "loginMode" entry opens registration, while no bundle at all
            // keeps password login.
            loginMode = bundle.getInt("loginMode", NewLoginAndRegistActivity.MODE_REGISTER);
        }
    }

    @Override
    protected View getSnackbarView() {
        return appTitleTv;
    }

    @Override
    public void onViewsReady() {
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        // The static handle is assigned here, so getInstance works only after the base setup has
        // asked for the layout.
        instance = this;
        return R.layout.new_login_regist_activity_layout;
    }

    @Override
    public void submitRegister() {

    }
}
