package com.valteza.student.view;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.WrongBookQuestionEntity;

/**
 * The redo page of one wrong-book question, shown in an H5 page.
 */
public interface WrongBookDetailView {

    BaseActivity getContext();

    /**
     * The one question this page lets the student redo.
     */
    WrongBookQuestionEntity getQuestion();

    /**
     * The indexes passed in with the question, as given.
     */
    int[] getIndexes();

    int getType();

    /**
     * Runs a "javascript:..." call in the page.
     */
    void showMessage(String jsMethod);
}
