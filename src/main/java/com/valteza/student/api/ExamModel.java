/*
 * Builds request bodies for exam endpoints and holds exam-screen data between calls. Each request
 * method packs its int arguments into a fresh org.json object and hands it, with the callback and
 * requestType, straight to ExamApi, so results arrive only through the callback. No request here
 * fills the two maps; callers store parsed results with the setters and read them back with the
 * getters. The remaining methods forward analytics events or look up a subject name in the local
 * database.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.entity.ExamDetailsData;
import com.valteza.student.entity.HomeworkEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.request.ExamApi;
import com.valteza.student.util.AnalyticsEvents;

public class ExamModel {
    /**
     * Keyed by an int ID; LinkedHashMap keeps iteration in insertion order, and the getter hands
     * out this live map, so caller edits are visible here too.
     */
    private Map<Integer, ExamDetailsData> examDetailsMap = new LinkedHashMap<>();
    private ExamApi examApi = new ExamApi();
    private BasicDataDao subjectDao = new BasicDataDao();
    private Map<Integer, List<HomeworkEntity>> homeworkMap = new LinkedHashMap<>();

    /**
     * org.json's put declares JSONException, which is why every method that builds a body passes
     * it on.
     */
    public void requestExamDetail(int classID, int homeworkID, ResponseCallback callback, int requestType) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("classID", classID);
        object.put("homeworkID", homeworkID);
        examApi.getExamDetail(object, callback, requestType);
    }

    public Map<Integer, ExamDetailsData> getExamDetailsMap() {
        return examDetailsMap;
    }

    public void requestAllExamList(int pageNum, int pageSize, ResponseCallback callback, int requestType) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("pageNum", pageNum);
        object.put("pageSize", pageSize);
        examApi.getAllExamList(object, callback, requestType);
    }

    public Map<Integer, List<HomeworkEntity>> getHomeworkMap() {
        return homeworkMap;
    }

    /**
     * The exam ID goes out under the key homeworkID, the same key requestExamDetail uses for its
     * homework ID.
     */
    public void requestExamOriginImage(int studentID, int examID, ResponseCallback callback, int requestType) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("studentID", studentID);
        object.put("homeworkID", examID);
        examApi.getExamOriginImage(object, callback, requestType);
    }

    /**
     * The DAO result is dereferenced at once, so the ID must match a stored subject record.
     */
    public String getSubjectName3(int subjectID) {
        return subjectDao.getSubjectById(subjectID).getSubjectName();
    }

    public void openExamPage(Context context) {
        AnalyticsEvents.trackHomeworkHomework(context);
    }

    public void openExamReport(Context context, String studentId, String classId, String subjectId) {
        AnalyticsEvents.trackHomeworkDetail(context, studentId, classId, subjectId);

    }

    public void openExamList(Context context, String studentId) {
        AnalyticsEvents.trackHomeworkKnowledge(context, studentId);
    }

    public void openExamResult(Context context, String studentId) {
        AnalyticsEvents.trackHomeworkPv(context, studentId);
    }

    /**
     * Replaces the reference rather than copying, so the model and the caller share one map after
     * this call; setHomeworkMap below works the same way.
     */
    public void setExamDetailsMap(Map<Integer, ExamDetailsData> examDetailsDataMap) {
        this.examDetailsMap = examDetailsDataMap;
    }

    public void setHomeworkMap(Map<Integer, List<HomeworkEntity>> mapData) {
        this.homeworkMap = mapData;
    }
}
