/*
 * Drives a class-statistics page: a horizontal class list and a wheel popup pick the class, a
 * cover-flow shows comparison items, and three child CountSubViewFragment tabs show strong points,
 * tasks and weak points. Every load goes through the ReportPresenter built in initData with this
 * fragment as its CountReportView; it calls back into showKnowledge, showStatistics, showReport,
 * showTasks and showCountData. selectedIndex, pendingIndex, needLoad and currentTab are shared by
 * the click, wheel, list and lifecycle handlers. The class index is mirrored into the application
 * object, so another screen can change it and checkClassChange picks that up.
 */
package com.valteza.student.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalong.francyconverflow.FancyCoverFlow;
import com.valteza.student.R;
import com.valteza.student.activity.CountKDetailsActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.NewMsgListActivity;
import com.valteza.student.adapter.CountStatisticsAdapter;
import com.valteza.student.adapter.SubjectClassAdapter;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.HorizontalListView;
import com.valteza.student.diyview.WheelView.OnWheelChangedListener;
import com.valteza.student.diyview.WheelView.Wheel3DView;
import com.valteza.student.diyview.WheelView.WheelView;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.CountDataEntity;
import com.valteza.student.entity.CountDataModel;
import com.valteza.student.entity.CountReportDataModel;
import com.valteza.student.entity.CountStatisticsDataEntity;
import com.valteza.student.entity.CountTaskEntity;
import com.valteza.student.entity.KnowledgeSubjectEntity;
import com.valteza.student.presenter.ReportPresenter;
import com.valteza.student.view.CountReportView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CountReportView, so many getters below exist only to satisfy that interface; several
 * return null or an empty string.
 */
