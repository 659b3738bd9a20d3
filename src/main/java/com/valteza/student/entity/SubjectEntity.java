/*
 * Pairs a subject id with its display name.
 */
package com.valteza.student.entity;

/**
 * 科目。
 */
public class SubjectEntity {

    private int subjectID;
    private String subjectName;

    public int getSubjectID() {
        return subjectID;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * Returns only the name, so anything that renders this object through toString shows the
     * subject name, or null when no name was set.
     */
    @Override
    public String toString() {
        return subjectName;
    }
}
