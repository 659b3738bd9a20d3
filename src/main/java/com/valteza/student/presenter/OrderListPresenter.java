/*
 * Shows the student's order list in a pull-to-refresh list, and handles the back and contact
 * buttons on the order page. A pull down sets the "last updated" label, requests the orders with
 * code 2011 and schedules the end of the refresh. onResult hands the 2011 reply to
 * handleOrderList, which parses tradeList on the UI thread, fills the adapter and ends the refresh
 * after a short delay. A Handler created with the presenter runs the delayed refresh completion.
 */
package com.valteza.student.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.OrderItemEntity;
import com.valteza.student.api.OrderManager;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.view.JsonListView;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表页Presenter
 */

public class OrderListPresenter extends BasePresenter implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private OrderManager model;
    private JsonListView view;
    private BaseActivity activity;
    /**
     * A plain Handler, used only to post delayed refresh-complete tasks; it is bound to the looper
     * of the thread that creates the presenter.
     */
    private Handler handler = new Handler() {
    };

    public OrderListPresenter(JsonListView view) {
        this.view = view;
        this.activity = view.getContext();
        model = new OrderManager();
    }

    /**
     * Schedules onRefreshComplete only if the list is refreshing at the time of the call; if it is
     * not refreshing, nothing is posted.
     */
    private void completeRefreshDelayed(long time) {
        if (view.getListView() != null && view.getListView().isRefreshing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.getListView().onRefreshComplete();
                }
            }, time);
        }
    }

    private void handleOrderList(final String result,
                                 final int requestType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (checkResponseHeader(jsonObject, view.getContext(), requestType)) {
                        // Only a reply whose header check passes reaches here. A missing tradeList
                        // throws, and the catch below logs it, so the adapter and refresh state
                        // stay as they were.
                        List<OrderItemEntity> orderItemEntityList = JSON.parseArray(jsonObject.optJSONArray("tradeList").toString(),OrderItemEntity.class);
                        view.getAdapter().setOrderItems(orderItemEntityList);
                        view.getAdapter().notifyDataSetChanged();
                        // Waits 500 ms after the list update before ending the refresh.
                        completeRefreshDelayed(500);
                    }
                } catch (Exception e) {
                    logException(getClass(), "error_1", e);
                }
            }
        });
    }

    public void requestOrderList(JsonListView iOrderManagerView,
                                 ResponseCallback baseInterface,
                                 int requestCode) {
        try {
            // The model sends the request and later calls back into baseInterface with
            // requestCode; a JSONException while sending is logged and printed.
            model.submitOrder(iOrderManagerView, baseInterface, requestCode);
        } catch (JSONException e) {
            logException(getClass(), "error_2", e);
            e.printStackTrace();
        }

    }

    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                activity.finish();
                break;
            case R.id.common_other_btn:
                Bundle bundle = new Bundle();
                // The saved contact text goes into the bundle under "phone" and is also shown in
                // the popup.
                bundle.putString("phone", AppConfig.savedText);
                DialogUtils.showRemindAllStudentsPopup(view.getContext(), v, "联系客服", AppConfig.savedText, "确定", "取消", bundle,new DialogUtils.PopupButtonCallback() {
                    @Override
                    public void onCommit(Bundle data) {
                        //拨打电话
                        AppUtils.callPhone(view.getContext());
                    }

                    @Override
                    public void onCancel3() {

                    }

                    @Override
                    public void onOther() {

                    }
                }
                );
                break;
        }
    }

    @Override
    public void onResult(Object... obj) {
        // obj holds the request code at index 0 and the reply body at index 1; only 2011 is
        // handled.
        int requestCode = (Integer) obj[0];
        String result = (String) obj[1];
        switch (requestCode) {
            case 2011:
                handleOrderList(result, requestCode);
                break;
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label shows the current time in the short date-time format, prefixed with "上次刷新:".
        String str = DateUtils.chineseShortDateTimeFormat.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + str);
        //下拉刷新逻辑
        requestOrderList(view, this, 2011);
        //通知view完成刷新操作
        completeRefreshDelayed(3500);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }
}
