/*
 * Home page homework status for one class: class and subject names, a status code, and right and
 * total counts.
 */
package com.valteza.student.entity;

/**
 * 首页班级的作业状态。
 */
public class IndexStatusEntity {

    private String className;
    private String subjectName;
    /**
     * No setters exist, so these fields can be set only from inside the class or by reflection.
     */
    private int status;
    /**
     * A right rate needs a zero check on totalCount and a cast, because int division makes 3 / 4
     * equal 0.
     */
    private int rightCount;
    private int totalCount;

    public String getClassName() {
        return className;
    }

    public int getRightCount() {
        return rightCount;
    }

    public int getStatus() {
        return status;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
