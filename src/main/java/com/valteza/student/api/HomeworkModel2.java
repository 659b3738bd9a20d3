/*
 * Gathers homework, wrong-book message and feed calls for the homework screens in one model,
 * together with local storage of answers and a large set of analytics hooks. Network methods build
 * an org.json body, often empty, and pass it with the callback and requestType to HomeworkRequest
 * or MessageRequest; results come back only through the callback. Local methods go through
 * HomeworkDao, storing each question as fastjson text keyed by user, class, homework and question
 * IDs, plus a completion row per user, homework and class. The lists and score map are holders
 * that callers fill with setters or by mutating what the getters return.
 */
package com.valteza.student.api;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valteza.student.entity.AssistCoverEntity;
import com.valteza.student.entity.HomeworkEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.entity.PromotionTaskEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.entity.ShowSubjectEntity;
import com.valteza.student.entity.WrongbookMsgEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.database.HomeworkDao;
import com.valteza.student.request.HomeworkRequest;
import com.valteza.student.request.MessageRequest;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.view.QuestionsView;

public class HomeworkModel2 {
    /**
     * Each list starts empty, so the getters never return null unless a setter is handed null;
     * showSubjectList gets its empty list in the constructor instead of here.
     */
    private List<PromotionTaskEntity> promotionTaskList = new ArrayList<>();
    private List<WrongbookMsgEntity> wrongbookList = new ArrayList<>();
    private List<ShowSubjectEntity> showSubjectList;
    private List<HomeworkEntity> homeworkList = new ArrayList<>();
    private List<AssistCoverEntity> assistCoverList = new ArrayList<>();
    private List<MessageEntity> messageList = new ArrayList<>();
    /**
     * Insertion-ordered; callers fill it through the live map getScoreMap returns.
     */
    private Map<Integer, Integer> scoreMap = new LinkedHashMap<>();
    /**
     * Two separate clients: the message-list calls go to MessageRequest, everything else,
     * including readWrongbookMessage, to HomeworkRequest.
     */
    private HomeworkRequest homeworkApi = new HomeworkRequest();
    private MessageRequest messageApi = new MessageRequest();
    /**
     * One DAO instance serves every local read and write below.
     */
    private HomeworkDao homeworkDao = new HomeworkDao();

    public HomeworkModel2() {
        this.showSubjectList = new ArrayList<>();
    }

    public void openSubjectPage(Context context, String subject) {
        AnalyticsEvents.trackHomeworkFinishWeakwrongbookVipcenter(context, subject);
    }

    public void openClassSelect(Context context, String selectClass) {
        AnalyticsEvents.trackHomeworkFinishTiantianlian(context, selectClass);
    }

    /**
     * Fires the same continue event as KnowledgeModel.openKnowledge, so both screens report under
     * one event.
     */
    public void openKnowledgePage(Context context, String knowledgeId) {
        AnalyticsEvents.trackTiantianlianSubmitContinue(context, knowledgeId);
    }

    /**
     * Likewise shares the promotion event with KnowledgeModel.openKnowledgeDetail.
     */
    public void openKnowledgeRecord(Context context, String knowledgeId) {
        AnalyticsEvents.trackTiantianlianSubmitPromotion(context, knowledgeId);
    }

    public void openHomeworkPage(Context context, int homeworkId) {
        AnalyticsEvents.trackHomeworkFinishSubmit(context, homeworkId);

    }

    public void openHomeworkResult(Context context, int homeworkId) {
        AnalyticsEvents.trackHomeworkFinishPrint(context, homeworkId);
    }

    public void openHomeworkStatistics(Context context, String selectClass) {
        AnalyticsEvents.trackHomeworkFinishCui(context, selectClass);

    }

    public void openHomeworkSetting(Context context, int knowledgeId) {
        AnalyticsEvents.trackHomeworkFinishKnowledge(context, knowledgeId);
    }

    public void openHomeworkHome(Context context) {
        AnalyticsEvents.trackHomeworkFinishNotice(context);
    }

    public void openStudentHomework(Context context, String studentId) {
        AnalyticsEvents.trackTiantianlianPv(context, studentId);
    }

    public void openClassHomework(Context context, int studentId, String selectClass) {
        AnalyticsEvents.trackHomeworkFinishSubmitPv(context, studentId, selectClass);
    }

    public void openHomeworkDetail(Context context, String homeworkId) {
        AnalyticsEvents.trackHomeworksubmitPv(context, homeworkId);
    }

    public void openClassRank(Context context, String selectClass) {
        AnalyticsEvents.trackHomeworkFinishWeakwrongbook(context, selectClass);
    }

