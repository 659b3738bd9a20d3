/*
 * Builds JSON request bodies for student account actions (login, version check, verification
 * codes, registration, password reset, joining a class) and passes each to one StudentApi instance
 * together with the caller's ResponseCallback and actionType, which go through unchanged. Every
 * request method builds a fresh JSONObject, so no request data is kept between calls. The show*
 * methods put nothing on screen: each records one AnalyticsEvents call with the context and the
 * strings it is given.
 */
package com.valteza.student.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.entity.ResultHeaderEntity;
import com.valteza.student.request.StudentApi;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.view.RegisterView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountModel
{

    /**
     * Created once in the constructor and shared by every request method below.
     */
    private StudentApi accountApi;

    public AccountModel()
    {
        accountApi = new StudentApi();
    }

    /**
     * The account argument goes out as the mobile field, and userType is fixed to "student".
     */
    public void requestLogin(String account, String password, ResponseCallback callback, int actionType)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("mobile", account);
        request.put("password", password);
        request.put("userType", "student");
        accountApi.studentLogin(request, callback, actionType);
    }

    /**
     * The body is the same as in ConfigModel.requestVersionUpdate and
     * FeedbackModel.requestVersionCheck: a fixed appOS of 3 plus the caller's version code.
     */
    public void requestVersion(int versionCode, ResponseCallback callback, int actionType) throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("appOS", 3);
        request.put("currentVersionCode", versionCode);
        accountApi.checkVersion(request, callback, actionType);
    }

    /**
     * Two different values are in play: type goes into the body as the actionType field, while the
     * actionType parameter goes to sendVerifyCode as the request id. The phone number is read from
     * the view when the method runs.
     */
    public void requestSendCode(RegisterView rv, int type, ResponseCallback callback, int actionType) throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("actionType", type);
        request.put("mobile", rv.getPhoneNumber());
        request.put("userType", "student");

        accountApi.sendVerifyCode(request, callback, actionType);
    }

    /**
     * Sends a fixed appkey_sms value, the credentials, userType "student" and the code to
     * accountApi.changePassword. It carries no messageID.
     */
    public void requestRegister(String account, String password, String code,
                                ResponseCallback callback, int actionType) throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("appkey_sms", "YOUR_SMS_APP_KEY");
        request.put("mobile", account);
        request.put("password", password);
        request.put("userType", "student");
        request.put("verifyCode", code);

        accountApi.changePassword(request, callback, actionType);
    }

    /**
     * Goes to the same changePassword call as requestRegister, but it adds the messageID and sends
     * neither userType nor appkey_sms.
     */
    public void requestRegisterByMobile(String account, String password, String code, long messageID,
                                        ResponseCallback callback, int actionType) throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("mobile", account);
        request.put("password", password);
        request.put("verifyCode", code);
        request.put("messageID", messageID);
        accountApi.changePassword(request, callback, actionType);
    }

    /**
     * Only the class code and the student name are sent, to getClassOfClassCodeV3.
     */
    public void requestJoinClass(String classCode, String studentName, ResponseCallback callback,
                                 int actionType)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("classCode", classCode);
        request.put("studentName", studentName);
        accountApi.getClassOfClassCodeV3(request, callback, actionType);
    }

    /**
     * Sends the verification fields (messageID, mobile, password, verifyCode) and the class fields
     * together to studentRegister in a single request.
     */
    public void requestRegisterWithClass(String classCode, String studentName, String mobile,
                                         String password, String code, long messageID,
                                         ResponseCallback callback, int actionType) throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("messageID", messageID);
        request.put("mobile", mobile);
        request.put("password", password);
        request.put("verifyCode", code);
        request.put("classCode", classCode);
        request.put("studentName", studentName);
        accountApi.studentRegister(request, callback, actionType);
    }

    /**
     * Sends the same body as requestRegisterWithClass without classCode and studentName, to the
     * same studentRegister call.
     */
    public void requestResetPassword(String mobile, String pwd, String code, long messageID,
                                     ResponseCallback callback, int actionType) throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("messageID", messageID);
        request.put("mobile", mobile);
        request.put("password", pwd);
        request.put("verifyCode", code);
        accountApi.studentRegister(request, callback, actionType);
    }


    /**
     * Sends the body of requestRegister (with the fixed appkey_sms and userType) to
     * studentRegister instead.
     */
    public void requestResetByCode(String account, String password, String code,
                                   ResponseCallback callback, int actionType) throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("appkey_sms", "YOUR_SMS_APP_KEY");
        request.put("mobile", account);
        request.put("password", password);
        request.put("userType", "student");
        request.put("verifyCode", code);
        accountApi.studentRegister(request, callback, actionType);
    }

    /**
     * Sends the mobile, the code and its messageID to loginWithVerifyCode. No password is sent.
     */
    public void verifyMessageCode(String account, String code, long messageID,
                                  ResponseCallback callback, int actionType) throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("mobile", account);
        request.put("userType", "student");
        request.put("messageID", messageID);
        request.put("verifyCode", code);
        accountApi.loginWithVerifyCode(request, callback, actionType);
    }

    /**
     * optJSONObject returns null when the responseHeader key is missing, and header.toString()
     * then throws NullPointerException. The response must therefore carry a responseHeader object.
     * The header is turned back into a string so that fastjson can map it onto ResultHeaderEntity,
     * and its msg is logged together with the mobile.
     */
    public void showLoginError(Context context, JSONObject respose, String mobile)
    {
        JSONObject header = respose.optJSONObject("responseHeader");

        ResultHeaderEntity rhe = JSON.parseObject(header.toString(), ResultHeaderEntity.class);

        String msg = rhe.getMsg();
        String number = mobile;

        AnalyticsEvents.trackLoginLog(context, msg, number);
    }

    /**
     * Only records the getcode analytics event with the user name.
     */
    public void showRegisterSuccess(Context context, String userName)
    {
        AnalyticsEvents.trackUserGetcode(context, userName);
    }

    public void showJoinSuccess(Context context, String userName)
    {
        AnalyticsEvents.trackUserLoginByCode(context, userName);
    }

    /**
     * Records the user name and the error reason as a login error statistic.
     */
    public void showJoinError(Context context, String username, String errorReason)
    {
        AnalyticsEvents.trackLoginErrorStatistics(context, username, errorReason);
    }
}
