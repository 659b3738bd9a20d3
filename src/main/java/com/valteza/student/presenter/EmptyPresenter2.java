/*
 * A stateless presenter whose result callback ignores every reply it receives.
 */
package com.valteza.student.presenter;

import com.valteza.student.base.BasePresenter;

public class EmptyPresenter2 extends BasePresenter {
    public EmptyPresenter2() {

    }

    @Override
    public void onResult(Object... obj) {

    }
}
