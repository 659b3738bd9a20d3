package com.valteza.student.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.ClassEntity;

/**
 * The join/quit class page: the class code and password inputs, the class list and the views the
 * guide and code popups are anchored to.
 */
public interface ClassSelectView {

    BaseActivity getContext();

    /**
     * The class code typed in.
     */
    String getSubject();

    /**
     * The class ID to join or quit.
     */
    String getTitle();

    /**
     * The login password typed in to quit a class.
     */
    String getName();

    /**
     * Index of the current class in the student's class list.
     */
    int getType();

    /**
     * Width of the code popup.
     */
    int getPosition();

    /**
     * The anchor of the code popup and the guide popups.
     */
    View getView1();

    View getView2();

    View getView3();

    View getView4();

    /**
     * Content of the code popup.
     */
    View getView5();

    /**
     * The empty-list prompt.
     */
    TextView getTextView();

    /**
     * Exposed as BaseAdapter so notifyDataSetChanged can be called after the class list changes.
     */
    BaseAdapter getAdapter();

    /**
     * Lets the presenter end the swipe spinner when a load finishes.
     */
    SwipeRefreshLayout getRefreshLayout();

    void setClass(ClassEntity classEntity);

    void refresh();
}
