/*
 * Sends knowledge-video requests through one VideoRequest, using the class id, knowledge id and
 * level read from the view's details activity. One call fetches the videos for a knowledge point,
 * and the other reports a watched video with its videoID. The save and delete methods record
 * AnalyticsEvents events and do nothing else.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.VideoRequest;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.view.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeVideoModel
{
    /**
     * This field has package access, unlike the private api fields in the other models.
     */
    VideoRequest api;

    public KnowledgeVideoModel()
    {
        api = new VideoRequest();
    }

    /**
     * 请求当前知识点的视频讲解
     */
    public void requestKnowledgeVideos(VideoView kv, ResponseCallback callback, int actionType)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("classID", kv.getDetailsActivity().getClassId());
        request.put("knowledgeID", kv.getDetailsActivity().getKnowledgeEntity().getKnowledgeID());
        request.put("knowledgeLevel", kv.getDetailsActivity().getKnowledgeLevel());

        api.getKnowledgeVideos(request, callback, actionType);
    }

    /**
     * Records the detail-video event with the student and knowledge ids.
     */
    public void saveVideoKnowledge(Context context, String studentId, String knowledgeId)
    {
        AnalyticsEvents.trackKnowledgeDetailVideo(context, studentId, knowledgeId);
    }

    /**
     * Records the video page-view event. Nothing is deleted.
     */
    public void deleteVideoKnowledge(Context context, String studentId, String knowledgeId)
    {
        AnalyticsEvents.trackKnowledgeDetailVideoPv(context, studentId, knowledgeId);
    }

    /**
     * Sends the same three fields as requestKnowledgeVideos plus the videoID of the view's current
     * video to submitVideoWatched. kv.getVideo() must not be null here.
     */
    public void requestVideoProgress(VideoView kv, ResponseCallback callback, int actionType)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("classID", kv.getDetailsActivity().getClassId());

        request.put("knowledgeLevel", kv.getDetailsActivity().getKnowledgeLevel());
        request.put("knowledgeID", kv.getDetailsActivity().getKnowledgeEntity().getKnowledgeID());
        request.put("videoID", kv.getVideo().getVideoID());

        api.submitVideoWatched(request, callback, actionType);
    }
}
