/*
 * Serializable bean holding a receiver's current, previous and target proficiency, all doubles
 * that default to 0.0.
 */
package com.valteza.student.entity;

import java.io.Serializable;

/**
 * 消息接收者的知识点掌握度。
 */
public class ReceiversData implements Serializable {

    private static final long serialVersionUID = -7907789880400309558L;
    /**
     * Nothing here compares the three values or bounds their range, so any change must be computed
     * by the caller.
     */
    private double proficiency;
    private double proficiencyOld;
    private double proficiencyDest;

    public double getProficiency() {
        return proficiency;
    }

    public double getProficiencyDest() {
        return proficiencyDest;
    }

    public double getProficiencyOld() {
        return proficiencyOld;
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
}
