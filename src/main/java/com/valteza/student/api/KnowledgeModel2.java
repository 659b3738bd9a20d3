/*
 * Builds a promotion-questions request from the class id, knowledge id and knowledge level that
 * the view's details activity holds at call time, and sends it through one PromotionRequest.
 * saveKnowledge records an AnalyticsEvents page-view event and does nothing else.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.PromotionRequest;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.view.PromotionView;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeModel2
{


    private PromotionRequest api;

    public KnowledgeModel2()
    {
        api = new PromotionRequest();
    }

    public void requestKnowledgeLevel(PromotionView kv, ResponseCallback callback, int actionType)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        // All three values are read through kv.getDetailsActivity(), so that activity must be
        // reachable when the request is built.
        request.put("classID", kv.getDetailsActivity().getClassId());
        request.put("knowledgeID", kv.getDetailsActivity().getKnowledgeEntity().getKnowledgeID());
        request.put("knowledgeLevel", kv.getDetailsActivity().getKnowledgeLevel());

        api.getKnowledgePromotionQuestions(request, callback, actionType);
    }

    /**
     * Only passes the student id and knowledge id to the analytics tracker.
     */
    public void saveKnowledge(Context context, String studentId, String knowledgeId)
    {
        AnalyticsEvents.trackKnowledgeDetailPromotePv(context, studentId, knowledgeId);
    }
}
