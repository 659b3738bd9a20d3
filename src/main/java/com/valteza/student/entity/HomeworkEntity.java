/*
 * Homework assignment as listed for the student. It holds its own id plus class, subject and
 * teaching-aid ids, the teacher, difficulty, question count and suggested minutes. It also keeps
 * ranking, completion, expiry and wrong-book reminder flags, creation and end times, and the
 * owning class object. toString returns only the homework name, so anything that renders the
 * object by toString shows that name.
 */
package com.valteza.student.entity;

/**
 * 作业。
 */
public class HomeworkEntity {

    private int homeworkID;
    private String homeworkName;
    private int classID;
    private int subjectID;
    private int teachingAssistID;// 教辅ID
    private String teacherName;
    private int difficulty;
    private int questionNum;
    private int suggestTime;// 建议用时，分钟
    private double ranking;
    /**
     * Only 0 means not completed, so test against 0 rather than 1 so that any other nonzero value
     * counts as completed.
     */
    private int isCompleted;// 0 未完成
    /**
     * Read through getIsExpired, while remind_wrongbook is read through isRemind_wrongbook. The
     * accessor styles differ within this class.
     */
    private boolean isExpired;
    private boolean remind_wrongbook;
    /**
     * In seconds. IndexElementEntity copies this value and sorts by it, so homework with a larger
     * createTime appears earlier on the home page.
     */
    private long createTime;// 秒
    /**
     * Seconds as well, so a deadline check against System.currentTimeMillis() needs endTime *
     * 1000.
     */
    private long endTime;// 秒
    /**
     * Set independently of classID. Updating one does not update the other, so keep them
     * consistent when building a homework.
     */
    private ClassEntity classEntity;// 所属班级

    public ClassEntity getClassEntity() {
        return classEntity;
    }

    public int getClassID() {
        return classID;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getHomeworkID() {
        return homeworkID;
    }

    public String getHomeworkName() {
        return homeworkName;
    }

    public int getIsCompleted() {
        return isCompleted;
    }

    public boolean getIsExpired() {
        return isExpired;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public double getRanking() {
        return ranking;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public int getSuggestTime() {
        return suggestTime;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public int getTeachingAssistID() {
        return teachingAssistID;
    }

    public boolean isRemind_wrongbook() {
        return remind_wrongbook;
    }

    public void setClassEntity(ClassEntity classEntity) {
        this.classEntity = classEntity;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setHomeworkID(int homeworkID) {
        this.homeworkID = homeworkID;
    }

    public void setHomeworkName(String homeworkName) {
        this.homeworkName = homeworkName;
    }

    public void setIsCompleted(int isCompleted) {
        this.isCompleted = isCompleted;
    }

    public void setIsExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public void setRanking(double ranking) {
        this.ranking = ranking;
    }

    public void setRemind_wrongbook(boolean remind_wrongbook) {
        this.remind_wrongbook = remind_wrongbook;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public void setSuggestTime(int suggestTime) {
        this.suggestTime = suggestTime;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTeachingAssistID(int teachingAssistID) {
        this.teachingAssistID = teachingAssistID;
    }

    @Override
    public String toString() {
        // Returns null when no name was set, and string concatenation then shows the text null.
        return homeworkName;
    }
}
