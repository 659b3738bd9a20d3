/*
 * Declares what a homework-checking screen offers: its class, homework, parent fragment and
 * activity, a page number read through getPage and written through setPage, and answer details
 * grouped in a map keyed by string, plus load and refresh actions.
 */
package com.valteza.student.view;

import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.entity.AnswerDetailEntity;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.HomeworkEntity;
import com.valteza.student.fragment.CheckHomeworkFragment;

import java.util.List;
import java.util.Map;

public interface CheckHomeworkView2 {

    ClassEntity getClassEntity();

    CheckHomeworkFragment getParent();

    BaseFragmentActivity getBaseActivity();

    int getPage();

    void setPage(int page);

    HomeworkEntity getHomework();

    Map<String,List<AnswerDetailEntity>> getAnswerMap();

    void refreshData();

    void dismissLoading();

    void loadData();
}
