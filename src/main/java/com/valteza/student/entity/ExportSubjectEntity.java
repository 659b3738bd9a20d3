/*
 * Subject whose wrong questions can be exported, with the end time for that export.
 */
package com.valteza.student.entity;

/**
 * 可导出错题的科目及截止时间。
 */
public class ExportSubjectEntity {

    private int subjectID;
    /**
     * Multiply by 1000 before comparing with System.currentTimeMillis().
     */
    private long endTime;// 秒

    public long getEndTime() {
        return endTime;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }
}
