/*
 * Runs the homework screen. It has a pull-to-refresh area, a cover-flow of homework, a class
 * strip, a message button and an auto-scrolling message banner. Loading and requests go to
 * HomeworkListPresenter, which calls back through the DoingHomeworkView methods. bindViews and
 * initViews use the presenter that initData creates, so initData must run first. Selected homework
 * ids live in homeworkIds; they are loaded per student from SettingsStore and written back by
 * loadMoreData on the main handler. A refresh that arrives while the fragment is hidden or busy is
 * flagged in isComeback and replayed later by onHiddenChanged or resumePendingLoad.
 */
package com.valteza.student.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalong.francyconverflow.FancyCoverFlow;
import com.valteza.student.R;
import com.valteza.student.activity.CommonWebViewActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.NewMsgListActivity;
import com.valteza.student.activity.WeeklyBriefingActivity;
import com.valteza.student.adapter.BannerAdapter;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.diyview.BannerItemLayout;
import com.valteza.student.diyview.HorizontalListView;
import com.valteza.student.diyview.RLoopRecyclerView;
import com.valteza.student.entity.AssistCoverEntity;
import com.valteza.student.entity.HomeworkEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.presenter.HomeworkListPresenter;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.DoingHomeworkView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DoingHomeworkFragment extends BaseFragment implements DoingHomeworkView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, BannerItemLayout.BannerItemListener, RLoopRecyclerView.PageChangedListener {
    public ImageView logoIcon;
    private HomeworkListPresenter presenter;
    private View topView;
    private HorizontalListView classList;
    private FancyCoverFlow homeworkList;
    private LinearLayout msgButton;
    private ImageView msgIcon;
    private List<Integer> homeworkIds;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout bannerLayout;
    private RLoopRecyclerView bannerRecyclerView;
    private LinearLayout bannerPointLayout;
    private Timer bannerTimer;
    /**
     * Created with the fragment, so its posts run on the Looper of the thread that built it. Timer
     * ticks and delayed refreshes go through it so view work happens there.
     */
    private Handler handler = new Handler();
    /**
     * Banner messages. setMessages swaps in a new list, so the adapter and the indicator dots are
     * stale until notifyDataChanged rebuilds them.
     */
    private List<MessageEntity> data = new ArrayList<>();
    private BannerAdapter bannerAdapter;
    private TextView testTextView;
    /**
     * Set when a refresh arrives while the fragment is hidden or isDoing is true. onHiddenChanged
     * and resumePendingLoad clear it and run the skipped refresh once.
     */
    private boolean isComeback;
    /**
     * Toggled through setEnabled. While true, addHomework defers its refresh instead of running
     * it.
     */
    private boolean isDoing = false;
    /**
     * Stops the swipe spinner. It is posted right after a homework result, or with a delay as a
     * fallback from onRefresh.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(false);
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.doing_homework_frgment_layout;
    }

    @Override
    protected void bindViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) findView(rootView, R.id.swipe_refresh);
        topView = findView(rootView, R.id.doing_top_view);
        homeworkList = (FancyCoverFlow) findView(rootView, R.id.homework_list);
        classList = (HorizontalListView) findView(rootView, R.id.class_list);
        msgButton = (LinearLayout) findView(rootView, R.id.msg_btn);
        msgIcon = (ImageView) findView(rootView, R.id.msg_ico);
        logoIcon = (ImageView) findView(rootView, R.id.logo_ico);
        bannerLayout = (RelativeLayout) findView(rootView, R.id.bannerLayout);
        bannerRecyclerView = (RLoopRecyclerView) findView(rootView, R.id.recycler_view);
        bannerPointLayout = (LinearLayout) findView(rootView, R.id.bannerPointLayout);
        testTextView = (TextView) findView(rootView, R.id.testTv);
        // The presenter must already exist here; it is created in initData.
        presenter.initPopupViews();

    }

    @Override
    public void refreshHomework() {
        // Hiding the banner also cancels its timer so no scroll ticks are posted for a hidden
        // view.
        bannerLayout.setVisibility(View.GONE);
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    public void reloadBannerData() {
        if (presenter != null) {
            presenter.refreshHomeworkAdapter();
        }
    }

    public void clearPointViews() {
        bannerPointLayout.removeAllViews();
    }

    /**
     * Adds one unselected 8x8 dot per banner message. Run clearPointViews first, otherwise dots
     * pile up and the count check in selectPoint stops matching.
     */
    private void addPointViews() {
        for (int i = 0; i < data.size(); i++) {
            ImageView point = new ImageView(getParent());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
            params.setMargins(10, 0, 10, 0);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            point.setLayoutParams(params);
            point.setImageResource(R.drawable.class_unchecked_nodata);
            bannerPointLayout.addView(point);
        }
    }

    /**
     * Marks only the dot at position as selected. position must already be wrapped into
     * 0..data.size()-1, as onPageSelected does.
     */
    private void selectPoint(int position) {
        if (bannerPointLayout.getChildCount() == data.size()) {//圆点数量与数据一致时才切换
            for (int i = 0; i < data.size(); i++) {
                if (i == position) {//选中
                    ((ImageView) bannerPointLayout.getChildAt(i)).setImageResource(R.drawable.circular_bg_ico);
                } else {//未选中
                    ((ImageView) bannerPointLayout.getChildAt(i)).setImageResource(R.drawable.class_unchecked_nodata);
                }
            }
        }

    }

    /**
     * Records a new homework id once and persists the list. It then either schedules a full reload
     * or flags one for when the fragment is shown again.
     */
    public void addHomework(int homeworkId) {
        presenter.dismissPopups();

        if (!homeworkIds.contains(homeworkId))
            homeworkIds.add(homeworkId);

        loadMoreData();
        if (isHidden() || isDoing) {// 后台或者当前在答题页时，不刷新
            isComeback = true;
        } else {
            isComeback = false;
            // After 850 ms, switches the presenter to new-message mode and reloads everything
            // through setListeners.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.setNewMsgMode(true);
                    setListeners();
                }
            }, 850);
        }
    }

    @Override
    protected void initViews() {
        msgButton.setOnClickListener(this);
        homeworkList.setOnTouchListener(this);
        refreshLayout.setOnRefreshListener(this);
        classList.setOnTouchListener(this);
        presenter.bindListeners();
    }

    @Override
    protected void initData() {
        presenter = new HomeworkListPresenter(this);
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();

        presenter.bindAdapters();

        classList.setHorizontalScrollBarEnabled(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_red_light);

        // A stored environment value of 0 shows the test label; any other value hides it.
        if (SettingsStore.getInstance().getEnvironment() == 0) {
            testTextView.setVisibility(View.VISIBLE);
        } else {
            testTextView.setVisibility(View.GONE);
        }
    }


    @Override
    public void hideLoading() {
        getParent().dismissProgressDialog();
    }

    @Override
    public void loadMoreData() {
        // Work is posted to the handler. Any exception, for instance a null parent or student, is
        // logged under error_1 instead of propagating.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The not-done icon shows whenever at least one id is pending.
                    getParent().setNoDoneIconVisible(homeworkIds.size() > 0);
                    SettingsStore.getInstance().saveHomeworks(getParent().app.getStudent().getUserID(), homeworkIds);
                } catch (Exception e) {
                    logException(DoingHomeworkFragment.this.getClass(), "error_1", e);
                }

            }
        });
    }

    @Override
    public void showEmpty() {
        setListeners();
    }

    /**
     * Hides the banner while it resets the scroll position, dots and adapter data, then shows it
     * again and restarts auto-scroll with dot 0 selected. bannerAdapter comes from setListeners,
     * so setListeners must have run first.
     */
    @Override
    public void notifyDataChanged() {
        bannerLayout.setVisibility(View.INVISIBLE);
        bannerRecyclerView.resetCurrentPostion();
        clearPointViews();
        addPointViews();
        selectPoint(0);
        bannerAdapter.setData(data);
        bannerAdapter.notifyDataSetChanged();
        bannerLayout.setVisibility(View.VISIBLE);
        startBannerTimer();
    }

    @Override
    public void clearSelection() {

    }

    @Override
    public MainActivity getParent() {
        return (MainActivity) getActivity();
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return super.getBaseActivity();
    }

    @Override
    public FancyCoverFlow getCoverFlow() {
        return homeworkList;
    }

    @Override
    public HorizontalListView getListView() {
        return classList;
    }


    public HomeworkListPresenter getPresenter() {
        return presenter;
    }

    /**
     * Returns the presenter's selected homework index.
     */
    public int getHomeworkCount() {
        return presenter.getSelectedHomeworkIndex();
    }


    @Override
    public View getRootView() {
        return topView;
    }

    @Override
    public AssistCoverEntity getAssistCover(int assistId) {
        return presenter.findAssistById(assistId);
    }

    @Override
    public DoingHomeworkFragment getFragment() {
        return this;
    }

    @Override
    public List<Integer> getSelectedIds() {
        return homeworkIds;
    }


    @Override
    public List<HomeworkEntity> getHomeworks() {
        return null;
    }


    /**
     * Reloads the saved ids, asks the presenter for the homework and wrongbook lists, then builds
     * a new horizontal layout manager and banner adapter. Each call replaces both, and the new
     * adapter receives data only when notifyDataChanged runs.
     */
    @Override
    public void setListeners() {
        //作业列表
        loadHomeworkIds();
        presenter.requestHomeworkList();
        presenter.requestWrongbookList();
        bannerRecyclerView.setLayoutManager(new LinearLayoutManager(getParent(), LinearLayoutManager.HORIZONTAL, false));
        bannerAdapter = new BannerAdapter(getParent());
        bannerAdapter.setBannerClickListener(this);
        bannerRecyclerView.setAdapter(bannerAdapter);
        bannerRecyclerView.setOnPageChangedListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        if (data.size() != 0) {
            // Wraps a looping position into range. With 3 messages, position 4 gives (4+3)%3 = 1
            // and position -1 gives (-1+3)%3 = 2.
            selectPoint((position + data.size()) % data.size());
        }
    }

    /**
     * Clears the busy and deferral flags and the selected index. It then replaces homeworkIds with
     * the list saved for the current student; when there is no student, homeworkIds keeps its
     * previous value.
     */
    public void loadHomeworkIds() {
        //作业标识id
        presenter.dismissPopups();
        isDoing = false;
        presenter.setSelectedHomeworkIndex(0);
        isComeback = false;
        if (getParent().app.getStudent() != null) {
            homeworkIds = SettingsStore.getInstance().getHomeworks(getParent().app.getStudent().getUserID());
            loadMoreData();
        }

    }

    /**
     * First asks the presenter to delete the tapped message, then routes by message type. Type 32
     * opens its URL, or its text when the URL is empty. Type 33 opens the invitation page in
     * CommonWebViewActivity. Every other type updates the message status and opens
     * WeeklyBriefingActivity with the URL or the text.
     */
    @Override
    public void onItemClick(View view, MessageEntity message) {
        try {
            // A failed delete is only printed; the navigation below still runs.
            presenter.deleteMessage(message.getMessageID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (message != null) {
            if (message.getMessageType() == 32) {
                if (!TextUtils.isEmpty(message.getUrl())) {
                    AppUtils.openUrl(getBaseActivity(), message.getUrl());
                } else {
                    AppUtils.openUrl(getBaseActivity(), message.getTextMessage());
                }
            } else if (message.getMessageType() == 33) {
                AnalyticsEvents.trackMessageListJiazhangtongClick(getParent());
                Bundle bundle = new Bundle();
                bundle.putSerializable("ShowType", 4);
                bundle.putString("TitleTv", getResources().getString(R.string.share_parent_link_url));
                bundle.putString("showUrl", AppConfig.getInvitationUrl());
                getParent().openActivityWithBundle(CommonWebViewActivity.class, bundle);
            } else {
                presenter.updateMessageStatus(message.getMessageType(), message.getMessageID());
                // Resets the banner position before leaving the screen.
                bannerRecyclerView.resetCurrentPostion();
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(message.getUrl())) {
                    bundle.putString("Url", message.getUrl());
                } else {
                    bundle.putString("Url", message.getTextMessage());
                }
                bundle.putString("Title", message.getTitle());
                getParent().openActivityWithBundle(WeeklyBriefingActivity.class, bundle);
            }
        }
    }

    @Override
    public void onItemClick(int position, View view) {

        presenter.startHomeworkAt(position);
    }

    @Override
    public void onCloseClick(View view, MessageEntity message) {

    }


    @Override
    public void setHomeworks(List<HomeworkEntity> list) {
        // A null or empty result clears and persists the saved ids, which hides the not-done icon.
        // The spinner is stopped in every case.
        if (list == null || list.size() <= 0) {
            homeworkIds.clear();
            loadMoreData();
        }
        handler.post(refreshRunnable);

    }

    /**
     * Cancels any earlier timer so only one runs. It waits 3500 ms, then every 3500 ms posts a
     * one-page smooth scroll to the handler, because Timer tasks run on a background thread.
     */
    public void startBannerTimer() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        bannerTimer = new Timer();
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Moves one page past the current one; the looping view handles the wrap.
                        int index = bannerRecyclerView.getCurrentPosition() + 1;
                        bannerRecyclerView.smoothScrollToPosition(index);//滚动到下一页
                    }
                });
            }
        }, 3500, 3500);
    }


    public void onBannerItemClick(int position) {
        if (presenter != null) {
            presenter.startHomeworkAt(position);
        }
    }

    public void onBannerSelected(int position) {
        if (presenter != null) {
            presenter.showHomeworkDetailPopup(position);
        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Requests fresh messages, opens the message list and selects the first tab of the
            // host.
            case R.id.msg_btn:
                presenter.requestMessageList();
                getParent().openActivity(NewMsgListActivity.class);
                getParent().selectTab(0);
                break;
            case R.id.msg_pmd_ll:
                presenter.onClick(v);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Replays a refresh deferred by addHomework once the fragment becomes visible.
        if (!hidden && isComeback) {
            isComeback = false;
            if (presenter != null)
                presenter.setNewMsgMode(true);
            setListeners();
        }
    }

    /**
     * With a network, asks the activity to refresh homework and notifications and reloads this
     * screen. Without one, shows a snackbar and stops the spinner after 1 s. If the spinner is
     * still on, a 5 s stop is also posted so it ends even if no homework result arrives.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {

            getParent().refreshHomeworkData();
            getParent().refreshNotifications();
            setListeners();

        } else {
            getBaseActivity().showSnackbar(getContext().getString(R.string.not_network));
            handler.postDelayed(refreshRunnable, 1000);
        }
        if (refreshLayout.isRefreshing()) {
            handler.postDelayed(refreshRunnable, 5000);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.requestInitialSync();
    }

    @Override
    public void onDestroyView() {
        // Cancels the timer before the view goes away so no more scrolls are posted to it.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        super.onDestroyView();
    }


    /**
     * Turns off pull-to-refresh while a finger is down or moving on the cover-flow or class strip,
     * so horizontal swipes are not taken as refresh pulls. Returning false lets the touched view
     * still handle the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                refreshLayout.setEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                refreshLayout.setEnabled(true);
                break;
        }
        return false;
    }

    /**
     * Stores the flag in isDoing rather than enabling a view. While it is true, addHomework defers
     * its refresh.
     */
    @Override
    public void setEnabled(boolean enabled) {
        isDoing = enabled;
    }

    /**
     * Only swaps the list reference; notifyDataChanged must follow for the banner to show it.
     */
    @Override
    public void setMessages(List<MessageEntity> messages) {
        this.data = messages;
    }

    public void setMessageIcon(int messageStatus) {
        if (msgIcon != null) {
            // Any positive status shows the new-message icon; zero or negative shows the empty
            // icon.
            if (messageStatus > 0) {
                msgIcon.setImageResource(R.drawable.message_new_ico);
            } else {
                msgIcon.setImageResource(R.drawable.message_nothing_ico);
            }
        }
    }

    /**
     * Clears the busy flag, drops the presenter's selected-index entry and asks for the homework
     * list again.
     */
    public void resetState() {
        isDoing = false;
        presenter.removeSelectedIndexElement();
        presenter.requestHomeworkList();
    }

    //恢复时执行被延后的刷新
    public void resumePendingLoad() {
        // Clears the busy flag in every case, then runs a deferred refresh if one is pending.
        isDoing = false;
        if (isComeback) {
            isComeback = false;
            if (presenter != null)
                presenter.setNewMsgMode(true);
            setListeners();
        }
    }
}
