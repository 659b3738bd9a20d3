/*
 * Builds paged homework-list and answer-detail requests for HomeworkRequest, and looks up subject
 * names in the local BasicDataDao. It also holds two insertion-ordered maps that callers fill and
 * read through the getters and setters. The remaining methods only record analytics events.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.HomeworkDetailsData;
import com.valteza.student.entity.HomeworkEntity;
import com.valteza.student.request.HomeworkRequest;
import com.valteza.student.util.AnalyticsEvents;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkModel {
    private HomeworkRequest api = new HomeworkRequest();
    private BasicDataDao subjectDao;

    /**
     * homeworkDetailsMap is read and replaced through getHomeworkMap and setHomeworkMap, and
     * homeworkMap through the DetailsMap pair. As LinkedHashMaps, both iterate in insertion order
     * until a setter swaps in another map.
     */
    private Map<Integer, List<HomeworkEntity>> homeworkDetailsMap = new LinkedHashMap<>();
    private Map<Integer, HomeworkDetailsData> homeworkMap = new LinkedHashMap<>();


    public HomeworkModel() {
        this.subjectDao = new BasicDataDao();
    }

    public void requestHomeworkPage(int pageIndex, int pageSize, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // pageIndex is sent as pageNum without any offset, so the caller decides whether pages
        // start at 0 or 1.
        jsonObject.put("pageNum", pageIndex);
        jsonObject.put("pageSize", pageSize);
        api.getAllHomeworkList(jsonObject, callback, requestCode);
    }

    public void requestHomeworkDetails(int classID, int homeworkID, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classID", classID);
        jsonObject.put("homeworkID", homeworkID);
        api.getAnswerDetail(jsonObject, callback, requestCode);
    }

    public Map<Integer, HomeworkDetailsData> getHomeworkDetailsMap() {
        return homeworkMap;
    }


    public Map<Integer, List<HomeworkEntity>> getHomeworkMap() {
        return homeworkDetailsMap;
    }

    public String getSubjectName2(int subjectId) {
        // If the DAO returns null for an unknown subjectId, this throws NullPointerException
        // instead of returning a name.
        return subjectDao.getSubjectById(subjectId).getSubjectName();
    }

    public void clearCache(Context context) {
        // Only records a homework analytics event; no map is cleared.
        AnalyticsEvents.trackHomeworkHomework(context);
    }

    public void cacheHomework(Context context, String userIdentification, String classId, String subjectId) {
        AnalyticsEvents.trackHomeworkDetail(context, userIdentification, classId, subjectId);
    }

    public void cacheHomeworkList(Context context, String size) {
        AnalyticsEvents.trackHomeworkKnowledge(context, size);
    }

    public void cacheHomeworkDetail(Context context, String size) {
        AnalyticsEvents.trackHomeworkPv(context, size);
    }


    public void setHomeworkDetailsMap(Map<Integer, HomeworkDetailsData> homeworkDetailsMap) {
        this.homeworkMap = homeworkDetailsMap;
    }

    public void setHomeworkMap(Map<Integer, List<HomeworkEntity>> homeworkMap) {
        this.homeworkDetailsMap = homeworkMap;
    }
}
