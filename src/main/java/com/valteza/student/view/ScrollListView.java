/*
 * Gives access to a context, a root view, a pull-to-refresh scroll view with an inner ListView,
 * and the text view returned by getEmptyText, and declares a refreshList action.
 */
package com.valteza.student.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valteza.student.base.BaseActivity;

public interface ScrollListView {


    BaseActivity getContext();

    View getRootView();

    PullToRefreshScrollView getScrollView();

    ListView getListView();

    TextView getEmptyText();

    void refreshList();
}
