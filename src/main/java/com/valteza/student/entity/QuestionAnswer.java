/*
 * Pairs a question id with an answer id. Both are long and 0 until set, and nothing checks that
 * the pair matches.
 */
package com.valteza.student.entity;

/**
 * 题目与答案ID的对应。
 */
public class QuestionAnswer {

    private long questionID;
    private long answerID;

    public long getAnswerID() {
        return answerID;
    }

    public long getQuestionID() {
        return questionID;
    }

    public void setAnswerID(long answerID) {
        this.answerID = answerID;
    }

    public void setQuestionID(long questionID) {
        this.questionID = questionID;
    }
}
