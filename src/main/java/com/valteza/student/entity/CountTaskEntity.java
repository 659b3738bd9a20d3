/*
 * Serializable score-improvement task for one knowledge point. It tracks the current, earlier and
 * target proficiency, plus a status and a creation time.
 */
package com.valteza.student.entity;

import java.io.Serializable;

/**
 * 提分任务：知识点及其当前、原来和目标掌握度。
 */
public class CountTaskEntity implements Serializable {

    private static final long serialVersionUID = 348748666097237090L;
    private int knowledgeID;
    private String knowledgeName;
    /**
     * The three proficiency values are stored independently. Nothing here keeps proficiencyOld at
     * or below proficiency, or proficiency at or below proficiencyDest, so callers must not assume
     * that order.
     */
    private double proficiency;
    private double proficiencyOld;
    private double proficiencyDest;// 目标掌握度
    private int status;
    /**
     * Seconds, not milliseconds: multiply by 1000 before passing it to java.util.Date. For
     * example, 1000 seconds becomes 1000000 ms.
     */
    private long createTime;// 秒

    public long getCreateTime() {
        return createTime;
    }

    public int getKnowledgeID() {
        return knowledgeID;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public double getProficiency() {
        return proficiency;
    }

    public double getProficiencyDest() {
        return proficiencyDest;
    }

    public double getProficiencyOld() {
        return proficiencyOld;
    }

    public int getStatus() {
        return status;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setKnowledgeID(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setProficiency(double proficiency) {
        this.proficiency = proficiency;
    }

    public void setProficiencyDest(double proficiencyDest) {
        this.proficiencyDest = proficiencyDest;
    }

    public void setProficiencyOld(double proficiencyOld) {
        this.proficiencyOld = proficiencyOld;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
