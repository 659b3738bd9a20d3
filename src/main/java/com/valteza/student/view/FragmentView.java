/*
 * Gives access to a fragment view's activity and root view.
 */
package com.valteza.student.view;

import android.view.View;

import com.valteza.student.base.BaseFragmentActivity;

public interface FragmentView {

    BaseFragmentActivity getActivity();
    View getRootView();
}
