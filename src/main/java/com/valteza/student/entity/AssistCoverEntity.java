/*
 * Plain serializable holder for a teaching-assist cover entry: a cover string, an integer ID and a
 * name, each set and read without checks.
 */
package com.valteza.student.entity;

import java.io.Serializable;

public class AssistCoverEntity implements Serializable {

	/**
	 * Fixed, so serialized instances stay readable as long as this value is unchanged.
	 */
	private static final long serialVersionUID = 3555833508181900017L;
	private String teachingAssistCover;
	private int teachingAssistID;
	private String teachingAssistName;
	public String getTeachingAssistCover() {
		return teachingAssistCover;
	}
	public int getTeachingAssistID() {
		return teachingAssistID;
	}
	public String getTeachingAssistName() {
		return teachingAssistName;
	}
	public void setTeachingAssistCover(String teachingAssistCover) {
		this.teachingAssistCover = teachingAssistCover;
	}
	public void setTeachingAssistID(int teachingAssistID) {
		this.teachingAssistID = teachingAssistID;
	}
	public void setTeachingAssistName(String teachingAssistName) {
		this.teachingAssistName = teachingAssistName;
	}
	
	
}
