/*
 * Groups requests across three clients created in the constructor: StudentApi, MessageRequest and
 * CommonApi. Most request methods send an empty JSON body, so which StudentApi call they make is
 * the only thing that sets what they fetch. The upload and failure-report methods read the upload
 * token from AppConfig at call time. The show* methods record AnalyticsEvents events and do
 * nothing else.
 */
package com.valteza.student.api;

import android.content.Context;
import android.os.Build;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.request.CommonApi;
import com.valteza.student.request.MessageRequest;
import com.valteza.student.request.StudentApi;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.util.UpdateHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackModel
{

    private StudentApi accountApi;
    private MessageRequest messageApi;
    private CommonApi configApi;

    public FeedbackModel()
    {
        accountApi = new StudentApi();
        messageApi = new MessageRequest();
        configApi = new CommonApi();
    }

    /**
     * Calls configApi.getTradeShow. No body is built.
     */
    public void requestConfigData(ResponseCallback callback, int requestID)
            throws JSONException
    {
        configApi.getTradeShow(callback, requestID);
    }

    /**
     * Sends an empty body to getUploadToken.
     */
    public void requestLogout(ResponseCallback callback, int requestID)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        accountApi.getUploadToken(request, callback, requestID);
    }

    public void requestVersionCheck(int versionCode, ResponseCallback callback, int requestID)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("appOS", 3);
        request.put("currentVersionCode", versionCode);
        accountApi.checkVersion(request, callback, requestID);
    }

    /**
     * Sends an empty body to getCustomerTelephone.
     */
    public void requestUserProfile(ResponseCallback callback, int requestID)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        accountApi.getCustomerTelephone(request, callback, requestID);
    }

    /**
     * Sends an empty body to getProfile.
     */
    public void requestSchoolInfo(ResponseCallback callback, int requestID)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        accountApi.getProfile(request, callback, requestID);
    }

    /**
     * Sends an empty body to getClasses.
     */
    public void requestAccountInfo(ResponseCallback callback, int requestID)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        accountApi.getClasses(request, callback, requestID);
    }

    /**
     * Sends an empty body to getMyVipStatus.
     */
    public void requestUnreadCount(ResponseCallback callback, int requestID)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        accountApi.getMyVipStatus(request, callback, requestID);
    }

    /**
     * Builds the same body as MessageModel.requestMessageStatus and sends it to
     * readCommonMessageList.
     */
    public void requestMessageMark(MessageEntity entity, ResponseCallback callback, int requestID)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("messageID", entity.getMessageID());
        request.put("messageType", entity.getMessageType());

        messageApi.readCommonMessageList(request, callback, requestID);
    }

    public void requestAppConfig(ResponseCallback callback, int requestID)
            throws JSONException
    {
        configApi.getData(callback, requestID);
    }


    /**
     * fileUrl is sent as the content field, and Build.MODEL is sent as the phone type. The request
     * id is fixed at 1055 because this method takes none.
     */
    public void uploadFeedback(String fileUrl, ResponseCallback callback)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("content", fileUrl);
        request.put("phoneType", Build.MODEL);
        accountApi.submitLog(request, callback, 1055);
    }

    /**
     * 提交失败记录
     */
    public void reportFailure(int homeworkID, int count, String error, String errorType) throws JSONException
    {
        // The caller passes no callback, and the request id is fixed at -100, so this method
        // returns nothing from the server. phoneType is sent as "Android:" followed by the
        // UpdateHelper device model.
        JSONObject request = new JSONObject();
        request.put("errorMessage", error);
        request.put("homeworkID", homeworkID);
        request.put("phoneType", "Android:" + UpdateHelper.getDeviceModel());
        request.put("failureType", errorType);
        request.put("questionCount", count);
        request.put("uploadToken", AppConfig.getUploadToken());

        accountApi.submitFailureInformation(request, null, -100);
    }

    /**
     * This and the show* methods that follow each make one AnalyticsEvents call and put nothing on
     * screen.
     */
    public void showNetworkError(Context context)
    {
        AnalyticsEvents.trackHomework(context);
    }

    public void showServerError(Context context)
    {
        AnalyticsEvents.trackHomeworkFinish(context);
    }

    public void showTimeoutError(Context context)
    {
        AnalyticsEvents.trackKnowledgeAnalysis(context);
    }

    public void showUploadError(Context context)
    {
        AnalyticsEvents.trackKnowledgePromoteEvent(context);
    }

    public void showAuthError(Context context)
    {
        AnalyticsEvents.trackMineClick(context);
    }

    public void showToast(Context context, String content)
    {
        AnalyticsEvents.trackSubmitLogRecord(context, content);
    }

    public void showErrorDialog(Context context, String error)
    {
        AnalyticsEvents.trackCorrectionErrorStatistics(context, error);
    }

    public void showWarning(Context context, String error)
    {
        AnalyticsEvents.trackSubmitErrorStatistics(context, error);
    }

    /**
     * The type argument becomes the request id, and the upload token is read from AppConfig on
     * each call.
     */
    public void uploadFile(File file, String fileName, ResponseCallback callback, int type)
    {
        accountApi.uploadImage(file, fileName, AppConfig.getUploadToken(), callback, type);
    }
}