    /**
     * Only the message's ID and type are sent; the rest of the entity is not used.
     */
    public void readWrongbookMessage(WrongbookMsgEntity msgEntity, ResponseCallback callback, int requestType) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("messageID", msgEntity.getMessageID());
        params.put("messageType", msgEntity.getMessageType());
        homeworkApi.readCommonMessage(params, callback, requestType);
    }

    /**
     * The caller's object is sent as-is, so it must already hold the fields the message endpoint
     * expects.
     */
    public void readMessageList(JSONObject object, ResponseCallback callback, int requestType) throws JSONException {
        messageApi.readCommonMessageList(object, callback, requestType);
    }

    /**
     * Deletes the stored homework rows for this student, class and homework; the class and
     * homework IDs are turned into strings while the student ID stays an int.
     */
    public void saveHomeworkLocal(int studentId, int classId, int homeworkId) {
        homeworkDao.deleteHomework(studentId, classId + "", homeworkId + "");
    }

    /**
     * Writes one completion row with columns userID, homeworkID, classID, isCompleted and times;
     * every value here is a string.
     */
    public void saveHomeworkRecord(String studentID, String homeworkID, String classID, String isCompleted, String times) {
        ContentValues values = new ContentValues();
        values.put("userID", studentID);
        values.put("homeworkID", homeworkID);
        values.put("classID", classID);
        values.put("isCompleted", isCompleted);
        values.put("times", times);
        homeworkDao.saveCompletion(values);
    }

    public void setHomeworkList(List<HomeworkEntity> homeworkList) {
        this.homeworkList = homeworkList;
    }

    public void setPromotionTaskList(List<PromotionTaskEntity> taskList) {
        this.promotionTaskList = taskList;
    }

    public void setWrongbookList(List<WrongbookMsgEntity> wrongbookList) {
        this.wrongbookList = wrongbookList;
    }

    /**
     * Only isCompleted and times change; the where arguments go in the order user, class,
     * homework, which must line up with the DAO's selection, and the DAO's int result is returned
     * unchanged.
     */
    public int updateHomeworkState(int userID, String homeworkID, String classID, String isCompleted, String times) {
        ContentValues values = new ContentValues();
        values.put("isCompleted", isCompleted);
        values.put("times", times);
        return homeworkDao.updateCompletion(values, new String[]{userID + "", classID, homeworkID});
    }

    /**
     * The whole entity is re-serialized with fastjson and written as the content for its question
     * ID; in the DAO call the class ID comes before the question ID and the homework ID.
     */
    public int saveQuestionRecord(QuestionsEntity questionsEntity, int userID, String classID, String homeworkID) {
        return homeworkDao.updateHomeworkContent(JSON.toJSONString(questionsEntity), userID + "", classID, questionsEntity.getQuestionID() + "", homeworkID);
    }

    public void requestDailyProgress(ResponseCallback callback, int classId, int requestType) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("classID", classId);
        // proficiencyDest is fixed at 0.8f for every request; only the class ID varies.
        params.put("proficiencyDest", 0.8f);
        homeworkApi.getDailyProgress(params, callback, requestType);
    }

    /**
     * 上报磁盘空间事件统计
     */
    public void reportDiskSizeInsufficient(QuestionsView view, String size) {
        // Sends the view's title with the student ID and the reported size, so the view's context
        // must carry user info.
        AnalyticsEvents.trackDiskSizeInsufficient(view.getContext(), view.getTitleText(),
                view.getContext().app.getUserInfo().getStudentID() + "", size);
    }

    public void exportHomework(int homeworkID, ResponseCallback callback, int requestType) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("homeworkID", homeworkID);
        homeworkApi.exportHomeworkPdf(params, callback, requestType);
    }

    public List<AssistCoverEntity> getAssistCoverList() {
        return assistCoverList;
    }

    public void requestFeedHomework(int classId, int homeworkId, ResponseCallback callback, int requestType) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("classID", classId);
        object.put("homeworkID", homeworkId);
        homeworkApi.getFeedHomework(object, callback, requestType);
    }

    /**
     * Sends an empty JSON body, as do fetchMessageList, requestRecentHomeworksSummary,
     * requestActivateAdvertising, requestTeachingAssists and requestUploadToken.
     */
    public void requestFeedHomeworkList(ResponseCallback callback, int requestType) throws JSONException {
        homeworkApi.getFeedHomeworkList(new JSONObject(), callback, requestType);
    }

    /**
     * 获取首页消息列表
     */
    public void fetchMessageList(ResponseCallback callback, int requestType) throws JSONException {
        messageApi.getMessageList(new JSONObject(), callback, requestType);
    }

    /**
     * Passes the IDs in the order user, class, homework, the same order saveQuestionAnswer uses
     * when writing.
     */
    public List<QuestionsEntity> queryHomeworkQuestions(String studentID, String classID, String homeworkID) {
        return homeworkDao.getHomeworkQuestions(studentID, classID, homeworkID);
    }

    public List<HomeworkEntity> getHomeworkList() {
        return homeworkList;
    }

    /**
     * Selection arguments go in the order user, homework, class, while updateHomeworkState passes
     * user, class, homework.
     */
    public Map<String, Object> queryHomeworkMap(int userID, String homeworkID, String classID) {
        return homeworkDao.getCompletion(new String[]{userID + "", homeworkID, classID});
    }

    public List<MessageEntity> getMessageList() {
        return messageList;
    }

    public void requestRecentHomeworksSummary(ResponseCallback callback, int requestType) throws JSONException {
        homeworkApi.getRecentHomeworksSummary(new JSONObject(), callback, requestType);
    }

    public Map<Integer, Integer> getScoreMap() {
        return scoreMap;
    }

    public void requestActivateAdvertising(ResponseCallback callback, int requestType) throws JSONException {
        homeworkApi.activateAdvertising(new JSONObject(), callback, requestType);
    }

    public List<ShowSubjectEntity> getShowSubjectList() {
        return showSubjectList;
    }

    public List<PromotionTaskEntity> getPromotionTaskList() {
        return promotionTaskList;
    }

    public void requestTeachingAssists(ResponseCallback callback, int requestType) throws JSONException {
        homeworkApi.getTeachingAssists(new JSONObject(), callback, requestType);
    }

    public void requestUploadToken(ResponseCallback callback, int requestType) throws JSONException {
        homeworkApi.getUploadToken(new JSONObject(), callback, requestType);
    }

    public List<WrongbookMsgEntity> getWrongbookList() {
        return wrongbookList;
    }

    public void requestHasSubmittedHomework(ResponseCallback callback, int requestType) throws JSONException {
        // Unlike its neighbours, no JSON body is built; only callback and requestType reach the
        // API.
        homeworkApi.hasSubmittedHomework(callback, requestType);
    }

    /**
     * Uses the same user, class, homework argument order as queryHomeworkQuestions.
     */
    public int countHomeworkQuestions(String studentID, String classID, String homeworkID) {
        return homeworkDao.countHomework(studentID, classID, homeworkID);
    }

    /**
     * Stores a single question as fastjson text; all IDs are stringified with "" + so the DAO
     * receives strings.
     */
    public void saveQuestionAnswer(int studentID, int classID, int homeworkID, QuestionsEntity questionsEntity) {
        homeworkDao.saveHomework("" + studentID, "" + classID, "" + homeworkID, "" + questionsEntity.getQuestionID(),
                JSON.toJSONString(questionsEntity));
    }

    /**
     * Does nothing for a null or empty list. Otherwise one ContentValues row per question, all
     * sharing user, homework, class and the remind flag, goes to the DAO in a single batch; for
     * example three questions give three rows and one saveHomeworkBatch call.
     */
    public void saveHomeworkQuestions(int studentID, int classID, int homeworkID, boolean remind_wrongbook, List<QuestionsEntity> questions) {
        if (questions != null && questions.size() > 0) {
            List<ContentValues> valuesList = new ArrayList<>();
            for (QuestionsEntity questionsEntity : questions) {
                ContentValues values = new ContentValues();
                values.put("userID", studentID);
                values.put("homeworkID", homeworkID);
                values.put("classID", classID);
                values.put("questionID", questionsEntity.getQuestionID());
                // remind_wrongbook is stored as a boolean value in each row.
                values.put("remind_wrongbook", remind_wrongbook);
                // content is the full question serialized by fastjson, the same form
                // saveQuestionAnswer and saveQuestionRecord write.
                values.put("content", JSON.toJSONString(questionsEntity));
                valuesList.add(values);
            }
            homeworkDao.saveHomeworkBatch(valuesList);
        }
    }

    /**
     * The message ID stays an int when handed to the tracker, unlike the string IDs most other
     * trackers here take.
     */
    public void openMessage(Context context, int msgId) {
        AnalyticsEvents.trackHomeworkFinishXiaoweilaibao(context, msgId);
    }

    public void openMessageList(Context context) {
        AnalyticsEvents.trackHomeworkFinishAllHomework(context);
    }

    public void openSubjectDetail(Context context, String subject) {
        AnalyticsEvents.trackHomeworkFinishTiantianlianVipcenter(context, subject);
    }

    public void openPromotionDetail(Context context, String subject) {
        AnalyticsEvents.trackHomeworkFinishSubject(context, subject);
    }
}
