package com.valteza.student.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.fragment.HWWrongBookFragment;

import java.util.List;

/**
 * A wrong-book page (uncorrected or revised) shown in an H5 page, with the class, paging state
 * and the anchors of the filter, email and select popups.
 */
public interface WrongBookFragmentView {

    /**
     * Both activity getters return the same type. Pick the one the presenter uses for the same
     * call.
     */
    BaseFragmentActivity getHostActivity();

    BaseFragmentActivity getFragmentActivity();

    HWWrongBookFragment getFragment();

    /**
     * 0 for the uncorrected page, 1 for the revised page.
     */
    int getPageType();

    ClassEntity getCurrentClass();

    void setClass(ClassEntity classEntity);

    /**
     * Whether the page is hidden.
     */
    boolean isEmpty();

    SwipeRefreshLayout getRefreshLayout();

    /**
     * Runs a "javascript:..." call in the page.
     */
    void showMessage(String message);

    List<WrongBookQuestionEntity> getWrongBookList();

    /**
     * Replaces the whole list, as for a first page or a refresh.
     */
    void setWrongBookList(List<WrongBookQuestionEntity> wrongBook);

    /**
     * Appends a further page to the list already held.
     */
    void addWrongBooks(List<WrongBookQuestionEntity> wrongBooks);

    /**
     * The questions with the given status.
     */
    List<WrongBookQuestionEntity> getWrongBooks(int status);

    /**
     * Stores the paging state from the last response: the current page, the total question count
     * and the total page count.
     */
    void setScore(int currentPage, int totalNumber, int totalPage);

    void updateTotal(int classID, int homeworkID, int subjectID);

    void setDelay(long delay);

    /**
     * The paging getters below shape the next request. The current page is the one last stored by
     * setScore.
     */
    int getCount();

    int getIndex();

    int getPageIndex();

    int getPageSize();

    int getCurrentPage();

    void loadData();

    void refresh();

    /**
     * The view whose click opens the reason filter.
     */
    View getFilterView();

    /**
     * The view the reason filter drops down from.
     */
    View getDropDownAnchor();

    /**
     * The view the email popup is anchored to.
     */
    View getEmailParent();

    /**
     * The view the select popup is anchored to.
     */
    View getPopupParent();
}
