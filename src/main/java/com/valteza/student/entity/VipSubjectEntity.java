/*
 * Holds one subject's VIP period: the subject id and name, a VIP type where values above 0 mean
 * VIP, and a deadline in seconds where 0 means none. A copy constructor duplicates all four
 * fields, and compareTo orders entities by deadline.
 */
package com.valteza.student.entity;

/**
 * 科目的 VIP 期限。按到期时间升序排序。
 */
public class VipSubjectEntity implements Comparable<VipSubjectEntity> {

    private int subjectID;
    private String subjectName;
    private int vipType;// 大于 0 为 VIP
    private long deadline;// 到期时间，秒，0 表示没有

    public VipSubjectEntity() {
    }

    /**
     * Copies every field, so changing the copy's deadline or type leaves other as it was; the name
     * string is shared, and strings cannot change.
     */
    public VipSubjectEntity(VipSubjectEntity other) {
        subjectID = other.subjectID;
        subjectName = other.subjectName;
        vipType = other.vipType;
        deadline = other.deadline;
    }

    public long getDeadline() {
        return deadline;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getVipType() {
        return vipType;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    /**
     * Sorts by ascending deadline through Long.compare, which cannot overflow the way subtracting
     * two longs could. For example, deadlines 0, 500 and 200 sort as 0, 200, 500, so entries
     * without a deadline come first.
     */
    @Override
    public int compareTo(VipSubjectEntity another) {
        return Long.compare(deadline, another.deadline);
    }
}
