/*
 * Drives a password change that needs an SMS code. requestVerifyCode sends the phone number; a
 * successful reply supplies a message ID and starts a 60-second countdown on the code button.
 * submitChangePassword later sends that message ID together with the phone number, the code and
 * the new password. Button clicks arrive through onClick, which clears input fields, closes the
 * screen or starts either request. Replies reach onResult under code 1044 for the SMS request and
 * 1003 for the change and are handled on the UI thread; the handler, countdownSeconds and
 * messageId are state shared by the timer and the reply handling.
 */
package com.valteza.student.presenter;

import android.os.Handler;
import android.view.View;

import com.valteza.student.R;
import com.valteza.student.activity.ChangePwdActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.request.StudentApi;
import com.valteza.student.view.ChangePwdView;

import org.json.JSONObject;

public class ChangePwdPresenter extends BasePresenter {

    private ChangePwdView view;
    private StudentApi api;
    private ChangePwdActivity activity;

    //验证码倒计时
    private int countdownSeconds = 60;

    public ChangePwdPresenter(ChangePwdView view) {
        this.view = view;
        api = new StudentApi();
        // The view's context is kept as the ChangePwdActivity used for dialogs, snackbars, logging
        // and finishing.
        activity = view.getContext();
    }

    public void release() {

    }

    /**
     * 提交修改密码
     */
    private void submitChangePassword() {
        try {
            if (checkNetwork(activity)) {
                // The phone number is read from the view's getOldPassword field, the code from
                // getNewPassword and the password from getConfirmPassword. The clear buttons in
                // onClick use the same mapping.
                String phone = view.getOldPassword().getText().toString().trim();
                String verifyCode = view.getNewPassword().getText().toString().trim();
                String pwd = view.getConfirmPassword().getText().toString().trim();

                if (validateInput(phone, pwd, verifyCode)) {
                    activity.showProgressDialog();
                    JSONObject param = new JSONObject();
                    // messageId stays -1 until a 1044 reply succeeds, so submitting before
                    // requesting a code sends -1.
                    param.put("messageID", messageId);
                    param.put("mobile", phone);
                    param.put("password", pwd);
                    param.put("verifyCode", verifyCode);
                    // Code 1003 routes the reply to handleChangePwdResult.
                    api.changePassword(param, this, 1003);
                }
            }
        } catch (Exception e) {
            activity.logException(getClass(), "error_3", e);
        }
    }

    /**
     * 判断输入信息是否合格
     *
     * @param phone      手机号码
     * @param pwd        密码
     * @param verifyCode 验证码
     * @return 是否合格
     */
    private boolean validateInput(String phone, String pwd, String verifyCode) {
        // The checks run in the order phone, code, password and stop at the first failure, so only
        // one snackbar appears. The phone must match the pattern in AppConfig.tokenText.
        if (!phone.matches(AppConfig.tokenText)) {
            activity.showSnackbar(activity.getString(R.string.please_enter_right_phone));
            return false;
        }
        // A null code or password skips its check. requestVerifyCode relies on this to validate
        // only the phone number by passing null for both.
        if (verifyCode != null) {
            if ("".equals(verifyCode)) {
                activity.showSnackbar(activity.getString(R.string.verify_code_cannot_null));
                return false;
            } else if (!verifyCode.matches(AppConfig.draftText)) {
                activity.showSnackbar(activity.getString(R.string.verify_code_inset_error));
                return false;
            }
        }
        // The password only has to be non-empty; it is not matched against any pattern.
        if (pwd != null) {
            if ("".equals(pwd)) {
                activity.showSnackbar(activity.getString(R.string.user_or_pwd_cannot_null));
                return false;
            }
        }
        return true;
    }

