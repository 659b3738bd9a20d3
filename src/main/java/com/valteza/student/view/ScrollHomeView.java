package com.valteza.student.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.diyview.MyNewHorizontalScrollView;

/**
 * The VIP center page: the member card, the goods strip and the VIP subject popups.
 */
public interface ScrollHomeView {

    BaseActivity getContext();

    /**
     * Icon through arrow make up the member card at the top of the page.
     */
    ImageView getIcon();

    TextView getNameText();

    TextView getScoreText();

    TextView getTimeText();

    TextView getDescText();

    TextView getStatusText();

    ImageView getArrow();

    View getHeaderView();

    MyNewHorizontalScrollView getHorizontalScroll();

    LinearLayout getContainer();

    LinearLayout getTabLayout();

    /**
     * The pull-to-refresh scroll view around the whole page.
     */
    PullToRefreshScrollView getScrollView();

    /**
     * The view the popups are anchored to.
     */
    View getView();
}
