/*
 * Sends a knowledge proficiency detail request built from a WebContentView's values to
 * KnowledgeRequest, forwarding the callback and request code unchanged. It also holds a list of
 * knowledge names that callers set and read; the getter returns the stored reference, which is
 * null until set. One method records an analytics event.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.KnowledgeRequest;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.view.WebContentView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeDataModel {

    private KnowledgeRequest api = new KnowledgeRequest();
    private List<String> knowledgeNames;

    /**
     * All three values are read from the WebContentView: getCount() as classID, getSelectedIndex() as
     * knowledgeID and getIndex() as knowledgeLevel.
     */
    public void requestKnowledgeData(WebContentView scoreView, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classID", scoreView.getCount());
        jsonObject.put("knowledgeID", scoreView.getSelectedIndex());
        jsonObject.put("knowledgeLevel", scoreView.getIndex());
        api.getKnowledgeProficiencyDetail(jsonObject, callback, requestCode);
    }

    public void setKnowledgeNames(List<String> knowledgeNames) {
        // Keeps the caller's list reference, not a copy.
        this.knowledgeNames = knowledgeNames;
    }

    public List<String> getKnowledgeNames() {
        return knowledgeNames;
    }

    public void clearKnowledgeCache(Context context, String size) {
        // Only forwards size to an analytics event; no cache is touched.
        AnalyticsEvents.trackWrongbookCorrectPv(context,size);
    }
}
