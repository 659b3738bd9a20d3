/*
 * Wraps an optional AbsListView scroll listener so that a SwipeRefreshLayout can start a
 * pull-to-refresh only when the list is at its very top. Every scroll callback is still forwarded
 * to the wrapped listener.
 */
package com.valteza.student.diyview;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

public class SwipeRefreshScrollListener implements AbsListView.OnScrollListener {
    private AbsListView.OnScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefreshLayout;

    public SwipeRefreshScrollListener(SwipeRefreshLayout swipeView) {
        swipeRefreshLayout = swipeView;
    }

    public SwipeRefreshScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener scrollListener) {
        swipeRefreshLayout = swipeView;
        this.scrollListener = scrollListener;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // getChildAt takes an index among the visible children, so this is the first child only
        // when firstVisibleItem is 0.
        View refreshView = view.getChildAt(firstVisibleItem);
        // Refresh is enabled when the first item is showing and its top is at 0, or when there is
        // no child at all, as in an empty list.
        if (firstVisibleItem == 0 && (refreshView == null || refreshView.getTop() == 0)) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        if (scrollListener != null) {
            // Forwards onScroll to the wrapped listener.
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
