/*
 * Groups wrong questions by homework: the homework id and name, the count of wrong questions, and
 * a check flag for selection.
 */
package com.valteza.student.entity;

/**
 * 错题本按作业分的主题。
 */
public class WrongbookThemeEntity {

    private int homeworkID;
    private String homeworkName;
    private int qCount;// 错题数
    /**
     * Selection state kept on the item itself, read with isCheck and written with setCheck.
     */
    private boolean check;

    public int getHomeworkID() {
        return homeworkID;
    }

    public String getHomeworkName() {
        return homeworkName;
    }

    /**
     * Named getqCount, with a lowercase q, to match the field qCount.
     */
    public int getqCount() {
        return qCount;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setHomeworkID(int homeworkID) {
        this.homeworkID = homeworkID;
    }

    public void setHomeworkName(String homeworkName) {
        this.homeworkName = homeworkName;
    }

    public void setqCount(int qCount) {
        this.qCount = qCount;
    }
}
