/*
 * Declares what a paged wrong-question list in NewWrongBookFragment offers. It gives its refresh
 * layout, root view, empty text, keyword, activity and paging values: current page, page size,
 * offset, loaded count and total. It also accepts questions that either replace the list or are
 * appended to it, removal of an item by question id, and updates of the correct and wrong counts
 * at a given position.
 */
package com.valteza.student.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.fragment.NewWrongBookFragment;

import java.util.List;

public interface WrongBookView2 {

    void setQuestions(List<WrongBookQuestionEntity> questions);

    SwipeRefreshLayout getRefreshLayout();

    View getRootView();

    String getKeyword();

    NewWrongBookFragment getFragment();

    int getCurrentPage();

    BaseFragmentActivity getActivity();

    void showMessage(String message);

    /**
     * Takes a chapter id and a subject id, in that order.
     */
    void setRange(int chapterId, int subjectId);

    int getPageSize();

    boolean isRefreshing();

    void appendQuestions(List<WrongBookQuestionEntity> questions);

    int getLoadedCount();

    int getTotal();

    int getOffset();

    void stopLoading();

    void removeItem(long questionId);



    TextView getEmptyText();

    List<WrongBookQuestionEntity> getQuestionsAt(int position);

    List<WrongBookQuestionEntity> getAllQuestions();

    int getStatus();

    int getSelectedCount();

    /**
     * The two counts follow the position, correct count first, then wrong count.
     */
    void updateItem(int position, int correctNum, int wrongNum);

    int getPosition();
}
