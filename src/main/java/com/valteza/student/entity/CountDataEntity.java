/*
 * Serializable node of a knowledge tree. Each node holds an ID, a name, a proficiency value and a
 * class proficiency value, and can hold child nodes of the same type in three separate level
 * lists. The short-named setters write the fields that the longer getters read; for example, setkI
 * sets knowledgeID.
 */
package com.valteza.student.entity;

import java.io.Serializable;
import java.util.List;

public class CountDataEntity implements Serializable {

	private static final long serialVersionUID = -242807647298237010L;
	private double proficiency;
	private double proficiencyClass;
	private int knowledgeID;
	private String knowledgeName;
	/**
	 * Level lists stay null until set, and the getters return them as stored.
	 */
	private List<CountDataEntity> Level1List;
	private List<CountDataEntity> Level2List;


	private List<CountDataEntity> Level3List;
	public int getKnowledgeID() {
		return knowledgeID;
	}
	public String getKnowledgeName() {
		return knowledgeName;
	}
	public List<CountDataEntity> getLevel1List() {
		return Level1List;
	}
	public List<CountDataEntity> getLevel2List() {
		return Level2List;
	}


	public List<CountDataEntity> getLevel3List() {
		return Level3List;
	}
	public double getProficiency() {
		return proficiency;
	}
	public double getProficiencyClass() {
		return proficiencyClass;
	}
	public void setkI(int knowledgeID) {
		this.knowledgeID = knowledgeID;
	}
	public void setkN(String knowledgeName) {
		this.knowledgeName = knowledgeName;
	}
	public void setL1(List<CountDataEntity> level1List) {
		Level1List = level1List;
	}
	public void setL2(List<CountDataEntity> level2List) {
		this.Level2List = level2List;
	}

	public void setL3(List<CountDataEntity> level3List) {
		Level3List = level3List;
	}
	public void setP(double proficiency) {
		this.proficiency = proficiency;
	}
	public void setPc(double proficiencyClass) {
		this.proficiencyClass = proficiencyClass;
	}


}
