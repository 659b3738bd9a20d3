/*
 * Bridges the wrong-answer and homework-error screens to analytics and to HomeworkRequest. Most
 * methods pass their arguments unchanged to one AnalyticsEvents tracker; the tracker names, not
 * the method names, tell which event is fired. submitErrorAnswer packs a corrected answer into a
 * JSON body and uploadErrorImage wraps a path in a File, both handing the callback and requestType
 * to the same HomeworkRequest instance. The two WrongBookView methods read the student ID from the
 * view's context instead of taking it as a parameter.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.view.WrongBookView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.HomeworkRequest;
import com.valteza.student.util.AnalyticsEvents;

public class HomeworkErrorModel {

    private HomeworkRequest apiClient = new HomeworkRequest();

    /**
     * Fires the detail-comment event with the given ID.
     */
    public void openHomeworkList(Context context, String id) {
        AnalyticsEvents.trackHomeworkDetailComment(context, id);
    }

    /**
     * 打开作业详情
     */
    public void openHomeworkDetail(Context context, String id) {
        AnalyticsEvents.trackHomeworkDetailPv(context, id);
    }

    public void loadHomeworkStatus(Context context, String id) {
        AnalyticsEvents.trackWrongbookDetailPv(context, id);

    }


    /**
     * reportHomeworkError and recordHomeworkTime fire the Qiniu-named fail and success events,
     * while reportHomeworkIssue and recordHomeworkProgress below fire the plain correct fail and
     * success events with the same arguments.
     */
    public void reportHomeworkError(Context context, String time, String studentId,
                                    String homeworkId, String errorReason) {
        AnalyticsEvents.trackWrongbookCorrectQiniuFail(context, time, studentId, homeworkId, errorReason);
    }

    public void recordHomeworkTime(Context context, String time, String studentId,
                                   String homeworkId) {
        AnalyticsEvents.trackWrongbookCorrectQiniuSuccess(context, time, studentId, homeworkId);

    }


    public void reportHomeworkIssue(Context context, String time, String studentId, String homeworkId,
                                    String errorReason) {
        AnalyticsEvents.trackWrongbookCorrectFail(context, time, studentId, homeworkId, errorReason);
    }

    public void recordHomeworkProgress(Context context, String time,
                                       String studentId, String homeworkId) {
        AnalyticsEvents.trackWrongbookCorrectSuccess(context, time, studentId, homeworkId);

    }

    /**
     * Keys match the parameter names one to one; is_right goes in as a JSON boolean, not a number.
     */
    public void submitErrorAnswer(int errorAnswerID, boolean is_right, String myAnswer, int questionID, int questionType,
                                  int score, ResponseCallback responseCallback, int requestType) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("errorAnswerID", errorAnswerID);
        param.put("is_right", is_right);
        param.put("myAnswer", myAnswer);
        param.put("questionID", questionID);
        param.put("questionType", questionType);
        param.put("score", score);
        apiClient.submitWrongBookQuestion(param, responseCallback, requestType);
    }


    /**
     * The int IDs become strings by concatenating with an empty string, and the student ID is read
     * from the user info on the view's context app, so that user info must be set before this
     * runs.
     */
    public void reportWrongBookFail(WrongBookView view, int errorAnswerID, int questionID) {
        AnalyticsEvents.trackSubmitWrongBookFail(view.getContext(), errorAnswerID + "",
                view.getContext().app.getUserInfo().getStudentID() + "", questionID + "");
    }

    /**
     * The state int is stringified the same way before it reaches the tracker.
     */
    public void reportWrongBookState(WrongBookView view, int state) {
        AnalyticsEvents.trackSubmitWrongBookState(view.getContext(), view.getContext().app.getUserInfo().getStudentID() + "",
                state + "");
    }


    /**
     * 上传图片文件
     */
    public void uploadErrorImage(String path, String fileName, ResponseCallback callback,
                                 int requestType) {
        // new File only wraps the path; nothing is read until HomeworkRequest uploads it under the
        // given file name.
        File file = new File(path);
        apiClient.uploadImage(file, fileName, callback, requestType);
    }

}
