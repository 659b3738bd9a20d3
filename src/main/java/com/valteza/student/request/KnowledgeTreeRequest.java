/*
 * Posts two knowledge queries, one to the proficiency path and one to the tree path, each by
 * writing buildCommonParams() into the caller's JSONObject as "requestHeader", sending it through
 * post, and logging path and body afterwards.
 */
package com.valteza.student.request;

import com.valteza.student.base.HttpClient;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送有关知识信息的请求
 *
 */
public class KnowledgeTreeRequest extends HttpClient {

    /**
     * 获取知识点掌握情况
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getKnowledgeProficiency(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        // The put mutates the caller's object; reusing it for getKnowledgeTree still sends one
        // header, because put replaces the earlier value.
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/student/get_knowledge_proficiency", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_knowledge_proficiency]" + json.toString());
    }

    /**
     * 获取所有知识点
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getKnowledgeTree(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/student/get_knowledge_tree", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_knowledge_tree]" + json.toString());
    }

}
