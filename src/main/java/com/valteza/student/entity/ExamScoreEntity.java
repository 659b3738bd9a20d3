/*
 * One score band of an exam: the band name, a title for its count, and how many fall in it.
 */
package com.valteza.student.entity;

/**
 * 分数段及人数。
 */
public class ExamScoreEntity {

    private String scoreName;
    private String countTitle;
    private int count;

    public int getCount() {
        return count;
    }

    public String getCountTitle() {
        return countTitle;
    }

    public String getScoreName() {
        return scoreName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCountTitle(String countTitle) {
        this.countTitle = countTitle;
    }

    public void setScoreName(String scoreName) {
        this.scoreName = scoreName;
    }
}
