/*
 * Result of an improvement exercise: proficiency after and before, and the right rate, all as
 * floats. The gain is proficiency - proficiencyOld; for example, 0.6 and 0.4 give about 0.2, since
 * float arithmetic rounds.
 */
package com.valteza.student.entity;

/**
 * 提升练习的结果。
 */
public class ImproveDataEntity {

    private float proficiency;
    private float proficiencyOld;
    private float rightRate;

    public float getProficiency() {
        return proficiency;
    }

    public float getProficiencyOld() {
        return proficiencyOld;
    }

    public float getRightRate() {
        return rightRate;
    }

    public void setProficiency(float proficiency) {
        this.proficiency = proficiency;
    }

    public void setProficiencyOld(float proficiencyOld) {
        this.proficiencyOld = proficiencyOld;
    }

    public void setRightRate(float rightRate) {
        this.rightRate = rightRate;
    }
}
