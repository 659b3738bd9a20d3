/*
 * Replacement for the pull-to-refresh library (com.handmark.pulltorefresh.library), written from
 * the app's callers: a vertical wrapper around a refreshable view (ListView/ScrollView) with a small
 * header/footer TextView showing the refresh state. Dragging past a threshold at the top (or the
 * bottom, by Mode) and releasing, or setRefreshing(..), starts a refresh and calls the
 * OnRefreshListener2; onRefreshComplete() ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Turns a vertical drag into a refresh: onInterceptTouchEvent takes over a drag past the touch
 * slop when the wrapped view is at the matching edge, onTouchEvent halves the drag distance and
 * grows the state text's padding with it, and an ACTION_UP once the halved drag reaches 60 dp (a
 * 120 dp drag) calls startRefreshing. Unlike the library, nothing here scrolls or animates; the
 * state views just appear and vanish.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 可下拉/上拉的方向 */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    private T refreshableView;
    private TextView headerView;
    private TextView footerView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    private boolean refreshing;
    private CharSequence lastUpdatedLabel;

    private final int touchSlop;
    private final int threshold;
    private float initialY;
    private boolean beingDragged;
    private boolean pullingFromStart;

    private final ILoadingLayout loadingLayoutProxy = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);

        headerView = createStateView(context);
        footerView = createStateView(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createStateView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.GONE);
        return tv;
    }

    /** 创建被包裹的可刷新控件 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容已到顶部 */
    protected abstract boolean isReadyForPullStart();

    /** 内容已到底部 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** 开始刷新（已在刷新时不做任何事） */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is never read in this stub; in the library it decides whether the refreshing
        // header is scrolled into view.
        if (!refreshing) {
            startRefreshing(mode != Mode.PULL_FROM_END);
        }
    }

    /** 结束刷新，收起状态栏 */
    public final void onRefreshComplete() {
        // Hides the state views at once, where the library scrolls the header back smoothly.
        refreshing = false;
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    private void startRefreshing(boolean fromStart) {
        refreshing = true;
        TextView stateView = fromStart ? headerView : footerView;
        showState(stateView, "正在刷新...", 0);
        if (refreshListener != null) {
            if (fromStart) {
                refreshListener.onPullDownToRefresh(this);
            } else {
                refreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void showState(TextView stateView, String text, int extraHeight) {
        if (lastUpdatedLabel != null) {
            stateView.setText(text + "\n" + lastUpdatedLabel);
        } else {
            stateView.setText(text);
        }
        int pad = threshold / 4 + extraHeight / 2;
        stateView.setPadding(0, pad, 0, pad);
        stateView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if (dy > touchSlop && mode.showHeader() && isReadyForPullStart()) {
                    beingDragged = true;
                    pullingFromStart = true;
                } else if (dy < -touchSlop && mode.showFooter() && isReadyForPullEnd()) {
                    beingDragged = true;
                    pullingFromStart = false;
                }
                break;
            default:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    int pull = (int) (Math.abs(event.getY() - initialY) / FRICTION);
                    String text;
                    if (pull >= threshold) {
                        text = "松开刷新";
                    } else {
                        text = pullingFromStart ? "下拉刷新" : "上拉加载";
                    }
                    showState(pullingFromStart ? headerView : footerView, text, pull);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    int pull = (int) (Math.abs(event.getY() - initialY) / FRICTION);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && pull >= threshold) {
                        startRefreshing(pullingFromStart);
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
