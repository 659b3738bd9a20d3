/*
 * Holds the state of one homework attempt: the HomeworkInfo, a de-duplicated list of question ids,
 * a map from question id to question, the time used, and several maps and lists of feedback
 * records. Requests go through one HomeworkRequest. setHomework or setHomeworkIfOwned has to run
 * first, because requestQuestionDetails and requestHomeworkDetail do nothing while homeworkInfo is
 * null. feedsByHomework, feedsByKey, answerCounts, feedGroups and feeds are never filled in this
 * class. Callers fill them through the getters, which return the live collections.
 */
package com.valteza.student.api;

import com.alibaba.fastjson.JSON;
import com.google.zxing.client.homework.HomeworkInfo;
import com.google.zxing.client.homework.QuestionInfo;
import com.valteza.student.MyApplication;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.entity.FeedHomeworkInfo;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.HomeworkTitleInfo;
import com.valteza.student.entity.QuestionAnswer;
import com.valteza.student.request.HomeworkRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkAnswerModel
{

    /**
     * 做作业的接口
     */
    private HomeworkRequest api;

    /**
     * 作业的信息
     */
    private HomeworkInfo homeworkInfo;

    /**
     * 当前作业所有题目的答案
     */
    private List<HomeworkAnswerEntity> answerList;

    /**
     * Stores whatever value the caller sets and sends it as totalConsumingTime when answers are
     * submitted.
     */
    private int consumingTime = 0;//消耗的时间

    /**
     * contains() scans this list on each question, so each de-duplication pass is linear per
     * question.
     */
    private List<Long> questionIds = new ArrayList<>(); // 去重
    /**
     * Read by submitAnswers, keyed by HomeworkTitleInfo.getHomeworkID(). LinkedHashMap keeps the
     * keys in insertion order.
     */
    private Map<Long, List<FeedHomeworkInfo>> feedsByHomework = new LinkedHashMap<>(); // 以作业ID为键的反馈数据
    /**
     * Only removeAnsweredFeeds removes entries from this map. Lists that become empty are dropped
     * there.
     */
    private Map<String, List<FeedHomeworkInfo>> feedsByKey = new LinkedHashMap<>();
    private Map<Long, Map<String, Integer>> answerCounts = new LinkedHashMap<>();
    private List<List<FeedHomeworkInfo>> feedGroups = new ArrayList<>();
    private List<FeedHomeworkInfo> feeds = new ArrayList<>();

    /**
     * When a question id repeats, the last question written under it wins.
     */
    private Map<Long, QuestionInfo> questionMap = new LinkedHashMap<>(); //以题目ID为键的题目

    public HomeworkAnswerModel()
    {
        api = new HomeworkRequest();
    }

    /**
     * Collects getQI() of every question, including ids of 0 or below that setHomework skips. It
     * needs homeworkInfo to be set.
     */
    private JSONArray buildQuestionIdArray()
    {
        JSONArray questionIDs = new JSONArray();
        for (QuestionInfo qInfo : homeworkInfo.getQuestionList())
        {
            questionIDs.put(qInfo.getQI());
        }
        return questionIDs;
    }

    /**
     * Sends an empty body to getUploadToken.
     */
    public void requestHomeworkData(ResponseCallback callback, int requestID)
            throws JSONException
    {
        JSONObject request = new JSONObject();

        api.getUploadToken(request, callback, requestID);
    }

    /**
     * 请求获取该次作业的所有题目
     */
    public void requestQuestionDetails(ResponseCallback callback, int requestID)
            throws JSONException
    {
        // When no homework is set, the method sends no request and the callback never fires.
        if (homeworkInfo != null)
        {
            // All ids are sent as they are, including repeats and ids of 0 or below.
            JSONArray questionArray = new JSONArray();
            for (QuestionInfo questionInfo : homeworkInfo.getQuestionList())
            {
                questionArray.put(questionInfo.getQI());
            }
            JSONObject request = new JSONObject();
            request.put("questionIDs", questionArray);
            api.getTeachingQuestions(request, callback, requestID);
        }
    }

    /**
     * 请求拍照反馈的题目
     */
    public void requestHomeworkDetail(ResponseCallback callback, int requestID)
            throws JSONException
    {
        if (homeworkInfo != null)
        {
            JSONObject request = new JSONObject();
            request.put("classID", homeworkInfo.getClassID());
            // homeworkID is taken from getHomeworkOrWrongBookID, so the same call serves a
            // wrong-book id.
            request.put("homeworkID", homeworkInfo.getHomeworkOrWrongBookID());

            api.getFeedHomework(request, callback, requestID);
        }
    }

    /**
     * Ids of 0 or below are skipped. An id seen for the first time is added to questionIds, a
     * repeat goes into temp, and questionMap is overwritten each time. Example: ids [5, 5, 0, 7]
     * give questionIds [5, 7] and a temp holding the second 5, and questionMap maps 5 to that
     * second question. Neither questionIds nor questionMap is cleared, so ids from earlier
     * homework stay in them. homeworkInfo is replaced without any check.
     */
    public void setHomework(HomeworkInfo info)
    {
        List<QuestionInfo> temp = new ArrayList<>();
        for (QuestionInfo questionInfo : info.getQuestionList())
        {
            if (questionInfo.getQI() > 0)
            {
                if (questionIds.contains(questionInfo.getQI()))
                {
                    temp.add(questionInfo);
                }
                else
                {
                    questionIds.add(questionInfo.getQI());
                }
                questionMap.put(questionInfo.getQI(), questionInfo);
            }
        }
        this.homeworkInfo = info;
    }

    public boolean setHomeworkIfOwned(HomeworkInfo info)
    {
        // Compares the homework's student id with the logged-in student held by MyApplication.
        if (info.getStudentID() == MyApplication.getAppContext().getStudent().getStudentID())
        {
            // 已有作业时只接受同一份作业
            if (homeworkInfo == null || homeworkInfo.getHomeworkOrWrongBookID() == info.getHomeworkOrWrongBookID())
            {
                // Uses the same de-duplication as setHomework. When the student differs, or when a
                // different homework id is already loaded, the method returns false and changes
                // nothing.
                List<QuestionInfo> temp = new ArrayList<>();
                for (QuestionInfo questionInfo : info.getQuestionList())
                {
                    if (questionInfo.getQI() > 0)
                    {
                        if (questionIds.contains(questionInfo.getQI()))
                        {
                            temp.add(questionInfo);
                        }
                        else
                        {
                            questionIds.add(questionInfo.getQI());
                        }
                        questionMap.put(questionInfo.getQI(), questionInfo);
                    }
                }
                this.homeworkInfo = info;
                return true;
            }
        }
        return false;
    }

    public HomeworkInfo getHomeworkInfo()
    {
        return homeworkInfo;
    }

    public void setConsumingTime(int consumingTime)
    {
        this.consumingTime = consumingTime;
    }

    public int getConsumingTime()
    {
        return consumingTime;
    }

    /**
     * 提交答案(作业)
     */
    public void submitAnswers(ResponseCallback listener, int requestID,
                              HomeworkTitleInfo info)
            throws JSONException
    {
        // answerList is replaced on every call, so getAnswers reflects only the latest submission.
        // feedsByHomework must already hold an entry for info.getHomeworkID(). Otherwise get
        // returns null and the loop throws NullPointerException.
        Map<String, Object> answers = new HashMap<>();
        answerList = new ArrayList<>();
        // 有这题就传，没这题就不用传
        for (FeedHomeworkInfo feedInfo : feedsByHomework.get(info.getHomeworkID()))
        {
            // applyAnswerId also writes the answer id into feedInfo itself, so the feed records
            // are changed even though only matches are kept.
            if (applyAnswerId(feedInfo, info))
            {
                answerList.add(new HomeworkAnswerEntity(feedInfo));
            }
        }
        answers.put("answers", answerList);

        // fastjson serializes the map with the entity list, and the result is parsed again into
        // org.json so that the extra fields can be added with put.
        JSONObject request = new JSONObject(JSON.toJSONString(answers));
        request.put("fromWhere", 1);
        request.put("classID", info.getClassID());
        request.put("homeworkID", info.getHomeworkID());
        request.put("totalConsumingTime", consumingTime); //消耗的时间

        // info is passed to the api along with the request.
        api.submitHomeworkWithTitle(request, listener, requestID, info);
    }

    public void exportHomework(HomeworkTitleInfo info, File path, String fileName, ResponseCallback listener, int type)
    {
        api.uploadHomeworkImage(info, path, fileName, listener, type);
    }

    /**
     * Searches info's question ids one by one. On the first match it stores findAnswerId's result,
     * cast to int, and returns true. Example: id 42 listed with a QuestionAnswer (42, 900) sets
     * answerID to 900. If no answer matches, answerID becomes 0 and the method still returns true.
     */
    public boolean applyAnswerId(FeedHomeworkInfo temp, HomeworkTitleInfo info)
    {
        // 有这题就传，没这题就不用传
        for (long questionId : info.getQuestionIDs())
        {
            if (temp.getQuestionID() == questionId)
            {
                long answerId = findAnswerId(questionId, info);
                temp.setAnswerID((int) answerId);
                return true;
            }
        }
        return false;
    }

    public List<HomeworkAnswerEntity> getAnswers()
    {
        return answerList;
    }

    // 找到题目对应的答案ID，没有则为0
    public long findAnswerId(long questionId, HomeworkTitleInfo info)
    {
        // The first QuestionAnswer with a matching question id wins. Any later duplicates are
        // ignored.
        long id = 0;
        for (QuestionAnswer qa : info.getQuestionAnswerList())
        {
            if (qa.getQuestionID() == questionId)
            {
                id = qa.getAnswerID();
                break;
            }
        }
        return id;
    }

    public List<Long> getQuestionIds()
    {
        return questionIds;
    }

    public Map<String, List<FeedHomeworkInfo>> getFeedsByKey()
    {
        return feedsByKey;
    }

    public Map<Long, List<FeedHomeworkInfo>> getFeedsByHomework()
    {
        return feedsByHomework;
    }

    public Map<Long, Map<String, Integer>> getAnswerCounts()
    {
        return answerCounts;
    }

    public List<List<FeedHomeworkInfo>> getFeedGroups()
    {
        return feedGroups;
    }

    public List<FeedHomeworkInfo> getFeeds()
    {
        return feeds;
    }

    /**
     * Returns null when the id was never added by setHomework or setHomeworkIfOwned.
     */
    public QuestionInfo getQuestion(long questionId)
    {
        return questionMap.containsKey(questionId) ? questionMap.get(questionId) : null;
    }

    /**
     * For each question in temp, removes from every key's list the first feed with that question
     * id. Keys whose lists become empty are collected and removed only after the loop, because
     * removing from the map while iterating keySet would throw ConcurrentModificationException.
     * Example: {"a":[q5], "b":[q5, q7]} with temp [q5] leaves {"b":[q7]}. A key can be collected
     * more than once, and removing it again has no effect.
     */
    private void removeAnsweredFeeds(List<QuestionInfo> temp)
    {
        if (feedsByKey.size() > 0)
        {
            List<String> delList = new ArrayList<>();
            for (QuestionInfo question : temp)
            {
                for (String key : feedsByKey.keySet())
                {
                    // The break after the remove means at most one feed is removed per key for
                    // each question.
                    for (int i = 0; i < feedsByKey.get(key).size(); i++)
                    {
                        FeedHomeworkInfo feed = feedsByKey.get(key).get(i);
                        if (feed.getQuestionID() == question.getQI())
                        {
                            feedsByKey.get(key).remove(i);
                            break;
                        }
                    }

                    if (feedsByKey.get(key).size() == 0)
                    {
                        delList.add(key);
                    }
                }
            }
            for (String key : delList)
            {
                feedsByKey.remove(key);
            }
        }
    }

}
