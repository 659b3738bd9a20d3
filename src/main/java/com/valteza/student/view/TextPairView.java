package com.valteza.student.view;

import android.view.View;
import android.widget.TextView;

import com.valteza.student.base.BaseActivity;

/**
 * The batch corrections page: an H5 page plus the texts and views the presenter toggles.
 */
public interface TextPairView {

    BaseActivity getContext();

    /**
     * Runs a "javascript:..." call in the page.
     */
    void showText(String jsParams);

    /**
     * Texts 1 to 3 and views 1 and 2 are shown and hidden by the presenter. Their names do not say
     * which is which.
     */
    TextView getTextView1();

    TextView getTextView2();

    TextView getTextView3();

    View getView1();

    View getView2();
}
