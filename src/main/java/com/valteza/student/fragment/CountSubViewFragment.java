/*
 * Shows one tab of the class-statistics page: a sectioned list whose type, set by setup, picks
 * what goes in it. Best and low tabs use AnswerDetailsAdapter with two report sections; the task
 * tab uses ProficiencyChartAdapter with unfinished and finished sections. setup must run before
 * initData, because the callback is passed into both adapters there, and the parent must be a
 * CountFragment, whose refresh layout the scroll and touch handling use. A tap on an item's wave
 * view sends an analytics event and opens the knowledge detail screen for that item.
 */
package com.valteza.student.fragment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valteza.student.R;
import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.adapter.AnswerDetailsAdapter;
import com.valteza.student.adapter.ProficiencyChartAdapter;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.diyview.SwipeRefreshScrollListener;
import com.valteza.student.entity.CountReportDataEntity;
import com.valteza.student.entity.CountTaskEntity;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.view.CountReportView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CountSubViewFragment extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener {
    public static final int TYPE_BEST = 0;
    public static final int TYPE_TASK = 1;
    public static final int TYPE_LOW = 2;
    /**
     * One of TYPE_BEST, TYPE_TASK or TYPE_LOW, which fixes the adapter, the section titles and the
     * analytics names.
     */
    private int currentType;
    /**
     * 详情 的 ListView
     */
    private ListView listView;
    private SwipeRefreshScrollListener scrollListener;
    private AnswerDetailsAdapter reportAdapter;
    private ProficiencyChartAdapter taskAdapter;

    /**
     * LinkedHashMap keeps insertion order, so the first section put in is shown first; each key is
     * a section title.
     */
    private Map<String, List<CountReportDataEntity>> reportGroups;
    private Map<String, List<CountTaskEntity>> taskGroups;
    private CountReportView callback;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.count_subview_fragment_layout;
    }

    @Override
    protected void bindViews(View view) {
        emptyView = findView(view, R.id.count_sub_bg);
        listView = (ListView) findView(view, R.id.list_count);
    }

    @Override
    protected void pausePage() {
        // Ends the analytics page named for this tab's type; resumePage starts the same name.
        switch (currentType) {
            case TYPE_BEST:
                onPageEnd("优秀");
                break;
            case TYPE_LOW:
                onPageEnd("薄弱");
                break;
            case TYPE_TASK:
                onPageEnd("任务");
                break;
        }
    }

    @Override
    protected void resumePage() {
        switch (currentType) {
            case TYPE_BEST:
                onPageStart("优秀");
                break;
            case TYPE_LOW:
                onPageStart("薄弱");
                break;
            case TYPE_TASK:
                onPageStart("任务");
                break;
        }
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // Each fragment instance uses only one of its two adapters, chosen by type.
        switch (currentType) {
            case TYPE_TASK:
                listView.setAdapter(taskAdapter);
                break;
            case TYPE_BEST:
            case TYPE_LOW:
                listView.setAdapter(reportAdapter);
                break;
        }
    }

    @Override
    protected void initViews() {
        // scrollListener is created in initData, so that must already have run or this sets a null
        // listener.
        attachScrollListener();
    }

    @Override
    public void setListeners() {

    }

    public void openKnowledgeDetails(Object object) {
        // Any object that is neither entity type leaves an empty StudentKnowledgeEntity, which is
        // still opened below.
        StudentKnowledgeEntity studentKnowledgeEntity = new StudentKnowledgeEntity();
        if (object instanceof CountReportDataEntity) {
            CountReportDataEntity countReportDataEntity = (CountReportDataEntity) object;
            studentKnowledgeEntity.setKnowledgeName(countReportDataEntity
                    .getKnowledgeName());
            studentKnowledgeEntity.setKnowledgeID(countReportDataEntity
                    .getKnowledgeID());
            studentKnowledgeEntity.setProficiency((float) countReportDataEntity
                    .getProficiency());
            studentKnowledgeEntity
                    .setProficiencyOld((float) countReportDataEntity
                            .getProficiencyOld());

        } else if (object instanceof CountTaskEntity) {
            CountTaskEntity countTaskEntity = (CountTaskEntity) object;
            studentKnowledgeEntity.setKnowledgeName(countTaskEntity
                    .getKnowledgeName());
            studentKnowledgeEntity.setKnowledgeID(countTaskEntity
                    .getKnowledgeID());
            studentKnowledgeEntity.setProficiency((float) countTaskEntity
                    .getProficiency());
            studentKnowledgeEntity.setProficiencyOld((float) countTaskEntity
                    .getProficiencyOld());

        }
        // The type is turned into a key; anything that is not best or low counts as task.
        String str = CountSubViewFragment.TYPE_BEST == currentType ? "excellent"
                : CountSubViewFragment.TYPE_LOW == currentType ? "weak"
                : "task";
        try {
            switch (str) {
                case "excellent":
                    // 优秀知识点 排名在前的
                    AnalyticsEvents.trackKnowledgeAnalysisDetailExcellent(getCountFragment().getBaseActivity(),
                            String.valueOf(getCountFragment().getBaseActivity().app.getUserInfo().getStudentID()),
                            String.valueOf(studentKnowledgeEntity.getKnowledgeID()),
                            String.valueOf(callback.getCurrentClass().getClassID()));
                    break;
                case "weak":
                    // 薄弱知识点 排名靠后的
                    AnalyticsEvents.trackKnowledgeAnalysisDetailWeak(getCountFragment().getBaseActivity(),
                            String.valueOf(getCountFragment().getBaseActivity().app.getUserInfo().getStudentID()),
                            String.valueOf(studentKnowledgeEntity.getKnowledgeID()),
                            String.valueOf(callback.getCurrentClass().getClassID()));
                    break;

                case "task":
                    // 进步任务
                    AnalyticsEvents.trackKnowledgeAnalysisDetailTask(getCountFragment().getBaseActivity(),
                            String.valueOf(getCountFragment().getBaseActivity().app.getUserInfo().getStudentID()),
                            String.valueOf(studentKnowledgeEntity.getKnowledgeID()),
                            String.valueOf(callback.getCurrentClass().getClassID()));
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("StudentKnowledgeEntity",
                studentKnowledgeEntity);
        // Fixed values sent to the detail screen alongside the knowledge item and the current
        // class's ID and subject ID; getCurrentClass is outside the try, so a failure there stops
        // the navigation.
        bundle.putInt("knowledgeLevel", 3);
        bundle.putInt("classID", callback.getCurrentClass().getClassID());
        bundle.putString("timeScope", "4M");
        bundle.putString("From", "CountSubViewFragment");
        bundle.putInt("SubjectId", callback.getCurrentClass().getSubjectID());
        getBaseActivity().openActivityWithBundle(KnowledgeDetailsActivity.class,
                bundle);
    }

    @Override
    protected void initData() {
        reportGroups = new LinkedHashMap<>();
        taskGroups = new LinkedHashMap<>();

        // Each adapter gets the shared group map, this fragment twice and the report callback, so
        // it can reach this fragment's click and touch handlers and the current class.
        reportAdapter = new AnswerDetailsAdapter(getBaseActivity(), reportGroups, this, callback, this);
        taskAdapter = new ProficiencyChartAdapter(getBaseActivity(), taskGroups, this, callback, this);

        // The scroll listener wraps the parent CountFragment's refresh layout, so this fragment
        // must already be attached to that parent.
        scrollListener = new SwipeRefreshScrollListener(getCountFragment().getRefreshLayout());
    }

    public void setup(int type, CountReportView callback) {
        currentType = type;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Same pattern as the parent's cover-flow touch: pull-to-refresh is off while pressing or
        // dragging, and the scroll listener is reattached on release. Returns false so the view
        // keeps handling the event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下或移动时关闭下拉刷新
                getCountFragment().getRefreshLayout().setEnabled(false);
                break;
            case MotionEvent.ACTION_MOVE:
                getCountFragment().getRefreshLayout().setEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 视情况，开启监听
                attachScrollListener();
                break;
        }
        return false;
    }

    public void updateReports(List<CountReportDataEntity> data1,
                              List<CountReportDataEntity> data2) {
        reportGroups.clear();
        String title1 = "", title2 = "";
        // Only best and low have titles; for the task type both stay empty.
        if (currentType == TYPE_BEST) {
            title1 = getBaseActivity().getString(
                    R.string.skilled_tv);
            title2 = getBaseActivity().getString(
                    R.string.ascend_fast_tv);
        } else if (currentType == TYPE_LOW) {
            title1 = getBaseActivity().getString(
                    R.string.not_skilled_tv);
            title2 = getBaseActivity().getString(
                    R.string.descend_tv);
        }
        // Empty or null lists add no section. Example: 3 skilled items and an empty fast-rising
        // list give one section; two empty lists leave the map empty and show the empty view.
        if (data1 != null && data1.size() > 0) {
            reportGroups.put(title1, data1);
        }
        if (data2 != null && data2.size() > 0) {
            reportGroups.put(title2, data2);
        }
        // The map is filled on the calling thread, but the adapter refresh and empty-view switch
        // run on the main thread.
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reportAdapter.refresh();
                if (reportGroups.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void attachScrollListener() {
        listView.setOnScrollListener(scrollListener);
    }

    public void updateTasks(List<CountTaskEntity> data1) {
        List<CountTaskEntity> unfinished = new ArrayList<CountTaskEntity>(), finished = new ArrayList<CountTaskEntity>();
        taskGroups.clear();
        String title1 = getBaseActivity().getString(
                R.string.not_completed_tv);
        String title2 = getBaseActivity().getString(
                R.string.is_completed_tv);
        if (data1 != null) {
            for (CountTaskEntity cte : data1) {
                // Status 1 counts as unfinished; every other status goes to finished. Example:
                // statuses 1, 2, 1 give two unfinished and one finished, in that order.
                if (cte.getStatus() == 1) {
                    unfinished.add(cte);
                } else {
                    finished.add(cte);
                }
            }
        }
        if (unfinished.size() > 0) {
            taskGroups.put(title1, unfinished);
        }
        if (finished.size() > 0) {
            taskGroups.put(title2, finished);
        }
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskAdapter.refresh();
                if (taskGroups.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 在每个listview 上点击 知识点的跳转
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.waveview) {
            switch (currentType) {
                case TYPE_BEST:
                case TYPE_LOW:
                    // The view's tag must hold an entity of the type that matches this tab, or the
                    // cast throws.
                    CountReportDataEntity cEntity = (CountReportDataEntity) view.getTag();
                    openKnowledgeDetails(cEntity);
                    break;
                case TYPE_TASK:
                    CountTaskEntity tEntity = (CountTaskEntity) view.getTag();
                    openKnowledgeDetails(tEntity);
                    break;
            }
        }
    }

    private CountFragment getCountFragment() {
        // Throws ClassCastException if the parent is not a CountFragment, and returns null when
        // there is no parent.
        return (CountFragment) CountSubViewFragment.this.getParentFragment();
    }
}
