/*
 * Gives access to a context and a header TextView.
 */
package com.valteza.student.view;

import android.widget.TextView;

import com.valteza.student.base.BaseActivity;

public interface HeaderTextView {

    BaseActivity getContext();
    TextView getHeaderText();
}
