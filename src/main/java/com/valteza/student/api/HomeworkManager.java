/*
 * Keeps per-session homework and wrong-answer-book state for the logged-in student and sends the
 * related requests through a WrongBookRequest. loadHomework accepts a HomeworkInfo only for that
 * student, records each positive question ID once, and prunes repeated questions from
 * groupedQuestions. submitHomework then sends the loaded homework's question IDs, and
 * submitWrongAnswers serialises wrongAnswers, so both read state that callers must fill first. The
 * getters return the live collections, so callers see and can change the same objects. The report
 * methods only forward their arguments to AnalyticsEvents.
 */
package com.valteza.student.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.google.zxing.client.homework.HomeworkInfo;
import com.google.zxing.client.homework.QuestionInfo;
import com.valteza.student.MyApplication;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.entity.WrongbookAnswerEntity;
import com.valteza.student.request.WrongBookRequest;
import com.valteza.student.util.AnalyticsEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkManager {
    private WrongBookRequest requestClient;
    private HomeworkInfo homeworkInfo;
    /**
     * Question IDs seen across loadHomework calls, in first-seen order, each stored at most once.
     */
    private List<Long> answeredIds = new ArrayList<Long>();
    private List<WrongBookQuestionEntity> wrongAnswers = new ArrayList<WrongBookQuestionEntity>();
    /**
     * Insertion-ordered so groups keep the order they were added in; removeAnsweredQuestions
     * deletes entries from it and drops groups that become empty.
     */
    private Map<String, List<WrongBookQuestionEntity>> groupedQuestions = new LinkedHashMap<String, List<WrongBookQuestionEntity>>();
    private Map<String, Integer> groupCounts = new LinkedHashMap<String, Integer>();
    private List<List<WrongBookQuestionEntity>> groupedLists = new ArrayList<List<WrongBookQuestionEntity>>();
    private List<WrongBookQuestionEntity> selectedQuestions = new ArrayList<WrongBookQuestionEntity>();
    /**
     * Maps a question ID to the most recent QuestionInfo loaded for it; a later load with the same
     * ID overwrites the earlier entry.
     */
    private Map<Long, QuestionInfo> questionInfoMap = new LinkedHashMap<Long, QuestionInfo>();

    public HomeworkManager() {
        requestClient = new WrongBookRequest();
    }

    /**
     * Needs homeworkInfo to be set, which submitHomework checks before calling. Output order
     * follows getQuestionList.
     */
    private JSONArray buildQuestionArray() {
        JSONArray array = new JSONArray();
        for (QuestionInfo questionInfo : homeworkInfo.getQuestionList()) {
            array.put(questionInfo.getQI());
        }
        return array;
    }

    /**
     * For each question in removeList, scans every group, removes at most one matching entry per
     * group, and marks the group once it is empty. Empty groups are removed after the scan,
     * because removing keys while iterating keySet would throw ConcurrentModificationException. A
     * key may be collected more than once, which is harmless since a second remove does nothing.
     * Example: groups A=[5,7] and B=[5]; removing 5 leaves A=[7] and drops B.
     */
    private void removeAnsweredQuestions(List<QuestionInfo> removeList) {
        if (groupedQuestions.size() > 0) {
            List<String> removeGroups = new ArrayList<String>();
            for (QuestionInfo questionInfo : removeList) {
                Iterator<String> iterator = groupedQuestions.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    for (int i = 0; i < groupedQuestions.get(key).size(); i++) {
                        if (groupedQuestions.get(key).get(i).getQuestionID() == questionInfo.getQI()) {
                            // Breaking right after the remove keeps the shifted indexes from being
                            // walked past.
                            groupedQuestions.get(key).remove(i);
                            break;
                        }
                    }
                    if (groupedQuestions.get(key).size() == 0) {
                        removeGroups.add(key);
                    }
                }
            }
            for (String key : removeGroups) {
                groupedQuestions.remove(key);
            }
        }

    }

    public Map<String, List<WrongBookQuestionEntity>> getGroupedQuestions() {
        return groupedQuestions;
    }

    public HomeworkInfo getHomeworkInfo() {
        return this.homeworkInfo;
    }

    public List<WrongBookQuestionEntity> getSelectedQuestions() {
        return selectedQuestions;
    }

    public Map<String, Integer> getGroupCounts() {
        return groupCounts;
    }

    /**
     * get QuestionInfo by question ID
     *
     * @param QID the studentquestionID
     * @return QuestionInfo
     */
    public QuestionInfo getQuestionInfo(long QID) {
        // Returns null for an ID that no loadHomework call has recorded.
        if (questionInfoMap.containsKey(QID)) {
            return questionInfoMap.get(QID);
        }
        return null;
    }

    public List<Long> getAnsweredIds() {
        return answeredIds;
    }

    public List<List<WrongBookQuestionEntity>> getGroupedLists() {
        return groupedLists;
    }

    public List<WrongBookQuestionEntity> getWrongAnswers() {
        return wrongAnswers;
    }

    /**
     * Sends an empty body; the response goes only to the listener.
     */
    public void loadWrongBookList(final ResponseCallback listener, int apiCode) throws JSONException {
        JSONObject json = new JSONObject();
        requestClient.getUploadToken(json, listener, apiCode);
    }

    /**
     * When no homework has been loaded, nothing is sent and the listener is never called.
     */
    public void submitHomework(final ResponseCallback listener, int apiCode) throws JSONException {
        if (homeworkInfo != null) {
            JSONObject json = new JSONObject();
            json.put("classID", homeworkInfo.getClassID());
            json.put("wrongbookID", homeworkInfo.getHomeworkOrWrongBookID());
            json.put("questionIDs", buildQuestionArray());
            requestClient.getWrongbookQuestions(json, listener, apiCode);
        }
    }

    /**
     * 上报
     */
    public void reportStudent(Context context, String ExaminationId) {
        AnalyticsEvents.trackWrongbookOnepageSubmit(context, ExaminationId);
    }

    public void reportHomeworkError(Context context, String ExaminationId, String studentId, String classId, String error) {
        AnalyticsEvents.trackWrongbookCorrectQiniuFailOnepage(context, ExaminationId, studentId, classId, error);
    }

    public void reportHomeworkTime(Context context, String ExaminationId, String studentId, String classId) {
        AnalyticsEvents.trackWrongbookCorrectQiniuSuccessOnepage(context, ExaminationId, studentId, classId);
    }

    public void reportHomeworkErrorDetail(Context context, String ExaminationId, String studentId, String classId, String error) {
        AnalyticsEvents.trackWrongbookCorrectFailOnepage(context, ExaminationId, studentId, classId, error);
    }

    public void reportHomeworkStart(Context context, String ExaminationId, String studentId, String classId) {
        AnalyticsEvents.trackWrongbookCorrectSuccessOnepage(context, ExaminationId, studentId, classId);
    }

    public boolean loadHomework(HomeworkInfo info) {
        // Homework belonging to another student returns false and leaves all state unchanged.
        if (info.getStudentID() == MyApplication.getInstance().getStudent().getStudentID()) {
            List<QuestionInfo> removeList = new ArrayList<QuestionInfo>();
            for (QuestionInfo questionInfo : info.getQuestionList()) {
                // Non-positive IDs are skipped entirely: they are not recorded, mapped or pruned.
                if (questionInfo.getQI() > 0) {
                    // A seen ID marks a repeat and is queued for pruning, while a new ID is
                    // recorded. Example: with answeredIds=[3], loading questions 3 and 4 queues 3
                    // and adds 4.
                    if (answeredIds.contains(questionInfo.getQI())) {
                        removeList.add(questionInfo);
                    } else {
                        answeredIds.add(questionInfo.getQI());
                    }
                    // Mapped in both cases, so the map holds the latest QuestionInfo for each ID.
                    questionInfoMap.put(questionInfo.getQI(), questionInfo);
                }
            }
            if (removeList.size() > 0) {
                removeAnsweredQuestions(removeList);
            }
            // Set only after pruning, and it replaces any earlier homework.
            this.homeworkInfo = info;
            return true;
        }
        return false;
    }

    public void submitWrongAnswers(final ResponseCallback listener, int apiCode) throws JSONException {
        Map<String, Object> params = new HashMap<String, Object>();
        List<WrongbookAnswerEntity> answers = new ArrayList<WrongbookAnswerEntity>();
        // Each wrong answer is wrapped in a WrongbookAnswerEntity; an empty wrongAnswers still
        // sends an empty "answers" array.
        for (WrongBookQuestionEntity entity : wrongAnswers) {
            answers.add(new WrongbookAnswerEntity(entity));
        }
        params.put("answers", answers);
        // fastjson turns the map into a string, and org.json parses that string back into the
        // JSONObject the request client takes.
        requestClient.submitWrongbookMulti(new JSONObject(JSON.toJSONString(params)), listener, apiCode);
    }

    public void uploadFile(File file,String fileName ,ResponseCallback listener, int apiCode){
        requestClient.uploadImage(file,fileName,listener,apiCode);
    }
}
