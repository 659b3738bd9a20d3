package com.valteza.student.view;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.AnswerDetailEntity;
import com.valteza.student.entity.WrongBookQuestionEntity;

import java.util.List;

/**
 * The H5 answer page for wrong-book questions, answer cards and exams.
 */
public interface WrongBookView {

    BaseActivity getContext();

    /**
     * The page mode (check, answer card, exam, redo).
     */
    int getType();

    int getCurrentIndex();

    long getHomeworkId();

    /**
     * The answer details and the wrong questions serve different page modes. Which one is read
     * depends on getType.
     */
    List<AnswerDetailEntity> getAnswerDetails();

    List<WrongBookQuestionEntity> getWrongQuestions();

    List<Integer> getIdList();

    /**
     * Loads a url or runs a "javascript:..." call in the page.
     */
    void showMessage(String url);

    /**
     * From here down the method names do not say what the methods do. Each doc comment does, so
     * check it before calling.
     */
    void setSubject(String title);

    /**
     * Plays audio j of answer i.
     */
    void updateCount(int i, int j);

    /**
     * Shows the answer image of the given answer in a popup.
     */
    void setPosition(int position);

    /**
     * Marks the redo as submitted.
     */
    void setVisible(boolean visible);

    /**
     * Shows the photo popup.
     */
    void onLoadComplete();

    /**
     * Shows the progress dialog.
     */
    void setLoadingState(boolean cancel);

    /**
     * Dismisses the progress dialog.
     */
    void refresh();
}
