/*
 * Forwards file uploads and feedback submissions to one StudentApi client. The upload methods pass
 * the path, file name and the caller's upload token straight through with the callback and
 * requestType, while submitFeedback packs its arguments into a JSON body first.
 */
package com.valteza.student.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.StudentApi;

public class UploadModel {
    private StudentApi uploadApi = new StudentApi();

    public void uploadImage(String path, String fileName, String uploadToken, ResponseCallback callback, int requestType) {
        uploadApi.uploadImageFromPath(path, fileName, uploadToken, callback, requestType);
    }

    /**
     * Same arguments as uploadImage but routed to the file upload method.
     */
    public void uploadFile(String path, String fileName, String uploadToken, ResponseCallback callback, int requestType) {
        uploadApi.uploadFileFromPath(path, fileName, uploadToken, callback, requestType);
    }

    /**
     * audio, content and picture are put in as strings and theme as the given JSONArray;
     * questionID, answerID and errorAnswerID go in as numbers.
     */
    public void submitFeedback(String audio, String content, String picture, int questionID, int answerID, int errorAnswerID,
                               JSONArray theme, ResponseCallback callback, int requestType) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("audio", audio);
        params.put("content", content);
        params.put("picture", picture);
        params.put("questionID", questionID);
        params.put("answerID", answerID);
        params.put("errorAnswerID", errorAnswerID);
        params.put("theme", theme);
        uploadApi.submitFeedback(params, callback, requestType);
    }
}
