/*
 * Serializable holder that pairs a list of per-student knowledge entries with the time scope, time
 * title and weight they belong to. Weight is kept as a string, and the setters store values
 * without checks.
 */
package com.valteza.student.entity;

import java.io.Serializable;
import java.util.List;

public class ClassKnowledgeAnalysisEntity implements Serializable {

	/**
	 * Fixed, so serialized instances stay readable as long as this value is unchanged.
	 */
	private static final long serialVersionUID = 4540429310245894436L;
	private List<StudentKnowledgeEntity> knowledgeAnalisisDataList;
	private String timeScope;
	private String timeTitle;
	private String weight;
	public List<StudentKnowledgeEntity> getKnowledgeAnalisisDataList() {
		return knowledgeAnalisisDataList;
	}
	public String getTimeScope() {
		return timeScope;
	}
	public String getTimeTitle() {
		return timeTitle;
	}
	public String getWeight() {
		return weight;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show through the getter.
	 */
	public void setKnowledgeAnalisisDataList(
			List<StudentKnowledgeEntity> knowledgeAnalisisDataList) {
		this.knowledgeAnalisisDataList = knowledgeAnalisisDataList;
	}
	public void setTimeScope(String timeScope) {
		this.timeScope = timeScope;
	}
	public void setTimeTitle(String timeTitle) {
		this.timeTitle = timeTitle;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}

}
