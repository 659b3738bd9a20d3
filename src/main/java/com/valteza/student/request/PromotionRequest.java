/*
 * Handles the practice flow: fetching questions and submitting results are POSTs that add
 * buildCommonParams() to the caller's JSONObject under "requestHeader" before posting to a fixed
 * path, and image upload goes through uploadFile with the token AppConfig holds at call time. Each
 * call logs under the callback's class afterwards.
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
 * 发送关于提高练习的请求
 *
 */
public class PromotionRequest extends HttpClient {

    /**
     *获取提高题
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getKnowledgePromotionQuestions(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/student/get_knowledge_promotion_questions", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_knowledge_promotion_questions]" + json.toString());
    }

    /**
     * 提交提高练习
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void submitPromotionTask(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The body sent is the caller's fields plus the header; nothing else is added here.
        post(json.toString(), "/student/submit_promotion_task", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/submit_promotion_task]" + json.toString());
    }

    /**
     * 上传图片
     * @param file
     * @param key
     */
    public void uploadImage(File file,
                            String key, ResponseCallback callback,
                            int requestCode){
        // Same upload call as HomeworkRequest.uploadImage and WrongBookRequest.uploadImage,
        // reading the token from AppConfig at call time; no JSON is built, so no JSONException is
        // declared.
        uploadFile(file, key, AppConfig.getUploadToken(), callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[UploadImg]" + key);
    }


}
