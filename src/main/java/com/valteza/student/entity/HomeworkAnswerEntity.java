/*
 * Serializable answer submitted for one question. It is built empty, or from a scanned
 * FeedHomeworkInfo, and carries the time spent on the question.
 */
package com.valteza.student.entity;

import java.io.Serializable;

/**
 * 提交的一道题的答案。
 */
public class HomeworkAnswerEntity implements Serializable {

    private static final long serialVersionUID = -8988081636016868866L;
    private int questionID;
    private int questionType;
    private int answerID;
    private String answer;
    private boolean is_right;
    private long questionConsumingTime;// 答题用时

    public HomeworkAnswerEntity() {
    }

    /**
     * Copies the id, type, answer id, answer text and correctness from the scan.
     * questionConsumingTime has no source there, so it stays 0 until setQuestionConsumingTime is
     * called. A null feedInfo throws NullPointerException.
     */
    public HomeworkAnswerEntity(FeedHomeworkInfo feedInfo) {
        questionID = feedInfo.getQuestionID();
        questionType = feedInfo.getQuestionType();
        answerID = feedInfo.getAnswerID();
        answer = feedInfo.getMyAnswer();
        is_right = feedInfo.isIs_right();
    }

    public String getAnswer() {
        return answer;
    }

    public int getAnswerID() {
        return answerID;
    }

    /**
     * Named getIs_right, not isIs_right as in FeedHomeworkInfo, so JavaBeans introspection derives
     * different property names for the two classes.
     */
    public boolean getIs_right() {
        return is_right;
    }

    public long getQuestionConsumingTime() {
        return questionConsumingTime;
    }

    public int getQuestionID() {
        return questionID;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswerID(int answerID) {
        this.answerID = answerID;
    }

    public void setIs_right(boolean is_right) {
        this.is_right = is_right;
    }

    public void setQuestionConsumingTime(long questionConsumingTime) {
        this.questionConsumingTime = questionConsumingTime;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }
}
