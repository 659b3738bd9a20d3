package com.valteza.student.view;

import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.HomeworkEntity;
import com.valteza.student.entity.SubjectEntity;

import java.util.List;
import java.util.Map;

/**
 * The homework check page: classes, subjects and homework per class ID, with the wheel positions
 * the presenter reads and writes back.
 */
public interface ClassHomeworkView {

    BaseFragmentActivity getHostActivity();

    void reload();

    void refresh();

    void loadData();

    /**
     * Homework lists keyed by class ID.
     */
    Map<Integer, List<HomeworkEntity>> getHomeworkMap();

    void showResult(String input, String str);

    List<ClassEntity> getClasses();

    List<SubjectEntity> getSubjects();

    void setPosition(int position);

    /**
     * A homework ID to search for; zero means none.
     */
    int getTotal();

    void setStatus(int position);

    int getPageSize();

    /**
     * Takes the page index, the total question count and the total page count, in that order.
     */
    void updateScore(int pageIndex, int totalQuestionNumber, int totalPageNumber);

    void setLoading(boolean loading);

    int getSelectedIndex();

    void showCount(int count);

    int getPageIndexValue();

    void selectTab(int index);
}
