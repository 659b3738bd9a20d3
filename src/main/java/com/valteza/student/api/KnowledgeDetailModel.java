/*
 * Builds knowledge detail requests from the details activity reached through a DiagnosisView and
 * sends them to KnowledgeRequest, forwarding the callback and request code unchanged. The detail
 * request carries five values and the time request only the knowledge ID and time scope. The save
 * methods only record analytics events for a user and knowledge name.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.KnowledgeRequest;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.view.DiagnosisView;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeDetailModel {

    private KnowledgeRequest api = new KnowledgeRequest();

    /**
     * Every value comes from the details activity, whose getKnowledgeEntity() must be non-null.
     */
    public void requestKnowledgeDetail(DiagnosisView countReportView, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classID", countReportView.getKnowledgeDetailsActivity().getClassId());
        jsonObject.put("knowledgeID", countReportView.getKnowledgeDetailsActivity().getKnowledgeEntity().getKnowledgeID());
        jsonObject.put("knowledgeLevel", countReportView.getKnowledgeDetailsActivity().getKnowledgeLevel());
        jsonObject.put("proficiency", countReportView.getKnowledgeDetailsActivity().getKnowledgeEntity().getProficiency());
        jsonObject.put("timeScope", countReportView.getKnowledgeDetailsActivity().getTimeScope());
        api.getKnowledgeDoneQuestions(jsonObject, callback, requestCode);
    }

    public void requestKnowledgeTimeData(DiagnosisView countReportView,  ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Only the knowledge ID and time scope are sent, so this result does not depend on class
        // or level; getKnowledgeEntity() must still be non-null.
        jsonObject.put("knowledgeID", countReportView.getKnowledgeDetailsActivity().getKnowledgeEntity().getKnowledgeID());
        jsonObject.put("timeScope",countReportView.getKnowledgeDetailsActivity().getTimeScope());
        api.getKnowledgeIdMessage(jsonObject, callback, requestCode);
    }

    public void saveKnowledgeRecord(Context context, String userIdentification, String knowledgeName) {
        // Records the analysis event; nothing is saved locally.
        AnalyticsEvents.trackKnowledgeDetailAnalysis(context, userIdentification, knowledgeName);
    }

    public void saveKnowledgeReport(Context context, String userIdentification, String knowledgeName) {
        AnalyticsEvents.trackKnowledgeDetailHistory(context, userIdentification, knowledgeName);
    }

    public void saveKnowledgeDetail(Context context, String userIdentification, String knowledgeName) {
        // Records the detail page-view event for the user and knowledge name.
        AnalyticsEvents.trackKnowledgeDetailDetailPv(context, userIdentification, knowledgeName);
    }

}
