/*
 * Sends two video requests, one listing videos and one submitting a watch result, each by putting
 * buildCommonParams() into the caller's JSONObject as "requestHeader", posting the serialized body
 * to a fixed path, and logging path and body afterwards.
 */
package com.valteza.student.request;

import com.valteza.student.base.HttpClient;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载视频的网络请求
 *
 *
 */
public class VideoRequest extends HttpClient {

    /**
     * 获取指定知识点视频列表
     *
     * @param json
     * @param callback
     * @param requestCode
     */
    public void getKnowledgeVideos(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/student/get_knowledge_videos", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_knowledge_videos]" + json.toString());
    }

    /**
     * 视频观看完成后提交观看结果
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void submitVideoWatched(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The put mutates the caller's object, and a null callback throws only at the logging line
        // after post.
        post(json.toString(), "/student/submit_video_watched", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/submit_video_watched]" + json.toString());
    }

}
