/*
 * Groups what one subject tab shows: a title, subject and class ids, a class name, a new-message
 * count, and four lists of index elements, homework, tasks and wrong-book messages. The lists
 * start empty and have getters but no setters. Callers fill them by adding to the returned list,
 * which is the same object on every call.
 */
package com.valteza.student.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的一个科目标签及其下的作业、任务和错题。
 */
public class ShowSubjectEntity {

    private String title;
    private int subjectId;
    private int classId;// -1 表示全部任务
    private String className;
    private int newMsgCount;
    /**
     * Created here and never replaced, so it is never null and adding through the getter is the
     * only way to put items in.
     */
    private List<IndexElementEntity> indexElementList = new ArrayList<>();
    private List<HomeworkEntity> homeworkList = new ArrayList<>();
    private List<PromotionTaskEntity> taskList = new ArrayList<>();
    private List<WrongbookMsgEntity> wrongbookList = new ArrayList<>();

    public ShowSubjectEntity() {
    }

    /**
     * subjectId stays 0 and className stays null until they are set.
     */
    public ShowSubjectEntity(String title, int classId) {
        this.title = title;
        this.classId = classId;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public List<HomeworkEntity> getHomeworkList() {
        return homeworkList;
    }

    public List<IndexElementEntity> getIndexElementList() {
        return indexElementList;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public List<PromotionTaskEntity> getTaskList() {
        return taskList;
    }

    public String getTitle() {
        return title;
    }

    public List<WrongbookMsgEntity> getWrongbookList() {
        return wrongbookList;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
