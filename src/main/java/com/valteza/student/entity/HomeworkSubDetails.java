/*
 * Class-wide outcome of a graded homework: the class right rate, the students with the highest
 * right rate, and the weak knowledge points.
 */
package com.valteza.student.entity;

import java.util.List;

/**
 * 作业批改后的班级情况。
 */
public class HomeworkSubDetails {

    private double classRightRate;// 班级正确率
    /**
     * Both lists are stored by reference and stay null until set, so check for null before
     * iterating either one.
     */
    private List<TopStudentsEntity> topStudentsRightRate;// 正确率最高的学生
    private List<WeakKnowledgeEntity> notskilledList;// 薄弱知识点

    public double getClassRightRate() {
        return classRightRate;
    }

    public List<WeakKnowledgeEntity> getNotskilledList() {
        return notskilledList;
    }

    public List<TopStudentsEntity> getTopStudentsRightRate() {
        return topStudentsRightRate;
    }

    public void setClassRightRate(double classRightRate) {
        this.classRightRate = classRightRate;
    }

    public void setNotskilledList(List<WeakKnowledgeEntity> notskilledList) {
        this.notskilledList = notskilledList;
    }

    public void setTopStudentsRightRate(List<TopStudentsEntity> topStudentsRightRate) {
        this.topStudentsRightRate = topStudentsRightRate;
    }
}
