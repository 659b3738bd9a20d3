/*
 * Maps one school-stage id to one grade id. Both are 0 until set, and nothing here checks that
 * they fit together.
 */
package com.valteza.student.entity;

/**
 * 学段与年级的对应。
 */
public class PhraseGradeIDEntity {

    private int phraseID;
    private int gradeID;

    public int getGradeID() {
        return gradeID;
    }

    public int getPhraseID() {
        return phraseID;
    }

    public void setGradeID(int gradeID) {
        this.gradeID = gradeID;
    }

    public void setPhraseID(int phraseID) {
        this.phraseID = phraseID;
    }
}
