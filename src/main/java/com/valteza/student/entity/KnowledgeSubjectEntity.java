/*
 * Subject id for which knowledge point statistics exist, read and set through one getter and one
 * setter.
 */
package com.valteza.student.entity;

/**
 * 有知识点统计的科目。
 */
public class KnowledgeSubjectEntity {

    private int subjectID;

    public int getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }
}
