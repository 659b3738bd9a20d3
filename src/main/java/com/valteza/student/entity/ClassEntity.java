/*
 * Describes one class course with its grade, school and subject, and fills in missing display data
 * on demand. getGradeEntity, getSchoolEntity and getSubjectName each query a new BasicDataDao when
 * nothing is cached and keep the answer in the field, so later calls reuse it. getAllName and
 * toString build display text from those results, and compareTo orders instances by school class
 * ID.
 */
package com.valteza.student.entity;

import android.text.TextUtils;

import com.valteza.student.database.BasicDataDao;

import java.io.Serializable;
import java.util.List;

public class ClassEntity implements Serializable,Comparable<ClassEntity> {

    /**
     * Fixed, so serialized instances stay readable as long as this value is unchanged.
     */
    private static final long serialVersionUID = -8348163158858161481L;
    // 班课信息
    private int classID;// -----班级ID
    private String className;// -----班级名称
    private int createTime;// -----创建时间
    private int schoolClassID;// -----学校班级ID
    private int gradeID;// -----年级ID
    private int subjectID;// -----学科ID
    /**
     * Filled from BasicDataDao by getSubjectName or toString when it is empty.
     */
    private String subjectName;
    private int schoolID;// -----学校ID
    private int year;// -----学年
    private int phraseID;
    private String groupID;//当前用户在班课中的分组ID
    private String studentCount;//----班级学生人数
    private String image;
    private boolean haveTeacher=false;
    /**
     * When non-empty, getGradeEntity builds its grade from this name instead of looking up
     * gradeID.
     */
    private String gradeName;
    private String classCode;
    // 额外信息
    private GradeEntity gradeEntity;//年级信息
    private SchoolEntity schoolEntity;//学校信息
    private List<SubjectInfo> subjectInfo;//班级从属学科信息
    private String teacherName;
    private int teacherID;
    private boolean isApplicant = false;
    private String showTitleName;

    public ClassEntity() {

    }

    /**
     * Sets only the ID and name; with gradeName and subjectID left at their defaults, the lazy
     * getters later look up grade 0 and subject 0.
     */
    public ClassEntity(int cId, String cName) {
        classID = cId;
        className = cName;
    }
    /**
     * Joins with no separator, e.g. grade "Grade 1" and class "Class 2" give "Grade 1Class 2"; it
     * relies on getGradeEntity returning a grade.
     */
    public String getAllName(){
        return getGradeEntity().getGradeName()+className;
    }

    public String getClassCode() {
        return classCode;
    }

    public int getClassID() {
        return classID;
    }

    public String getClassName() {
        return className;
    }

    public int getCreateTime() {
        return createTime;
    }

    public GradeEntity getGradeEntity() {
        // Cached after the first call, so setting gradeID or gradeName afterwards does not change
        // the returned grade.
        if(gradeEntity==null){
            if(TextUtils.isEmpty(gradeName)){
                gradeEntity=new BasicDataDao().getGradeById(gradeID);
            }
            else{
                // This grade carries only its name; no other grade fields are set.
                gradeEntity=new GradeEntity();
                gradeEntity.setGradeName(gradeName);
            }

        }
        return gradeEntity;
    }

    public int getGradeID() {
        return gradeID;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getImage() {
        return image;
    }

    public int getPhraseID() {
        return phraseID;
    }

    public int getSchoolClassID() {
        return schoolClassID;
    }

    public SchoolEntity getSchoolEntity() {
        // Looked up once by schoolID and then cached, like the grade.
        if(schoolEntity==null){
            schoolEntity=new BasicDataDao().getSchoolById(schoolID);
        }
        return schoolEntity;
    }

    public int getSchoolID() {
        return schoolID;
    }

    public String getShowTitleName() {
        return showTitleName;
    }

    public String getStudentCount() {
        return studentCount;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public List<SubjectInfo> getSubjectInfo() {
        return subjectInfo;
    }

    public String getSubjectName() {
        // A null or empty name triggers a lookup by subjectID, and the result replaces the field.
        if(TextUtils.isEmpty(subjectName)){
            subjectName=new BasicDataDao().getSubjectById(subjectID).getSubjectName();
        }
        return subjectName;
    }

    public int getTeacherID() {
        return teacherID;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public int getYear() {
        return year;
    }

    public boolean isApplicant() {
        return isApplicant;
    }

    public boolean isHaveTeacher() {
        return haveTeacher;
    }

    public void setApplicant(boolean isApplicant) {
        this.isApplicant = isApplicant;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setGradeID(int gradeID) {
        this.gradeID = gradeID;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setHaveTeacher(boolean haveTeacher) {
        this.haveTeacher = haveTeacher;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPhraseID(int phraseID) {
        this.phraseID = phraseID;
    }

    public void setSchoolClassID(int schoolClassID) {
        this.schoolClassID = schoolClassID;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    public void setShowTitleName(String showTitleName) {
        this.showTitleName = showTitleName;
    }

    public void setStudentCount(String studentCount) {
        this.studentCount = studentCount;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public void setSubjectInfo(List<SubjectInfo> subjectInfo) {
        this.subjectInfo = subjectInfo;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setTeacherID(int teacherID) {
        this.teacherID = teacherID;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // Same lookup as getSubjectName, so printing the object may query the database and change
        // subjectName.
        if (TextUtils.isEmpty(subjectName)) {
            subjectName=new BasicDataDao().getSubjectById(subjectID).getSubjectName();
        }
        // With grade "G1", class "A" and subject "Math" this yields "G1A(Math)"; if the name is
        // still empty after the lookup, the parentheses are dropped.
        if(!TextUtils.isEmpty(subjectName)){
            return getGradeEntity().getGradeName()+className + "(" + subjectName + ")";
        }
        else{
            return getGradeEntity().getGradeName()+className;
        }
    }

    @Override
    public int compareTo(ClassEntity another) {
        // Ascending by school class ID: 3 compared with 5 gives -2, so 3 sorts first. Equal IDs
        // compare as 0 even when other fields differ.
        return this.getSchoolClassID()-another.getSchoolClassID();
    }
}
