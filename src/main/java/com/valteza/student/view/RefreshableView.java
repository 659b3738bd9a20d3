/*
 * Declares a screen that gives its context, can be refreshed and can show a message.
 */
package com.valteza.student.view;

import com.valteza.student.base.BaseActivity;

public interface RefreshableView {

    BaseActivity getContext();

    void onRefresh();

    void showMessage(String message);
}
