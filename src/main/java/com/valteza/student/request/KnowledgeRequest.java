/*
 * Sends three knowledge-point queries as POST requests: each adds buildCommonParams() under
 * "requestHeader" in the caller's JSONObject, posts the serialized body to a fixed path with the
 * callback and request code, and then logs path and body under the callback's class. The caller's
 * object keeps the header afterwards.
 */
package com.valteza.student.request;

import com.valteza.student.base.HttpClient;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送关于知识点的请求
 *
 */
public class KnowledgeRequest extends HttpClient {

    /**
     *获取知识点掌握完成的题目
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getKnowledgeDoneQuestions(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/student/get_knowledge_hasdone_questions", callback, requestCode);
        // A null callback fails only at this logging step, after post has already been called.
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_knowledge_hasdone_questions]" + json.toString());
    }

    /**
     * 获取知识点掌握详情
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getKnowledgeProficiencyDetail(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The put replaces any earlier "requestHeader", so a body reused from
        // getKnowledgeDoneQuestions still carries a single header.
        post(json.toString(), "/student/get_knowledge_proficiency_detail", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_knowledge_proficiency_detail]" + json.toString());
    }

    /**
     * 获取知识点的信息
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getKnowledgeIdMessage(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // This one posts under the "/message" prefix rather than "/student", unlike the other two
        // methods in this class.
        post(json.toString(), "/message/get_knowledgeID_message", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/message/get_knowledgeID_message]" + json.toString());
    }



}
