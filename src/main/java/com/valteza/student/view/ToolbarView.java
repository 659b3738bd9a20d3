package com.valteza.student.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valteza.student.base.BaseActivity;

/**
 * The first-time profile setup page: a title bar with left and right texts, the content, and a
 * footer with the submit button.
 */
public interface ToolbarView {

    BaseActivity getContext();

    TextView getTitleView();

    TextView getLeftText();

    TextView getRightText();

    View getContentView();

    /**
     * The submit button sits in the footer view. Hiding the footer also hides the button.
     */
    Button getSubmitButton();

    View getFooterView();

    TextView getCountText();
}
