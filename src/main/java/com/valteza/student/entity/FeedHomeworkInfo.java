/*
 * Recognition result for one question on a scanned homework. It holds the question id and type,
 * the right answer, the answer read from the scan, whether it is right, and the ids linking it to
 * an answer, a class and a homework. The copy constructor clones a template field by field, so
 * each question can be adjusted without touching the original.
 */
package com.valteza.student.entity;

/**
 * 扫描作业时一道题的识别结果。
 */
public class FeedHomeworkInfo {

    private int questionID;
    private int questionType;// 1、2、7 为选择题
    private String rightAnswer;
    private String myAnswer;
    /**
     * Set on its own and never recomputed from rightAnswer and myAnswer, so changing either answer
     * leaves this flag as it was.
     */
    private boolean is_right;
    private int myIndex;
    private int answerID;
    private int classID;
    private int homeworkID;
    /**
     * Marks answers that come from the latest scan, as opposed to ones already held.
     */
    private boolean newScan;// 是否为新扫描的答案

    public FeedHomeworkInfo() {
    }

    /**
     * 复制一份模板，修改副本不影响原对象。
     */
    public FeedHomeworkInfo(FeedHomeworkInfo other) {
        // Every field is a primitive or an immutable String, so this shallow copy is independent
        // of other. Any mutable field added later would need its own copy here. A null other
        // throws NullPointerException on this first read.
        questionID = other.questionID;
        questionType = other.questionType;
        rightAnswer = other.rightAnswer;
        myAnswer = other.myAnswer;
        is_right = other.is_right;
        myIndex = other.myIndex;
        answerID = other.answerID;
        classID = other.classID;
        homeworkID = other.homeworkID;
        newScan = other.newScan;
    }

    public int getAnswerID() {
        return answerID;
    }

    public int getClassID() {
        return classID;
    }

    public int getHomeworkID() {
        return homeworkID;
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

    public int getQuestionType() {
        return questionType;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public boolean isIs_right() {
        return is_right;
    }

    public boolean isNewScan() {
        return newScan;
    }

    public void setAnswerID(int answerID) {
        this.answerID = answerID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setHomeworkID(int homeworkID) {
        this.homeworkID = homeworkID;
    }

    public void setIs_right(boolean is_right) {
        this.is_right = is_right;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public void setMyIndex(int myIndex) {
        this.myIndex = myIndex;
    }

    public void setNewScan(boolean newScan) {
        this.newScan = newScan;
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
}
