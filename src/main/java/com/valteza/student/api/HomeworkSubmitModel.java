/*
 * Builds homework submission requests, uploads answer files, writes answer progress to the local
 * HomeworkDao, and records many analytics events. Network calls go to one HomeworkRequest and
 * forward the caller's callback and request code unchanged. Answer submission builds its body with
 * fastjson and then parses it back into an org.json JSONObject, so nested entity lists become JSON
 * arrays. The AnswerView-based reports read the student ID from the view's context, so a student
 * must be loaded before they run.
 */
package com.valteza.student.api;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.database.HomeworkDao;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.request.HomeworkRequest;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.view.AnswerView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkSubmitModel {
    private HomeworkRequest api = new HomeworkRequest();
    private HomeworkDao homeworkDao = new HomeworkDao();

    public void requestUnfinished(ResponseCallback callback, int requestCode) throws JSONException {
        // An empty body is sent to getUploadToken, and the result goes to the callback.
        api.getUploadToken(new JSONObject(), callback, requestCode);
    }

    public void submitHomework(int classID, int homeworkID, boolean isSubtle, int questionSize, ResponseCallback callback, int requestCode) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classID", classID);
        jsonObject.put("homeworkID", homeworkID);
        // The boolean isSubtle travels under the key isLast, and questionSize under the key
        // status.
        jsonObject.put("isLast", isSubtle);
        jsonObject.put("status", questionSize);
        api.getHomeworkWrongBookQuestions(jsonObject, callback, requestCode);
    }

    public void saveHomeworkError(Context context, String errorSize, String homeworkId, String userIdentification, String quesitonSize) {
        AnalyticsEvents.trackHomeworkSubmitQiniuFail(context, errorSize, homeworkId, userIdentification, quesitonSize);
    }

    public void saveHomeworkTime(Context context, String time, String size, String status) {
        AnalyticsEvents.trackHomeworkSubmitQiniuSuccess(context, time, size, status);
    }

    public void clearHomework(Context context, String questionSet) {
        AnalyticsEvents.trackHomeworkSubmitSubmit(context, questionSet);
    }

    public void saveHomeworkErrorRecord(Context context, String errorSize, String homeworkId, String userIdentification, String questionSet) {
        AnalyticsEvents.trackHomeworkSubmitFail(context, errorSize, homeworkId, userIdentification, questionSet);
    }

    public void saveHomeworkTimeRecord(Context context, String time, String size, String status) {
        AnalyticsEvents.trackHomeworkSubmitSuccess(context, time, size, status);
    }

    /**
     * 提交答题信息到服务器
     *
     * @param answers
     * @param classId
     * @param homeworkId
     * @param totalConsumingTime 毫秒，提交时换算为秒
     * @param callback
     * @param requestCode
     * @throws Exception
     */
    public void submitHomeworkAnswers(List<HomeworkAnswerEntity> answers, String classId, String homeworkId, long totalConsumingTime, ResponseCallback callback, int requestCode) throws Exception {
        // The raw HashMap lets the answer entity list sit next to plain numbers, so fastjson can
        // serialize the whole body in one pass.
        Map map = new HashMap();
        map.put("answers", answers);
        // classId and homeworkId must be decimal integer strings; anything else throws
        // NumberFormatException before the request is sent.
        map.put("classID", Integer.parseInt(classId));
        map.put("homeworkID", Integer.parseInt(homeworkId));
        // Integer division truncates, so 95400 ms becomes 95 seconds and anything under 1000 ms
        // becomes 0.
        map.put("totalConsumingTime", totalConsumingTime / 1000);
        // This round trip turns the fastjson output into the org.json type the request layer
        // takes, so the answer entities end up as JSON objects inside an array.
        JSONObject jsonObject = new JSONObject(JSON.toJSONString(map));
        api.submitHomework(jsonObject, callback, requestCode);
    }

    public void reportHomeworkFinish(AnswerView context) {
        // The student ID is turned into a string by concatenating it with ""; getStudent() must
        // not return null here.
        AnalyticsEvents.trackSubmitHomeworkClick(context.getContext(), context.getSubject(), "" + context.getContext().app.getStudent().getStudentID());
    }

    public void reportHomeworkState(AnswerView context, String classid) {
        AnalyticsEvents.trackSubmitHomeworkState(context.getContext(), classid, context.getSubject(), "" + context.getContext().app.getStudent().getStudentID());
    }

    public void reportHomeworkCount(AnswerView context, String classid, String totalTime, String errorCount) {
        AnalyticsEvents.trackSubmitTotalTime(context.getContext(), "" + context.getContext().app.getStudent().getStudentID(), context.getSubject(), classid, totalTime, errorCount);
    }

    public void reportHomeworkProgress(AnswerView context, String classid) {
        AnalyticsEvents.trackUploadHomeworkState(context.getContext(), classid, context.getSubject(), "" + context.getContext().app.getStudent().getStudentID());
    }

    public int updateHomeworkStatus(int studentID, String selectedID, String classId, String isCompleted, String status) {
        ContentValues values = new ContentValues();
        // The status argument is stored in the times column, next to isCompleted.
        values.put("isCompleted", isCompleted);
        values.put("times", status);
        // The selection arguments are given in the order student ID, class ID, homework ID, and
        // the DAO's return value is passed back as is.
        return homeworkDao.updateCompletion(values, new String[]{studentID + "", classId, selectedID});
    }

    public int saveQuestionAnswer(QuestionsEntity question, int studentID, String homeworkId, String classId) {
        // The whole question entity, answers included, is stored as one fastjson string and keyed
        // by student, homework, question and class.
        String quesionAnswers = JSON.toJSONString(question);
        return homeworkDao.updateHomeworkContent(quesionAnswers, studentID + "", homeworkId, question.getQuestionID() + "", classId);
    }

    public void uploadHomeworkFile(File file, String saveKey, ResponseCallback callback, int actionID) {
        // actionID is passed to the upload in the place where other calls pass a request code.
        api.uploadImage(file, saveKey, callback, actionID);
    }
}
