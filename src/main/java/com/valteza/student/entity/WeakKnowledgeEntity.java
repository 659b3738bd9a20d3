/*
 * A knowledge point with its id, its name, its current proficiency and an earlier proficiency
 * value, ordered by current proficiency.
 */
package com.valteza.student.entity;

/**
 * 薄弱知识点。按掌握度从高到低排序。
 */
public class WeakKnowledgeEntity implements Comparable<WeakKnowledgeEntity> {

    private int knowledgeID;
    private String knowledgeName;
    private double proficiency;
    /**
     * Stored alongside proficiency; compareTo ignores it.
     */
    private double proficiencyOld;

    public int getKnowledgeID() {
        return knowledgeID;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public double getProficiency() {
        return proficiency;
    }

    public double getProficiencyOld() {
        return proficiencyOld;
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

    public void setProficiencyOld(double proficiencyOld) {
        this.proficiencyOld = proficiencyOld;
    }

    /**
     * The arguments are swapped in Double.compare, which gives descending order: proficiencies
     * 0.3, 0.8 and 0.5 sort as 0.8, 0.5, 0.3.
     */
    @Override
    public int compareTo(WeakKnowledgeEntity another) {
        return Double.compare(another.proficiency, proficiency);
    }
}
