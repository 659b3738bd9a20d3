/*
 * Holds one question together with the student's answer and its marking, as a Serializable bean
 * with no logic. Question data (content, options, right answer, explanation, knowledge names,
 * difficulty, audio clips) sits beside answer data (answer id, two answer strings, right flag,
 * score, status, index and code). Each field is read and written only through its own getter and
 * setter, so nothing is derived or checked.
 */
package com.valteza.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 题目及学生的作答。
 */
public class QuestionsEntity implements Serializable {

    /**
     * Fixed serialization version id; changing it stops instances serialized under the old value
     * from being read back.
     */
    private static final long serialVersionUID = -1503398318066486502L;
    private int questionID;
    private int questionType;// 1、2、7 为选择题
    private String content;
    /**
     * Kept by reference and may be null until set; callers must check before iterating.
     */
    private List<String> optionList;
    private String rightAnswer;
    private String answerExplain;
    private List<String> knowledges;
    private int difficulty;
    /**
     * Each AudiosEntity must be serializable at runtime for this object to serialize, since the
     * list is written along with it.
     */
    private List<AudiosEntity> audios;
    private int answerID;
    /**
     * userAnswer and myAnswer are two separate strings and neither is copied from the other here,
     * so code must set the one it later reads.
     */
    private String userAnswer;
    private String myAnswer;
    /**
     * Defaults to false, so an unmarked question reads as not right until it is set.
     */
    private boolean isRight;
    private int score;
    private int status;
    /**
     * Defaults to 0 until set; no code here keeps it in step with the question's position in any
     * list.
     */
    private int myIndex;
    private String code;// 题号
    private int answerModel;
    private String teachingAssistName;

    public String getAnswerExplain() {
        return answerExplain;
    }

    public int getAnswerID() {
        return answerID;
    }

    public int getAnswerModel() {
        return answerModel;
    }

    public List<AudiosEntity> getAudios() {
        return audios;
    }

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public boolean getIsRight() {
        return isRight;
    }

    public List<String> getKnowledges() {
        return knowledges;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public int getMyIndex() {
        return myIndex;
    }

    public List<String> getOptionList() {
        return optionList;
    }

    public int getQuestionID() {
        return questionID;
    }

    public int getQuestionType() {
        return questionType;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public int getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }

    public String getTeachingAssistName() {
        return teachingAssistName;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setAnswerExplain(String answerExplain) {
        this.answerExplain = answerExplain;
    }

    public void setAnswerID(int answerID) {
        this.answerID = answerID;
    }

    public void setAnswerModel(int answerModel) {
        this.answerModel = answerModel;
    }

    public void setAudios(List<AudiosEntity> audios) {
        this.audios = audios;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setIsRight(boolean isRight) {
        this.isRight = isRight;
    }

    public void setKnowledges(List<String> knowledges) {
        this.knowledges = knowledges;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public void setMyIndex(int myIndex) {
        this.myIndex = myIndex;
    }

    public void setOptionList(List<String> optionList) {
        this.optionList = optionList;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTeachingAssistName(String teachingAssistName) {
        this.teachingAssistName = teachingAssistName;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }
}
