/*
 * Handles pull-to-refresh and item taps for one class's list of weekly briefings. init must be
 * called after construction to attach both listeners. A pull-down updates the last-refreshed
 * label, asks the parent fragment to reload, and stops the spinner after 3 seconds whether or not
 * the data has arrived. Pull-up and onResult do nothing.
 */
package com.valteza.student.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.activity.WeeklyBriefingActivity;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.WeeklyBriefingEntity;
import com.valteza.student.fragment.ShowWeeklyBriefFragment;
import com.valteza.student.util.DateUtils;

import java.util.Date;

/**
 * 周报列表的P层
 */
public class WeeklyBriefPresenter extends BasePresenter implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    /**
     * Presenter for one class page of weekly briefings: pull-to-refresh reloads through the parent
     * fragment (/message/get_weekly_message, 1052), and a click opens the briefing page.
     */
    private PullToRefreshListView listView;
    private ShowWeeklyBriefFragment fragment;
    private BaseFragmentActivity activity;

    public WeeklyBriefPresenter(ShowWeeklyBriefFragment fragment) {
        this.fragment = fragment;
        this.listView = fragment.getListView();
        // Taken from the parent briefing fragment and used only to open the briefing page.
        activity = fragment.getWeeklyBriefingFragment().getBaseActivity2();
    }

    /**
     * 绑定事件
     */
    public void init() {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * 延迟刷新完成
     *
     * @param delay
     */
    public void delayRefreshComplete(int delay) {
        listView.postDelayed(refreshCompleteTask, delay);
    }

    private Runnable refreshCompleteTask = new Runnable() {
        @Override
        public void run() {
            // Guards against a missing view or a refresh that has already ended, so a late run
            // does nothing.
            if (listView != null && listView.isRefreshing())
                listView.onRefreshComplete();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.shortDateTimeFormat.format(new Date());
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        // 由父Fragment重新加载周报,结果分发到各班级页面
        fragment.getWeeklyBriefingFragment().setListeners();
        // Fixed 3000 ms timeout: this timer stops the spinner, not the reload result.
        delayRefreshComplete(3000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onResult(Object... obj) {

    }

    /**
     * 点击查看周报
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 经列表自身的adapter取项,有无下拉刷新头部都对得上
        WeeklyBriefingEntity briefing = (WeeklyBriefingEntity) parent.getAdapter().getItem(position);
        // The briefing page receives the URL, the type, the weekly flag, the class's subject ID
        // and the whole entity.
        Bundle bundle = new Bundle();
        bundle.putString("Url", briefing.getUrl());
        bundle.putInt("type", briefing.getWeeklyType());
        bundle.putBoolean("isWeekly", true);
        bundle.putInt("SubjectId", fragment.getClassEntity().getSubjectID());
        bundle.putSerializable("WeeklyBriefingEntity", briefing);
        activity.openActivityWithBundle(WeeklyBriefingActivity.class, bundle);
    }
}
