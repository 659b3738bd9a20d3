package com.valteza.student.view;

import com.valteza.student.base.BaseActivity;

/**
 * A page that only hands its activity to the presenter.
 */
public interface ContextOwner {

    BaseActivity getContext();
}
