/*
 * Watches a text field and, after each edit, shows the given clear button while the text is
 * non-empty and sets it to GONE when the text is empty.
 */
package com.valteza.student.config;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

/**
 * 输入框有内容时显示清除按钮，为空时隐藏
 */
public class ClearButtonWatcher implements TextWatcher {

    private ImageView clearButton;

    public ClearButtonWatcher(ImageView clearButton) {
        this.clearButton = clearButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs only after an edit, so the button's state before any typing is whatever the
        // layout or caller set.
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
