/*
 * Lists the student's orders, filtered by the subjects picked in a drop-down popup, and refreshes
 * that list by pull-down or by confirming the popup. The constructor builds the adapters and popup
 * views. setupPullRefresh attaches the order adapter and starts the first load, and bindListeners
 * routes subject-row taps and order-button taps back to this presenter. loadOrders copies the
 * subject adapter's selected ids into selectedSubjects and sends the request with this presenter
 * as the callback. onResult moves the reply onto the handler's thread, where code 2012 replaces
 * the list, ends the refresh spinner and hides the progress dialog.
 */
package com.valteza.student.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.student.R;
import com.valteza.student.activity.FeedbackActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.OrderManagerActivity;
import com.valteza.student.activity.PayActivity;
import com.valteza.student.activity.ShowWrongBookPaperActivity;
import com.valteza.student.adapter.SubjectSelectAdapter;
import com.valteza.student.adapter.WrongQuestionPaperAdapter;
import com.valteza.student.api.SubjectModel2;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.OrderItemEntity;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DateUtils;
import com.valteza.student.view.ScrollListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListPresenter2 extends BasePresenter implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView>, WrongQuestionPaperAdapter.OnButtonClickListener {
    private BaseActivity activity;
    private ScrollListView view;

    private PopupWindow subjectPopup;

    /**
     * Ids sent with each order request; loadOrders refills it from subjectAdapter just before
     * sending, so it matches the adapter's selection at send time.
     */
    private List<Integer> selectedSubjects;

    private View popupView;
    private ListView subjectList;
    private TextView subjectTitle;

    private WrongQuestionPaperAdapter orderAdapter;
    private List<OrderItemEntity> orderItems;

    private SubjectSelectAdapter subjectAdapter;

    private boolean paid = false;

    /**
     * A Handler built without a looper binds to the constructing thread's looper, so onResult work
     * and delayed spinner completion run on that thread.
     */
    private Handler handler = new Handler() {
    };

    private SubjectModel2 orderRequest = new SubjectModel2();

    /**
     * initViews runs here, so the current user's profile and subject list must already be loaded
     * when the presenter is built.
     */
    public OrderListPresenter2(ScrollListView view) {
        this.view = view;
        this.activity = view.getContext();
        initViews();
    }

    private void initViews() {
        selectedSubjects = new ArrayList<>();
        orderItems = new ArrayList<>();
        orderAdapter = new WrongQuestionPaperAdapter(activity, orderItems);

        popupView = View.inflate(activity, R.layout.vip_selected_subject_view, null);
        subjectList = (ListView) popupView.findViewById(R.id.s_subject_list);
        subjectTitle = (TextView) popupView.findViewById(R.id.s_subject_tv);

        // The subject choices come from the logged-in user's profile subject list.
        subjectAdapter = new SubjectSelectAdapter(activity.app.getCurrentUser().getProFile().getSubjectList(), activity);
    }

    /**
     * 设置下拉刷新，加载数据
     */
    public void setupPullRefresh() {
        // Only pull-from-start is enabled, which is why onPullUpToRefresh can stay empty.
        view.getScrollView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        view.getScrollView().setOnRefreshListener(this);

        // Before any filtering, the empty-state text abbreviates every subject in the profile.
        view.getEmptyText().setText(AppUtils.abbreviateSubjects(activity.app.getCurrentUser().getProFile().getSubjectList()));

        view.getListView().setAdapter(orderAdapter);

        // 进入页面时先拉取一次订单
        loadOrders();
    }

    /**
     * 绑定监听事件
     */
    public void bindListeners() {
        subjectList.setOnItemClickListener(this);
        orderAdapter.setOnButtonClickListener(this);
    }

    /**
     * 退出该页面
     */
    public void exitOrderPage() {
        if (paid) {
            activity.openActivityWithAction(MainActivity.class, "com.valteza.student.PAY_SUCCESS_ACTION");
        } else {
            activity.finish();
        }
    }

    /**
     * The three demo-paper buttons differ only in the zero-based currentPage they pass: icon1
     * passes 0, icon2 passes 1 and icon3 passes 2.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:// 返回
                activity.finish();
                break;
            case R.id.wrong_book_show_icon1:// 演示卷第1页
                bundle = new Bundle();
                bundle.putInt("currentPage", 0);
                activity.openActivity(ShowWrongBookPaperActivity.class, bundle);
                activity.overridePendingTransition(R.anim.show_paper_in_anim, R.anim.show_paper_out_anim);
                break;
            case R.id.wrong_book_show_icon2:// 演示卷第2页
                bundle = new Bundle();
                bundle.putInt("currentPage", 1);
                activity.openActivity(ShowWrongBookPaperActivity.class, bundle);
                activity.overridePendingTransition(R.anim.show_paper_in_anim, R.anim.show_paper_out_anim);
                break;
            case R.id.wrong_book_show_icon3:// 演示卷第3页
                bundle = new Bundle();
                bundle.putInt("currentPage", 2);
                activity.openActivity(ShowWrongBookPaperActivity.class, bundle);
                activity.overridePendingTransition(R.anim.show_paper_in_anim, R.anim.show_paper_out_anim);
                break;
            case R.id.subject_sel_btn:// 显示学科选择
                try {
                    // The record call runs before the popup opens; an exception is only printed
                    // and the popup still shows.
                    orderRequest.openStudyRecord(activity, String.valueOf(activity.app.getCurrentUser().getStudentID()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                showSubjectPopup();
                break;
            case R.id.s_okey_btn:// 确认学科栏选择
                // Confirming needs at least one saved subject. Otherwise a snackbar asks for one
                // and the popup stays open; with a choice, the popup closes, the empty text shows
                // the chosen subjects and the list reloads.
                if (subjectAdapter.getSavedSubjects().size() > 0) {
                    if (subjectAdapter != null) {
                        subjectAdapter.restoreSelection();
                    }
                    dismissPopup();
                    view.getEmptyText().setText(AppUtils.abbreviateSubjects(subjectAdapter.getSelectedSubjects()));
                    loadOrders();
                } else {
                    activity.showSnackbar("请选择一个学科");
                }
                break;
            case R.id.not_send_feedback_btn:// 去反馈
                bundle = new Bundle();
                bundle.putString("FROM_ACTIVITY", "ExclusiveWrongBookActivity");
                activity.openActivity(FeedbackActivity.class, bundle);
                break;
            // Both close targets fall through to the same dismiss.
            case R.id.close_window_ll:
            case R.id.close_window:// 关闭弹出框
                dismissPopup();
                break;
            case R.id.common_other_btn:// 订单管理
                try {
                    orderRequest.openSubjectSetting(view.getContext(), String.valueOf(view.getContext().app.getCurrentUser().getStudentID()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The order-manager screen opens even when the preceding record call throws.
                activity.openActivityOnly(OrderManagerActivity.class);
                break;
        }
    }

    /**
     * Does nothing when the popup was never created or is not currently showing.
     */
    public void dismissPopup() {
        if (subjectPopup != null && subjectPopup.isShowing()) {
            subjectPopup.dismiss();
        }
    }

    /**
     * 更新页面内容
     */
    public void loadOrders() {
        try {
            // Without a network, neither the progress dialog nor the request is started.
            if (checkNetwork(activity)) {
                activity.showProgressDialog();
                if (subjectAdapter != null) {
                    selectedSubjects.clear();
                    selectedSubjects.addAll(subjectAdapter.getSelectedIds());
                }

                // The reply arrives later through onResult with this presenter as the callback.
                orderRequest.requestWrongBookTradeList(selectedSubjects, this);
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    /**
     * The first call creates the popup at the root view's width and attaches the adapter. Later
     * calls run saveSelection and redraw the rows instead. Dismissing first keeps a repeat tap
     * from showing a second drop-down.
     */
    public void showSubjectPopup() {
        dismissPopup();
        if (subjectPopup == null) {
            subjectPopup = createMatchPopupWindow(activity, popupView, view.getRootView().getWidth());
            subjectList.setAdapter(subjectAdapter);
        } else {
            subjectAdapter.saveSelection();
            subjectAdapter.notifyDataSetChanged();
        }
        subjectTitle.setText(subjectAdapter.getSelectedNames());
        subjectPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
        subjectPopup.showAsDropDown(view.getRootView());
    }

    /**
     * Runs only when checkResponseHeader accepts the reply; fastjson turns tradeList into
     * OrderItemEntity objects, which are handed to the adapter and redrawn.
     */
    public void handleOrderResult(String response, int requestCode) {
        try {
            JSONObject obj = new JSONObject(response);
            if (checkResponseHeader(obj, activity, requestCode)) {

                // Clears the old list and then points the field at a new one; a missing tradeList
                // throws JSONException before the old list is cleared.
                String tradeList = obj.getJSONArray("tradeList").toString();
                orderItems.clear();
                orderItems = JSON.parseArray(tradeList, OrderItemEntity.class);
                orderAdapter.setOrderItems(orderItems);
                orderAdapter.refresh();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logException(getClass(), "error_2", e);
        }
    }

    /**
     * Shared by handleClick and onButtonClick; each use assigns a fresh Bundle before filling it.
     */
    private Bundle bundle;

    @Override
    public void onButtonClick(View v, OrderItemEntity orderItemEntity) {
        try {
            orderRequest.saveSubjectName(view.getContext(), String.valueOf(view.getContext().app.getCurrentUser().getStudentID()), orderItemEntity.getCommodity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        bundle = new Bundle();
        bundle.putSerializable("Order", orderItemEntity);
        bundle.putInt("orderType", 1);
        activity.openActivity(PayActivity.class, bundle);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
        // The last-updated label shows the current time in the short Chinese date-time format.
        String label = DateUtils.chineseShortDateTimeFormat.format(new Date());
        pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        loadOrders();
        // Fallback close 3000 ms later; a 2012 reply schedules its own close 500 ms after it
        // arrives.
        finishRefreshAfter(3000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
    }

    /**
     * Schedules nothing unless the scroll view is currently refreshing, so loads from page entry
     * or the popup post no completion.
     */
    private void finishRefreshAfter(long delayMillis) {
        if (view.getScrollView() != null && view.getScrollView().isRefreshing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.getScrollView().onRefreshComplete();
                }
            }, delayMillis);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (subjectAdapter != null) {
            subjectAdapter.toggleSelection(position); // 切换该学科的选中状态
            subjectTitle.setText(subjectAdapter.getSavedNames());
        }
    }

    @Override
    public void onResult(Object... obj) {
        // obj[0] must be the Integer request code and obj[1] the String body; only code 2012 is
        // acted on.
        final int code = (Integer) obj[0];
        final String body = (String) obj[1];
        handler.post(new Runnable() {

            @Override
            public void run() {
                switch (code) {
                    case 2012:
                        handleOrderResult(body, code);
                        finishRefreshAfter(500);
                        activity.dismissProgressDialog();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends a page-view record for the current student; any exception is only printed.
     */
    public void reportPageView() {
        try {
            orderRequest.openStudyPage(view.getContext(), String.valueOf(view.getContext().app.getCurrentUser().getStudentID()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
