/*
 * Declares what a knowledge screen offers: its root view and context, a level and a progress as
 * ints, the student's knowledge entity and name, and a StudentKnowledgeData that can be set and
 * read back.
 */
package com.valteza.student.view;

import android.view.View;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.datamodel.StudentKnowledgeData;
import com.valteza.student.entity.StudentKnowledgeEntity;

public interface KnowledgeView {

    View getRootView();
    BaseActivity getContext();
    int getLevel();
    StudentKnowledgeEntity getKnowledgeEntity();
    int getProgress();
    void setKnowledgeData(StudentKnowledgeData data);
    StudentKnowledgeData getData();
    String getStudentName();

}
