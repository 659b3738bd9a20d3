/*
 * Drives a homework-results screen: it loads the student's homework list (result code 1014),
 * groups it by class into the model's homework map, and loads the details of the chosen homework
 * (1018 for the question list, 1053 for the extra details). Two indexes pick the current homework
 * through getCurrentHomework, which nearly every method calls: selectedClassIndex into the
 * filtered classes list, and selectedHomeworkIndex into that class's homework list. Answers are
 * sorted into buckets keyed "isRight", "isHalf", "isWrong" and "noCorr". Those buckets feed the
 * answer adapter, the two pie charts and the question count. A popup with a class wheel and a
 * homework wheel keeps pending choices apart from confirmed ones until OK is pressed. Network
 * results reach onResult and are handled on the UI thread.
 */
package com.valteza.student.presenter;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.student.R;
import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.activity.WebViewActivity;
import com.valteza.student.adapter.AnswerDetailAdapter4;
import com.valteza.student.adapter.RankingAdapter;
import com.valteza.student.adapter.SubjectClassAdapter;
import com.valteza.student.adapter.WeakKnowledgeAdapter;
import com.valteza.student.api.HomeworkModel;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.diyview.MyHorizontalScrollView;
import com.valteza.student.diyview.WaveProgressRunnable;
import com.valteza.student.diyview.WaveView;
import com.valteza.student.diyview.WheelView.OnWheelChangedListener;
import com.valteza.student.diyview.WheelView.Wheel3DView;
import com.valteza.student.diyview.WheelView.WheelView;
import com.valteza.student.entity.AnswerDetailEntity;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.HomeworkDetailsData;
import com.valteza.student.entity.HomeworkEntity;
import com.valteza.student.entity.HomeworkSubDetails;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.entity.TopStudentsEntity;
import com.valteza.student.entity.WeakKnowledgeEntity;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.util.ScreenUtils;
import com.valteza.student.view.ClassScoreView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:新批改作业界面的P
 */

public class CheckHomeworkPresenter extends BasePresenter implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ListView>, OnWheelChangedListener, AnswerDetailAdapter4.OnAnswerClickListener {
    /**
     * Taken from the view in the constructor; supplies the app object, progress dialogs, resources
     * and activity launching.
     */
    private BaseFragmentActivity activity;
    /**
     * The screen this presenter fills: its pull-to-refresh list, class tab strip, empty-state text
     * and image, and hosting fragment.
     */
    private ClassScoreView view;
    private SubjectClassAdapter classTabAdapter;
    /**
     * Starts with an empty map and is later given the current homework's answer map, so its
     * sections follow the bucket keys.
     */
    private AnswerDetailAdapter4 answerAdapter;
    private RankingAdapter topStudentAdapter;
    private WeakKnowledgeAdapter knowledgeAdapter;
    private PieChart leftPieChart, rightPieChart;
    private RelativeLayout leftPieLayout;
    private TextView leftBottomText, rightBottomText;

    /**
     * Holds the homework map keyed by class id and the details map keyed by homework id, which
     * every lookup in this class reads.
     */
    private HomeworkModel dataManager;
    /**
     * One list instance is reused: showClassRate clears and refills it, and the RankingAdapter
     * built in a delayed runnable receives the same instance.
     */
    private List<TopStudentsEntity> topStudents;

    /**
     * 当前页码
     */
    private int pageIndex = 1;
    /**
     * 一页展示的数量
     */
    private final int pageSize = 30;

    /**
     * topBigView is resized in setupListeners; addSubView hosts the wave view that showClassRate
     * rebuilds; topListView shows the top students; footerList shows weak knowledge points.
     */
    private LinearLayout topBigView;
    private LinearLayout addSubView;
    private MyHorizontalScrollView topListView, footerList;

    //当前选中班级的作业历史索引
    private int selectedHomeworkIndex = 0;
    /**
     * Homework index picked on the wheel but not yet confirmed; cancelling copies
     * selectedHomeworkIndex back over it.
     */
    private int pendingHomeworkIndex = 0;
    //缓存的作业id
    public int pendingHomeworkId = 0;

    //当前选中班级的索引
    public int selectedClassIndex = 0;
    /**
     * Class wheel position before OK; it becomes selectedClassIndex only when OK confirms a class
     * change.
     */
    private int pendingClassIndex = 0;
    private LayoutInflater inflater;
    //弹出窗口的视图
    private View wheelLayout, headerView, footerView;
    /**
     * After applyHomeworkList, holds only the user's classes that have homework, in the user's
     * class order; selectedClassIndex and the tab adapter both index into this instance.
     */
    private List<ClassEntity> classes = new ArrayList<>();
    //选中的班级
    public ClassEntity selectedClass;

    private TextView homeworkNameText, endTimeText, questionCountText;
    //布置作业的班级与作业索引的映射表
    private HashMap<Integer, Integer> classHomeworkIndexMap = new HashMap<>();
    /**
     * Keyed by class id, holding wheel positions; OK copies the selected class's entry into
     * classHomeworkIndexMap.
     */
    private HashMap<Integer, Integer> pendingIndexMap = new HashMap<>();
    /**
     * The OK and cancel buttons of the popup, and (next line) its class and homework wheels, all
     * wired to this presenter in setupListeners.
     */
    private Button cancelButton, okButton;
    private Wheel3DView classWheel, homeworkWheel;
    private View closeView, correctRateView, bottomLineView, situationView, diffLayout, changeHomeworkButton;
    private ImageView diffIcon;

    /**
     * 是否首次加载
     */
    private boolean firstLoad = true;
    /**
     * 恢复状态时是否需要刷新正确率
     */
    private boolean pendingRefresh = false;

