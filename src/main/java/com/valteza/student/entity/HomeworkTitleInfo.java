/*
 * One homework found by a scan. It holds its id, name and class, the ids of its questions, the
 * recognized answers, and flags for selection, submission and completion.
 */
package com.valteza.student.entity;

import java.util.List;

/**
 * 扫描到的一份作业。
 */
public class HomeworkTitleInfo {

    /**
     * A long here, while HomeworkEntity and FeedHomeworkInfo hold homeworkID as int, so moving the
     * value between them needs a cast.
     */
    private long homeworkID;
    private String homeworkName;
    private int classID;
    /**
     * The array is stored and returned by reference, so changes a caller makes to its elements
     * show through this object.
     */
    private long[] questionIDs;
    /**
     * Stored by reference and null until set.
     */
    private List<QuestionAnswer> questionAnswerList;
    private boolean selected;
    private boolean submit;// 是否已提交
    private boolean complete;// 是否已完成

    public int getClassID() {
        return classID;
    }

    public long getHomeworkID() {
        return homeworkID;
    }

    public String getHomeworkName() {
        return homeworkName;
    }

    public List<QuestionAnswer> getQuestionAnswerList() {
        return questionAnswerList;
    }

    public long[] getQuestionIDs() {
        return questionIDs;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSubmit() {
        return submit;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setHomeworkID(long homeworkID) {
        this.homeworkID = homeworkID;
    }

    public void setHomeworkName(String homeworkName) {
        this.homeworkName = homeworkName;
    }

    public void setQuestionAnswerList(List<QuestionAnswer> questionAnswerList) {
        this.questionAnswerList = questionAnswerList;
    }

    public void setQuestionIDs(long[] questionIDs) {
        this.questionIDs = questionIDs;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }
}
