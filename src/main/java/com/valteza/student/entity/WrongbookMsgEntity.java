/*
 * One wrong-question-book message for a class and a subject, with its text, the teacher's name, a
 * type code, and creation and end times in seconds.
 */
package com.valteza.student.entity;

/**
 * 错题本消息。
 */
public class WrongbookMsgEntity {

    private int messageID;
    private int messageType;// 13 只显示发布时间
    private int classID;
    private int subjectID;
    private String content;
    private String teacherName;
    /**
     * Both times are in seconds, so APIs that take milliseconds need them multiplied by 1000; for
     * example, 1500 s becomes 1500000 ms. Because the fields are long, that product does not
     * overflow the way it might with an int.
     */
    private long createTime;// 秒
    private long endTime;// 秒

    public int getClassID() {
        return classID;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getMessageID() {
        return messageID;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }
}
