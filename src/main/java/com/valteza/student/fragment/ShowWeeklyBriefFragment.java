/*
 * Shows one class's weekly briefings in a pull-to-refresh list, using a WeeklyBriefingAdapter over
 * a list this fragment owns. initData creates the list and adapter, and bindViews finds the
 * widgets. afterViewCreated attaches the empty view and adapter to the list, then creates and
 * initialises a WeeklyBriefPresenter that is given only this fragment; it can reach the list
 * through getListView. updateBriefList refills the shared list in place. Once the presenter
 * exists, it also refreshes the empty-state text and has the presenter end the refresh after 200
 * ms. The class from setClassEntity names the page in the pause and resume tracking calls.
 */
package com.valteza.student.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.R;
import com.valteza.student.adapter.WeeklyBriefingAdapter;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.WeeklyBriefingEntity;
import com.valteza.student.presenter.WeeklyBriefPresenter;
import com.valteza.student.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示周报列表
 */
public class ShowWeeklyBriefFragment extends BaseFragment {

    private TextView emptyText;
    private ImageView emptyIcon;
    private View emptyView;
    private PullToRefreshListView listView;
    private WeeklyBriefingAdapter adapter;
    private ClassEntity classEntity;
    private List<WeeklyBriefingEntity> briefings;
    private WeeklyBriefPresenter presenter;
    private WeeklyBriefingFragment parentFragment;

    @Override
    protected void initData() {
        createAdapter();
    }

    /**
     * 创建adapter
     */
    private void createAdapter() {
        // The adapter shares this list; updateBriefList refills it in place so the adapter sees
        // the new items. The list is made once, so items stored before initData are kept.
        if (briefings == null) {
            briefings = new ArrayList<>();
        }
        adapter = new WeeklyBriefingAdapter(briefings, getBaseActivity());
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindViews(View view) {
        emptyText = findView(view, R.id.empty_tv);
        emptyIcon = findView(view, R.id.empty_ico);
        listView = findView(view, R.id.content_list);
        emptyView = findView(view, R.id.empty_list_view);
    }

    @Override
    protected int getLayoutId() {
        // Uses the same layout as ShowMsgListFragment, so bindViews looks up the same view ids
        // there, such as empty_tv and content_list.
        return R.layout.show_msglist_fragment_layout;
    }

    @Override
    public void setListeners() {

    }

    @Override
    protected void pausePage() {
        try {
            // A null classEntity, left by a missing setClassEntity call, throws here; the catch
            // skips the page-end event.
            onPageEnd(classEntity.getSubjectName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void resumePage() {
        try {
            // Same rule as pausePage: without a class set, the start event is skipped through the
            // catch.
            onPageStart(classEntity.getSubjectName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        updateEmptyState();

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // With the empty view attached, the list widget shows emptyView while the adapter has no
        // items, so updateEmptyState only has to choose its text and icon.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        presenter = new WeeklyBriefPresenter(this);
        presenter.init();

    }

    public WeeklyBriefingAdapter getAdapter() {
        return adapter;
    }

    public WeeklyBriefingFragment getWeeklyBriefingFragment() {
        // Returns only the fragment given to setParentFragment. It stays null until that call, and
        // there is no fallback to the nesting parent.
        return parentFragment;
    }

    /**
     * 设置班级信息
     *
     * @param classEntity 班级信息
     */
    public void setClassEntity(ClassEntity classEntity) {
        this.classEntity = classEntity;
    }

    /**
     * 更新周报列表
     *
     * @param msgList 周报列表
     */
    public void updateBriefList(List<WeeklyBriefingEntity> msgList) {
        if (msgList != null) {
            if (briefings == null || adapter == null) createAdapter();
            briefings.clear();
            briefings.addAll(msgList);
            adapter.notifyDataSetChanged();
        }
        // Before afterViewCreated there is no view or presenter yet: the list is only stored, and
        // afterViewCreated shows it.
        if (presenter == null) return;
        updateEmptyState();
        // Runs even for a null list so the refresh spinner always stops.
        presenter.delayRefreshComplete(200);
    }

    public void updateEmptyState() {
        if (NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            // With the network up and briefings present, the previous text and icon stay. With no
            // network, the no-network text and icon are set whatever the list holds.
            if (briefings == null || briefings.size() <= 0) {
                emptyText.setText("暂无消息");
                emptyIcon.setImageResource(R.drawable.no_msg_ico);
            }
        } else {
            emptyText.setText("暂无网络");
            emptyIcon.setImageResource(R.drawable.no_network_ico);
        }

        // When afterViewCreated calls this before the presenter is built, this step is skipped.
        if (presenter != null)
            presenter.delayRefreshComplete(200);
    }

    public void setParentFragment(WeeklyBriefingFragment weekFragment) {
        this.parentFragment = weekFragment;
    }

    public PullToRefreshListView getListView() {
        return listView;
    }

    public ClassEntity getClassEntity() {
        return classEntity;
    }


}
