/*
 * Loads a student's diagnosis for a knowledge point, and its message list, through
 * KnowledgeDetailModel, then turns the replies into view updates and pie chart setup.
 * requestDiagnosis and requestMessages send requests tagged 2008 and 2009. onResult takes the raw
 * reply body, moves to the UI thread, hands the body to the matching parser and then dismisses the
 * progress dialog. The diagnosis parser clears the view's question map and refills it with right
 * and wrong groups. buildPieChartData later reads that map to make the slices that setupPieChart
 * draws. The other helpers map rates, targets and timestamps to colors, backgrounds, tab
 * highlights and text.
 */
package com.valteza.student.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.valteza.student.R;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.diyview.WaveView;
import com.valteza.student.entity.CountTaskEntity;
import com.valteza.student.entity.DiagnosisEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.entity.PieChartDataEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.api.KnowledgeDetailModel;
import com.valteza.student.util.DateUtils;
import com.valteza.student.view.DiagnosisView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class  DiagnosisPresenter extends BasePresenter {
    /**
     * Supplies the activity, the shared question map, the tab text views and the type used as the
     * pie proportion divisor; every handler reads it.
     */
    private DiagnosisView view;
    private KnowledgeDetailModel model;

    public DiagnosisPresenter(DiagnosisView view) {
        this.view=view;
        model=new KnowledgeDetailModel();
    }

    /**
     * Parses a diagnosis reply; runs on the UI thread via onResult, and does nothing unless the
     * response header check passes.
     */
    private void onDiagnosisLoaded(int type,String result){
        try {
            JSONObject jsonObject=new JSONObject(result);
            if(checkFragmentResponseHeader(jsonObject,view.getBaseActivity(),type)){
               // optString gives "" when "questionList" is absent, which parses to a null list;
               // buildDiagnosis treats that as no questions.
               List<QuestionsEntity> questionsEntityList=JSON.parseArray(jsonObject.optString("questionList"),QuestionsEntity.class);
                // optDouble yields NaN and optInt yields 0 when a key is missing, so an incomplete
                // reply still reaches showProgress with those defaults.
                view.showProgress((float)jsonObject.optDouble("proficiency"),(float)jsonObject.optDouble("proficiencyOld"),jsonObject.optInt("rightCount"));
                // A reply without an associatedTask object calls showTask with null, so the view
                // must handle a null task.
                JSONObject jsonObject1=jsonObject.optJSONObject("associatedTask");
                if(jsonObject1!=null){
                    view.showTask(JSON.parseObject(jsonObject1.toString(),CountTaskEntity.class));
                }else{
                    view.showTask(null);
                }
                // The map must be emptied before buildDiagnosis refills it; otherwise groups from
                // an earlier load would survive when the new reply has no right or no wrong
                // questions.
                view.getQuestionMap().clear();
                view.showDiagnosis(buildDiagnosis(questionsEntityList));
            }
        } catch (JSONException e) {
            logException(getClass(),"error_3",e);
        }
    }

    /**
     * Parses the message list reply; a missing or empty messageList becomes an empty list, so
     * showMessages never receives null from here.
     */
    private void onMessageListLoaded(int type,String result){
        try {
            JSONObject jsonObject=new JSONObject(result);
            if(checkFragmentResponseHeader(jsonObject,view.getBaseActivity(),type)){
                List<MessageEntity> messages=JSON.parseArray(jsonObject.optString("messageList"), MessageEntity.class);
                view.showMessages(messages==null?new ArrayList<MessageEntity>():messages);
            }
        } catch (JSONException e) {
            logException(getClass(),"error_2",e);
        }
    }

    /**
     * Splits questions into right (score exactly 100) and wrong (any other score), records each
     * question's original position in myIndex, and fills the counts and rate. A null or empty list
     * returns an entity with nothing set and leaves the question map untouched.
     */
    private DiagnosisEntity buildDiagnosis(List<QuestionsEntity> questionsEntityList){
        DiagnosisEntity diagnosisEntity=new DiagnosisEntity();
        if(questionsEntityList!=null&&questionsEntityList.size()>0){
            List<QuestionsEntity> rightQuestions=new ArrayList<>();
            List<QuestionsEntity> wrongQuestions=new ArrayList<>();
            for(int i=0;i<questionsEntityList.size();i++){
                QuestionsEntity questionsEntity=questionsEntityList.get(i);
                questionsEntity.setMyIndex(i);
                if(questionsEntity.getScore()==100){
                        rightQuestions.add(questionsEntity);
                }else{
                        wrongQuestions.add(questionsEntity);
                }
            }
            diagnosisEntity.setErrorCount(wrongQuestions.size());
            diagnosisEntity.setRightCount(rightQuestions.size());
            diagnosisEntity.setQuestionCount(questionsEntityList.size());
            // The rate is truncated, not rounded: 7 right of 9 gives 7.0/9*100 = 77.77…, cast to
            // 77, so "77%".
            diagnosisEntity.setRightRate((int)(rightQuestions.size()*1.0/questionsEntityList.size()*100)+"%");
            view.setIndex(questionsEntityList.size());
            // A key is added only when its group is non-empty, so buildPieChartData produces one
            // slice per group that exists.
            if(rightQuestions.size()>0){
                view.getQuestionMap().put("isRight",rightQuestions);
            }
            if(wrongQuestions.size()>0){
                view.getQuestionMap().put("isWrong",wrongQuestions);
            }
        }
        return diagnosisEntity;
    }

    /**
     * Builds one slice per entry, using the proportion as the value and the list index as the x
     * index, with a "<count>题" label and a color chosen by type 1 to 4. A null list gives a single
     * grey slice of value 1 with a fixed label. The center of the hole shows the diagnosis right
     * rate.
     */
    private void drawPieChart(List<PieChartDataEntity> mlist, PieChart mChart, DiagnosisEntity diagnosisEntity) {
        ArrayList<Entry> xValues = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        if (mlist == null) {
            xValues.add(new Entry(1, 0));
            xVals.add("逾期");
            colors.add(Color.parseColor("#aaaaaa"));
        } else {
            for (int i = 0; i < mlist.size(); i++) {
                xValues.add(new Entry(mlist.get(i).getProportion(), i));
                xVals.add(mlist.get(i).getCount() + "题");
                // A type outside 1 to 4 adds no color, so later slices take the colors meant for
                // earlier ones.
                switch (mlist.get(i).getType()) {
                    case 1:
                        colors.add(Color.parseColor("#86c166"));
                        break;
                    case 2:
                        colors.add(Color.parseColor("#ddd23b"));
                        break;
                    case 3:
                        colors.add(Color.parseColor("#ab3b3a"));
                        break;
                    case 4:
                        colors.add(Color.parseColor("#aaaaaa"));
                        break;
                }
            }
        }
        // One extra holo blue color is always appended after the per-slice colors.
        colors.add(ColorTemplate.getHoloBlue());
        PieDataSet pieDataSet = new PieDataSet(xValues, "");
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setSelectionShift(0f);
        pieDataSet.setColors(colors);
        PieData pieData = new PieData(xVals, pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        // A value text size of 0, together with setDrawSliceText(false), keeps numbers and labels
        // off the slices, leaving only the center text and legend.
        pieData.setValueTextSize(0f);
        pieData.setValueTextColor(Color.parseColor("#fcfcfc"));

        mChart.setDrawSliceText(false);
        mChart.setData(pieData);
        mChart.setRotationEnabled(true);
        mChart.setDrawCenterText(true);//饼状图中间可以添加文字
        mChart.setHoleColor(Color.parseColor("#86c166"));
        mChart.setCenterText(diagnosisEntity.getRightRate());//饼状图中间的文字
        mChart.setCenterTextSize(11.5f);
        // Clears any leftover selection so a redraw starts with no slice highlighted.
        mChart.highlightValues(null);
        mChart.setCenterTextColor(Color.parseColor("#ffffff"));
        mChart.setBackgroundColor(Color.parseColor("#ffffff"));
        mChart.invalidate();
    }

    /**
     * Colors the tab text view at index with color_ffffff and every other tab with color_545454;
     * an index outside the array leaves all tabs in the second color.
     */
    private void highlightTab(int index) {
        Resources resources = view.getBaseActivity().getResources();
        for (int i = 0; i < view.getTextViews().length; i++) {
            if (index == i) {
                view.getTextViews()[i].setTextColor(resources.getColor(R.color.color_ffffff));
            } else {
                view.getTextViews()[i].setTextColor(resources.getColor(R.color.color_545454));
            }
        }
    }

    /**
     * Shows the progress dialog only after the network check passes, and onResult dismisses it
     * once the 2008 reply arrives.
     */
    public void requestDiagnosis(){
        try {
            if(checkFragmentNetwork(view.getBaseActivity())){
                view.getBaseActivity().showProgressDialog();
                model.requestKnowledgeDetail(view,this,2008);
            }
        } catch (Exception e) {
            view.getBaseActivity().logException(getClass(),"error_1",e);
        }
    }

    /**
     * Unlike requestDiagnosis, this shows no progress dialog; onResult still calls dismiss when
     * the 2009 reply arrives.
     */
    public void requestMessages(){
        try {
            if(checkFragmentNetwork(view.getBaseActivity())){
                model.requestKnowledgeTimeData(view,this,2009);
            }
        } catch (Exception e) {
            logException(getClass(),"error_1",e);
        }
    }

    /**
     * Rates of 0.795 and above are green (color id 0), rates of 0.6049 and below are red (2), and
     * anything between is yellow (1). For example, 0.7 gives yellow. The wave view is updated as a
     * side effect of getting the name.
     */
    public String getRateColor(float rightRate,WaveView mWaveview) {
        String color;
        if (rightRate >= 0.795F) {
            mWaveview.setColorId(0);
            color = "green";
        } else if (rightRate <= 0.6049F) {
            mWaveview.setColorId(2);
            color = "red";
        } else {
            mWaveview.setColorId(1);
            color = "yellow";
        }
        return color;
    }

    /**
     * Makes one slice per key in the view's question map, with count = group size and proportion =
     * count / view.getType(). For example, 3 wrong questions with type 10 give 0.3. Key "isRight"
     * maps to type 1 and "isWrong" to type 3, which drawPieChart colors green and dark red.
     */
    public List<PieChartDataEntity> buildPieChartData(){
        List<PieChartDataEntity> pieChartDataEntityList=new ArrayList<>();
        int type= view.getType();
        Iterator<String> iterator= view.getQuestionMap().keySet().iterator();
        while(iterator.hasNext()){
            String key=iterator.next();
            PieChartDataEntity pieChartDataEntity=new PieChartDataEntity();
            pieChartDataEntity.setCount(view.getQuestionMap().get(key).size());
            // The float cast makes this a float division; with integers alone, 3/10 would be 0.
            pieChartDataEntity.setProportion((float)pieChartDataEntity.getCount()/type);
            if(key.equals("isRight")){
                pieChartDataEntity.setType(1);
            }else if(key.equals("isWrong")){
                pieChartDataEntity.setType(3);
            }
            pieChartDataEntityList.add(pieChartDataEntity);
        }
        return pieChartDataEntityList;
    }

    public String formatTaskTime(CountTaskEntity taskEntity){
        // createTime is in seconds; multiplying by 1000L gives milliseconds as a long, so a value
        // near two billion does not overflow int.
        return DateUtils.slashDateTimeFormat.format(new Date(taskEntity.getCreateTime()*1000L));
    }

    /**
     * Each of these three methods forwards the context, student id and knowledge id to a different
     * save call on the model.
     */
    public void openLecture(Context context, String studentId, String knowledgeId){
        model.saveKnowledgeRecord(context,studentId,knowledgeId);
    }

    public void openPractice(Context context, String studentId, String knowledgeId){
        model.saveKnowledgeReport(context,studentId,knowledgeId);
    }

    public void openExercise(Context context, String studentId, String knowledgeId){
        model.saveKnowledgeDetail(context,studentId,knowledgeId);
    }

    /**
     * The chart must be configured before drawPieChart sets the data. The Y animation and legend
     * settings are applied after the data is in place.
     */
    public void setupPieChart(PieChart mChart, List<PieChartDataEntity> mlist, DiagnosisEntity diagnosisEntity, OnChartValueSelectedListener selectedListener){
        mChart.setDescription("");
        mChart.setDrawHoleEnabled(true);
        mChart.setUsePercentValues(true);//是否使用百分比
        mChart.setHoleColorTransparent(true);
        mChart.setTransparentCircleRadius(55f);//半透明圈
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setHoleRadius(45f);//半径
        mChart.setRotationAngle(90);//初始化旋转的角度
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        // add a selection listener
        mChart.setOnChartValueSelectedListener(selectedListener);
        drawPieChart(mlist, mChart,diagnosisEntity);
        mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);//设置动画
        Legend mLegend = mChart.getLegend(); //设置比例图
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);  //最右边显示
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(7f);

    }

    /**
     * Only the exact double values 0.9, 0.8, 0.7 and 0.6 are matched, giving backgrounds four to
     * one and tabs 3 to 0. Any other target, such as 0.75 or a value off by rounding, leaves the
     * background and tabs unchanged.
     */
    public void setDestinationBackground(LinearLayout ll, CountTaskEntity taskEntity){
        double destProficiency= taskEntity.getProficiencyDest();
        if(destProficiency==0.9){
            ll.setBackgroundResource(R.drawable.destination_four);
            highlightTab(3);
        }else if(destProficiency==0.8){
            ll.setBackgroundResource(R.drawable.destination_three);
            highlightTab(2);
        }else if(destProficiency==0.7){
            ll.setBackgroundResource(R.drawable.destination_two);
            highlightTab(1);
        }else if(destProficiency==0.6){
            ll.setBackgroundResource(R.drawable.destination_one);
            highlightTab(0);
        }
    }


    @Override
    public void onResult(Object... obj) {
        // obj holds the request code at index 0 and the reply body at index 1.
        final int type=(Integer)obj[0];
        final String result=(String)obj[1];
        // With no view or activity the reply is dropped, and the progress dialog is not dismissed.
        if(view!=null&&view.getBaseActivity()!=null){
            view.getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (type){
                        case 2008:
                           onDiagnosisLoaded(type,result);
                            break;
                        case 2009:
                            onMessageListLoaded(type,result);
                            break;
                    }
                    // Runs after any request code, including codes not handled above, so the
                    // dialog shown by requestDiagnosis is always closed once a reply is processed.
                    view.getBaseActivity().dismissProgressDialog();
                }
            });
        }
    }
}
