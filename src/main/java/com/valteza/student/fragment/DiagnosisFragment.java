/*
 * Shows a knowledge-point diagnosis inside KnowledgeDetailsActivity: a wave progress gauge with a
 * change arrow, a task panel, a list of teacher messages and a pie chart of answered questions.
 * DiagnosisPresenter drives it: setListeners starts its diagnosis and message requests, and
 * results are shown through the show methods here. getQuestionMap exposes the answerDetails map
 * itself and getTextViews the four description views, and the chart is drawn only when that map is
 * non-empty. Taps on the gauge, the analysis links or the chart open other activities with Bundles
 * built from the host activity's class and knowledge data.
 */
package com.valteza.student.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.valteza.student.R;
import com.valteza.student.activity.CommonWebViewActivity;
import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.activity.SubmitDiagnosisActivity;
import com.valteza.student.adapter.MessageAdapter;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.WaveProgressRunnable;
import com.valteza.student.diyview.WaveView;
import com.valteza.student.entity.CountTaskEntity;
import com.valteza.student.entity.DiagnosisEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.entity.PieChartDataEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.presenter.DiagnosisPresenter;
import com.valteza.student.view.DiagnosisView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 知识点诊断
 */

public class DiagnosisFragment extends BaseFragment implements DiagnosisView, OnChartValueSelectedListener,View.OnClickListener {

    private DiagnosisPresenter diagnosisPresenter;
    private PieChart answerChart;
    /**
     * Created empty in initData; this class never adds entries, so they can only come through the
     * reference returned by getQuestionMap.
     */
    private Map<String,List<QuestionsEntity>> answerDetails;//饼状图对应的对错题

    /**
     * Created at construction, so it posts to the looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler();//进度条动画
    private WaveView waveView;//波浪进度条
    private TextView progressText;//百分比
    private ImageView arrowIco; //箭头标识
    private TextView proficiencyTv;//熟练度标识
    private TextView taskTimeTv;//任务时间
    private ListView teacherWordsList;
    private List<MessageEntity> messages;
    private MessageAdapter adapter;
    private LinearLayout taskDesIco;
    private TextView historyAnalysisTv,questionAnalysisTv;
    private LinearLayout taskLayout;
    private TextView desOneTv,desTwoTv,desThreeTv,desFourTv;
    /**
     * Holds the four description views in order one to four; null until afterViewCreated builds
     * it.
     */
    private TextView[] desTextViews;

    /**
     * Stored by setIndex and read back by getType; nothing else in this class uses it.
     */
    private int rightCount;

    public static final String rightKey = "isRight";
    public static final String wrongKey = "isWrong";

    private TextView notDataTv;


