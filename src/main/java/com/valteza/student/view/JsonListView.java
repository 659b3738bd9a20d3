package com.valteza.student.view;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.adapter.OrderListAdapter;
import com.valteza.student.base.BaseActivity;

import org.json.JSONObject;

/**
 * The order list page: the request body for the order query and the list it fills.
 */
public interface JsonListView {

    BaseActivity getContext();

    /**
     * The request body of the order list query.
     */
    JSONObject getData();

    PullToRefreshListView getListView();

    /**
     * The concrete OrderListAdapter is exposed so its order-specific methods can be called.
     */
    OrderListAdapter getAdapter();
}
