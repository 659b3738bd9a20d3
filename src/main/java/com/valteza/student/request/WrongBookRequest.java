/*
 * Covers the wrong-book flow: fetching an upload token and questions, and submitting answers, are
 * POSTs that place buildCommonParams() under "requestHeader" in the caller's JSONObject before
 * posting to a fixed path; image upload uses uploadFile with the token read from AppConfig at call
 * time. Every call logs under the callback's class afterwards.
 */
package com.valteza.student.request;

import com.valteza.student.base.HttpClient;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.config.AppConfig;
import com.valteza.student.util.AppLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错题本请求
 *
 */
public class WrongBookRequest extends HttpClient {

    /**
     * 获取上传TOKEN
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getUploadToken(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Same path string as HomeworkRequest.getUploadToken; this method only posts and does not
        // itself store the returned token.
        post(json.toString(), "/common/get_upload_token", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/common/get_upload_token]" + json.toString());
    }

    /**
     * 获取错题集题目
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getWrongbookQuestions(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Uses the lowercase "wrongbook" path, a different string from HomeworkRequest's
        // "get_wrongBook_questionList".
        post(json.toString(), "/student/get_wrongbook_questions", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_wrongbook_questions]" + json.toString());
    }

    /**
     * 提交错题本答案
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void submitWrongbookMulti(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The body is the caller's fields plus the header; nothing else is added here.
        post(json.toString(), "/student/submit_wrongbook_multi", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/submit_wrongbook_multi]" + json.toString());
    }
    /**
     * 上传图片
     * @param file
     * @param key
     */
    public void uploadImage(File file,
                            String key, ResponseCallback callback,
                            int requestCode){
        // The token comes from AppConfig when this runs, not from getUploadToken above; only the
        // key is logged.
        uploadFile(file, key, AppConfig.getUploadToken(), callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[UploadImg]" + key);
    }

}