    /**
     * Opens SubmitDiagnosisActivity with the whole map under "QuestionsEntity"; a null map opens
     * nothing, while an empty one still opens the screen. The Serializable cast holds for the
     * HashMap made in initData.
     */
    private void showAnswerDetails(Map<String, List<QuestionsEntity>> details) {
        if (details != null) {
            Bundle b = new Bundle();
            b.putSerializable("QuestionsEntity", (Serializable) details);
            getBaseActivity().openActivityWithBundle(SubmitDiagnosisActivity.class, b);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.knowledge_diagnosis_fragment_layout;
    }

    @Override
    protected void bindViews(View convertView) {
        desOneTv = findView(convertView,R.id.des_one_tv);
        desTwoTv = findView(convertView,R.id.des_two_tv);
        notDataTv = findView(convertView,R.id.not_data_tv);
        desThreeTv = findView(convertView,R.id.des_three_tv);
        desFourTv = findView(convertView,R.id.des_four_tv);
        waveView = findView(convertView, R.id.wave_view);
        arrowIco = findView(convertView, R.id.arrow_ico);
        taskLayout = findView(convertView, R.id.ll_task_view);
        taskTimeTv = findView(convertView, R.id.task_time_tv);
        taskDesIco = findView(convertView, R.id.task_des_ico);
        progressText = findView(convertView, R.id.progress_text);
        proficiencyTv = findView(convertView, R.id.proficiency_tv);
        teacherWordsList = findView(convertView, R.id.teacher_words_list);
        historyAnalysisTv = findView(convertView,R.id.history_analysis_tv);
        questionAnalysisTv = findView(convertView,R.id.question_analysis_tv);
        answerChart = (PieChart) findView(convertView, R.id.diagnosis_answer_chart);
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // Binds the adapter built in initData to the list, so later additions to messages appear
        // after notifyDataSetChanged.
        teacherWordsList.setAdapter(adapter);
        desTextViews = new TextView[]{desOneTv,desTwoTv,desThreeTv,desFourTv};
    }

    @Override
    protected void initData() {
        diagnosisPresenter = new DiagnosisPresenter(this);
        answerDetails = new HashMap<>();
        messages = new ArrayList<>();
        adapter = new MessageAdapter(getBaseActivity(), messages);

    }

    @Override
    protected void initViews() {
        waveView.setOnClickListener(this);
        historyAnalysisTv.setOnClickListener(this);
        questionAnalysisTv.setOnClickListener(this);
    }

    @Override
    public void showTask(CountTaskEntity task) {
        // A null task hides the task panel; otherwise the presenter formats the time and sets the
        // icon background, and the task is also handed to the host activity.
        if (task != null) {
            taskLayout.setVisibility(View.VISIBLE);
            taskTimeTv.setText(diagnosisPresenter.formatTaskTime(task));
            diagnosisPresenter.setDestinationBackground(taskDesIco, task);
            getKnowledgeDetailsActivity().setCountTask(task);
        } else {
            taskLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public BaseFragmentActivity getBaseActivity() {
        // getKnowledgeDetailsActivity casts this same activity, so the host must be a
        // KnowledgeDetailsActivity or a ClassCastException follows.
        return (BaseFragmentActivity) getActivity();
    }

    @Override
    public void showMessages(List<MessageEntity> messageBoardList) {
        // Messages are appended, so repeated calls accumulate; a null or empty list shows the
        // no-data text but keeps earlier entries.
        if (messageBoardList != null && messageBoardList.size() > 0) {
            notDataTv.setVisibility(View.GONE);
            messages.addAll(messageBoardList);
            adapter.notifyDataSetChanged();
        } else {
            notDataTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public KnowledgeDetailsActivity getKnowledgeDetailsActivity() {
        return (KnowledgeDetailsActivity) getActivity();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The gauge and the history link fall through to the same handling.
            case R.id.wave_view:
            case R.id.history_analysis_tv:
                // Any exception while reading the student or knowledge IDs, such as from a null
                // entity, is printed and the history screen still opens.
                try {
                    diagnosisPresenter.openPractice(getBaseActivity(), String.valueOf(getBaseActivity().app.getCurrentStudent().getStudentID()), String.valueOf(getKnowledgeDetailsActivity().getKnowledgeEntity().getKnowledgeID()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("ShowType", 0);
                bundle.putInt("classId", getKnowledgeDetailsActivity().getClassId());
                // knowledgeId is left out of the bundle when the host has no knowledge entity.
                if (getKnowledgeDetailsActivity().getKnowledgeEntity() != null)
                    bundle.putInt("knowledgeId", getKnowledgeDetailsActivity().getKnowledgeEntity().getKnowledgeID());
                bundle.putInt("knowledgeLevel", getKnowledgeDetailsActivity().getKnowledgeLevel());
                bundle.putString("TitleTv", "掌握度历史分析");
                getBaseActivity().openActivityWithBundle(CommonWebViewActivity.class, bundle);
                break;
            case R.id.question_analysis_tv:
                // As above, a failure while reporting the lecture open is printed and does not
                // stop the answer details screen.
                try {
                    diagnosisPresenter.openLecture(getBaseActivity(), String.valueOf(getBaseActivity().app.getCurrentStudent().getStudentID()), String.valueOf(getKnowledgeDetailsActivity().getKnowledgeEntity().getKnowledgeID()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (answerDetails == null)
                    return;
                showAnswerDetails(answerDetails);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reported on every resume; exceptions are printed so the fragment still resumes.
            diagnosisPresenter.openExercise(getBaseActivity(), String.valueOf(getBaseActivity().app.getCurrentStudent().getStudentID()), String.valueOf(getKnowledgeDetailsActivity().getKnowledgeEntity().getKnowledgeID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected() {
        // Selecting a slice and clearing the selection both open the full right/wrong map, not
        // just the tapped slice.
        if (answerDetails == null)
            return;
        showAnswerDetails(answerDetails);
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        if (answerDetails == null)
            return;
        showAnswerDetails(answerDetails);
    }

    @Override
    public void showProgress(final float fromRate, final float toRate, int proficiency) {
        final String proficiencyFormat = getString(R.string.proficiency_tv);
        // The animation starts 20 ms later from fromRate, with the color the presenter picks for
        // that rate.
        handler.postDelayed(new WaveProgressRunnable(getBaseActivity(), fromRate, waveView, progressText,
                proficiencyTv, diagnosisPresenter.getRateColor(fromRate, waveView), proficiencyFormat), 20);
        //熟练度和初始熟练度不同时 更改箭头样式以及显示方式
        if (fromRate == toRate) {
            arrowIco.setVisibility(View.GONE);
        } else {
            // Arrow direction: fromRate 0.6 with toRate 0.4 shows the up icon, 0.4 with 0.6 shows
            // the down icon, and equal rates hide it.
            if (fromRate > toRate) {
                arrowIco.setImageResource(R.drawable.knowledge_up_54);
            } else {
                arrowIco.setImageResource(R.drawable.knowledge_down_54);
            }
            arrowIco.setVisibility(View.VISIBLE);
        }

        // Once the gauge is drawn, the listener adds a comparison line between toRate and fromRate
        // at the reported height, only when the two rates differ.
        waveView.setDrawLineListener(new WaveView.DrawLineListener() {
            @Override
            public void onDrawLine(int height) {
                //进度条绘制完成 如果熟练度和初始熟练度不同时 绘制对比线
                if (fromRate != toRate) {
                    waveView.myDrawLine(toRate, fromRate, height);
                }
            }
        });

        ViewGroup.LayoutParams lp = waveView.getLayoutParams();
        //进度条大小
        int waveViewSize = (int) (getKnowledgeDetailsActivity().app.screenWidth * 0.205f);
        // The gauge is square at 20.5% of the screen width; on a 1080-pixel screen 221.4 truncates
        // to 221 pixels.
        lp.height = lp.width = waveViewSize;
        waveView.setLayoutParams(lp);

    }

    @Override
    public void setListeners() {
        // Starts both presenter requests, one for the diagnosis and one for the teacher messages.
        diagnosisPresenter.requestDiagnosis();
        diagnosisPresenter.requestMessages();
    }


    @Override
    public void setIndex(int i) {
        this.rightCount = i;
    }

    @Override
    public int getType() {
        return rightCount;
    }



    @Override
    public void showDiagnosis(DiagnosisEntity diagnosis) {
        // The chart is built only when both the answer map and the presenter's pie data are
        // non-empty; otherwise its visibility is left as it was. This fragment is passed to
        // setupPieChart, matching its role as the chart's selection listener.
        if (answerDetails != null && answerDetails.size() > 0) {
            List<PieChartDataEntity> datas = diagnosisPresenter.buildPieChartData();
            if (datas != null && datas.size() > 0) {
                answerChart.setVisibility(View.VISIBLE);
                diagnosisPresenter.setupPieChart(answerChart, datas, diagnosis, this);
            }
        }
    }

    /**
     * 获取饼状图对应的对错题列表
     *
     * @return 对错题列表
     */
    @Override
    public Map<String,List<QuestionsEntity>> getQuestionMap() {
        return answerDetails;
    }

    @Override
    public TextView[] getTextViews() {
        // Returns the array built in afterViewCreated, or null before then.
        return desTextViews;
    }
}
