/*
 * A serializable pair of a class subject's id and its teacher's name.
 */
package com.valteza.student.entity;

import java.io.Serializable;

/**
 * 班级的一个科目及其老师。
 */
public class SubjectInfo implements Serializable {

    /**
     * A fixed serialization id; changing it stops earlier serialized copies of this class from
     * loading.
     */
    private static final long serialVersionUID = 7279168848490232052L;
    private int subjectID;
    private String teacherName;

    public int getSubjectID() {
        return subjectID;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }
}
