/*
 * Holds one student's profile as plain fields with getters and setters: identity numbers, name,
 * contact details, image references, a subject list, VIP subject periods, wrong-question-book
 * service periods and a delivery string. Nothing is validated or copied. Each setter stores what
 * it is given, and each getter returns that same reference, so a list read from here and then
 * changed by a caller changes the profile too.
 */
package com.valteza.student.entity;

import java.util.List;

/**
 * 学生资料。
 */
public class StudentProFileEntiry {

    private int userID;
    private int studentID;
    private String userName;
    private int sexID;// 2 女
    /**
     * A single int in yyyyMMdd order, so the year, month and day come out as value / 10000, value
     * / 100 % 100 and value % 100.
     */
    private int birthday;// yyyyMMdd
    private String mobile;
    private String email;
    private String headPhoto;
    private String schoolImage;
    private List<SubjectEntity> subjectList;
    /**
     * Both this list and wrongbook_services hold VipSubjectEntity items, whose natural order is by
     * ascending deadline, so sorting them puts entries with no deadline (0) first.
     */
    private List<VipSubjectEntity> term_of_validity;// VIP 科目及期限
    private List<VipSubjectEntity> wrongbook_services;// 错题本服务及期限
    private String wrongbookDelivery;

    public int getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSchoolImage() {
        return schoolImage;
    }

    public int getSexID() {
        return sexID;
    }

    public int getStudentID() {
        return studentID;
    }

    public List<SubjectEntity> getSubjectList() {
        return subjectList;
    }

    /**
     * Accessor names keep the field's underscores, so renaming the field means renaming both its
     * getter and its setter.
     */
    public List<VipSubjectEntity> getTerm_of_validity() {
        return term_of_validity;
    }

    public int getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public List<VipSubjectEntity> getWrongbook_services() {
        return wrongbook_services;
    }

    public String getWrongbookDelivery() {
        return wrongbookDelivery;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSchoolImage(String schoolImage) {
        this.schoolImage = schoolImage;
    }

    public void setSexID(int sexID) {
        this.sexID = sexID;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public void setSubjectList(List<SubjectEntity> subjectList) {
        this.subjectList = subjectList;
    }

    public void setTerm_of_validity(List<VipSubjectEntity> term_of_validity) {
        this.term_of_validity = term_of_validity;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWrongbook_services(List<VipSubjectEntity> wrongbook_services) {
        this.wrongbook_services = wrongbook_services;
    }

    public void setWrongbookDelivery(String wrongbookDelivery) {
        this.wrongbookDelivery = wrongbookDelivery;
    }
}
