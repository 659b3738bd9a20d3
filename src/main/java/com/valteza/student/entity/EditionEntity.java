/*
 * Textbook edition that pairs a numeric editionID with its display name, using plain getters and
 * setters.
 */
package com.valteza.student.entity;

/**
 * 教材版本。
 */
public class EditionEntity {

    private int editionID;
    private String editionName;

    public int getEditionID() {
        return editionID;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionID(int editionID) {
        this.editionID = editionID;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }
}
