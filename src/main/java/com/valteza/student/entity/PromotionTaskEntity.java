/*
 * Describes one improvement task for a class, subject and knowledge point, with a target
 * proficiency, the teacher's name and a creation time. It is a plain bean with no logic or checks,
 * and each field is private and accessed only through its getter and setter.
 */
package com.valteza.student.entity;

/**
 * 老师布置的提分任务。
 */
public class PromotionTaskEntity {

    private int classID;
    private int subjectID;
    private int knowledgeID;
    private String knowledgeName;
    private int knowledgeLevel;
    /**
     * Only a target; nothing here compares it with a current proficiency or bounds its range.
     */
    private double proficiencyDest;// 目标掌握度
    private String teacherName;
    /**
     * Seconds, so multiply by 1000 before passing it to APIs such as java.util.Date that take
     * milliseconds.
     */
    private long createTime;// 秒

    public int getClassID() {
        return classID;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getKnowledgeID() {
        return knowledgeID;
    }

    public int getKnowledgeLevel() {
        return knowledgeLevel;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public double getProficiencyDest() {
        return proficiencyDest;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setKnowledgeID(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setKnowledgeLevel(int knowledgeLevel) {
        this.knowledgeLevel = knowledgeLevel;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setProficiencyDest(double proficiencyDest) {
        this.proficiencyDest = proficiencyDest;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }
}
