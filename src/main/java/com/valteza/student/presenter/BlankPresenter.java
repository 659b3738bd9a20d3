/*
 * A presenter whose onResult ignores every result passed to it.
 */
package com.valteza.student.presenter;

import com.valteza.student.base.BasePresenter;

public class BlankPresenter extends BasePresenter {
    @Override
    public void onResult(Object... params) {
    }
}
