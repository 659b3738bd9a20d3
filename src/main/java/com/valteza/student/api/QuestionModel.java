/*
 * Sends a question detail request for the class and question of a MessageView2's current message,
 * forwarding the callback and request code unchanged.
 */
package com.valteza.student.api;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.MessageRequest;
import com.valteza.student.view.MessageView2;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionModel {
    private MessageRequest api = new MessageRequest();

    public void requestQuestionDetail(MessageView2 messageView2, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // getMessage() must return a message, or both lookups throw NullPointerException.
        jsonObject.put("classID", messageView2.getMessage().getClassID());
        jsonObject.put("questionID", messageView2.getMessage().getQuestionID());
        api.getQuestionDetail(jsonObject, callback, requestCode);
    }
}
