/*
 * Replacement for the pull-to-refresh library (com.handmark.pulltorefresh.library), written from
 * the app's callers: a PullToRefreshBase around a ScrollView. Children declared inside it in a
 * layout go into the ScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollVertically(1);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // 布局里写在本控件内的子 View 放进 ScrollView
        ScrollView scrollView = getRefreshableView();
        if (scrollView != null && child != scrollView && getChildCount() >= 3) {
            scrollView.addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }
}
