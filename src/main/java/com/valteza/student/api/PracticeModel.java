/*
 * Sends practice requests to PromotionRequest. One builds a question request from the details
 * activity behind a PromotionView, and one submits answers from an ImproveView. The submission
 * body is built as a map, serialized with fastjson and parsed back into an org.json object, so the
 * answer list arrives as a JSON array.
 */
package com.valteza.student.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.PromotionRequest;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.view.ImproveView;
import com.valteza.student.view.PromotionView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticeModel {
    private PromotionRequest api = new PromotionRequest();

    public void requestPracticeData(PromotionView promotionView, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classID", promotionView.getDetailsActivity().getClassId());
        // getKnowledgeEntity() must be non-null, or this throws NullPointerException before the
        // request is made.
        jsonObject.put("knowledgeID", promotionView.getDetailsActivity().getKnowledgeEntity().getKnowledgeID());
        jsonObject.put("knowledgeLevel", promotionView.getDetailsActivity().getKnowledgeLevel());
        api.getKnowledgePromotionQuestions(jsonObject, callback, requestCode);
    }

    public void cachePracticeKnowledge(Context context, String userIdentification, String className) {
        AnalyticsEvents.trackTiantianlianSubmit(context, userIdentification, className);
    }

    public void submitPractice(ImproveView requestView, int practiceType, ResponseCallback callback, int requestCode) throws Exception {
        Map map = new HashMap();
        map.put("answers", requestView.getHomeworkAnswers());
        // The class ID comes from the view's getPosition() and the promotion ID from getIndex().
        map.put("classID", requestView.getPosition());
        map.put("promotionID", requestView.getIndex());
        // Consuming time is always sent as 0 for practice submissions.
        map.put("totalConsumingTime", 0);
        map.put("fromWhere", practiceType);
        JSONObject jsonObject = new JSONObject(JSON.toJSONString(map));
        api.submitPromotionTask(jsonObject, callback, requestCode);
    }
}
