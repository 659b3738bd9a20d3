/*
 * Serializable school grade that pairs a numeric gradeID with its display name. The fixed
 * serialVersionUID keeps stored instances readable while the fields stay compatible.
 */
package com.valteza.student.entity;

import java.io.Serializable;

/**
 * 年级。
 */
public class GradeEntity implements Serializable {

    private static final long serialVersionUID = 1130199014134516487L;
    private int gradeID;
    private String gradeName;

    public int getGradeID() {
        return gradeID;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeID(int gradeID) {
        this.gradeID = gradeID;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}
