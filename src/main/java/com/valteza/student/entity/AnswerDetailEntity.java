/*
 * Serializable record of one answered question. It holds the student's answer, the student's score
 * beside the question's score, the grading status, how many in the class got it right, and
 * optional audio explanations.
 */
package com.valteza.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 答题详情（每题的作答、得分和批改状态）。
 */
public class AnswerDetailEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 3726955254869426248L;
    private int questionID;
    private int answerID;
    private int status;// 1 未提交，2 未批改，3 已批改
    private int myIndex;// 在列表中的序号
    private String code;// 题号
    private String myAnswer;
    /**
     * Both scores are doubles, so half points such as 2.5 keep their fraction.
     */
    private double score;
    private double questionScore;
    private int classRightNumber;// 班级答对人数
    /**
     * Stored by reference through setAudios, so later changes to the caller's list show here.
     * Stays null until set, so check before iterating.
     */
    private List<AudiosEntity> audios;// 语音讲解

    public int getAnswerID() {
        return answerID;
    }

    /**
     * Returns the live list, not a copy, and null if it was never set.
     */
    public List<AudiosEntity> getAudios() {
        return audios;
    }

    public int getClassRightNumber() {
        return classRightNumber;
    }

    public String getCode() {
        return code;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public int getMyIndex() {
        return myIndex;
    }

    public int getQuestionID() {
        return questionID;
    }

    public double getQuestionScore() {
        return questionScore;
    }

    public double getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }

    public void setAnswerID(int answerID) {
        this.answerID = answerID;
    }

    public void setAudios(List<AudiosEntity> audios) {
        this.audios = audios;
    }

    public void setClassRightNumber(int classRightNumber) {
        this.classRightNumber = classRightNumber;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public void setMyIndex(int myIndex) {
        this.myIndex = myIndex;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public void setQuestionScore(double questionScore) {
        this.questionScore = questionScore;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
