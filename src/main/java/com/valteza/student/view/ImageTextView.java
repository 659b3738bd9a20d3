/*
 * Gives access to a context, a content view, an image view and a text value as a string.
 */
package com.valteza.student.view;

import android.view.View;
import android.widget.ImageView;

import com.valteza.student.base.BaseActivity;

public interface ImageTextView {

    BaseActivity getContext();

    View getContentView();

    ImageView getImageView();

    String getTextValue();
}
