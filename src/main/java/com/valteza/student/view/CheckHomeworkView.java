package com.valteza.student.view;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.fragment.NewCheckHomeworkFragment;

/**
 * The check page with three tabs (questions, exam, wrong book), the subject title and the weekly
 * badge.
 */
public interface CheckHomeworkView {

    BaseFragmentActivity getHostActivity();

    NewCheckHomeworkFragment getCheckFragment();

    /**
     * The child fragment manager that holds the tab pages.
     */
    FragmentManager getHomeworkFragmentManager();

    /**
     * Tab pages: 0 questions, 1 exam, 2 wrong book.
     */
    BaseFragment[] getFragments();

    /**
     * Buttons and the three tab pages are separate arrays handed out together.
     */
    Button[] getButtons();

    TextView getTitleText();

    View getWeeklyBadgeView();

    ImageView getImageView();

    View getPopupAnchorView();

    View getTipAnchorView();

    /**
     * The flag tells whether a refresh is under way.
     */
    void setLoading(boolean refreshing);
}
