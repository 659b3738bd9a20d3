package com.valteza.student.view;

import com.valteza.student.base.BaseActivity;

/**
 * A page that exports the H5 page it shows; getName gives that page's url.
 */
public interface ContextNameView {

    BaseActivity getContext();

    /**
     * The returned string is used as the page url.
     */
    String getName();
}
