/*
 * Holds the logged-in student: ids, mobile number, whether the profile is complete, the profile
 * object and the list of classes. It is a plain bean with no logic, and ProfileDataEntity reads
 * the mobile number and the profile from it to fill profile rows.
 */
package com.valteza.student.entity;

import java.util.List;

/**
 * 当前登录的学生。
 */
public class StudentEntity {

    private int studentID;
    private int userID;
    private String mobile;
    private boolean hasProfile;// 是否已完善资料
    /**
     * May be null until set; ProfileDataEntity dereferences it for several row types.
     */
    private StudentProFileEntiry proFile;
    private List<ClassEntity> myClass;

    public String getMobile() {
        return mobile;
    }

    public List<ClassEntity> getMyClass() {
        return myClass;
    }

    public StudentProFileEntiry getProFile() {
        return proFile;
    }

    public int getStudentID() {
        return studentID;
    }

    public int getUserID() {
        return userID;
    }

    public boolean isHasProfile() {
        return hasProfile;
    }

    public void setHasProfile(boolean hasProfile) {
        this.hasProfile = hasProfile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMyClass(List<ClassEntity> myClass) {
        this.myClass = myClass;
    }

    public void setProFile(StudentProFileEntiry proFile) {
        this.proFile = proFile;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }
}
