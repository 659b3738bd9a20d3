package com.valteza.student.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.fragment.CountFragment;
import com.valteza.student.fragment.DoingHomeworkFragment;
import com.valteza.student.fragment.NewQuestionFragment;
import com.valteza.student.fragment.NewWeekExamFragment;
import com.valteza.student.fragment.UncorrectedFragmeng;

/**
 * The main page: bottom tab buttons with their page fragments, the school logo and the anchor of
 * the message popups.
 */
public interface HomepageView {

    BaseFragmentActivity getContext();

    /**
     * The tab pages, in the order of getButtons.
     */
    BaseFragment[] getFragments();

    /**
     * Buttons line up by index with getFragments, per the note above it.
     */
    Button[] getButtons();

    /**
     * Handles a tab button click.
     */
    void onClick(View v);

    /**
     * The argument is an unread count, not a tab position.
     */
    void selectTab(int unreadCount);

    DoingHomeworkFragment getDoingHomeworkFragment();

    CountFragment getCountFragment();

    UncorrectedFragmeng getUncorrectedFragment();

    NewWeekExamFragment getNewWeekExamFragment();

    NewQuestionFragment getNewQuestionFragment();

    /**
     * The school logo.
     */
    ImageView getImageView();

    /**
     * The view the popups are anchored to.
     */
    View getView();

    void loadData();

    /**
     * showEmpty and hideEmpty toggle the same empty state.
     */
    void showEmpty();

    void hideEmpty();
}
