/*
 * Home page cover item. It wraps a homework, an improvement task or a wrong-question notice, or
 * stands for one of two fixed entries. Each wrapping constructor sets myType and copies the class,
 * subject and creation time from the wrapped object. compareTo orders by createTime descending, so
 * a sort puts the newest item first.
 */
package com.valteza.student.entity;

/**
 * 首页封面上的一项：作业、提分任务、错题或固定入口。
 * 按发布时间排序，新的在前。
 */
public class IndexElementEntity implements Comparable<IndexElementEntity> {

    private int myType;// 0、3 作业，1 提分任务，2 错题，4 天天向上，5 一键做作业
    private HomeworkEntity homeworkEntity;
    private PromotionTaskEntity taskEntity;
    private WrongbookMsgEntity wrongbookEntity;
    private int classID;
    private int subjectID;
    private long createTime;// 排序用，秒

    /**
     * 一键做作业入口。
     */
    public IndexElementEntity() {
        // createTime stays 0, so in a newest-first sort this entry falls after every item with a
        // positive time. All get*Entity methods return null for it.
        myType = 5;
    }

    /**
     * 天天向上入口。
     */
    public IndexElementEntity(int classID) {
        // Only classID is set here. subjectID stays 0, no object is wrapped, and createTime is 0
        // as for the other fixed entry.
        myType = 4;
        this.classID = classID;
    }

    public IndexElementEntity(HomeworkEntity homeworkEntity) {
        myType = 0;
        this.homeworkEntity = homeworkEntity;
        // A null homeworkEntity throws NullPointerException here. The same holds for the task and
        // wrong-book constructors below.
        classID = homeworkEntity.getClassID();
        subjectID = homeworkEntity.getSubjectID();
        createTime = homeworkEntity.getCreateTime();
    }

    public IndexElementEntity(PromotionTaskEntity taskEntity) {
        myType = 1;
        this.taskEntity = taskEntity;
        classID = taskEntity.getClassID();
        subjectID = taskEntity.getSubjectID();
        createTime = taskEntity.getCreateTime();
    }

    public IndexElementEntity(WrongbookMsgEntity wrongbookEntity) {
        myType = 2;
        this.wrongbookEntity = wrongbookEntity;
        classID = wrongbookEntity.getClassID();
        subjectID = wrongbookEntity.getSubjectID();
        createTime = wrongbookEntity.getCreateTime();
    }

    public int getClassID() {
        return classID;
    }

    public HomeworkEntity getHomeworkEntity() {
        return homeworkEntity;
    }

    public int getMyType() {
        return myType;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public PromotionTaskEntity getTaskEntity() {
        return taskEntity;
    }

    public WrongbookMsgEntity getWrongbookEntity() {
        return wrongbookEntity;
    }

    @Override
    public int compareTo(IndexElementEntity another) {
        // The arguments are swapped to give descending order. With times 200 and 100,
        // Long.compare(100, 200) returns -1 for the 200 item, so it sorts first. Equal times
        // return 0 and keep their relative order in a stable sort such as Collections.sort.
        return Long.compare(another.createTime, createTime);
    }
}
