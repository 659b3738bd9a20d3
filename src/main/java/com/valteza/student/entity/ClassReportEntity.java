/*
 * Mutable holder for one exam's class-level report: average, highest and lowest scores, pass and
 * fine rates, class and exam student counts, and two lists of ExamScoreEntity. It only stores what
 * it is given and computes none of these statistics.
 */
package com.valteza.student.entity;

import java.util.List;

public class ClassReportEntity {

	/**
	 * The only float field; the other scores and rates are doubles.
	 */
	private float averageScore;
	private int  clasStudentCount;
	private int  examStudentCount;
	private double fineRate;
	/**
	 * Both fields are declared on one line, and each has its own getter and setter.
	 */
	private double maxScore,minScore;
	private double passRate;
	private List<ExamScoreEntity> scoreList;

	/**
	 * Kept apart from scoreList; the setters store both lists by reference, without copying.
	 */
	private List<ExamScoreEntity> levelScoreList;


	public float getAverageScore() {
		return averageScore;
	}

	public int getClasStudentCount() {
		return clasStudentCount;
	}

	public int getExamStudentCount() {
		return examStudentCount;
	}

	public double getFineRate() {
		return fineRate;
	}

	public List<ExamScoreEntity> getLevelScoreList() {
		return levelScoreList;
	}

	public double getMaxScore() {
		return maxScore;
	}

	public double getMinScore() {
		return minScore;
	}

	public double getPassRate() {
		return passRate;
	}

	public List<ExamScoreEntity> getScoreList() {
		return scoreList;
	}

	public void setAverageScore(float averageScore) {
		this.averageScore = averageScore;
	}

	public void setClasStudentCount(int clasStudentCount) {
		this.clasStudentCount = clasStudentCount;
	}

	public void setExamStudentCount(int examStudentCount) {
		this.examStudentCount = examStudentCount;
	}

	public void setFineRate(double fineRate) {
		this.fineRate = fineRate;
	}

	public void setLevelScoreList(List<ExamScoreEntity> levelScoreList) {
		this.levelScoreList = levelScoreList;
	}

	public void setMaxScore(double maxScore) {
		this.maxScore = maxScore;
	}

	public void setMinScore(double minScore) {
		this.minScore = minScore;
	}

	public void setPassRate(double passRate) {
		this.passRate = passRate;
	}

	public void setScoreList(List<ExamScoreEntity> scoreList) {
		this.scoreList = scoreList;
	}


}
