/*
 * One row of a top-students list: a name, a ranking, a numeric score, a level score kept as text
 * and a correct rate, each read and written through plain accessors.
 */
package com.valteza.student.entity;

/**
 * 成绩或正确率靠前的学生。
 */
public class TopStudentsEntity {

    private String studentName;
    private int ranking;
    private double score;
    private String levelScore;// 等级成绩
    /**
     * Stored as given; this class does not fix whether the rate is a fraction or a percentage.
     */
    private double rightRate;

    public String getLevelScore() {
        return levelScore;
    }

    public int getRanking() {
        return ranking;
    }

    public double getRightRate() {
        return rightRate;
    }

    public double getScore() {
        return score;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setLevelScore(String levelScore) {
        this.levelScore = levelScore;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setRightRate(double rightRate) {
        this.rightRate = rightRate;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
