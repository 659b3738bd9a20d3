/*
 * Shows the answer analysis for one homework: a pie chart, a ranking line and a list of answer
 * groups held in a map keyed by status strings such as noCorr. The adapter receives that map when
 * it is built, and the presenter, created with this fragment as its view, can reach the same map
 * through getAnswerMap. loadHomework stores the homework and its class and asks the presenter for
 * details. loadData then draws the chart, refreshes the list and shows the ranking. Tapping a
 * chart slice or an answer opens WebViewActivity with the chosen group, and the parent fragment's
 * header shows the subject and the title.
 */
package com.valteza.student.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.valteza.student.R;
import com.valteza.student.activity.WebViewActivity;
import com.valteza.student.adapter.AnswerDetailAdapter;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.SwipeRefreshScrollListener;
import com.valteza.student.entity.AnswerDetailEntity;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.HomeworkEntity;
import com.valteza.student.entity.PieChartDataEntity;
import com.valteza.student.presenter.AnswerAnalysisPresenter;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.view.CheckHomeworkView2;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 解析页面
 * </p>
 */
public class QuestionFragment extends BaseFragment implements CheckHomeworkView2,
        AnswerDetailAdapter.OnAnswerClickListener, OnChartValueSelectedListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {
    /**
     * 答案状态：正确
     */
    public static final String STATUS_RIGHT = "isRight";
    /**
     * 答案状态：错误
     */
    public static final String STATUS_WRONG = "isWrong";
    /**
     * 答案状态：半对
     */
    public static final String STATUS_HALF = "isHalf";
    /**
     * 答案状态：未上传答题卡
     */
    public static final String STATUS_NO_SUBMIT = "noSubmit";
    /**
     * 答案状态：逾期答题卡
     */
    public static final String STATUS_OVERDUE = "isOverdue";
    /**
     * 答案状态：未订正答题卡
     */
    public static final String STATUS_NO_CORRECT = "noCorr";

    /**
     *  当前的班级
     */
    private ClassEntity classEntity;
    /**
     *  当前的答题卡
     */
    private HomeworkEntity homework;
    /**
     * 当前的解析DataMap
     */
    private Map<String, List<AnswerDetailEntity>> answerDetails;
    /**
     * 解析的详情页面
     */
    private ListView answerListView;
    private AnswerAnalysisPresenter presenter;
    /**
     * 解析页面的解析适配器
     */
    private AnswerDetailAdapter answerAdapter;

    private PieChart pieChart;

    private TextView expiredTextView;
    /**
     * 上下拉刷新控件
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 列表滚动监听器
     */
    private SwipeRefreshScrollListener scrollListener;
    /**
     * Page number stored by setPage and returned by getPage; resetData puts it back to 0, and
     * nothing else here reads it.
     */
    private int position = 0;

    /**
     *  记录当前是否显示出来
     *
     */
    private boolean isShowing = false;

    private TextView rankingTextView;
    private ImageView difficultyIcon;
    /**
     * Handler bound to the looper of the thread that creates the fragment; it posts
     * stopRefreshRunnable either at once or after a delay.
     */
    private Handler handler = new Handler();
    /**
     * 关闭刷新状态
     */
    private Runnable stopRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            swipeRefreshLayout.setRefreshing(false);
        }
    };
    private View rankingLayout;

    @Override
    protected void bindViews(View rootView) {
        rankingLayout = (View) findView(rootView, R.id.rl_ranking);
        rankingTextView = (TextView) findView(rootView, R.id.ranking_tv);
        pieChart = (PieChart) findView(rootView, R.id.answer_chart);
        difficultyIcon = (ImageView) findView(rootView, R.id.difficulty_ico);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(rootView, R.id.question_swipe);

        answerListView = (ListView) findView(rootView, R.id.answerdetails_list);
        expiredTextView = (TextView) findView(rootView, R.id.homework_expired_tv);
    }

    @Override
    public void setPage(int page) {
        position = page;
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // The adapter built in initData is attached only once the views exist; resetData later
        // replaces it with a new one.
        answerListView.setAdapter(answerAdapter);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_red_light);

    }

    /**
     *  重置数据
     */
    public void resetData() {
        // The map is cleared in place rather than replaced, so getAnswerMap keeps returning the
        // same now-empty map. With class and homework null, refreshTitle blanks the parent header,
        // and a fresh adapter is then bound over the map.
        homework = null;
        classEntity = null;
        answerDetails.clear();
        position = 0;
        pieChart.setVisibility(View.INVISIBLE);
        refreshTitle();
        answerAdapter = new AnswerDetailAdapter(getBaseActivity(), answerDetails, this, this);
        answerListView.setAdapter(answerAdapter);
        rankingLayout.setVisibility(View.GONE);
    }

    /**
     *  加载答题卡
     *
     * @param homeworkEntity
     */
    public void loadHomework(HomeworkEntity homeworkEntity) {
        // A null homework resets the page instead of loading.
        if (homeworkEntity != null) {
            homework = homeworkEntity;
            classEntity = homeworkEntity.getClassEntity();
            // Homework and class are stored before the request; getHomework and getClassEntity
            // return them to the view's callers.
            presenter.requestAnswerDetails();
            refreshTitle();
        } else {
            resetData();
        }
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return super.getBaseActivity();
    }

    @Override
    public HomeworkEntity getHomework() {
        return homework;
    }

    @Override
    public CheckHomeworkFragment getParent() {
        // The parent is cast to CheckHomeworkFragment, so this page must be hosted inside one.
        return (CheckHomeworkFragment) getParentFragment();
    }

    @Override
    public void loadData() {
        // Does nothing while the map is empty, so the spinner is then left to the fallback stop in
        // onRefresh. The chart stays invisible when the presenter builds no slices.
        if (answerDetails != null && answerDetails.size() > 0) {
            List<PieChartDataEntity> pieChartData = presenter.buildPieChartData();
            if (pieChartData != null && pieChartData.size() > 0) {
                pieChart.setVisibility(View.VISIBLE);
                presenter.showPieChart(pieChart, pieChartData, this);
            }
            answerAdapter.refresh();
            presenter.showRanking(rankingTextView, difficultyIcon);
            rankingLayout.setVisibility(View.VISIBLE);
            handler.post(stopRefreshRunnable);
        }
    }

    @Override
    public void dismissLoading() {
        if (getBaseActivity() != null) {
            getBaseActivity().showProgressDialog();
        }
    }

    @Override
    public Map<String, List<AnswerDetailEntity>> getAnswerMap() {
        return answerDetails;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Visibility follows the hide/show calls, and the parent header is rewritten each time
        // this page comes back so it matches this page's homework again.
        isShowing = !hidden;
        if (isShowing)//展示到用户时刷新页面
        {
            refreshTitle();
        }
    }

    @Override
    public void onNothingSelected() {
        // Clearing the chart selection opens the not-corrected group, just as selecting a slice
        // does, starting at index 0 with type 0.
        if (answerDetails != null && answerDetails.containsKey(STATUS_NO_CORRECT)) {
            openDetailPage(answerDetails.get(STATUS_NO_CORRECT), 0, 0);
        }
    }

    @Override
    public void onRefresh() {
        // With a network the current homework is reloaded, and if none is stored,
        // loadHomework(null) resets the page. Offline, a message is shown and the spinner is
        // stopped after one second.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            loadHomework(homework);
        } else {
            getBaseActivity().showSnackbar(getContext().getString(R.string.not_network));
            handler.postDelayed(stopRefreshRunnable, 1000L);
        }
        // As a fallback, a spinner still running is stopped after five seconds;
        // stopRefreshRunnable only clears the refreshing flag, so running it more than once is
        // harmless.
        if (swipeRefreshLayout.isRefreshing()) {//下拉刷新5s后自动取消
            handler.postDelayed(stopRefreshRunnable, 5000L);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch down and move switch pull-to-refresh off; up and cancel reattach the scroll
        // listener built in initViews. Returning false leaves the event to the touched view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                swipeRefreshLayout.setEnabled(false);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                answerListView.setOnScrollListener(scrollListener); //设置列表滑动监听器
                break;
        }
        return false;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Every slice selection opens the not-corrected group whichever slice was picked; the
        // entry and highlight are not read.
        if (answerDetails != null && answerDetails.containsKey(STATUS_NO_CORRECT)) {
            openDetailPage(answerDetails.get(STATUS_NO_CORRECT), 0, 0);
        }
    }

    @Override
    public void refreshData() {
        if (getBaseActivity() != null) {
            getBaseActivity().dismissProgressDialog();
        }
    }

    @Override
    public ClassEntity getClassEntity() {
        return classEntity;
    }

    @Override
    public void onAnswerClick(String noCorr, int index) {
        // noCorr is the status key of the tapped group, which opens at the tapped index with type
        // 1.
        if (answerDetails != null && answerDetails.containsKey(noCorr)) {
            openDetailPage(answerDetails.get(noCorr), index, 1);
        }
    }

    /**
     * 打开详细页界面
     *
     * @param detailList  答题卡DataList
     * @param position    位置
     * @param detailsType 答题卡类型
     */
    private void openDetailPage(List<AnswerDetailEntity> detailList, int position, int detailsType) {
        // Nothing opens for a missing group. The list is cast to Serializable for the bundle, so
        // the map's lists must be of a serializable class such as ArrayList.
        if (detailList != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("AnswerDetailEntity", (Serializable) detailList);
            bundle.putInt("Index", position);
            bundle.putInt("Type", detailsType);
            getBaseActivity().openActivityWithBundle(WebViewActivity.class, bundle);
        }
    }

    @Override
    protected void initData() {
        // Order matters: the map must exist before the adapter is built on it.
        answerDetails = new LinkedHashMap<>();
        presenter = new AnswerAnalysisPresenter(this);
        answerAdapter = new AnswerDetailAdapter(getBaseActivity(), answerDetails, this, this);
    }

    @Override
    public int getPage() {
        return position;
    }

    @Override
    protected void initViews() {

        swipeRefreshLayout.setOnRefreshListener(this);
        // The same listener instance is given the refresh layout here and is reattached by onTouch
        // after each gesture.
        scrollListener = new SwipeRefreshScrollListener(swipeRefreshLayout);
        answerListView.setOnScrollListener(scrollListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.check_question_fragment_layout;
    }

    @Override
    public void setListeners() {

    }

    /**
     *  刷新标题
     */
    private void refreshTitle() {
        // Posts the header update to the UI thread. With class and homework set, the presenter's
        // subject name gets a (逾期) suffix for an expired homework, and the title is the class
        // text, a space and the homework name. For example, an expired homework named Unit 3 gives
        // the subject plus (逾期) and the title "<class> Unit 3". Otherwise both header fields are
        // blanked.
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (classEntity != null && homework != null) {
                    String subjectName = presenter.getSubjectName(classEntity.getSubjectID());
                    if (homework.getIsExpired()) {
                        subjectName = subjectName + "(逾期)";
                    }
                    String title = classEntity.toString() + " " + homework.getHomeworkName();
                    getParent().showResult(subjectName, title);
                } else {
                    getParent().showResult("", "");
                }
            }
        });
    }
}
