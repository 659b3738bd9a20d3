/*
 * Pairs one time scope and title with the root CountDataEntity of a knowledge tree; it is not
 * Serializable, unlike the tree it holds.
 */
package com.valteza.student.entity;

public class CountDataModel {

	private String timeScope;
	private String timeTitle;
	private CountDataEntity knowledgeTree;
	public CountDataEntity getKnowledgeTree() {
		return knowledgeTree;
	}
	public String getTimeScope() {
		return timeScope;
	}
	public String getTimeTitle() {
		return timeTitle;
	}
	public void setKnowledgeTree(CountDataEntity knowledgeTree) {
		this.knowledgeTree = knowledgeTree;
	}
	public void setTimeScope(String timeScope) {
		this.timeScope = timeScope;
	}
	public void setTimeTitle(String timeTitle) {
		this.timeTitle = timeTitle;
	}

}
