/*
 * A serializable summary of one weekly report for a class: the report type, a title, a day/time
 * string, a homework count, submit and correct rates, a rank and the address of the report page.
 * Every value is stored exactly as set, with no checks.
 */
package com.valteza.student.entity;

import java.io.Serializable;

/**
 * 学习周报。
 */
public class WeeklyBriefingEntity implements Serializable {

    /**
     * A fixed serialization id; adding, removing or retyping fields can break the loading of
     * previously serialized reports.
     */
    private static final long serialVersionUID = 663856092581756459L;
    private int classID;
    private int weeklyType;// 1 作业周报，2 考试周报
    private String weeklyTitle;
    /**
     * Held as text and never parsed here, so its format is whatever the setter was given.
     */
    private String dayTime;
    private int homeworkCount;
    /**
     * submitRate and correctRate are doubles stored as given; this class does not fix whether they
     * are fractions or percentages.
     */
    private double submitRate;
    private double correctRate;
    private int rank;
    private String url;// 周报页面地址

    public int getClassID() {
        return classID;
    }

    public double getCorrectRate() {
        return correctRate;
    }

    public String getDayTime() {
        return dayTime;
    }

    public int getHomeworkCount() {
        return homeworkCount;
    }

    public int getRank() {
        return rank;
    }

    public double getSubmitRate() {
        return submitRate;
    }

    public String getUrl() {
        return url;
    }

    public String getWeeklyTitle() {
        return weeklyTitle;
    }

    public int getWeeklyType() {
        return weeklyType;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setCorrectRate(double correctRate) {
        this.correctRate = correctRate;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public void setHomeworkCount(int homeworkCount) {
        this.homeworkCount = homeworkCount;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSubmitRate(double submitRate) {
        this.submitRate = submitRate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWeeklyTitle(String weeklyTitle) {
        this.weeklyTitle = weeklyTitle;
    }

    public void setWeeklyType(int weeklyType) {
        this.weeklyType = weeklyType;
    }
}
