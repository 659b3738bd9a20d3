package com.valteza.student.view;

import android.view.View;

import com.valteza.student.base.BaseActivity;

/**
 * A page shown in a web view (proficiency details, product or answer pages): the class, knowledge
 * point and level it was opened for, and the calls that fill the page.
 */
public interface WebContentView {

    /**
     * The three IDs below go out together with the page's requests. The getter names do not match
     * their values, so go by the doc comments.
     */
    BaseActivity getContext();

    /**
     * The class ID.
     */
    int getCount();

    /**
     * The knowledge point ID.
     */
    int getSelectedIndex();

    /**
     * The knowledge level.
     */
    int getIndex();

    /**
     * The view the guide popup is anchored to.
     */
    View getView();

    /**
     * Loads a url or runs a "javascript:..." call in the page.
     */
    void showMessage(String message);

    /**
     * Hands the raw "values" JSON array text to the page.
     */
    void loadInitValues(String data);

    /**
     * Plays audio audioIndex of question pageIndex.
     */
    void updateScore(int pageIndex, int audioIndex);
}
