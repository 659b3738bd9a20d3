package com.valteza.student.view;

import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.SubjectEntity;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.fragment.CheckHomeworkFragment;

import java.util.List;

/**
 * The wrong-book page inside the check page: the loaded questions, the class and subject they
 * belong to and the paging state.
 */
public interface CheckHomeworkChildView {

    BaseFragmentActivity getBaseActivity();

    CheckHomeworkFragment getParent();

    /**
     * Runs a "javascript:..." call in the page.
     */
    void showMessage(String message);

    int getPageIndex();

    /**
     * Paging arrives as page index, total item count and total page count, in that order.
     */
    void updateScore(int pageIndex, int totalCount, int totalPageCount);

    List<WrongBookQuestionEntity> getWrongBookList3();

    ClassEntity getClass5();

    SubjectEntity getSubject();

    /**
     * One call takes a whole list and the other a batch, so both a full replace and a further page
     * can be passed in.
     */
    void setWrongBookList(List<WrongBookQuestionEntity> questionList);

    void addWrongBooks(List<WrongBookQuestionEntity> questions);

    void loadData();

    void refresh();

    int getIndex();

    int getPageSize();

    int getCurrentPage();

    int getTotalCount();
}
