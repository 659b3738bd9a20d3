/*
 * Gives access to a context, a root view and a PullToRefreshListView from the pull-to-refresh
 * library.
 */
package com.valteza.student.view;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.base.BaseActivity;

public interface ListRefreshView {

    BaseActivity getContext();

    View getRootView();

    PullToRefreshListView getListView();
}
