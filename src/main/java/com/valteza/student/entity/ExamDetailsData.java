/*
 * Detail for one exam. It gathers the student's score, ranking and level score, the top students,
 * the class report, the weak knowledge points, and the answers grouped by grading result. Scalar
 * fields and lists are set one by one through setters. answerMap starts empty and is filled
 * through its getter.
 */
package com.valteza.student.entity;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一次考试的详情：成绩、排名、尖子生、报告、薄弱知识点和分组后的答题。
 */
public class ExamDetailsData {

    private HomeworkSubDetails subDetails;
    /**
     * When examStatus is 0 there is no score, so a myScore of 0.0 then means missing, not a mark
     * of zero.
     */
    private int examStatus;// 0 表示没有成绩
    private long sectionID;
    private double myScore;
    private int myRanking;
    private String myLevelScore;
    /**
     * Kept apart from examStatus, so a score can exist and still be flagged not to show.
     */
    private boolean showScore;
    private List<TopStudentsEntity> topStudents;
    private ClassReportEntity report;
    private List<ExamKnowledgeEntity> knowledgeEntities;
    /**
     * Never replaced, since no setter exists, so callers add groups through getAnswerMap().
     * ConcurrentHashMap rejects null keys and values, so putting a null group list throws
     * NullPointerException. Its iteration order is not insertion order, unlike the LinkedHashMap
     * in HomeworkDetailsData.
     */
    private ConcurrentHashMap<String, List<AnswerDetailEntity>> answerMap = new ConcurrentHashMap<>();// 按批改结果分组的答题

    /**
     * Returns the live map, so changes the caller makes alter this object.
     */
    public ConcurrentHashMap<String, List<AnswerDetailEntity>> getAnswerMap() {
        return answerMap;
    }

    public int getExamStatus() {
        return examStatus;
    }

    public List<ExamKnowledgeEntity> getKnowledgeEntities() {
        return knowledgeEntities;
    }

    public String getMyLevelScore() {
        return myLevelScore;
    }

    public int getMyRanking() {
        return myRanking;
    }

    public double getMyScore() {
        return myScore;
    }

    public ClassReportEntity getReport() {
        return report;
    }

    public long getSectionID() {
        return sectionID;
    }

    public List<TopStudentsEntity> getTopStudents() {
        return topStudents;
    }

    public boolean isShowScore() {
        return showScore;
    }

    public void setExamStatus(int examStatus) {
        this.examStatus = examStatus;
    }

    public void setKnowledgeEntities(List<ExamKnowledgeEntity> knowledgeEntities) {
        this.knowledgeEntities = knowledgeEntities;
    }

    public void setMyLevelScore(String myLevelScore) {
        this.myLevelScore = myLevelScore;
    }

    public void setMyRanking(int myRanking) {
        this.myRanking = myRanking;
    }

    public void setMyScore(double myScore) {
        this.myScore = myScore;
    }

    public void setReport(ClassReportEntity report) {
        this.report = report;
    }

    public void setSectionID(long sectionID) {
        this.sectionID = sectionID;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    public void setSubDetails(HomeworkSubDetails subDetails) {
        this.subDetails = subDetails;
    }

    public void setTopStudents(List<TopStudentsEntity> topStudents) {
        this.topStudents = topStudents;
    }
}