    /**
     * 处理修改密码返回结果
     *
     * @param result 接口返回的原始数据
     * @param type   请求唯一标识
     */
    private void handleChangePwdResult(String result, int type) {
        try {
            JSONObject obj = new JSONObject(result);
            // On success the screen closes right after the snackbar; on failure it stays open for
            // another attempt.
            if (checkResponseHeader(obj, activity, type)) {
                activity.showSnackbar("修改密码成功");
                activity.finish();
            }
        } catch (Exception e) {
            activity.logException(getClass(), "error_4", e);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_clear_btn:
                this.view.getOldPassword().setText("");
                break;
            case R.id.code_clear_btn:
                this.view.getNewPassword().setText("");
                break;
            case R.id.pwd_clear_btn:
                this.view.getConfirmPassword().setText("");
                break;
            case R.id.common_back_btn:
                activity.finish();
                break;
            case R.id.change_btn:
                submitChangePassword();
                break;
            case R.id.get_code_btn:
                requestVerifyCode();
                break;
        }
    }

    /**
     * 请求短信验证码
     */
    public void requestVerifyCode() {
        try {
            if (checkNetwork(activity)) {
                String phone = view.getOldPassword().getText().toString().trim();
                // Only the phone number is validated before the code is requested.
                if (validateInput(phone, null, null)) {
                    activity.showProgressDialog();
                    JSONObject param = new JSONObject();
                    // actionType 2 and userType "student" are sent as fixed values, and the reply
                    // comes back under code 1044.
                    param.put("actionType", 2);
                    param.put("mobile", phone);
                    param.put("userType", "student");
                    api.sendVerifyCode(param, this, 1044);
                }
            }
        } catch (Exception e) {
            activity.logException(getClass(), "error_1", e);
        }
    }

    // 验证码60秒定时器
    private Handler handler = new Handler();
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick schedules the next one a second ahead before checking the count, and the
            // else branch cancels that pending tick. Starting from 60, the button shows 60s down
            // to 1s over 60 ticks. On the 61st tick it is re-enabled and relabelled, and the count
            // is reset to 60 for the next request.
            handler.postDelayed(this, 1000);
            if (countdownSeconds > 0) {
                view.getSubmitText().setText("获取验证码" + "(" + countdownSeconds + "s)");
                countdownSeconds--;
            } else {
                view.getSubmitText().setEnabled(true);
                handler.removeCallbacks(this);
                view.getSubmitText().setText(activity.getString(R.string.get_verifi_code));
                countdownSeconds = 60;
            }
        }
    };

    //接口返回的消息ID
    private long messageId = -1;

    /**
     * 解析验证码发送请求返回的消息ID
     *
     * @param result 接口返回的原始数据
     * @param type   请求唯一标识
     */
    public long parseMessageId(String result, int type) {
        // This local shadows the field and is the return value. It stays -1 when the header check
        // fails or parsing throws; if the key is missing, org.json's optLong yields 0 instead.
        long messageId = -1;
        try {
            JSONObject obj = new JSONObject(result);
            if (checkResponseHeader(obj, activity, type)) {
                messageId = obj.optLong("messageID");
            }
        } catch (Exception e) {
            activity.logException(getClass(), "error_2", e);
        }
        return messageId;
    }

    @Override
    public void onResult(Object... data) {
        int requestType = (int) data[0];
        String result = (String) data[1];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestType) {
                    case 1003:
                        handleChangePwdResult(result, requestType);
                        // The dialog is dismissed only after the result has been handled, so a
                        // success closes both the dialog and the screen.
                        activity.dismissProgressDialog();
                        break;
                    case 1044:
                        messageId = parseMessageId(result, requestType);
                        // The countdown starts only when a message ID came back. The button stays
                        // disabled until the timer re-enables it, so no second request can be sent
                        // during the countdown.
                        if (messageId != -1) {
                            view.getSubmitText().setEnabled(false);
                            handler.post(countdownRunnable);
                            activity.showSnackbar("验证码已发送,请查收.");
                        }
                        // Dismissed for both success and failure of the code request, as in the
                        // 1003 branch.
                        activity.dismissProgressDialog();
                        break;
                }
            }
        });
    }
}
