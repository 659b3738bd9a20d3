/*
 * Packs class, subject, level and time scope into a knowledge tree request for
 * KnowledgeTreeRequest, forwarding the callback and request code unchanged.
 */
package com.valteza.student.api;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.KnowledgeTreeRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeStatModel {
    private KnowledgeTreeRequest api = new KnowledgeTreeRequest();

    public void requestKnowledgeStat(int classID, int subjectId, int knowledgeLevel, String timeScope, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classID", classID);
        // The subjectId argument is sent under the key knowledgeID.
        jsonObject.put("knowledgeID", subjectId);
        jsonObject.put("knowledgeLevel", knowledgeLevel);
        jsonObject.put("timeScope", timeScope);
        api.getKnowledgeTree(jsonObject, callback, requestCode);
    }
}
