/*
 * Serializable bean for one school: its id, name and image address, read and written through plain
 * getters and setters with no checks.
 */
package com.valteza.student.entity;

import java.io.Serializable;

/**
 * 学校。
 */
public class SchoolEntity implements Serializable {

    /**
     * Fixed serialization version id; changing it breaks reading back instances serialized under
     * the old one.
     */
    private static final long serialVersionUID = -385418326302958346L;
    private int schoolID;
    private String schoolName;
    private String schoolImage;

    public int getSchoolID() {
        return schoolID;
    }

    public String getSchoolImage() {
        return schoolImage;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    public void setSchoolImage(String schoolImage) {
        this.schoolImage = schoolImage;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}
