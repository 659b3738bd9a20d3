/*
 * Holds one wrong question from the wrong-question book together with the student's corrected
 * answer. It can be built empty, from a scanned FeedHomeworkInfo, or as a copy of another entity.
 * WrongbookAnswerEntity later reads five of its fields to build an answer. The newScan and
 * isReDoing flags mark a freshly scanned answer and a redo in progress.
 */
package com.valteza.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 错题及订正的作答。
 */
public class WrongBookQuestionEntity implements Serializable {

    private static final long serialVersionUID = -3244223174151853255L;
    private int questionID;
    private int questionType;// 1、2、7 为选择题
    private String content;
    /**
     * Choice text lines, used for the choice types listed above; may be null, for example after
     * construction from FeedHomeworkInfo, which does not set it.
     */
    private List<String> optionList;
    private String rightAnswer;
    private String answerExplain;
    private List<String> knowledges;
    private int difficulty;
    private List<AudiosEntity> audios;
    /**
     * The id of the wrong-answer record; it is copied into WrongbookAnswerEntity and left at 0 by
     * the FeedHomeworkInfo constructor.
     */
    private int errorAnswerID;
    private int homeworkID;
    private String homeworkName;
    private int classID;
    /**
     * A long, unlike the other ids, so narrowing it to int can lose its value.
     */
    private long wrongbookID;
    private int status;
    private String myAnswer;
    /**
     * Whether myAnswer is right; the accessors are getIs_right and setIs_right, following the
     * underscored name.
     */
    private boolean is_right;
    private boolean newScan;// 是否为新扫描的答案
    private boolean isReDoing;// 是否正在重做

    public WrongBookQuestionEntity() {
    }

    /**
     * 由扫描识别的题目生成，用于查看和重做。
     */
    public WrongBookQuestionEntity(FeedHomeworkInfo feedInfo) {
        // Only eight fields come from the scan. The rest keep their defaults: null for content,
        // optionList, answerExplain, knowledges, audios and homeworkName; 0 for difficulty,
        // errorAnswerID, wrongbookID and status; and false for isReDoing.
        questionID = feedInfo.getQuestionID();
        questionType = feedInfo.getQuestionType();
        rightAnswer = feedInfo.getRightAnswer();
        myAnswer = feedInfo.getMyAnswer();
        is_right = feedInfo.isIs_right();
        classID = feedInfo.getClassID();
        homeworkID = feedInfo.getHomeworkID();
        newScan = feedInfo.isNewScan();
    }

    /**
     * 复制一份，修改副本不影响原对象（列表仍共用）。
     */
    public WrongBookQuestionEntity(WrongBookQuestionEntity other) {
        questionID = other.questionID;
        questionType = other.questionType;
        content = other.content;
        optionList = other.optionList;
        rightAnswer = other.rightAnswer;
        answerExplain = other.answerExplain;
        knowledges = other.knowledges;
        difficulty = other.difficulty;
        audios = other.audios;
        errorAnswerID = other.errorAnswerID;
        homeworkID = other.homeworkID;
        homeworkName = other.homeworkName;
        classID = other.classID;
        wrongbookID = other.wrongbookID;
        status = other.status;
        myAnswer = other.myAnswer;
        is_right = other.is_right;
        newScan = other.newScan;
        // The state flags are copied too, so a copy taken during a redo still reports isReDoing as
        // true.
        isReDoing = other.isReDoing;
    }

    public String getAnswerExplain() {
        return answerExplain;
    }

    public List<AudiosEntity> getAudios() {
        return audios;
    }

    public int getClassID() {
        return classID;
    }

    public String getContent() {
        return content;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getErrorAnswerID() {
        return errorAnswerID;
    }

    public int getHomeworkID() {
        return homeworkID;
    }

    public String getHomeworkName() {
        return homeworkName;
    }

    /**
     * This boolean getter uses the get prefix with the field's mixed-case name, unlike isNewScan.
     */
    public boolean getIsReDoing() {
        return isReDoing;
    }

    public boolean getIs_right() {
        return is_right;
    }

    public List<String> getKnowledges() {
        return knowledges;
    }

    public String getMyAnswer() {
        return myAnswer;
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

    public int getStatus() {
        return status;
    }

    public long getWrongbookID() {
        return wrongbookID;
    }

    public boolean isNewScan() {
        return newScan;
    }

    public void setAnswerExplain(String answerExplain) {
        this.answerExplain = answerExplain;
    }

    public void setAudios(List<AudiosEntity> audios) {
        this.audios = audios;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setErrorAnswerID(int errorAnswerID) {
        this.errorAnswerID = errorAnswerID;
    }

    public void setHomeworkID(int homeworkID) {
        this.homeworkID = homeworkID;
    }

    public void setHomeworkName(String homeworkName) {
        this.homeworkName = homeworkName;
    }

    public void setIsReDoing(boolean isReDoing) {
        this.isReDoing = isReDoing;
    }

    public void setIs_right(boolean is_right) {
        this.is_right = is_right;
    }

    public void setKnowledges(List<String> knowledges) {
        this.knowledges = knowledges;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public void setNewScan(boolean newScan) {
        this.newScan = newScan;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWrongbookID(long wrongbookID) {
        this.wrongbookID = wrongbookID;
    }
}
