/*
 * Pairs a school-stage id with its display name as a plain bean with no logic. The id is 0 until
 * it is set.
 */
package com.valteza.student.entity;

/**
 * 学段。
 */
public class PhraseEntity {

    private int phraseID;
    private String phraseName;

    public int getPhraseID() {
        return phraseID;
    }

    public String getPhraseName() {
        return phraseName;
    }

    public void setPhraseID(int phraseID) {
        this.phraseID = phraseID;
    }

    public void setPhraseName(String phraseName) {
        this.phraseName = phraseName;
    }
}
