/*
 * The answer for one corrected wrong question: the error-answer id, the question id and type, the
 * student's answer and whether it is right. The second constructor takes a snapshot of these five
 * values from a WrongBookQuestionEntity.
 */
package com.valteza.student.entity;

/**
 * 错题订正的答案。
 */
public class WrongbookAnswerEntity {

    private int errorAnswerID;
    private int questionID;
    private int questionType;
    private String myAnswer;
    private boolean is_right;

    public WrongbookAnswerEntity() {
    }

    /**
     * The values are read only once, here. Later edits to the question, such as a new myAnswer,
     * are not reflected, so build this entity after the answer is final.
     */
    public WrongbookAnswerEntity(WrongBookQuestionEntity question) {
        errorAnswerID = question.getErrorAnswerID();
        questionID = question.getQuestionID();
        questionType = question.getQuestionType();
        myAnswer = question.getMyAnswer();
        is_right = question.getIs_right();
    }

    public int getErrorAnswerID() {
        return errorAnswerID;
    }

    /**
     * Named after the is_right field, so the getter keeps the get prefix and the underscore.
     */
    public boolean getIs_right() {
        return is_right;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public int getQuestionID() {
        return questionID;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setErrorAnswerID(int errorAnswerID) {
        this.errorAnswerID = errorAnswerID;
    }

    public void setIs_right(boolean is_right) {
        this.is_right = is_right;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }
}
