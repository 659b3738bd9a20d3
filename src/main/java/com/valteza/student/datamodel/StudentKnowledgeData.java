/*
 * A serializable record that pairs a class ID, a knowledge ID and a level with a
 * StudentKnowledgeEntity and a weight kept as text. Every field is read and written through plain
 * accessors with no checks. An unset int therefore reads as 0, and an unset reference reads as
 * null.
 */
package com.valteza.student.datamodel;

import com.valteza.student.entity.StudentKnowledgeEntity;

import java.io.Serializable;

public class StudentKnowledgeData implements Serializable{

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable while the field list stays
     * compatible.
     */
    private static final long serialVersionUID = -2033611834727984634L;
    private int classID;

    private int knowledgeID;

    private int knowledgeLevel;

    private com.valteza.student.entity.StudentKnowledgeEntity knowledgeTree;

    /**
     * The weight is held as a String, so any caller that needs a number must parse it and handle
     * bad text.
     */
    private String weight;

    public int getClassID() {
        return classID;
    }

    public int getKnowledgeID() {
        return knowledgeID;
    }

    public int getKnowledgeLevel() {
        return knowledgeLevel;
    }

    public StudentKnowledgeEntity getKnowledgeTree() {
        return knowledgeTree;
    }

    public String getWeight() {
        return weight;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setKnowledgeID(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setKnowledgeLevel(int knowledgeLevel) {
        this.knowledgeLevel = knowledgeLevel;
    }

    public void setKnowledgeTree(StudentKnowledgeEntity knowledgeTree) {
        this.knowledgeTree = knowledgeTree;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
