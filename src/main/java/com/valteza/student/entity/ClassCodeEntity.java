/*
 * Mutable holder for a class-code record: code and name strings, the grade, phrase and
 * school-class IDs, an import flag and a school ID. The setters store values without checks, and
 * the class has no behaviour of its own.
 */
package com.valteza.student.entity;

public class ClassCodeEntity {

    private String classCode;
    private String className;
    private int gradeID;
    /**
     * Stored as an int, not a boolean, and passed through unchanged.
     */
    private int isImport;
    private int phraseID;
    private int schoolClassID;
    /**
     * A long here, while ClassEntity keeps its school ID as an int.
     */
    private long schoolID;

    public String getClassCode() {
        return classCode;
    }

    public String getClassName() {
        return className;
    }

    public int getGradeID() {
        return gradeID;
    }

    public int getIsImport() {
        return isImport;
    }

    public int getPhraseID() {
        return phraseID;
    }

    public int getSchoolClassID() {
        return schoolClassID;
    }

    public long getSchoolID() {
        return schoolID;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setGradeID(int gradeID) {
        this.gradeID = gradeID;
    }

    public void setIsImport(int isImport) {
        this.isImport = isImport;
    }

    public void setPhraseID(int phraseID) {
        this.phraseID = phraseID;
    }

    public void setSchoolClassID(int schoolClassID) {
        this.schoolClassID = schoolClassID;
    }

    public void setSchoolID(long schoolID) {
        this.schoolID = schoolID;
    }
}
