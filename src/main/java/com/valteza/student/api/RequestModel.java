/*
 * Passes a body the caller has already built, unchanged, to KnowledgeRequest.getKnowledgeIdMessage
 * with the callback and requestID. No fields are added.
 */
package com.valteza.student.api;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.KnowledgeRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestModel
{
    private KnowledgeRequest jsonApi;

    public RequestModel()
    {
        jsonApi = new KnowledgeRequest();
    }

    public void requestJson(JSONObject request, ResponseCallback callback, int requestID)
            throws JSONException
    {
        jsonApi.getKnowledgeIdMessage(request, callback, requestID);
    }

}
