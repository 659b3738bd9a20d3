/*
 * Declares access to a context, a cover view and a name text.
 */
package com.valteza.student.view;

import android.view.View;
import android.widget.TextView;

import com.valteza.student.base.BaseActivity;

public interface CoverNameView {

    BaseActivity getContext();

    View getCoverView();

    TextView getNameText();
}
