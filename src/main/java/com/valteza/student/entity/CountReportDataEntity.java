/*
 * Serializable record of one knowledge point's current and previous proficiency, ordered so that
 * sorting puts the highest proficiency first. setP and setProficiency write the same field, as do
 * setPO and setProficiencyOld, while setkI and setkN mirror the ID and name setters.
 */
package com.valteza.student.entity;

import java.io.Serializable;

public class CountReportDataEntity implements Serializable,Comparable<CountReportDataEntity> {

	private static final long serialVersionUID = -4218864405131609676L;
	private int knowledgeID;
	private String knowledgeName;
	private double proficiency;
	private double proficiencyOld;
	public int getKnowledgeID() {
		return knowledgeID;
	}
	public String getKnowledgeName() {
		return knowledgeName;
	}
	public double getProficiency() {
		return proficiency;
	}
	public double getProficiencyOld() {
		return proficiencyOld;
	}
	public void setKnowledgeID(int knowledgeID) {
		this.knowledgeID = knowledgeID;
	}
	public void setKnowledgeName(String knowledgeName) {
		this.knowledgeName = knowledgeName;
	}
	public void setP(double proficiency) {
		this.proficiency = proficiency;
	}
	public void setPO(double proficiencyOld) {
		this.proficiencyOld = proficiencyOld;
	}
	public void setProficiency(double proficiency) {
		this.proficiency = proficiency;
	}
	public void setProficiencyOld(double proficiencyOld) {
		this.proficiencyOld = proficiencyOld;
	}
	public void setkI(int knowledgeID) {
		this.knowledgeID = knowledgeID;
	}
	public void setkN(String knowledgeName) {
		this.knowledgeName = knowledgeName;
	}
	
	

	@Override
	public int compareTo(CountReportDataEntity another) {
		// Descending by proficiency, then by proficiencyOld: 0.8 against 0.6 gives -1, so 0.8
		// sorts first. When both values match the result is 0.
		if(proficiency==another.getProficiency()){
			if(proficiencyOld==another.getProficiencyOld()){
				return 0;
			}
			return proficiencyOld>another.getProficiencyOld()?-1:1;
		}
		return proficiency>another.getProficiency()?-1:1;
	}
}
