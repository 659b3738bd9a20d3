/*
 * Collects wrong-book requests and study-screen analytics. Network methods either build a small
 * org.json body from int arguments or take a ready-made one, then pass it to HomeworkRequest along
 * with the callback and requestType; requestPush alone goes through StudentApi. Argument order is
 * not uniform: some methods take requestType before the callback, and the theme calls pass
 * requestType before the listener to the API as well. The subject-name lookup reads the local
 * database through BasicDataDao.
 */
package com.valteza.student.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.request.HomeworkRequest;
import com.valteza.student.request.StudentApi;
import com.valteza.student.util.AnalyticsEvents;

public class StudyRecordModel {

    /**
     * Every wrong-book network call in this class goes through this one HomeworkRequest.
     */
    private HomeworkRequest studyApi = new HomeworkRequest();

    private BasicDataDao subjectDao = new BasicDataDao();

    /**
     * Used only by requestPush.
     */
    private StudentApi pushApi = new StudentApi();

    /**
     * Sends status with class and homework IDs to the exportHomeworkWrongBook call, so that call
     * is the one that receives the status value.
     */
    public void updateHomeworkStatus(int classID, int homeworkId, int status, ResponseCallback callback, int requestType) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("status", status);
        params.put("classID", classID);
        params.put("homeworkID", homeworkId);
        studyApi.exportHomeworkWrongBook(params, callback, requestType);
    }

    public void requestExportWrongBook(JSONObject param, ResponseCallback callback, int requestType) throws JSONException {
        studyApi.exportWrongBook(param, callback, requestType);
    }

    /**
     * Same lookup as ExamModel.getSubjectName3; the subject record is dereferenced directly, so
     * the ID must resolve.
     */
    public String getSubjectName4(int id) {
        return subjectDao.getSubjectById(id).getSubjectName();
    }

    /**
     * Paging keys are pageNum and pageSize, the same names ExamModel uses for its exam list; the
     * ID goes under subjectID.
     */
    public void requestWrongBookQuestions(int id, int page, int pageSize, ResponseCallback callback, int requestType) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("subjectID", id);
        param.put("pageNum", page);
        param.put("pageSize", pageSize);
        studyApi.getWrongBookQuestions(param, callback, requestType);
    }

    /**
     * Same endpoint as above but with a caller-built body; in this signature requestType comes
     * before callback.
     */
    public void requestWrongBookQuestionsByJson(JSONObject jsonObject, int requestType, ResponseCallback callback) throws JSONException {
        studyApi.getWrongBookQuestions(jsonObject, callback, requestType);
    }


    /**
     * The ID is sent under studentID, so callers pass a student ID here.
     */
    public void requestExportWrongBookPower(int id, int requestType, ResponseCallback callback) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("studentID", id);
        studyApi.getExportWrongBookPower(params, callback, requestType);
    }

    /**
     * The API method itself takes requestType before the listener, unlike the other
     * HomeworkRequest calls in this class.
     */
    public void requestWrongBookThemeList(JSONObject jsonObject, int requestType, ResponseCallback listener) throws JSONException {
        studyApi.getWrongBookThemeList(jsonObject, requestType, listener);
    }

    public void requestWrongBookThemeQuestions(JSONObject jsonObject, int requestType, ResponseCallback listener) throws JSONException {
        studyApi.getWrongBookThemeQuestions(jsonObject, requestType, listener);
    }

    public void openStudyHome(Context context) {
        AnalyticsEvents.trackWrongbookTime(context);
    }

    /**
     * saveStudyFilter fires the correct-view event and saveStudyRecord the uncorrect-view event,
     * with the same five arguments.
     */
    public void saveStudyFilter(Context context, String studentId, String classId, String subjectId, String term) {
        AnalyticsEvents.trackWrongbookCorrectView(context, studentId, classId, subjectId, term);
    }

    public void saveStudyRecord(Context context, String studentId, String classId, String subjectId, String term) {
        AnalyticsEvents.trackWrongbookUncorrectView(context, studentId, classId, subjectId, term);

    }

    /**
     * openStudyReport and openStudyDetail fire the 3ci and 10ci wrong-book events respectively.
     */
    public void openStudyReport(Context context, String studentId) {
        AnalyticsEvents.trackWrongbookRealwrongbook3ci(context, studentId);
    }


    public void openStudyDetail(Context context, String studentId) {
        AnalyticsEvents.trackWrongbookRealwrongbook10ci(context, studentId);

    }

    public void openStudyRank(Context context, String studentId) {
        AnalyticsEvents.trackWrongbookCorrectCorrect(context, studentId);
    }

    /**
     * The state string sits second, between student ID and class ID, matching the tracker's
     * parameter order.
     */
    public void saveCorrectState(Context context, String studentId, String correntState, String classId, String subjectId, String term) {
        AnalyticsEvents.trackWrongbookPrint(context, studentId, correntState, classId, subjectId, term);
    }

    public void openStudyTasks(Context context, String studentId) {
        AnalyticsEvents.trackWrongbookOnepage(context, studentId);
    }

    /**
     * Always uses request type 1005 instead of a caller-supplied one, so the callback must
     * recognise that code.
     */
    public void requestPush(JSONObject jsonObject, ResponseCallback baseInterface) throws JSONException {
        pushApi.updateProfile(jsonObject, baseInterface, 1005);
    }
}
