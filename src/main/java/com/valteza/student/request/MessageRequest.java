/*
 * Sends message-related POST requests. Each method puts buildCommonParams() into the caller's
 * JSONObject under "requestHeader", serializes it, posts to a fixed path with the callback and
 * request code, then logs the path and body under the callback's class. The caller's object is
 * left holding the header.
 */
package com.valteza.student.request;

import com.valteza.student.base.HttpClient;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送关于消息的请求
 *
 */
public class MessageRequest extends HttpClient {

    /**
     * 删除留言消息
     *
     * @param json
     * @param callback
     * @param requestCode
     */
    public void deleteCommonMessage(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The path keeps the "commom" spelling, as does the read path below; the delete and read
        // requests differ only in their path.
        post(json.toString(), "/message/delete_commom_message", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/message/delete_commom_message]" + json.toString());
    }

    /**
     * 获取消息列表
     *
     * @param json
     * @param callback
     * @param requestCode
     */
    public void getMessageList(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/message/get_message_list", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/message/get_message_list]" + json.toString());
    }
    /**
     * 获取题目详情
     *
     * @param json
     * @param callback
     * @param requestCode
     */
    public void getQuestionDetail(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Posts under "/student" rather than "/message", so this request goes to the student path
        // group despite sitting in this class.
        post(json.toString(), "/student/get_question_detail", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_question_detail]" + json.toString());
    }

    /**
     * 获取本周消息
     *
     * @param json
     * @param callback
     * @throws JSONException
     */
    public void getWeeklyMessage(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Logging happens only after post returns; a null callback throws NullPointerException at
        // this point.
        post(json.toString(), "/message/get_weekly_message", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/message/get_weekly_message]" + json.toString());
    }

    /**
     * 阅读老师留言
     *
     * @param json
     * @param callback
     */
    public void readCommonMessageList(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Identical path and body handling to HomeworkRequest.readCommonMessage, so both methods
        // send the same request for the same JSON.
        post(json.toString(), "/message/read_commom_message", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/message/read_commom_message]" + json.toString());
    }

}
