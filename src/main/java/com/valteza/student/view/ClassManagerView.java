package com.valteza.student.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.activity.NewClassManagerActivity;

/**
 * The class manager page: the class list with its empty view, and the anchor of the delete popup.
 */
public interface ClassManagerView {

    NewClassManagerActivity getContext();

    /**
     * Pull-to-refresh list, so the presenter both fills it and ends its refresh.
     */
    PullToRefreshListView getListView();

    /**
     * The empty view of the list.
     */
    View getHeaderView();

    TextView getCountText();

    ImageView getImageView();

    TextView getTitleText();

    /**
     * The view the delete popup is anchored to.
     */
    View getView();
}
