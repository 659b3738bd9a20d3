/*
 * Shows a knowledge-point analysis list for one class over a chosen time range (two weeks, one
 * month, half term or full term), with a popup wheel for switching class and pull-to-refresh. The
 * fragment owns the views and the selection state (selectedClassIndex, selectedKnowledgeIndex,
 * timeScopeIndex, initData), while KnowledgeAnalysisPresenter does the loading and calls back into
 * loadAnalysises, setMessageIcon and the getters below. The class list, analysis list and grouped
 * map are read back through those getters. initData() must run before bindViews(), because
 * bindViews reads the wheels and buttons out of the popup view that initData() inflates.
 */
package com.valteza.student.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.NewMsgListActivity;
import com.valteza.student.activity.StudentKnowledgeTreeActivity;
import com.valteza.student.adapter.AnswerDetailAdapter2;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.WheelView.Wheel3DView;
import com.valteza.student.diyview.WheelView.WheelView;
import com.valteza.student.diyview.WheelView.OnWheelChangedListener;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.ClassKnowledgeAnalysisEntity;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.view.KnowledgeChartView;
import com.valteza.student.presenter.KnowledgeAnalysisPresenter;
import com.valteza.student.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计界面---知识点分析
 */
public class ChartFragment extends BaseFragment implements KnowledgeChartView,
        View.OnClickListener, OnWheelChangedListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * 顶部标题栏显示的Subject
     */
    private TextView subjectNameTv;
    /**
     * 标题栏切换班级按钮
     */
    private LinearLayout changeClassBtnLayout;
    /**
     * 标题栏消息按钮
     */
    private RelativeLayout otherBtnLayout;

    /**
     * 顶部标题栏的标题
     */
    private TextView titleTv;

    /**
     * 显示按月份分析统计数据分页的RedioGroup
     */
    private RadioGroup monthRadioGroup;
    /**
     * 两周按钮
     */
    private RadioButton twoWeekBtn;
    /**
     * 月统计按钮
     */
    private RadioButton oneMonthBtn;
    /**
     * 半学期统计按钮
     */
    private RadioButton halfSemesterBtn;

    /**
     * 全学期统计按钮
     */
    private RadioButton allSemesterBtn;
    /**
     * 新消息图标
     */
    private ImageView otherIco;
    /**
     * 空视图图片
     */
    private ImageView emptyIco;
    /**
     * 空视图文字
     */
    private TextView emptyTv;
    /**
     * 空视图
     */
    private View emptyListView;

    /**
     * 筛选区域显示的Class信息
     */
    private TextView classNameTv;

    /**
     * 当前选择的知识点名称
     */
    private TextView knowledgeTv;
    /**
     * 下拉区域按钮
     */
    private RelativeLayout pullDownLayout;

    /**
     * 弹出窗口的依附View
     */
    private View showPopView;
    /**
     * 知识点分析列表
     */
    private PullToRefreshListView refreshListView;

    /**
     * popWindow显示的View
     */
    private View popView;

    /**
     * 选择班级滚轮
     */
    private Wheel3DView classWheel;
    /**
     * 选择知识点滚轮
     */
    private Wheel3DView knowledgeWheel;

    /**
     * 确定按钮
     */
    private Button okBtn;
    /**
     * 取消按钮
     */
    private Button cancelBtn;
    /**
     * 关闭PopWindow的View
     */
    private View closeWindowView;


    /**
     * Created lazily by the presenter the first time the class picker is opened, then reused for
     * later openings.
     */
    private PopupWindow popupWindow;

    private KnowledgeAnalysisPresenter presenter;

    /**
     * 当前班级下标
     */
    private int selectedClassIndex = 0;

    /**
     * 当前选择的班级下标(用于选择器滚轮)
     */
    private int selectedKnowledgeIndex = 0;

    /**
     * Constant handed to the presenter through getIndex1().
     */
    private final int LIST_TYPE = 2;
    /*-------------------------列表用到相关参数-------------------------*/
    /**
     * 知识点分析数据列表
     */
    private List<ClassKnowledgeAnalysisEntity> classKnowledgeAnalysises;
    /**
     * 主列表适配器
     */
    private AnswerDetailAdapter2 listAdapter;
    /**
     * 列表显示的知识点数据
     */
    private Map<String, List<StudentKnowledgeEntity>> knowledgeMap;

    /**
     * 是否需要初始化数据
     */
    private boolean initData = true;

    /*
    * 当前选择的时间范围下标(默认两周)*/
    private int timeScopeIndex = 0;

    @Override
    protected int getLayoutId() {
        // Fragment layout containing the title bar, the time-range radio group, the filter row and
        // the refreshable list.
        return R.layout.chart_fragment_layout;
    }

    @Override
    public TextView getTextView() {
        // Exposes the empty-view text so shared base code can set the empty-state message.
        return emptyTv;
    }

    @Override
    public ImageView getImageView() {
        return emptyIco;
    }

    @Override
    protected void bindViews(View view) {
        // Views from the fragment layout are found with findView, while the wheels and popup
        // buttons come from popView, a separate inflated layout.
        subjectNameTv = findView(view, R.id.sub_name_tv);
        changeClassBtnLayout = findView(view, R.id.change_class_btn);
        titleTv = findView(view, R.id.common_title_tv);
        otherBtnLayout = findView(view, R.id.common_other_btn);
        monthRadioGroup = findView(view, R.id.chart_month_rg);
        emptyListView = findView(view, R.id.empty_list_view);
        twoWeekBtn = findView(view, R.id.chart_two_week_btn);
        oneMonthBtn = findView(view, R.id.chart_one_month_btn);
        halfSemesterBtn = findView(view, R.id.chart_half_semester_btn);
        allSemesterBtn = findView(view, R.id.chart_all_semester_btn);
        emptyTv = findView(view, R.id.empty_tv);
        emptyIco = findView(view, R.id.empty_ico);
        classNameTv = findView(view, R.id.chart_class_text1);
        knowledgeTv = findView(view, R.id.chart_knowledge_text2);
        pullDownLayout = findView(view, R.id.chart_pull_down);
        showPopView = findView(view, R.id.chart_show_pop);
        refreshListView = findView(view, R.id.chart_list);
        // popView must already be inflated by initData(), otherwise these lookups throw a
        // NullPointerException.
        classWheel = (Wheel3DView) popView.findViewById(R.id.chart_class_selected);
        knowledgeWheel = (Wheel3DView) popView.
                findViewById(R.id.chart_knowledge_selected);
        okBtn = (Button) popView.findViewById(R.id.chart_ok_btn);
        cancelBtn = (Button) popView.findViewById(R.id.chart_cancel_btn);
        otherIco = findView(view, R.id.common_other_ico);
        closeWindowView = popView.findViewById(R.id.close_window);
    }

    /**
     * Compares the fragment's class index with the app-wide one, which another screen may have
     * changed. On a mismatch it marks the app's class data and info as unloaded, adopts the new
     * index and forces a reload. Data then loads at most once per initData flag, and the header
     * text is refreshed every time.
     */
    private void refreshIfNeeded() {
        if (selectedClassIndex != getBaseActivity().app.getCurrentClassIndex()) {
            getBaseActivity().app.setClassDataLoaded(false);
            getBaseActivity().app.setClassInfoLoaded(false);
            selectedClassIndex = getBaseActivity().app.getCurrentClassIndex();
            // Keeps the pending wheel selection equal to the committed class, so pressing OK
            // without scrolling counts as no change.
            selectedKnowledgeIndex = selectedClassIndex;
            initData = true;
        }

        if (initData) {
            initData = false;
            loadData();
        }
        updateClassInfo();
    }

    @Override
    public void placeholder(Object... params) {
        // params[0] must be an Integer; the cast unboxes it and throws on any other type.
        int code = (int) params[0];

        // 切换到指定的时间范围
        if (code == 5000) {
            // Time-range code such as "2W" or "1M"; comparison is case-insensitive, and unknown
            // codes are ignored after the refresh.
            String timeScope = (String) params[1];

            if (!TextUtils.isEmpty(timeScope)) {
                // Brings class and data up to date before switching the range, so the switch
                // applies to the current class.
                refreshIfNeeded();

                //"2W", "1M", "2M", "4M"
                if (timeScope.equalsIgnoreCase("2W")) {
                    monthRadioGroup.check(R.id.chart_two_week_btn);
                    // onClick reloads only when the index actually changes; for example "2W" while
                    // timeScopeIndex is already 0 just re-checks the button.
                    onClick(twoWeekBtn);
                } else if (timeScope.equalsIgnoreCase("1M")) {
                    monthRadioGroup.check(R.id.chart_one_month_btn);
                    onClick(oneMonthBtn);
                } else if (timeScope.equalsIgnoreCase("2M")) {
                    monthRadioGroup.check(R.id.chart_half_semester_btn);
                    onClick(halfSemesterBtn);
                } else if (timeScope.equalsIgnoreCase("4M")) {
                    monthRadioGroup.check(R.id.chart_all_semester_btn);
                    onClick(allSemesterBtn);
                }

            }
        }
    }

    @Override
    public void afterViewCreated() {
        super.afterViewCreated();
        titleTv.setText(getResources().getString(R.string.chart_knowledge));
        // Matches the default timeScopeIndex of 0, so the checked button and the state agree on
        // first display.
        monthRadioGroup.check(R.id.chart_two_week_btn);
        // Only the class wheel is used in the picker; onWheelChanged ignores the knowledge wheel.
        knowledgeWheel.setVisibility(View.GONE);
        otherBtnLayout.setVisibility(View.VISIBLE);
        otherIco.setVisibility(View.VISIBLE);
        otherIco.setImageResource(R.drawable.message_nothing_ico);
        // Only pull-down refresh is enabled, which is why onPullUpToRefresh does nothing.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setEmptyView(emptyListView); // 设置空视图
    }

    @Override
    public boolean isShowing() {
        // Reports true until the first load has been triggered by refreshIfNeeded.
        return initData;
    }

    @Override
    protected void initData() {
        // Inflated here rather than in bindViews because bindViews needs it.
        popView = View.inflate(getBaseActivity(),
                R.layout.chart_knowledge_pop, null);
        presenter = new KnowledgeAnalysisPresenter(this);
        classKnowledgeAnalysises = new ArrayList<>();
        knowledgeMap = new LinkedHashMap<>();
        // The adapter is given the same map instance, so filling or clearing knowledgeMap changes
        // the list contents once listAdapter.refresh() is called.
        listAdapter = new AnswerDetailAdapter2(getBaseActivity(), knowledgeMap, this);
    }

    @Override
    protected void initViews() {
        twoWeekBtn.setOnClickListener(this);
        oneMonthBtn.setOnClickListener(this);
        halfSemesterBtn.setOnClickListener(this);
        allSemesterBtn.setOnClickListener(this);
        pullDownLayout.setOnClickListener(this);
        classWheel.setOnWheelChangedListener(this);
        knowledgeWheel.setOnWheelChangedListener(this);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        otherBtnLayout.setOnClickListener(this);
        // Adapter and listeners are wired after bindViews, so every field used here is assumed
        // non-null.
        refreshListView.setAdapter(listAdapter);
        refreshListView.setOnRefreshListener(this);
        closeWindowView.setOnClickListener(this);
        changeClassBtnLayout.setOnClickListener(this);
    }

    @Override
    public void setListeners() {
    }

    /**
     * Guarded so dismissing is a no-op when the popup was never created or is already closed.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return super.getBaseActivity();
    }

    @Override
    public void onClick(View v) {
        List<ClassKnowledgeAnalysisEntity> passData = null;

        // The four time buttons share one pattern: skip if already selected, otherwise regroup the
        // analysis list already held for the new index, with no fresh request made here.
        switch (v.getId()) {
            case R.id.chart_two_week_btn:
                if (timeScopeIndex != 0) {
                    // Passes the current list back in; loadAnalysises reassigns it to the same
                    // field and regroups by index.
                    passData = classKnowledgeAnalysises;
                    timeScopeIndex = 0;
                    loadAnalysises(passData, timeScopeIndex);
                }
                break;
            case R.id.chart_one_month_btn:
                if (timeScopeIndex != 1) {
                    passData = classKnowledgeAnalysises;

                    timeScopeIndex = 1;
                    loadAnalysises(passData, timeScopeIndex);
                }
                break;
            case R.id.chart_half_semester_btn:
                if (timeScopeIndex != 2) {
                    passData = classKnowledgeAnalysises;

                    timeScopeIndex = 2;
                    loadAnalysises(passData, timeScopeIndex);
                }
                break;
            case R.id.chart_all_semester_btn:
                if (timeScopeIndex != 3) {
                    passData = classKnowledgeAnalysises;

                    timeScopeIndex = 3;
                    loadAnalysises(passData, timeScopeIndex);
                }
                break;
            case R.id.common_other_btn:
                // Asks the presenter to load student info, opens the message list and switches the
                // host to tab 0.
                presenter.loadStudentInfo();
                getMainActivity().openActivity(NewMsgListActivity.class);
                getMainActivity().selectTab(0);
                break;
            case R.id.change_class_btn:
            case R.id.chart_pull_down:
                // The picker opens only when a class list exists, is non-empty and no class's
                // toString text contains "null"; otherwise the snackbar says the user has not
                // joined a class.
                if (presenter.getClassList() != null && presenter.getClassList().size() > 0
                        && allClassesValid()) {
                    presenter.loadClassList();

                    if (popupWindow == null) {
                        // Built once; later clicks reuse the same popup.
                        popupWindow = presenter.createPopup();
                    }

                    popupWindow.showAtLocation(showPopView,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    getBaseActivity().showSnackbar("你还未加入班级");
                }
                break;
            case R.id.close_window:
                dismissPopup();
                break;
            case R.id.chart_cancel_btn: //取消按钮
                // Cancel asks the presenter to reset the pickers before closing, so an uncommitted
                // wheel choice is dropped.
                presenter.setupPickers();
                dismissPopup();
                break;
            case R.id.chart_ok_btn:    //确定按钮
                dismissPopup();
                // selectedKnowledgeIndex holds the class chosen on the wheel, not yet applied.
                int classId = selectedKnowledgeIndex;

                // Applies the choice only if it differs: stores it app-wide, refreshes the header
                // when the class and level lists have entries, and reloads knowledge data.
                if (classId != selectedClassIndex) {
                    selectedClassIndex = classId;
                    getBaseActivity().app.setCurrentClassIndex(selectedClassIndex);

                    if (presenter.getClassList().size() > 0 && presenter.getLevelNames().size() > 0) {
                        updateClassInfo();
                    }

                    presenter.loadKnowledgeData();
                }

                break;
            case R.id.waveview:
                // A list item's wave view was tapped; this requires an analysis entry for the
                // current time index, for example size 4 allows indexes 0 to 3.
                if (classKnowledgeAnalysises != null &&
                        classKnowledgeAnalysises.size() > timeScopeIndex) {
                    Bundle bundle = new Bundle();
                    // The adapter stores the row's StudentKnowledgeEntity as the view tag.
                    StudentKnowledgeEntity studentKnowledgeEntity = (StudentKnowledgeEntity) v.getTag();

                    try {
                        // Any exception from the detail request is printed and swallowed, so the
                        // knowledge-tree screen below still opens.
                        presenter.openKnowledgeDetail(getBaseActivity(),
                                String.valueOf(getBaseActivity().app.getUserInfo().getStudentID()),
                                String.valueOf(studentKnowledgeEntity.getKnowledgeID()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bundle.putSerializable("StudentKnowledgeEntity", studentKnowledgeEntity);
                    // Looks up class and subject in the user's own class list using the same
                    // selectedClassIndex used for the presenter's class list.
                    int classId1 = getBaseActivity().app.getUserInfo().getMyClass().get(selectedClassIndex).
                            getClassID();
                    int subjectId = getBaseActivity().app.getUserInfo().getMyClass().get(selectedClassIndex).
                            getSubjectID();
                    bundle.putInt("ClassID", classId1);
                    bundle.putInt("SubjectId", subjectId);
                    bundle.putInt("KnowledgeLevel", 3);
                    // The TimeScope value comes from the analysis entry at the current time index,
                    // tying the opened screen to the selected range.
                    bundle.putString("TimeScope",
                            classKnowledgeAnalysises.get(timeScopeIndex).
                                    getTimeScope());
                    getBaseActivity().openActivityWithBundle(StudentKnowledgeTreeActivity.class,
                            bundle);
                } else {
                    getBaseActivity().showSnackbar("数据有误");
                }
                break;

        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshIfNeeded();
        }
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // Only the class wheel matters: the level picker is reset to position 0 and the new
        // position becomes the pending class until OK is pressed.
        if (wheel == classWheel) {
            presenter.setupLevelPicker(0);
            selectedKnowledgeIndex = newValue;
        }
    }

    @Override
    public List<ClassKnowledgeAnalysisEntity> getAnalysisList() {
        // Getters from here down let the presenter read and fill the fragment's state and views.
        return classKnowledgeAnalysises;
    }

    @Override
    public Map<String, List<StudentKnowledgeEntity>> getStudentMap() {
        return knowledgeMap;
    }

    @Override
    public PullToRefreshListView getListView() {
        return refreshListView;
    }

    @Override
    public View getView1() {
        // Content view of the class picker popup.
        return popView;
    }

    @Override
    public View getView2() {
        // Anchor view used when showing the popup at the bottom.
        return showPopView;
    }

    @Override
    public int getIndex1() {
        return LIST_TYPE;
    }

    @Override
    public ChartFragment getChartFragment() {
        return this;
    }

    @Override
    public int getIndex2() {
        // Committed class index, as opposed to the pending wheel selection.
        return selectedClassIndex;
    }

    @Override
    public int getIndex3() {
        // Current time range: 0 two weeks, 1 one month, 2 half term, 3 full term.
        return timeScopeIndex;
    }

    @Override
    public Wheel3DView getWheelView1() {
        return classWheel;
    }

    @Override
    public Wheel3DView getWheelView2() {
        return knowledgeWheel;
    }

    public MainActivity getMainActivity() {
        // Assumes the host activity is MainActivity; any other host makes this cast throw.
        return (MainActivity) getActivity();
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler();
    // 结束列表的刷新状态
    private Runnable refreshCompleteTask = new Runnable() {
        @Override
        public void run() {
            // The task can run after the refresh has already ended or after the view is gone, so
            // it only completes a refresh still in progress.
            if (refreshListView != null && refreshListView.isRefreshing()) {
                refreshListView.onRefreshComplete();
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stamps the pull header with the time of this refresh.
        String label = DateUtils.chineseShortDateTimeFormat.format(new Date());
        // 更新最后更新时间的标签
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        loadData();
        // Fallback that ends the spinner after 3.5 seconds even if no result reaches
        // loadAnalysises, which ends it sooner by posting the same task.
        handler.postDelayed(refreshCompleteTask, 3500);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Full reload: empties the analysis list in place and the grouped map, resets the pickers,
     * requests data for the class list and refreshes the header. Exceptions are logged rather than
     * thrown.
     */
    public void loadData() {
        try {

            if (classKnowledgeAnalysises != null) {
                classKnowledgeAnalysises.clear();
            }
            // The map is cleared only once the adapter exists, matching the order set up in
            // initData().
            if (knowledgeMap != null && listAdapter != null) {
                knowledgeMap.clear();
            }

            presenter.setupPickers();
            refreshClassList();
            updateClassInfo();
        } catch (Exception ex) {
            logException(this.getClass(), "error_1", ex);
        }
    }

    /**
     * Returns true for an empty list; any class whose toString text contains "null" fails the
     * check.
     */
    public boolean allClassesValid() {
        for (ClassEntity classEntity : presenter.getClassList()) {
            if (classEntity.toString().contains("null")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Result callback: replaces the list, clears the map, and groups knowledge only if the list
     * has an entry at index. For example a size of 2 with index 3 leaves the map empty and shows
     * the empty state. Then the adapter refreshes and the spinner is stopped.
     */
    public void loadAnalysises(List<ClassKnowledgeAnalysisEntity> result, int index) {
        classKnowledgeAnalysises = result;
        knowledgeMap.clear();

        if (classKnowledgeAnalysises != null && classKnowledgeAnalysises.size() > index) {
            presenter.categorizeKnowledge(index);
        }

        presenter.showEmptyState();
        listAdapter.refresh();
        handler.post(refreshCompleteTask);
    }

    public void setMessageIcon(int msgNum) {

        if (otherIco != null) {
            // Any positive count shows the new-message icon; zero or negative shows the empty one.
            if (msgNum > 0) {
                otherIco.setImageResource(R.drawable.message_new_ico);
            } else {
                otherIco.setImageResource(R.drawable.message_nothing_ico);
            }
        }
    }

    public void refreshClassList() {
        // With no classes, no data is requested and only the empty state is shown.
        if (presenter.getClassList() != null && presenter.getClassList().size() > 0) {
            presenter.loadKnowledgeData();
        } else {
            presenter.showEmptyState();
        }
    }

    /**
     * Lets callers force the next refreshIfNeeded to reload.
     */
    public void setInitData(boolean initData) {
        this.initData = initData;
    }

    /**
     * Fills the header from the class at selectedClassIndex and the third level name. If the
     * lookup fails, for example with an empty class list, the subject is cleared and the level
     * name is still set.
     */
    private void updateClassInfo() {
        try {
            ClassEntity classEntity = presenter.getClassList().get(selectedClassIndex);
            classNameTv.setText(classEntity.toString());
            knowledgeTv.setText(presenter.getLevelNames().get(2));
            subjectNameTv.setText(classEntity.getSubjectName());
        } catch (Exception ex) {
            subjectNameTv.setText("");
            knowledgeTv.setText(presenter.getLevelNames().get(2));
            logException(this.getClass(), "error_1", ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String timeScope = "";

        // Converts the time index into the scope string sent to the presenter; an index outside 0
        // to 3 leaves it empty.
        switch (timeScopeIndex) {
            case 0:
                timeScope = "twoweek";
                break;
            case 1:
                timeScope = "month";
                break;
            case 2:
                timeScope = "halfterm";
                break;
            case 3:
                timeScope = "term";
                break;
        }

        // Reloads filtered data for the selected class's subject on every resume; errors such as
        // an empty class list are printed and ignored.
        try {
            presenter.loadFilteredData(String.valueOf(presenter.getClassList().
                    get(selectedClassIndex).getSubjectID()), timeScope);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