    /**
     * 结束列表的刷新状态
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the pull-to-refresh spinner only while it is spinning; it is posted with a
            // delay after loads, failed network checks and empty-state updates.
            if (view.getListView() != null && view.getListView().isRefreshing()) {
                view.getListView().onRefreshComplete();
            }
        }
    };

    /**
     * 选择班级和作业的弹出窗口
     */
    private PopupWindow popupWindow;

    /**
     * Builds the adapter and inflates the header, footer and wheel views, but attaches nothing;
     * setupListeners must run afterwards, because it puts the header on the list and wires the
     * buttons that initViews looked up.
     */
    public CheckHomeworkPresenter(final ClassScoreView view) {
        this.view = view;
        topStudents = new ArrayList<>();
        dataManager = new HomeworkModel();
        activity = view.getBaseActivity();
        answerAdapter = new AnswerDetailAdapter4(activity, new LinkedHashMap<String, List<AnswerDetailEntity>>(), this);
        inflater = LayoutInflater.from(activity);
        initViews();
    }

    /**
     * 设置正确率统计饼图
     */
    private void setupPieChart(PieChart mChart, float right_rate) {
        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // right_rate是正确率
        Object[] b = buildCenterText(right_rate);
        if (right_rate > 0 && !dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().containsKey("noCorr")) {
            yVals.add(new Entry(right_rate, 0));
            yVals.add(new Entry(1 - right_rate, 1));
            xVals.add("");
            xVals.add("");
            if (mChart == leftPieChart) {
                // The left chart takes its color from buildCenterText, so slice and label agree.
                colors.add((Integer) b[1]);
            } else if (mChart == rightPieChart) {
                // Right chart bands: 0.8 or more is green, 0.6 or less is red, anything between is
                // yellow; for example, 0.7 gives yellow.
                if (right_rate >= 0.8f) {
                    colors.add(ContextCompat.getColor(activity, R.color.color_86c166));
                } else if (right_rate <= 0.6f) {
                    colors.add(ContextCompat.getColor(activity, R.color.color_ab3b3a));
                } else {
                    colors.add(ContextCompat.getColor(activity, R.color.color_ddd23b));
                }
            }
            colors.add(ContextCompat.getColor(activity, R.color.color_cccccc));
        } else if (dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().containsKey("noCorr")) {
            //有未批改的题目时显示灰色
            yVals.add(new Entry(1, 0));
            xVals.add("");
            colors.add(ContextCompat.getColor(activity, R.color.color_cccccc));
        } else {
            yVals.add(new Entry(1, 0));
            xVals.add("");
            colors.add(ContextCompat.getColor(activity, R.color.color_ab3b3a));
        }
        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0);
        dataSet.setColors(colors);
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        // A value text size of zero hides the percentage labels on the slices; only the center
        // text shows a number.
        data.setValueTextSize(0f);
        data.setValueTextColor(ContextCompat.getColor(activity, R.color.color_fcfcfc));
        mChart.setDrawSliceText(false);
        mChart.setData(data);
        mChart.setRotationEnabled(true);
        mChart.setDrawCenterText(true);
        mChart.setHoleColor(ContextCompat.getColor(activity, R.color.color_ffffff));
        if (mChart == leftPieChart) {
            mChart.setCenterText((String) b[0]);
            mChart.setCenterTextSize(18f);
            mChart.setCenterTextColor((Integer) b[1]);
        } else if (mChart == rightPieChart) {
            if (dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().containsKey("noCorr")) {
                mChart.setCenterText("-%");
            } else {
                // For example, a rate of 0.75 is formatted as 75 and shown as "75%" by
                // AppConfig.INTEGER_FORMAT.
                mChart.setCenterText(AppConfig.INTEGER_FORMAT.format(right_rate * 100) + "%");
            }
            mChart.setCenterTextSize(22f);
            // Center text uses the first slice's color, so it matches the band chosen above or
            // grey/red in the single-slice cases.
            mChart.setCenterTextColor(colors.get(0));
        }
        mChart.highlightValues(null);
        // Data整体背景
        mChart.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffff));
        mChart.invalidate();
    }

    /**
     * 构造正确率百分比
     */
    private Object[] buildCenterText(float right_rate) {
        StringBuilder builder = new StringBuilder();
        int color;
        Object[] b = new Object[2];
        if (dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().containsKey("noCorr")) {
            builder.append("-%");
            color = ContextCompat.getColor(activity, R.color.color_cccccc);
        } else {
            String s = right_rate * 100 + "";
            int preCent = 0;
            if (s.contains(".")) {
                preCent = Integer.parseInt(s.substring(0, s.indexOf(".")));
            }
            String top10 = "top", percent = "10%";
            if (preCent <= 10) {
                color = ContextCompat.getColor(activity, R.color.color_ab3b3a);
                top10 = "last";
            } else if (preCent > 20) {
                if (preCent >= 100) {
                    color = ContextCompat.getColor(activity, R.color.color_86c166);
                } else {
                    if (preCent >= 80) {
                        color = ContextCompat.getColor(activity, R.color.color_86c166);
                    } else {
                        color = ContextCompat.getColor(activity, R.color.color_ddd23b);
                    }
                    // Keeps only the first digit of a two-digit percent: 83 becomes "80", and 100
                    // - 80 gives "20%".
                    percent = 100 - Integer.parseInt(String.valueOf(preCent).substring(0, 1) + "0") + "%";
                }
            } else {
                color = ContextCompat.getColor(activity, R.color.color_ab3b3a);
                top10 = "last";
                percent = "20%";
            }
            builder.append(top10).append("\r\n").append(percent);
        }
        b[0] = builder.toString();
        b[1] = color;
        return b;
    }

    /**
     * 初始化饼图图表
     */
    private void initChart(PieChart mChart, float right_rate, OnChartValueSelectedListener listener) {
        if (right_rate < 0) {
            mChart.setVisibility(View.INVISIBLE);
            return;
        } else {
            mChart.setVisibility(View.VISIBLE);
        }
        mChart.setUsePercentValues(true);
        mChart.setDescription("");
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColorTransparent(true);
        mChart.setTransparentCircleRadius(60f);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setHoleRadius(50f);
        mChart.setRotationAngle(90);
        mChart.setRotationEnabled(true);
        if (listener != null) {
            mChart.setOnChartValueSelectedListener(listener);
        }
        setupPieChart(mChart, right_rate);
        mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(7f);
    }

    /**
     * 根据缓存的作业id恢复选中的作业
     */
    private void restoreSelectedHomework() {
        if (pendingHomeworkId != 0) {
            pendingHomeworkIndex = selectedHomeworkIndex = findHomeworkIndex(pendingHomeworkId);
            activity.app.setHomeworkChanged(true);
            pendingHomeworkId = 0;
        }
    }

    /**
     * 刷新布置作业选择器的滚轮
     */
    private void refreshWheels() {
        CharSequence[] cs = new CharSequence[classes.size()];
        for (int i = 0; i < classes.size(); i++) {
            if (isSubjectDuplicated(classes.get(i).getSubjectID())) {
                cs[i] = classes.get(i).getClassName() + classes.get(i).getSubjectName();
            } else {
                cs[i] = classes.get(i).getSubjectName();
            }
        }
        classWheel.setTextSize((int) activity.getResources().getDimension(R.dimen.x20));
        classWheel.setEntries(cs);
        classWheel.setVisibleItems(cs.length);
        classWheel.setCurrentIndex(selectedClassIndex);
        List<HomeworkEntity> cacheList = dataManager.getHomeworkMap().get(classes.get(selectedClassIndex).getClassID());
        CharSequence[] cs2 = new CharSequence[cacheList.size()];
        for (int i = 0; i < cacheList.size(); i++) {
            cs2[i] = cacheList.get(i).toString();
        }
        homeworkWheel.setTextSize((int) activity.getResources().getDimension(R.dimen.x20));
        homeworkWheel.setEntries(cs2);
        homeworkWheel.setVisibleItems(cs2.length);
        homeworkWheel.setCurrentIndex(selectedHomeworkIndex);
    }

    /**
     * 关闭选择的弹出窗口
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 请求作业详情
     */
    private void requestHomeworkDetail(HomeworkEntity homeworkEntity, int requestCode) {
        try {
            if (checkFragmentNetwork(view.getBaseActivity())) {
                activity.showProgressDialog();
                int classId = classes.get(selectedClassIndex).getClassID();
                int hId = homeworkEntity.getHomeworkID();
                dataManager.requestHomeworkDetails(classId, hId, this, requestCode);
            } else {
                view.getListView().postDelayed(refreshRunnable, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * 计算正确率
     */
    private float calcRightRate() {
        float right_rate = 0f;
        int score = 0;
        if (dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap() != null && dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().size() > 0) {
            for (String flag : dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().keySet()) {
                for (AnswerDetailEntity entity : dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().get(flag)) {
                    score += entity.getScore();
                }
            }
            right_rate = (float) score / (countQuestions() * 100);
        }
        return right_rate;
    }

    /**
     * 统计题目数量
     */
    private int countQuestions() {
        int count = 0;
        HomeworkEntity homeworkEntity = getCurrentHomework();
        if (homeworkEntity != null) {
            if (dataManager.getHomeworkDetailsMap() != null && dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()) != null) {
                if (dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap() != null && dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().size() > 0) {
                    for (String flag : dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().keySet()) {
                        for (AnswerDetailEntity entity : dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().get(flag)) {
                            count += 1;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * 查找作业ID在当前班级作业列表中的索引
     */
    private int findHomeworkIndex(int selectedHId) {
        int classId = classes.get(selectedClassIndex).getClassID();
        if (dataManager.getHomeworkMap() != null && dataManager.getHomeworkMap().get(classId) != null) {
            for (int i = 0; i < dataManager.getHomeworkMap().get(classId).size(); i++) {
                if (dataManager.getHomeworkMap().get(classId).get(i).getHomeworkID() == selectedHId) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 处理布置的作业情况
     */
    private void handleHomeworkList(String resutl, int requestCode) {
        try {
            JSONObject response = new JSONObject(resutl);
            if (checkFragmentResponseHeader(response, view.getBaseActivity(), requestCode)) {// 获取列表数据成功
                List<HomeworkEntity> dataList = JSON.parseArray(response.optJSONArray("homeworkList").toString(), HomeworkEntity.class);
                applyHomeworkList(dataList);
                view.setRefreshing(true);
            } else {
                view.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.setRefreshing(false);
            logException(getClass(), "error_2", e);
        }
    }

    /**
     * 处理某个作业布置情况
     */
    private void handleQuestionList(String resutl, int requestCode) {
        try {
            JSONObject response = new JSONObject(resutl);
            if (checkFragmentResponseHeader(response, view.getBaseActivity(), requestCode)) {// 获取列表数据成功
                List<AnswerDetailEntity> dataList = JSON.parseArray(response.optJSONArray("questionList").toString(), AnswerDetailEntity.class);
                if (dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()) == null) {
                    HomeworkDetailsData homeworkDetailsData = new HomeworkDetailsData();
                    HomeworkSubDetails homeworkSubDetails = JSON.parseObject(response.toString(), HomeworkSubDetails.class);
                    homeworkDetailsData.setSelectedHomeworkSubDetails(homeworkSubDetails);
                    dataManager.getHomeworkDetailsMap().put(getCurrentHomework().getHomeworkID(), homeworkDetailsData);
                } else {
                    HomeworkSubDetails homeworkSubDetails = JSON.parseObject(response.toString(), HomeworkSubDetails.class);
                    dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).setSelectedHomeworkSubDetails(homeworkSubDetails);
                }
                classifyAnswers(dataList);
                view.setEmpty(true);
            } else {
                view.setEmpty(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.setEmpty(false);
            logException(getClass(), "error_1", e);
        }
        updateEmptyState();
    }

    /**
     * Handles 1053: parses the whole response as HomeworkSubDetails, sets it on the current
     * homework's details entry and rebuilds the weak-knowledge footer; on a failed header nothing
     * changes, and exceptions are logged as "error_5".
     */
    private void handleSubDetails(String resutl, int requestCode) {
        try {
            JSONObject response = new JSONObject(resutl);
            if (checkFragmentResponseHeader(response, activity, requestCode)) {// 获取列表数据成功
                if (dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()) == null) {
                    HomeworkDetailsData homeworkDetailsData = new HomeworkDetailsData();
                    HomeworkSubDetails homeworkSubDetails = JSON.parseObject(response.toString(), HomeworkSubDetails.class);
                    homeworkDetailsData.setSelectedHomeworkSubDetails(homeworkSubDetails);
                } else {
                    HomeworkSubDetails homeworkSubDetails = JSON.parseObject(response.toString(), HomeworkSubDetails.class);
                    dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).setSelectedHomeworkSubDetails(homeworkSubDetails);
                }
                //刷新footer
                refreshFooter();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_5", e);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        headerView = View.inflate(activity, R.layout.new_question_sub_layout, null);
        footerView = View.inflate(activity, R.layout.new_check_footer_view, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        params.height = (int) (ScreenUtils.getScreenHeight(activity) * 0.718);
        headerView.setLayoutParams(params);
        diffLayout = headerView.findViewById(R.id.diff_ll);
        diffIcon = headerView.findViewById(R.id.diff_ico);
        correctRateView = headerView.findViewById(R.id.correct_rate_rl);
        endTimeText = headerView.findViewById(R.id.endtime_tv);
        situationView = headerView.findViewById(R.id.homework_situation);
        bottomLineView = headerView.findViewById(R.id.bottom_line_view);
        changeHomeworkButton = headerView.findViewById(R.id.change_homework_btn);
        homeworkNameText = headerView.findViewById(R.id.homework_name_tv);
        questionCountText = headerView.findViewById(R.id.question_count_tv);
        topBigView = headerView.findViewById(R.id.top_big_view);
        addSubView = headerView.findViewById(R.id.add_sub_view);
        topListView = headerView.findViewById(R.id.top_list);
        topListView.setVisibility(View.GONE);
        footerList = footerView.findViewById(R.id.footer_list);
        leftPieChart = headerView.findViewById(R.id.left_piechart);
        leftPieLayout = headerView.findViewById(R.id.left_piechart_layout);
        rightPieChart = headerView.findViewById(R.id.right_piechart);
        leftBottomText = headerView.findViewById(R.id.left_bottom_tv);
        rightBottomText = headerView.findViewById(R.id.right_bottom_tv);
        leftPieLayout.setVisibility(View.GONE);
        wheelLayout = View.inflate(activity, R.layout.wheel_view_selected_layout, null);
        okButton = wheelLayout.findViewById(R.id.ok_btn);
        cancelButton = wheelLayout.findViewById(R.id.cancel_btn);
        classWheel = wheelLayout.findViewById(R.id.class_selected);
        homeworkWheel = wheelLayout.findViewById(R.id.homework_selected);
        closeView = wheelLayout.findViewById(R.id.close_window);
    }

    /**
     * 加载本地的答题数据
     */
    public void loadLocalAnswers() {
        List<QuestionsEntity> localData = JSON.parseArray(AppUtils.readAnsweredQuestions(), QuestionsEntity.class);
        if (localData != null) {
            for (QuestionsEntity entity : localData) {
                if (entity.getIsRight()) {
                    entity.setScore(100);
                }
                entity.setMyAnswer(entity.getUserAnswer());
                entity.setStatus(3);
            }
            classifyAnswers(JSON.parseArray(JSON.toJSONString(localData), AnswerDetailEntity.class));
        }
        answerAdapter.updateData(dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap());
        initChart(rightPieChart, getPassRate(), null);
    }

    /**
     * 对答案进行重新分类
     */
    private void classifyAnswers(List<AnswerDetailEntity> answerList) {
        if (answerList != null && answerList.size() > 0) {
            List<AnswerDetailEntity> right = new ArrayList<>(), wrong = new ArrayList<>(), half = new ArrayList<>(), none = new ArrayList<>();
            for (int i = 0; i < answerList.size(); i++) {
                AnswerDetailEntity answerDetailEntity = answerList.get(i);
                // Stores each answer's position in the incoming list, since bucketing loses the
                // original order.
                answerDetailEntity.setMyIndex(i);
                if (answerDetailEntity.getStatus() == 2) {
                    none.add(answerDetailEntity);
                } else if (answerDetailEntity.getStatus() == 3) {
                    switch ((int) answerDetailEntity.getScore()) {
                        case 0:
                            wrong.add(answerDetailEntity);
                            break;
                        case 100:
                            right.add(answerDetailEntity);
                            break;
                        default:
                            half.add(answerDetailEntity);
                            break;
                    }
                }
            }
            if (dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()) == null) {
                HomeworkDetailsData homeworkDetailsData = new HomeworkDetailsData();
                if (right.size() > 0) {
                    homeworkDetailsData.getAnswerMap().put("isRight", right);
                }
                if (half.size() > 0) {
                    homeworkDetailsData.getAnswerMap().put("isHalf", half);
                }
                if (wrong.size() > 0) {
                    homeworkDetailsData.getAnswerMap().put("isWrong", wrong);
                }
                if (none.size() > 0) {
                    homeworkDetailsData.getAnswerMap().put("noCorr", none);
                }
                dataManager.getHomeworkDetailsMap().put(getCurrentHomework().getHomeworkID(), homeworkDetailsData);
            } else {
                // Clears before refilling, so buckets from an earlier load that are now empty do
                // not linger.
                dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().clear();
                if (right.size() > 0) {
                    dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().put("isRight", right);
                }
                if (half.size() > 0) {
                    dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().put("isHalf", half);
                }
                if (wrong.size() > 0) {
                    dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().put("isWrong", wrong);
                }
                if (none.size() > 0) {
                    dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().put("noCorr", none);
                }
            }
        }
    }

    /**
     * 计算通过率
     *
     * @return rate
     */
    public float getPassRate() {
        float rate = 0f;
        if (dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().get("isRight") != null) {
            rate = (float) dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().get("isRight").size() / 5f;
        }
        return rate;
    }

    /**
     * 根据正确率决定波浪的颜色
     */
    public String getRateColor(float rate, WaveView waveView) {
        String color;
        if (rate >= 0.795f) {
            waveView.setColorId(0);
            color = "green";
        } else if (rate <= 0.6049f) {
            waveView.setColorId(2);
            color = "red";
        } else {
            waveView.setColorId(1);
            color = "yellow";
        }
        return color;
    }

    /**
     * 根据网络和作业情况设置空页面的提示
     */
    public void updateEmptyState() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (getHomeworkCount() <= 0 || getCurrentHomework() == null) {
                view.getTextView().setText("暂无作业");
                view.getImageView().setImageResource(R.drawable.no_homework_ico);
            }
        } else {
            view.getTextView().setText("暂无网络");
            view.getImageView().setImageResource(R.drawable.no_network_ico);
        }
        view.getListView().postDelayed(refreshRunnable, 500);
    }

    /**
     * 重置作业索引
     */
    public void setSelectedIndex(int index) {
        selectedHomeworkIndex = index;
        pendingHomeworkIndex = index;
    }

    /**
     * 刷新答案展示
     */
    public void refreshAnswerAdapter() {
        if (answerAdapter != null && getCurrentHomework() != null) {
            answerAdapter.updateData(dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap());
        }
    }

    /**
     * Fragment复用后处理临时数据
     */
    public void onResumeRefresh() {
        if (pendingRefresh) {
            pendingRefresh = false;
            showClassRate();
        }
    }

    /**
     * 缓存需要选中的作业id
     *
     * @param homeworkID
     */
    public void setPendingHomework(int homeworkID) {
        pendingHomeworkId = homeworkID;
    }

    /**
     * 设置相关监听器
     */
    public void setupListeners() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.height = (int) (ScreenUtils.getScreenHeight(activity) * 0.6);
        topBigView.setLayoutParams(lp);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        classWheel.setOnWheelChangedListener(this);
        homeworkWheel.setOnWheelChangedListener(this);
        changeHomeworkButton.setOnClickListener(this);
        view.getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        view.getListView().setOnRefreshListener(this);

        view.getListView().getRefreshableView().addHeaderView(headerView);
        view.getListView().setAdapter(answerAdapter);

        view.getListView().getRefreshableView().setOnScrollListener(this);
        classTabAdapter = new SubjectClassAdapter(classes, 0, activity);
        view.getHorizontalListView().setAdapter(classTabAdapter);
    }

    /**
     * 更新两张饼图
     *
     * @param update 是否正常更新
     */
    public void updateCorrectRate(boolean update) {
        HomeworkEntity entity = getCurrentHomework();
        if (update && entity != null) {
            double rate = entity.getRanking();
            if (rate < 0) {
                rate = 0d;
            }
            initChart(leftPieChart, (float) rate, null);
            initChart(rightPieChart, calcRightRate(), null);
            leftBottomText.setVisibility(View.VISIBLE);
            rightBottomText.setVisibility(View.VISIBLE);
        } else {
            initChart(leftPieChart, -1, null);
            initChart(rightPieChart, -1, null);
            leftBottomText.setVisibility(View.INVISIBLE);
            rightBottomText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更新作业头部信息
     */
    public void updateHeader() {
        HomeworkEntity entity = getCurrentHomework();
        if (entity != null) {
            diffLayout.setVisibility(View.VISIBLE);
            questionCountText.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.VISIBLE);
            situationView.setVisibility(View.VISIBLE);
            questionCountText.setText("题量:" + countQuestions() + "题");
            homeworkNameText.setText(entity.getHomeworkName());
            endTimeText.setText("(截止:" + DateUtils.chineseMonthDayTimeFormat.format(new Date(entity.getEndTime() * 1000L)) + ")");
            //作业难度图标
            switch (entity.getDifficulty()) {
                case 1:
                    diffIcon.setImageResource(R.drawable.difficulty_one);
                    break;
                case 2:
                    diffIcon.setImageResource(R.drawable.difficulty_two);
                    break;
                case 3:
                    diffIcon.setImageResource(R.drawable.difficulty_three);
                    break;
                case 4:
                    diffIcon.setImageResource(R.drawable.difficulty_four);
                    break;
            }
        } else {
            diffLayout.setVisibility(View.INVISIBLE);
            questionCountText.setVisibility(View.INVISIBLE);
            situationView.setVisibility(View.INVISIBLE);
            endTimeText.setVisibility(View.INVISIBLE);
            homeworkNameText.setText("暂无数据");
        }
    }

    /**
     * 刷新footer
     */
    public void refreshFooter() {
        view.getListView().getRefreshableView().removeFooterView(footerView);
        if (getCurrentHomework() != null) {
            List<WeakKnowledgeEntity> knowledgeList = dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getSelectedHomeworkSubDetails().getNotskilledList();
            if (knowledgeList != null && knowledgeList.size() > 0) {
                Collections.sort(knowledgeList);
                knowledgeAdapter = new WeakKnowledgeAdapter(knowledgeList, activity, this);
                footerList.initDatas(knowledgeAdapter);
                view.getListView().getRefreshableView().addFooterView(footerView);
            }
        }
    }

    /**
     * 演示数据
     */
    public void showDemoData() {
        if (classes == null) {
            classes = new ArrayList<>();
        }
        classes.clear();
        ClassEntity entity = new ClassEntity();
        entity.setClassName("演示班级");
        entity.setSubjectName("演示题");
        classes.add(entity);
        notifyClassAdapter();
    }

    /**
     * Returns selection to the first homework, drops any pending id and clears the cached homework
     * lists; exceptions in the clearing are printed and swallowed.
     */
    public void resetData() {
        selectedHomeworkIndex = 0;
        pendingHomeworkIndex = 0;
        pendingHomeworkId = 0;
        try {
            dataManager.getHomeworkMap().clear();
            dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldIndex, int newIndex) {
        // Homework wheel: records the pending index under the class the wheel currently shows, not
        // under the confirmed class.
        if (wheel == homeworkWheel) {
            pendingHomeworkIndex = newIndex;
            pendingIndexMap.put(classes.get(pendingClassIndex).getClassID(), pendingHomeworkIndex);
        } else if (wheel == classWheel) {
            // Class wheel: selectedClass changes right away, before OK, and onClick compares it
            // with the confirmed class to detect a class change. The homework wheel is rebuilt for
            // the new class, empty when the class has no list, and a pendingIndexMap entry is
            // always written for that class.
            pendingClassIndex = newIndex;
            selectedClass = classes.get(newIndex);
            pendingHomeworkIndex = classHomeworkIndexMap.containsKey(classes.get(pendingClassIndex).getClassID())
                    ? classHomeworkIndexMap.get(classes.get(pendingClassIndex).getClassID()) : 0;
            pendingIndexMap.put(classes.get(pendingClassIndex).getClassID(), pendingHomeworkIndex);
            List<HomeworkEntity> cacheList = dataManager.getHomeworkMap().get(selectedClass.getClassID());
            CharSequence[] cs2 = new CharSequence[0];
            if (cacheList != null) {
                cs2 = new CharSequence[cacheList.size()];
                for (int i = 0; i < cacheList.size(); i++) {
                    cs2[i] = cacheList.get(i).toString();
                }
            }
            homeworkWheel.setEntries(cs2);
            homeworkWheel.setVisibleItems(cs2.length);
            // The homework wheel goes back to the confirmed index of the new class, not the
            // pending one; a class missing from classHomeworkIndexMap starts at 0.
            homeworkWheel.setCurrentIndex(pendingHomeworkIndex);
        }
    }

    /**
     * Expects obj[0] to be the int request code and obj[1] the response text. Handling is posted
     * to the UI thread because every handler touches views. Codes other than 1014, 1018 and 1053
     * are ignored.
     */
    @Override
    public void onResult(final Object... obj) {
        final int code = (int) obj[0];
        final String result = (String) obj[1];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case 1014:
                        handleHomeworkList(result, code);
                        break;
                    case 1018:
                        handleQuestionList(result, code);
                        // The question list closes the spinner and the dialog here; 1053 closes the
                        // dialog below; 1014 relies on setRefreshing/showEmptyState.
                        view.getListView().postDelayed(refreshRunnable, 500);
                        activity.dismissProgressDialog();
                        break;
                    case 1053:
                        handleSubDetails(result, code);
                        activity.dismissProgressDialog();
                        break;
                }
            }
        });
    }

    /**
     * 获取班级列表
     */
    public List<ClassEntity> getClassList() {
        return classes;
    }

    /**
     * 刷新作业信息
     */
    public void refreshHomework() {
        // A homework id cached by updateClass is applied here, for a loaded list and for the
        // reload after a first load (setRefreshing(true) calls back here).
        if (selectedClassIndex < classes.size()) {
            restoreSelectedHomework();
        }
        HomeworkEntity data = getCurrentHomework();
        if (data != null) {
            requestHomeworkDetail(data, 1018);
        } else {
            showEmptyState();
        }
        updateEmptyState();
    }

    /**
     * 加载作业数据
     */
    public void loadHomeworkList() {
        try {
            if (checkFragmentNetwork(activity)) {
                activity.showProgressDialog();
                dataManager.requestHomeworkPage(pageIndex, pageSize, this, 1014);
            }
            updateEmptyState();
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
            logException(getClass(), "error_3", e);
        }
    }

    /**
     * 获取已选的作业
     */
    public HomeworkEntity getCurrentHomework() {
        if (dataManager.getHomeworkMap() != null && dataManager.getHomeworkMap().size() > selectedClassIndex && classes.get(selectedClassIndex) != null && dataManager.getHomeworkMap().containsKey(classes.get(selectedClassIndex).getClassID())) {
            return dataManager.getHomeworkMap().get(classes.get(selectedClassIndex).getClassID()).get(selectedHomeworkIndex);
        }
        return null;
    }

    /**
     * 重新加载详情
     */
    public void reloadDetail() {
        HomeworkEntity entity = getCurrentHomework();
        if (entity != null) {
            requestHomeworkDetail(entity, 1053);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String time = DateUtils.chineseShortDateTimeFormat.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + time);
        loadHomeworkList();
        refreshView.postDelayed(refreshRunnable, 3500);
    }

    /**
     * 判断包含几个同一科目
     */
    public boolean isSubjectDuplicated(int subjectId) {
        int count = 0;
        for (ClassEntity entity : classes) {
            if (entity.getSubjectID() == subjectId) {
                count++;
            }
        }
        return count >= 2;
    }

    @Override
    public void onClick(View v) {
        // Cancel and close discard the wheel's homework choice by copying the confirmed index
        // back. pendingClassIndex and selectedClass are left as the wheel set them.
        switch (v.getId()) {
            case R.id.cancel_btn:
            case R.id.close_window:
                dismissPopup();
                pendingHomeworkIndex = selectedHomeworkIndex;
                break;
            // Opens the popup only when the selected class has a homework list, since
            // refreshWheels reads that list. The popup is created once, at the view's width, and
            // reused. Otherwise a snackbar is shown if the fragment is visible.
            case R.id.change_homework_btn:
                ClassEntity entity = classes.get(selectedClassIndex);
                if (entity != null && dataManager.getHomeworkMap().containsKey(entity.getClassID())) {
                    dataManager.clearCache(view.getBaseActivity());
                    refreshWheels();
                    if (popupWindow == null) {
                        popupWindow = createMatchPopupWindow(activity, wheelLayout, view.getView().getWidth());
                    }
                    popupWindow.showAtLocation(view.getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else if (!view.getFragment().isHidden()) {
                    activity.showSnackbar("该班暂无数据");
                }
                break;
            case R.id.ok_btn:
                dismissPopup();
                //如果班级也改变了
                if (selectedClass != null && classes.get(selectedClassIndex).getClassID() != selectedClass.getClassID()) {
                    selectedClassIndex = pendingClassIndex;
                    classHomeworkIndexMap.put(selectedClass.getClassID(), pendingIndexMap.get(selectedClass.getClassID()));
                    selectedHomeworkIndex = classHomeworkIndexMap.get(selectedClass.getClassID());
                    classTabAdapter.setSelectedIndex(selectedClassIndex);
                    classTabAdapter.notifyDataSetChanged();
                    loadHomeworkList();
                } else {//同个班级，且作业改变
                    // Same class: only a different homework index does anything. It is confirmed
                    // and its details are requested, and the app's homework-changed flag is set
                    // only when the new index is not 0.
                    if (selectedHomeworkIndex != pendingHomeworkIndex) {
                        classHomeworkIndexMap.put(classes.get(selectedClassIndex).getClassID(), pendingHomeworkIndex);
                        selectedHomeworkIndex = classHomeworkIndexMap.get(classes.get(selectedClassIndex).getClassID());
                        refreshHomework();
                        if (selectedHomeworkIndex != 0) {
                            activity.app.setHomeworkChanged(true);
                        }
                    }
                }
                break;
            // Click from a weak-knowledge item: the WeakKnowledgeEntity is read from the view's
            // tag. The homework list is cached under the student id before the knowledge details
            // screen opens, with the selected class and subject in the bundle.
            case R.id.waveview:
                try {
                    dataManager.cacheHomeworkList(view.getBaseActivity(), String.valueOf(view.getBaseActivity().app.getUserInfo().getStudentID()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WeakKnowledgeEntity entity2 = (WeakKnowledgeEntity) v.getTag();
                Bundle newBundle = new Bundle();
                newBundle.putSerializable("StudentKnowledgeEntity", new StudentKnowledgeEntity(entity2));
                newBundle.putInt("knowledgeLevel", 3);
                newBundle.putInt("classID", classes.get(selectedClassIndex).getClassID());
                newBundle.putString("timeScope", "4M");
                newBundle.putString("From", "NewCheckHomeworkFragment");
                newBundle.putInt("SubjectId", classes.get(selectedClassIndex).getSubjectID());
                activity.openActivityWithBundle(KnowledgeDetailsActivity.class, newBundle);
                break;
        }
    }

    /**
     * Switches the confirmed class from the tab strip. The class's confirmed homework index is
     * restored, or 0 for a class seen for the first time. Cached details show the content at once;
     * otherwise the view is told through updateClass(entity, 0). Any exception is reported as
     * updateClass(null, -1). The tab scroll is deferred by 150 ms.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.getHorizontalListView().setSelection(position);
                }
            }, 150);
            ClassEntity entity = classes.get(position);
            if (classHomeworkIndexMap.containsKey(entity.getClassID())) {
                selectedHomeworkIndex = classHomeworkIndexMap.get(entity.getClassID());
            } else {
                selectedHomeworkIndex = 0;
            }
            classTabAdapter.setSelectedIndex(position);
            classTabAdapter.notifyDataSetChanged();
            selectedClassIndex = position;//记录当前选中的班级索引
            if (dataManager.getHomeworkDetailsMap().containsKey(getCurrentHomework().getHomeworkID())) {
                view.setEmpty(true);
            } else {
                view.updateClass(entity, 0);
            }
            refreshWheels();
        } catch (Exception e) {
            e.printStackTrace();
            view.updateClass(null, -1);
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires only when the last item is visible. The child index is relative to the first
        // visible row: first 10, visible 5 and total 15 give child 4. The knowledge progress is
        // refreshed only when that child's bottom touches the list's bottom edge.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            View lastChildView = view.getListView().getRefreshableView().getChildAt(totalItemCount - firstVisibleItem - 1);
            if (lastChildView != null && lastChildView.getBottom() == arg0.getHeight()) {
                if (knowledgeAdapter != null) {
                    knowledgeAdapter.refreshProgress();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 获取作业布置数量
     */
    public int getHomeworkCount() {
        return dataManager.getHomeworkMap().size();
    }

    /**
     * 设置item点击事件
     */
    public void bindItemClick() {
        view.getHorizontalListView().setOnItemClickListener(this);
    }

    /**
     * 该班级没有布置作业，显示空数据
     */
    public void showEmptyState() {
        updateEmptyState();
        updateHeader();
        try {
            dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshAnswerAdapter();
        updateCorrectRate(false);
        if (!view.getFragment().isHidden()) {
            activity.dismissProgressDialog();
        }
    }

    /**
     * 缓存学生的作业详情数据
     */
    public void refreshStudentData() {
        try {
            dataManager.cacheHomeworkDetail(view.getBaseActivity(), String.valueOf(view.getBaseActivity().app.getUserInfo().getStudentID()));
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        }
    }

    /**
     * Caches the homework context under student, class and subject ids, then opens WebViewActivity
     * with the whole bucket for the tapped flag. index is the position inside that bucket. Nothing
     * opens when the bucket is missing, and the bucket lists built by classifyAnswers are
     * ArrayLists, which satisfy the Serializable cast.
     */
    @Override
    public void onAnswerClick(String flag, int index) {
        try {
            dataManager.cacheHomework(view.getBaseActivity(), String.valueOf(view.getBaseActivity().app.getUserInfo().getStudentID()), String.valueOf(classes.get(selectedClassIndex).getClassID()),
                    String.valueOf(classes.get(selectedClassIndex).getSubjectID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getCurrentHomework() != null && dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap() != null && dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().containsKey(flag)) {
            Bundle dataBundle = new Bundle();
            dataBundle.putSerializable("AnswerDetailEntity", (Serializable) dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().get(flag));
            dataBundle.putInt("Index", index);
            dataBundle.putInt("Type", 1);
            activity.openActivityWithBundle(WebViewActivity.class, dataBundle);
        }
    }

    public void applyHomeworkList(List<HomeworkEntity> dataList) {
        // Does nothing but refresh the tabs and hint when the list is empty or the user has no
        // classes, so the earlier grouping survives.
        if (dataList != null && dataList.size() > 0 && view.getBaseActivity().app.getUserInfo().getMyClass() != null && view.getBaseActivity().app.getUserInfo().getMyClass().size() > 0) {
            dataManager.getHomeworkMap().clear();
            for (ClassEntity classEntity : view.getBaseActivity().app.getUserInfo().getMyClass()) {
                int classId = classEntity.getClassID();
                List<HomeworkEntity> cacheList = new ArrayList<>();
                for (int i = 0, size = dataList.size(); i < size; i++) {
                    if (dataList.get(i).getClassID() == classId) {
                        // Each homework is linked to the user's class it belongs to. Matched items
                        // are then removed from dataList, so the caller's list is consumed, and a
                        // later class with the same id finds none. The addAll branch covers a
                        // class id that appears more than once.
                        dataList.get(i).setClassEntity(classEntity);
                        cacheList.add(dataList.get(i));
                    }
                }
                if (cacheList.size() > 0) {//当前班级的作业列表不为空
                    if (dataManager.getHomeworkMap().containsKey(classId)) {
                        dataManager.getHomeworkMap().get(classId).addAll(cacheList);
                    } else {
                        dataManager.getHomeworkMap().put(classId, cacheList);
                    }
                    dataList.removeAll(cacheList);
                }
            }
            //添加新的数据
            classes.clear();
            // Only on the first load are both index maps seeded with 0 for every class; later
            // loads keep the indexes the user chose.
            if (firstLoad) {
                for (int classID : dataManager.getHomeworkMap().keySet()) {
                    classHomeworkIndexMap.put(classID, 0);
                    pendingIndexMap.put(classID, 0);
                }
                firstLoad = false;
            }
            for (ClassEntity entity : activity.app.getUserInfo().getMyClass()) {
                for (int classID : dataManager.getHomeworkMap().keySet()) {
                    if (classID == entity.getClassID()) {
                        classes.add(entity);
                    }
                }
            }
        }
        notifyClassAdapter();
        updateEmptyState();
    }

    /**
     * No-op until setupListeners has created the tab adapter.
     */
    public void notifyClassAdapter() {
        if (classTabAdapter != null) {
            classTabAdapter.setSelectedIndex(selectedClassIndex);
            classTabAdapter.setClasses(classes);
        }
    }

    /**
     * 如果切换中时正确率准备好了，则重新计算一次
     */
    public void onCorrectRateReady() {
        if (view.isSelected()) {
            showClassRate();
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * 展示班级统计数据
     */
    public void showClassRate() {
        float rate;
        if (dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()) != null && dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getSelectedHomeworkSubDetails() != null) {
            rate = (float) dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getSelectedHomeworkSubDetails().getClassRightRate();
        } else {
            rate = 0f;
        }
        if (rate >= 0) {
            correctRateView.setVisibility(View.VISIBLE);
            if (addSubView.getChildCount() > 0) {
                addSubView.removeAllViews();
            }
            View correctView = inflater.inflate(R.layout.new_check_waveview, addSubView, false);
            TextView classRateText = correctView.findViewById(R.id.class_r_tv), waveText = correctView.findViewById(R.id.wave_tv);
            WaveView waveView = correctView.findViewById(R.id.big_waveview);
            correctRateView.postDelayed(new WaveProgressRunnable(activity, rate, waveView, waveText, classRateText, getRateColor(rate, waveView), "班级正确率"), 20);
            addSubView.addView(correctView);
            topStudents.clear();
            if (dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()) != null && dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getSelectedHomeworkSubDetails() != null) {
                topStudents.addAll(dataManager.getHomeworkDetailsMap().get(getCurrentHomework().getHomeworkID()).getSelectedHomeworkSubDetails().getTopStudentsRightRate());
            }
            if (topStudents != null && topStudents.size() > 0) {
                topListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topStudentAdapter = new RankingAdapter(topStudents, activity, addSubView.getHeight());
                        topListView.initDatas(topStudentAdapter);
                    }
                }, 200);
            }
        } else {
            correctRateView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //上拉到底，不执行任何操作
    }
}
