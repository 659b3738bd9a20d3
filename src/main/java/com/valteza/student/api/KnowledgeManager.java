/*
 * Sends knowledge-point requests through a KnowledgeTreeRequest made in the constructor and
 * forwards knowledge-map usage events to AnalyticsEvents. It keeps no other state, so its methods
 * can be called in any order.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.KnowledgeTreeRequest;
import com.valteza.student.util.AnalyticsEvents;

import org.json.JSONException;
import org.json.JSONObject;

//知识图谱
public class KnowledgeManager {

    private KnowledgeTreeRequest requestClient;

    public KnowledgeManager() {
        this.requestClient = new KnowledgeTreeRequest();
    }

    /**
     * 加载知识点
     */
    public void loadKnowledgePoints(ResponseCallback listener, int classID, int subGroup, int apiCode) throws JSONException {
        // The subGroup argument is sent under the key "knowledgeLevel", next to classID.
        JSONObject json = new JSONObject();
        json.put("classID", classID);
        json.put("knowledgeLevel", subGroup);
        requestClient.getKnowledgeProficiency(json, listener, apiCode);
    }

    /**
     * 知识图谱上报
     */
    public void logKnowledgeOpen(Context context) {
        // Only the context is passed for this event; the other log methods also pass the student
        // ID and further details.
        AnalyticsEvents.trackKnowledgePromoteSubject(context);
    }

    public void logKnowledgeClick(Context context, String studentId, String id) {
        AnalyticsEvents.trackKnowledgePromoteKnowledgeDetail(context, studentId, id);
    }

    public void logKnowledgeEntry(Context context, String studentId) {
        AnalyticsEvents.trackKnowledgePromoteNotice(context, studentId);
    }

    public void logKnowledgeSelection(Context context, String studentId, String name, String selectClassGroup) {
        AnalyticsEvents.trackKnowledgePromotePv(context, studentId, name, selectClassGroup);
    }

}