public class CountFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnWheelChangedListener, CountReportView, View.OnTouchListener, CountStatisticsAdapter.DetailClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
    /**
     * 顶部的圆圈 还是Gallery
     */
    private FancyCoverFlow coverFlow;
    private SwipeRefreshLayout refreshLayout;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * Created once in initData and added together to R.id.count_sub_view; the tab index 0, 1 and 2
     * matches their position in subFragments.
     */
    private CountSubViewFragment taskFragment, bestFragment, lowFragment;
    private Button bestBtn, taskBtn, lowBtn;
    private View bestLine, taskLine, lowLine;

    /**
     * 选择班级的滚轮 布局
     */
    private Wheel3DView classWheel, homeworkWheel;
    private Button okBtn, cancelBtn;
    private View closeView;
    /**
     * 当前选中的班级下标 与 滚轮中待确认的班级下标
     */
    private int selectedIndex = 0, pendingIndex = 0;
    private View[] lineViews;
    private Button[] tabButtons;
    private View wheelLayout;

    private PopupWindow popupWindow;
    /**
     * 是否要加载数据
     */
    private boolean needLoad = true;
    /**
     * 当前在哪个 fragment
     */
    private int currentTab = 0;

    private View topLine;
    /**
     * 选择班级弹窗的定位控件
     */
    private View bottomLine;
    private SubjectClassAdapter classAdapter;
    private HorizontalListView classListView;
    private CountStatisticsAdapter statisticsAdapter;
    private List<CountStatisticsDataEntity> statisticsList;
    private List<CountDataModel> dataList;
    private ReportPresenter dataManager;
    private CountSubViewFragment[] subFragments;
    private View bottomLayout;
    private TextView bottomText;

    /**
     * If the application's class index differs from ours, adopts it into both indexes, clears the
     * app's two change flags and forces a reload. Otherwise it only loads if needLoad is still
     * set. Example: app index 2, selectedIndex 0, so both indexes become 2 and loadData runs once.
     */
    private void checkClassChange() {
        if (selectedIndex != getBaseActivity().app.getClassIndex()) {
            getBaseActivity().app.setClassDataChanged(false);
            getBaseActivity().app.setClassListChanged(false);
            pendingIndex = selectedIndex = getBaseActivity().app.getClassIndex();
            needLoad = true;
        }
        loadDataIfNeeded();
    }

    @Override
    public void placeholder(Object... params) {
        // params[0] must be an Integer or this cast throws; only the code 5000 is handled, and it
        // carries a String in params[1].
        int what = (Integer) params[0];
        switch (what) {
            case 5000:
                String quest = (String) params[1];
                if (!TextUtils.isEmpty(quest)) {
                    // The class is synced before the tab switch, so the chosen tab shows the
                    // current class. Example: "skilled" with any letter case leads to
                    // onClick(bestBtn) and tab 0; an unknown string syncs the class but changes no
                    // tab.
                    checkClassChange();
                    if (quest.equalsIgnoreCase("skilled"))
                        onClick(bestBtn);
                    else if (quest.equalsIgnoreCase("promotionTask"))
                        onClick(taskBtn);
                    else if (quest.equalsIgnoreCase("notskilled"))
                        onClick(lowBtn);
                }
                break;
        }
    }

    private Handler handler = new Handler();
    /**
     * Stops the pull-to-refresh spinner; it is posted both by the 3.5 s timeout in onRefresh and
     * by showReport, so whichever comes first ends it and the second run finds nothing refreshing.
     */
    private Runnable stopRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null && refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.count_fragment_layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Scrolling the list to the tapped item is delayed by 150 ms instead of being done
        // immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                classListView.setSelection(position);
            }
        }, 150);

        // Recorded even for the same class, so a later wheel OK sees no change and does not
        // reload.
        pendingIndex = position;
        // Only a different class is stored in the app, highlighted in the adapter and reloaded;
        // tapping the current class does nothing more.
        if (position != selectedIndex) {
            selectedIndex = position;
            getBaseActivity().app.setClassIndex(selectedIndex);
            classAdapter.setSelectedIndex(position);
            classAdapter.notifyDataSetChanged();
            loadData();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Shows the bottom bar, then fills it from the item type: 1, 2 and 3 each pick their own
        // average-level template for fillComparison, and 99 hides the bar. Any other type leaves
        // the bar visible with its previous text.
        if (statisticsAdapter != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            switch (statisticsAdapter.getItem(position).getType()) {
                case 1:
                    bottomText.setText(statisticsAdapter.fillComparison(
                            position, getString(
                                    R.string.mastert_average_level)));
                    break;
                case 2:
                    bottomText.setText(statisticsAdapter.fillComparison(
                            position, getString(
                                    R.string.promote_average_level)));
                    break;
                case 3:
                    bottomText.setText(statisticsAdapter.fillComparison(
                            position, getString(
                                    R.string.watch_average_level)));
                    break;
                case 99:
                    bottomLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public ClassEntity getCurrentClass() {
        // Throws if the presenter's class list is null or selectedIndex is outside it.
        return dataManager.getSubjectClasses().get(selectedIndex);
    }

    @Override
    protected void bindViews(View view) {
        coverFlow = (FancyCoverFlow) findView(view, R.id.top_cover_view);
        bottomLayout = findView(view, R.id.rl_bottom);
        bottomText = (TextView) findView(view, R.id.bottom_tv);
        bottomLine = findView(view, R.id.bottom_line);
        lowBtn = (Button) findView(view, R.id.btn_low);
        bestBtn = (Button) findView(view, R.id.btn_best);
        taskBtn = (Button) findView(view, R.id.btn_task);
        lowLine = findView(view, R.id.view_low_line);
        bestLine = findView(view, R.id.view_best_line);
        taskLine = findView(view, R.id.view_task_line);
        // wheelLayout is inflated in initData, not taken from the fragment view, so initData must
        // have run before bindViews or these lookups fail with a NullPointerException.
        okBtn = (Button) wheelLayout
                .findViewById(R.id.ok_btn);
        cancelBtn = (Button) wheelLayout
                .findViewById(R.id.cancel_btn);
        classWheel = (Wheel3DView) wheelLayout
                .findViewById(R.id.class_selected);
        homeworkWheel = (Wheel3DView) wheelLayout
                .findViewById(R.id.homework_selected);

        refreshLayout = (SwipeRefreshLayout) findView(view, R.id.count_refresh);
        closeView =   wheelLayout.findViewById(R.id.close_window);
        classListView = (HorizontalListView) findView(view, R.id.class_list);

        topLine = findView(view, R.id.topline);
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // Only the class wheel is used here; the homework wheel stays hidden, and onWheelChanged
        // ignores it.
        homeworkWheel.setVisibility(View.GONE);
        dataManager.setupCoverFlow(coverFlow);
        coverFlow.setAdapter(statisticsAdapter);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        tabButtons = new Button[]{bestBtn, taskBtn, lowBtn};
        lineViews = new View[]{bestLine, taskLine, lowLine};
        // Gets the transaction from initData that still holds the three add calls, so the children
        // are added in the same transaction as the first switch to tab 0.
        dataManager.switchTab(fragmentTransaction, currentTab);
        // currentTab is 0 at this point, so this click goes into the tab-2 branch and switches to
        // the low tab with a fresh transaction; the page therefore opens on the low tab.
        onClick(lowBtn);
    }

    @Override
    protected void initData() {
        statisticsList = new ArrayList<>();
        dataList = new ArrayList<>();
        fragmentManager = getChildFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        bestFragment = new CountSubViewFragment();
        taskFragment = new CountSubViewFragment();
        lowFragment = new CountSubViewFragment();

        bestFragment.setup(CountSubViewFragment.TYPE_BEST, this);
        taskFragment.setup(CountSubViewFragment.TYPE_TASK, this);
        lowFragment.setup(CountSubViewFragment.TYPE_LOW, this);
        dataManager = new ReportPresenter(this);
        // The adapter shares statisticsList by reference; showStatistics refills that same list
        // and only notifies the adapter.
        statisticsAdapter = new CountStatisticsAdapter(getBaseActivity(), statisticsList, this);
        subFragments = new CountSubViewFragment[]{bestFragment, taskFragment, lowFragment};
        wheelLayout = View.inflate(getBaseActivity(), R.layout.wheel_view_selected_layout, null);

        fragmentTransaction.add(R.id.count_sub_view, bestFragment, "best");
        fragmentTransaction.add(R.id.count_sub_view, taskFragment, "task");
        fragmentTransaction.add(R.id.count_sub_view, lowFragment, "low");
    }

    /**
     * Does nothing until setListeners has created classAdapter and the presenter has a class list.
     */
    public void refreshClassAdapter() {
        if (classAdapter != null && dataManager.getSubjectClasses() != null) {
            classAdapter.setClasses(dataManager.getSubjectClasses());
        }
    }

    @Override
    protected void initViews() {
        okBtn.setOnClickListener(this);
        lowBtn.setOnClickListener(this);
        bestBtn.setOnClickListener(this);
        taskBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        classWheel.setOnWheelChangedListener(this);
        refreshLayout.setOnRefreshListener(this);
        coverFlow.setOnTouchListener(this);
        closeView.setOnClickListener(this);
        coverFlow.setOnItemSelectedListener(this);
        classListView.setOnItemClickListener(this);
    }

    @Override
    public void setListeners() {
        // The class adapter starts from the user's own classes with item 0 highlighted;
        // showKnowledge later replaces them with the presenter's list.
        classAdapter = new SubjectClassAdapter(getBaseActivity().app.getUserInfo().getMyClass(), 0, getBaseActivity());
        classListView.setAdapter(classAdapter);
        classListView.setOnItemClickListener(this);
    }

    /**
     * 判断学生个人是否有班级
     */
    public boolean isClassDataValid() {
        // Returns false as soon as any class's string form contains "null". On an empty list the
        // loop never runs, so it returns true.
        for (ClassEntity data : dataManager.getSubjectClasses()) {
            if (data.toString().contains("null")) {
                return false;
            }
        }
        return true;
    }

    public void loadDataIfNeeded() {
        // Cleared before loading, so repeated calls before the reply cause only one request.
        if (needLoad) {
            needLoad = false;
            loadData();
        }
    }

    public void loadData() {
        dataManager.requestSubjectList();
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return super.getBaseActivity();
    }

    @Override
    public int getPageIndex() {
        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 更换班级
             */
            case R.id.change_class_btn:
                try {
                    // A failed cache load is only printed, and the checks below use whatever list
                    // the presenter already holds.
                    dataManager.loadCache(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty list always passes isClassDataValid, so the message shows whenever the
                // class list is null or empty, and no popup opens.
                if (dataManager.getSubjectClasses() == null
                        || (dataManager.getSubjectClasses().size() <= 0 && isClassDataValid())) {
                    getBaseActivity().showSnackbar("暂未加入班级");
                    return;
                }
                dataManager.setupClassWheel(classWheel);
                // The popup is built once with bottomLine's width at that time and reused on later
                // opens.
                if (popupWindow == null) {
                    popupWindow = dataManager.createMatchPopupWindow(getMainActivity(), wheelLayout, bottomLine.getWidth());
                }
                popupWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.common_other_btn:
                dataManager.openReport();
                getMainActivity().openActivity(NewMsgListActivity.class);
                getMainActivity().selectTab(0);
                break;
            case R.id.btn_low:
                // Each tab branch assigns currentTab inside the call, so it already holds the new
                // index when switchTab runs; pressing the current tab does nothing.
                if (currentTab != 2) {
                    dataManager.switchTab(fragmentManager.beginTransaction(), currentTab = 2);
                }
                break;
            case R.id.btn_best:
                if (currentTab != 0) {
                    dataManager.switchTab(fragmentManager.beginTransaction(), currentTab = 0);
                }
                break;
            case R.id.btn_task:
                if (currentTab != 1) {
                    dataManager.switchTab(fragmentManager.beginTransaction(), currentTab = 1);
                }
                break;
            case R.id.chart_cancel_btn:
            case R.id.cancel_btn:
                dismissPopup();
                // Discards any wheel movement made while the popup was open.
                pendingIndex = selectedIndex;
                break;
            case R.id.close_window:
                // Unlike cancel, closing leaves pendingIndex where the wheel left it.
                dismissPopup();
                break;
            case R.id.chart_ok_btn:
            case R.id.ok_btn:
                dismissPopup();
                // Reloads only when the wheel ended on another class; that index is also stored in
                // the app so checkClassChange treats it as current.
                if (pendingIndex != selectedIndex) {
                    selectedIndex = pendingIndex;
                    getBaseActivity().app.setClassIndex(selectedIndex);

                    loadData();
                }
                break;
        }
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void resetData() {
        // Resets both indexes to class 0, rebuilds the wheel and empties all three tabs; any
        // exception is logged under "error_2" instead of thrown.
        try {
            selectedIndex = 0;
            pendingIndex = 0;
            dataManager.setupClassWheel(classWheel);
            bestFragment.updateReports(null, null);
            taskFragment.updateTasks(null);
            lowFragment.updateReports(null, null);
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    @Override
    public void showItem(int index, String kName) {

    }

    @Override
    public void onRefresh() {
        loadData();
        // Fallback that stops the spinner after 3.5 s even if no report ever arrives.
        handler.postDelayed(stopRefreshTask, 3500L);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs each time the fragment becomes visible again, so a class picked on another screen,
        // or a pending load, is applied then.
        if (!hidden) {
            checkClassChange();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // Only records the wheel position; nothing loads until OK is pressed.
        if (wheel == classWheel) {
            pendingIndex = newValue;
        }
    }

    public void setNeedLoad(boolean needLoad) {
        this.needLoad = needLoad;
        // Clears all data at once; the load itself waits for the next loadDataIfNeeded call, for
        // example when the fragment is shown again.
        resetData();
    }

    @Override
    public void showKnowledge(boolean success, List<KnowledgeSubjectEntity> subjectEntity) { //成功显示班级以及班级数据 失败隐藏班级列表并重置数据
        if (success) {
            // With classes, refreshes the list and asks for task data and the report for the
            // selected class. With no classes the list is only hidden, and old tab contents stay.
            if (dataManager.getSubjectClasses() != null && dataManager.getSubjectClasses().size() > 0) {
                classAdapter.setClasses(dataManager.getSubjectClasses());
                dataManager.requestTaskData();
                dataManager.requestReport();
                classListView.setVisibility(View.VISIBLE);
            } else {
                classListView.setVisibility(View.GONE);
            }
        } else {
            classListView.setVisibility(View.GONE);
            resetData();
        }
    }

    @Override
    public void showCount(int type, String url) {

    }

    @Override
    public void showCountData(List<CountDataModel> data) {
        // Always cleared first, so a null or empty reply leaves the list empty.
        dataList.clear();
        if (data != null && data.size() > 0) {
            dataList.addAll(data);
        }
    }

    @Override
    public void showStatistics(List<CountStatisticsDataEntity> data) {
        // A null reply keeps the old statistics. The adapter is notified through runOnUiThread, so
        // the notify runs on the main thread whichever thread calls this.
        if (data != null) {
            statisticsList.clear();
            statisticsList.addAll(data);
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statisticsAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void showReport(CountReportDataModel data) {
        if (data != null) {
            // Best gets the skilled and fast-rising lists, low gets the not-skilled and
            // fast-falling lists; the task tab is filled only by showTasks.
            bestFragment.updateReports(data.getSkilledList(), data.getAscendFastList());
            lowFragment.updateReports(data.getNotskilledList(), data.getDescendFastList());
        }
        // Posted even for a null report, so a refresh always ends once a reply comes back.
        handler.post(stopRefreshTask);
    }

    @Override
    public void showTasks(List<CountTaskEntity> data) {
        if (data != null) {
            taskFragment.updateTasks(data);
        }
    }

    @Override
    public Wheel3DView getWheelView1() {
        return null;
    }

    @Override
    public Wheel3DView getWheelView2() {
        return null;
    }

    @Override
    public CountDataModel getModel() {
        return null;
    }

    @Override
    public View[] getViews() {
        return lineViews;
    }

    @Override
    public String[] getLabels() {
        return null;
    }

    @Override
    public Button[] getButtons() {
        return tabButtons;
    }

    @Override
    public String getSubTitle() {
        return "";
    }

    @Override
    public int[] getColors() {
        return null;
    }

    @Override
    public List<CountDataEntity> getDataList1() {
        return null;
    }

    @Override
    public List<CountDataEntity> getDataList2() {
        return null;
    }

    @Override
    public List<CountDataEntity> getDataList3() {
        return null;
    }

    @Override
    public int getIndex() {
        // The index of the visible tab, in the same order as getButtons, getViews and getSubViews.
        return currentTab;
    }

    @Override
    public View getTopLine() {
        return topLine;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public HorizontalListView getListView() {
        return classListView;
    }

    @Override
    public CountSubViewFragment[] getSubViews() {
        return subFragments;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Pull-to-refresh is turned off while the cover-flow is pressed or dragged, so a swipe
            // across the cover-flow is not taken as a pull.
            case MotionEvent.ACTION_DOWN:
                // 按下或移动时关闭下拉刷新
                refreshLayout.setEnabled(false);
                break;
            case MotionEvent.ACTION_MOVE:
                refreshLayout.setEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 视情况，开启监听
                subFragments[currentTab].attachScrollListener();
                break;
        }
        // Returns false so the cover-flow still handles the event itself.
        return false;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onDetailClick(View v) {
        dataManager.openStatisticsDetail();
        Bundle bundle = new Bundle();
        // The selected class travels to the detail screen as a Serializable extra under the key
        // "ClassEntity".
        bundle.putSerializable("ClassEntity", getCurrentClass());
        getBaseActivity().openActivityWithBundle(CountKDetailsActivity.class, bundle);
    }
}
