/*
 * Runs the phone-number screens for password login, sign-up by verification code, and password
 * change by code. Input is read from the view and checked by validateInput before any request.
 * Code sending and code submission go through the SMS SDK, whose results arrive in the
 * EventHandler registered in the constructor, and a successful submission calls back into the
 * view's submitRegister. Server replies come through onResult and are routed by tag: 1000 to
 * handleInitResult, 1002 to handleRegisterResult, 1003 to handleChangePwdResult and 1026 to
 * handleUpdateResult. A rejected account reply with header code 44 starts a version check.
 */
package com.valteza.student.presenter;

import android.view.View;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.UserInitActivity;
import com.valteza.student.api.AccountModel;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.ResultHeaderEntity;
import com.valteza.student.entity.StudentEntity;
import com.valteza.student.entity.UpdateEntity;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.util.UpdateHelper;
import com.valteza.student.view.RegisterView;

import org.json.JSONObject;

public class RegisterPresenter extends BasePresenter {
    private RegisterView view;
    private AccountModel api;
    /**
     * Callback given to the view in the constructor and also kept here, so other code can reach
     * the same instance.
     */
    public  EventHandler smsCallback;


    public RegisterPresenter(RegisterView view) {
        this.view = view;
        this.api = new AccountModel();
        // The handler is assigned and passed to the view in one expression, so the view and this
        // field share one object.
        this.view.setEventHandler(smsCallback=new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Only result values -1 and 0 are handled. For -1 the event decides the reaction,
                // and event 1 does nothing.
                if (result == -1) {
                    //回调完成
                    if (event == 3) {
                        //提交验证码成功
                        view.submitRegister();
                    } else if (event == 2) {
                        //获取验证码成功
                        view.getContext().showSnackbar("验证码已发送");
                        // Called from the SMS callback, so the dialog and loading state are
                        // changed through notifyCodeSent on the UI thread.
                        notifyCodeSent(true);
                    } else if (event == 1) {
                        //不处理
                    }else if(event == 8){
                        // These UI calls run directly on the callback's thread, unlike the event 2
                        // branch.
                        view.getContext().showSnackbar("验证码已发送");
                        view.getContext().dismissProgressDialog();
                    }


                } else if(result == 0){
                    // A result of 0 first closes the progress dialog, then shows a message for
                    // events 3, 2 and 8. Any other event only closes the dialog.
                    view.getContext().dismissProgressDialog();
                    if(event== 3){
                        view.getContext().showSnackbar("验证码错误");
                    }else if(event == 2){
                        view.getContext().showSnackbar("获取验证码失败");
                    }else if(event == 8){
                        view.getContext().showSnackbar("获取验证码过于频繁,请稍候再试");
                    }

                }
            }
        });

    }

    /**
     * 验证输入
     *
     * @param username
     * @param pwd
     * @return
     */
    private boolean validateInput(String username, String pwd,String verifyCode) {
        // Checks run in this order: phone, empty code, code format, empty password. The first
        // failure shows its message and returns false. A null code or password skips its checks:
        // sendSmsCode passes both as null so only the phone is checked, and requestLoginWithPwd
        // passes a null code.
        if (!username.matches(AppConfig.tokenText)) {
            view.getContext().showSnackbar(view.getContext().getString(R.string.please_enter_right_phone));
            return false;
        }
        // An empty code fails here before the format check, so the user sees the empty-code
        // message rather than the format message.
        if (verifyCode!=null&&"".equals(verifyCode)) {
            view.getContext().showSnackbar(view.getContext().getString(R.string.verify_code_cannot_null));
            return false;
        }
        if (verifyCode!=null&&!verifyCode.matches(AppConfig.draftText)){
            view.getContext().showSnackbar(view.getContext().getString(R.string.verify_code_inset_error));
            return false;
        }
        if (pwd!=null&&"".equals(pwd)) {
            view.getContext().showSnackbar(view.getContext().getString(R.string.user_or_pwd_cannot_null));
            return false;
        }

        return true;
    }

    /**
     * 应用忘记密码布局
     *
     * @param loginBtnLayout
     * @param registLayout
     * @param llVerifyCode
     * @param userPwdEt
     * @param rlUserPwd
     * @param isForgetPwd
     * @param from
     */
    public void applyForgetPwdLayout(View loginBtnLayout, View registLayout, View llVerifyCode, EditText userPwdEt, View rlUserPwd, boolean isForgetPwd, int from) {
        // If any of these three views is null, nothing is changed. rlUserPwd and userPwdEt are
        // used without such a check.
        if (loginBtnLayout == null || registLayout == null || llVerifyCode == null) {
            return;
        }
        if (isForgetPwd) {
            loginBtnLayout.setVisibility(View.VISIBLE);
            registLayout.setVisibility(View.INVISIBLE);
            llVerifyCode.setVisibility(View.VISIBLE);
            // In forgot-password mode the password row stays visible only when from is 4. The
            // password hint switches to the set-password text either way.
            if (from == 4) {
                rlUserPwd.setVisibility(View.VISIBLE);
            } else {
                rlUserPwd.setVisibility(View.GONE);
            }
            userPwdEt.setHint(R.string.set_pwd_tx);
        } else {
            loginBtnLayout.setVisibility(View.INVISIBLE);
            registLayout.setVisibility(View.VISIBLE);
            llVerifyCode.setVisibility(View.GONE);
            rlUserPwd.setVisibility(View.VISIBLE);
            userPwdEt.setHint(R.string.login_pwd_ed);

        }

    }




    /**
     * 发送消息通知一下已发送
     */
    private void notifyCodeSent(final boolean b) {
        // Posted to the UI thread because this is called from the SMS callback and it changes
        // views.
        view.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                view.getContext().dismissProgressDialog();
                view.setLoading(b);
            }
        });
    }


    /**
     * 注册请求
     */
    public void requestRegister() {
        try {
            if (checkNetwork(view.getContext())) {
                String username = view.getPhoneNumber();
                // The code typed by the user is read through getPhone, while the number comes from
                // getPhoneNumber.
                String verifyCode = view.getPhone();
                String pwd = view.getPassword();
                if (!validateInput(username,pwd,verifyCode)) {
                    return;
                }
                // Reply tag 1000 routes to handleInitResult, which always opens the profile-setup
                // screen.
                api.requestResetByCode(username, pwd, verifyCode,this, 1000);
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_1", e);
        }
    }

    /**
     * 密码登录请求
     */
    public void requestLoginWithPwd() {
        try {
            if (checkNetwork(view.getContext())) {
                String username = view.getPhoneNumber();
                String pwd = view.getPassword();
                if (!validateInput(username, pwd,null)) {
                    return;
                }
                 // Shows a progress dialog before the server call; onResult dismisses it when the
                 // reply arrives.
                 view.getContext().showProgressDialog();
                api.requestLogin(username, pwd,this, 1002);
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_2", e);
        }
    }

    /**
     * 初始化用户数据
     * @param json
     */
    private void handleInitResult(String json,int requestCode){
        try {
            JSONObject object=new JSONObject(json);
            if(checkResponseHeader(object,view.getContext(),requestCode)){
                StudentEntity data=JSON.parseObject(json, StudentEntity.class);
                String token=object.optString("token");
                saveLoginInfo(token, data);

                // Unlike the other success handlers, this never checks isHasProfile and always
                // opens UserInitActivity.
                view.getContext().openActivityOnly(UserInitActivity.class);
                view.getContext().finish();
            }else {
                handleVersionError(object);
            }
        }catch (Exception e){
            logException(getClass(),"error_3",e);
        }
    }

    private void handleVersionError(JSONObject json){
        // Only header code 44 starts checkUpdate; any other rejection does nothing more here.
        String header=json.optJSONObject("responseHeader").toString();
        ResultHeaderEntity entity= JSON.parseObject(header, ResultHeaderEntity.class);
        if(entity.getCode()==44){//需要更新版本
            checkUpdate();
        }
    }

    /**
     * 处理登录结果
     */
    private void handleRegisterResult(String json,int requestCode){
        try {
            JSONObject object=new JSONObject(json);
            if(checkResponseHeader(object,view.getContext(),requestCode)){
                StudentEntity data=JSON.parseObject(json, StudentEntity.class);

                String token=object.optString("token");
                saveLoginInfo(token, data);
                // Reads the student just stored by saveLoginInfo to choose between the main screen
                // and profile setup.
                if(view.getContext().app.getStudent().isHasProfile()) {
                    view.getContext().openActivityWithAction(MainActivity.class, "com.valteza.student.LOGIN_SUCCESS");
                }
                else {
                    view.getContext().openActivityOnly(UserInitActivity.class);
                }
                view.getContext().finish();
            }else{
                handleVersionError(object);
            }
        } catch (Exception e) {
            logException(this.getClass(),"error_4",e);
        }
    }

    private void handleUpdateResult(String json,int requestCode){
        try {
            JSONObject object=new JSONObject(json);
            if(checkResponseHeader(object,view.getContext(),requestCode)){
                // The check date is stored on every accepted reply, whether or not an update is
                // offered.
                SettingsStore.getInstance().setLastVersionDate(DateUtils.formatDate(System.currentTimeMillis()));
                UpdateEntity entity= JSON.parseObject(object.toString(), UpdateEntity.class);
                int versionCode=UpdateHelper.getVersionCode(view.getContext());
                // The raw reply is stored only when the update type is non-zero and the offered
                // version is above the installed one, e.g. 42 offered against 40 installed.
                // Otherwise the stored data is set to an empty string and no prompt appears.
                if((entity!=null)&&(entity.getUpdateType()!=0)&&entity.getVersionCode()>versionCode){
                    SettingsStore.getInstance().setVersionUpdateData(view.getContext(),json);
                    UpdateHelper.checkUpdate(view.getContext(), entity, this);

                }else{
                    SettingsStore.getInstance().setVersionUpdateData(view.getContext(),"");
                }
            }
        }catch (Exception e){
            logException(this.getClass(),"error_8",e);
        }

    }

    /**
     * 检查版本更新
     */
    public void checkUpdate() {
        try {
            if (checkNetwork(view.getContext())) {
                int versionCode = UpdateHelper.getVersionCode(view.getContext());
                // Reply tag 1026 is handed to the UI thread by onResult.
                api.requestVersion(versionCode, this,
                        1026);
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_7", e);
        }
    }

    /**
     * 修改密码请求
     */
    public void submitChangePwd() {
        try {
            if (checkNetwork(view.getContext())) {
                String username = view.getPhoneNumber();
                String verifyCode = view.getPhone();
                String pwd = view.getPassword();
                if (!validateInput(username, pwd,verifyCode)) {
                    return;
                }
                // Reply tag 1003 routes to handleChangePwdResult.
                api.requestRegister(username,pwd,verifyCode,this, 1003);
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_5", e);
        }
    }



    /**
     * 密码改变
     * @param json
     * @param requestCode
     */
    private void handleChangePwdResult(String json,int requestCode){
        try {
            JSONObject object=new JSONObject(json);
            if(checkResponseHeader(object,view.getContext(),requestCode)){
                StudentEntity data=JSON.parseObject(json, StudentEntity.class);

                String token=object.optString("token");
                saveLoginInfo(token, data);
                if(view.getContext().app.getStudent().isHasProfile()) {
                    // On success with a profile, MainActivity opens with the change-password
                    // action instead of the login one.
                    view.getContext().openActivityWithAction(MainActivity.class, "com.valteza.student.CHANGE_PWD_SUCCESS");
                }
                else{
                    view.getContext().openActivityOnly(UserInitActivity.class);
                }
                view.getContext().finish();
            }else{
                handleVersionError(object);
            }
        } catch (Exception e) {
            logException(this.getClass(),"error_6",e);
        }
    }


    /**
     * 发送短信验证码
     */
    public void sendSmsCode(int isVoice) {
        if (checkNetwork(view.getContext())) {
            String username = view.getPhoneNumber();
            if (!validateInput(username, null,null)) {
                return;
            }
            view.getContext().showProgressDialog();
            // isVoice 0 calls getVerificationCode and 1 calls getVoiceVerifyCode. Any other value
            // sends nothing and leaves the progress dialog showing.
            if(isVoice==0) {
                SMSSDK.getVerificationCode(AppConfig.COUNTRY_CODE, username);
            }else if(isVoice==1){
                SMSSDK.getVoiceVerifyCode(AppConfig.COUNTRY_CODE,username);
            }
        }

    }

    /**
     * 提交验证码给平台
     */
    public void submitCodeVerify() {
        if(checkNetwork(view.getContext())){
            String phone=view.getPhoneNumber();
            String verifyCode=view.getPhone();
            String pwd=view.getPassword();
            if(!validateInput(phone,pwd,verifyCode)){
                return;
            }

            view.getContext().showProgressDialog();
            // The outcome arrives in the constructor's EventHandler, which calls
            // view.submitRegister for event 3 with result -1.
            SMSSDK.submitVerificationCode(AppConfig.COUNTRY_CODE, phone, verifyCode);
        }

    }

    @Override
    public void onResult(Object... obj) {
        int requestCode=(int)obj[0];
        final String json=(String)obj[1];
        switch (requestCode){
            case 1000:
                handleInitResult(json,requestCode);
                break;
            case 1002:
                handleRegisterResult(json,requestCode);
                break;
            case 1003:
                handleChangePwdResult(json,requestCode);
                break;
            case 1026:
                view.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleUpdateResult(json,1026);
                    }
                });
                break;
        }
        // Runs after every reply tag, including ones no case matches.
        view.getContext().dismissProgressDialog();
    }

}
