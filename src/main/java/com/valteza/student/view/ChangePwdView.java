package com.valteza.student.view;

import android.widget.EditText;
import android.widget.TextView;

import com.valteza.student.activity.ChangePwdActivity;

/**
 * The change-password page: the three input fields and the get-code button the presenter drives.
 */
public interface ChangePwdView {

    ChangePwdActivity getContext();

    EditText getOldPassword();

    EditText getNewPassword();

    EditText getConfirmPassword();

    /**
     * The get-code button is a TextView, so the presenter drives it through its text and click
     * state.
     */
    TextView getSubmitText();
}
