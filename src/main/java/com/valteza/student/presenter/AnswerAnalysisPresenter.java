/*
 * Fetches the answer details of one homework, sorts the questions into right, partly right, wrong
 * and not yet marked groups, and turns those groups into a pie chart and a ranking and difficulty
 * line. requestAnswerDetails sends the request with function code 1018 and this presenter as
 * callback. onResult routes the reply to handleAnalysisResult, which refills the answer map held
 * by the view and then asks the view to reload on the UI thread. buildPieChartData and
 * populatePieChart both read that shared map, so they reflect a reply only after classification
 * has run. The view also holds the page count that serves as the pie's divisor.
 */
package com.valteza.student.presenter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.valteza.student.api.HomeworkModel;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.AnswerDetailEntity;
import com.valteza.student.entity.PieChartDataEntity;
import com.valteza.student.view.CheckHomeworkView2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AnswerAnalysisPresenter extends BasePresenter {
    private CheckHomeworkView2 view;
    private HomeworkModel model;
    public static final String KEY_BEST = "is_best";
    public static final String KEY_ORDINARY = "is_ordinary";
    public static final String KEY_WEAK = "is_weak";

    /**
     * Every later method reads the activity, class, homework and answer map through this view.
     */
    public AnswerAnalysisPresenter(CheckHomeworkView2 view) {
        this.view = view;
        model = new HomeworkModel();
    }


    /**
     * 请求答题详情
     */
    public void requestAnswerDetails() {
        try {
            // The request goes out only when checkFragmentNetwork returns true for the view's
            // activity; otherwise nothing is sent and no reply reaches onResult.
            if (super.checkFragmentNetwork(view.getBaseActivity())) {
                view.dismissLoading();
                int classID = view.getClassEntity().getClassID();
                int homeworkID = view.getHomework().getHomeworkID();
                // Code 1018 tags the request so onResult can route the reply to
                // handleAnalysisResult.
                model.requestHomeworkDetails(classID, homeworkID, this, 1018);
            }
        } catch (Exception e) {
            // Any failure here, such as a null class or homework on the view, is only logged.
            super.logException(getClass(), "error_1", e);
        }

    }

    /**
     * 解析作业回答情况
     */
    private void handleAnalysisResult(String result, int functionCode) {
        try {
            JSONObject jo = new JSONObject(result);
            // Parsing continues only when the response header check passes for this function code.
            if (super.checkFragmentResponseHeader(jo, view.getBaseActivity(),functionCode)) {
                // optJSONArray returns null when questionList is absent, so toString throws and
                // the exception is logged below before the map is cleared, leaving the previous
                // groups in place.
                List<AnswerDetailEntity> answerDetails = JSON.parseArray(jo.optJSONArray("questionList").toString(), AnswerDetailEntity.class);
                // The map is cleared before classification so groups from an earlier reply do not
                // remain; classifyAnswers adds keys only for non-empty groups.
                view.getAnswerMap().clear();
                classifyAnswers(answerDetails);
                // loadData is posted with runOnUiThread, so view work runs on the UI thread
                // whatever thread delivered the reply.
                view.getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.loadData();
                    }
                });
            }
        } catch (Exception e) {
            super.logException(getClass(), "error_2", e);
        }
    }

    /**
     * 分类答案情况
     */
    private void classifyAnswers(List<AnswerDetailEntity> answerDetails) {
        // A null or empty list leaves the page count unchanged and the already cleared map empty.
        if (answerDetails != null && answerDetails.size() > 0) {
            // This page count is the total that buildPieChartData divides by, so it counts every
            // question, including ones whose status puts them in no group.
            view.setPage(answerDetails.size());
            List<AnswerDetailEntity> rightItems = new ArrayList<>();
            List<AnswerDetailEntity> halfRightItems = new ArrayList<>();
            List<AnswerDetailEntity> wrongItems = new ArrayList<>();
            List<AnswerDetailEntity> noCorrItems = new ArrayList<>();
            for (int i = 0; i < answerDetails.size(); i++) {
                AnswerDetailEntity item = answerDetails.get(i);
                // The position in the original list is stored on the item, because the group lists
                // below do not keep it.
                item.setMyIndex(i);
                // Status 2 goes to the noCorr group and status 3 is split by score; any other
                // status is left out of every group.
                if (item.getStatus() == 2) {
                    noCorrItems.add(item);
                } else if (item.getStatus() == 3) {
                    // The score is truncated, not rounded: 100.0 counts as right, 99.6 becomes 99
                    // and counts as half right, and 0.4 becomes 0 and counts as wrong.
                    int correctStatus=(int)(item.getScore());
                    switch (correctStatus) {
                        case 100:
                            rightItems.add(item);
                            break;
                        case 0:
                            wrongItems.add(item);
                            break;
                        default:
                            halfRightItems.add(item);
                            break;
                    }
                }
            }

            // Only non-empty groups get a key, so the chart gets no zero-sized slice and
            // populatePieChart can test for noCorr with containsKey.
            if (rightItems.size() > 0) {
                view.getAnswerMap().put("isRight", rightItems);
            }
            if (halfRightItems.size() > 0) {
                view.getAnswerMap().put("isHalf", halfRightItems);
            }
            if (wrongItems.size() > 0) {
                view.getAnswerMap().put("isWrong", wrongItems);
            }
            if (noCorrItems.size() > 0) {
                view.getAnswerMap().put("noCorr", noCorrItems);
            }

        }
    }

    /**
     * 构造饼图数据
     */
    public List<PieChartDataEntity> buildPieChartData(){
        List<PieChartDataEntity> dataEntities=new ArrayList<>();
        // The divisor comes from view.getPage(), not from the question count. Each share is
        // count/total; for example 3 of 12 gives 0.25. A total of zero gives Infinity or NaN.
        int totalCount= view.getPage();
        // Slice order follows the key iteration order of whatever map the view supplies.
        Iterator<String> iterator= view.getAnswerMap().keySet().iterator();
        while (iterator.hasNext()){
            String key=iterator.next();
            PieChartDataEntity dataEntity=new PieChartDataEntity();
            dataEntity.setCount(view.getAnswerMap().get(key).size());
            dataEntity.setProportion((float)dataEntity.getCount()/totalCount);
            // Keys map to types 1 to 4, which populatePieChart turns into green, yellow, red and
            // grey; any other key keeps the entity's initial type.
            if(key.equals("isRight")){
                dataEntity.setType(1);
            }else if(key.equals("isHalf")){
                dataEntity.setType(2);
            }else if(key.equals("isWrong")){
                dataEntity.setType(3);
            }else if(key.equals("noCorr")){
                dataEntity.setType(4);
            }
            dataEntities.add(dataEntity);
        }
        return dataEntities;
    }


    public String getSubjectName(int subjectID){
        return model.getSubjectName2(subjectID);
    }


    /**
     * 填充图表
     */
    private void populatePieChart( List<PieChartDataEntity> pieChartDataEntities, PieChart mChart) {

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // A null list yields a single grey placeholder slice labeled 逾期 instead of real data.
        if(pieChartDataEntities==null){
            yVals.add(new Entry(1,0));
            xVals.add("逾期");
            colors.add(Color.parseColor("#aaaaaa"));
        }else{
            for (int i = 0; i < pieChartDataEntities.size(); i++) {
                // Each entry's value is the proportion and its x index is its position, so the
                // labels in xVals line up with entries by index; each label is the question count
                // followed by 题.
                yVals.add(new Entry(pieChartDataEntities.get(i).getProportion(), i));
                xVals.add(pieChartDataEntities.get(i).getCount() + "题");
                // Colors are added in slice order, one for each of the four known types.
                switch (pieChartDataEntities.get(i).getType()) {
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

        colors.add(ColorTemplate.getHoloBlue());
        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);
        dataSet.setColors(colors);
        PieData data = new PieData(xVals, dataSet);
        // Values are formatted as percentages, but a text size of zero keeps them hidden, and
        // setDrawSliceText(false) hides the slice labels as well.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.parseColor("#fcfcfc"));
        mChart.setDrawSliceText(false);
        mChart.setData(data);
        mChart.setRotationEnabled(true);
        mChart.setDrawCenterText(true);
        // The center depends on the shared answer map, not the passed list: with unmarked
        // questions the hole turns red and shows how many remain, otherwise green with 已完成.
        if(view.getAnswerMap().containsKey("noCorr")){
            mChart.setHoleColor(Color.parseColor("#ab3b3a"));
            mChart.setCenterText(view.getAnswerMap().get("noCorr").size()+"题待批改");
        }else{
            mChart.setHoleColor(Color.parseColor("#86c166"));
            mChart.setCenterText("已完成");
        }
        mChart.setCenterTextSize(12f);
        // Clearing highlights before invalidate ensures the redraw shows no selected slice.
        mChart.highlightValues(null);
        mChart.setCenterTextColor(Color.parseColor("#ffffff"));
        mChart.setBackgroundColor(Color.parseColor("#ffffff"));
        mChart.invalidate();


    }

    /**
     * 显示饼图
     */
    public void showPieChart( PieChart mChart,List<PieChartDataEntity> pieChartDataEntities,OnChartValueSelectedListener selectedListener) {
        // Appearance is configured before populatePieChart attaches the data, and the Y animation
        // starts afterwards so it animates the new data.
        mChart.setUsePercentValues(true);
        mChart.setDescription("");//不显示描述
        mChart.setDrawHoleEnabled(true);//是否显示饼中间的圆
        mChart.setHoleColorTransparent(true);//交界面透明
        mChart.setTransparentCircleRadius(60f);//四周外环的半径
        mChart.setTransparentCircleColor(Color.WHITE);//外环颜色
        mChart.setHoleRadius(50f);//中间饼的半径
        mChart.setRotationAngle(90f);//开始画圆的位置

        //设置饼图是否可以被拖动
        mChart.setRotationEnabled(true);

        //设置选中监听
        mChart.setOnChartValueSelectedListener(selectedListener);

        populatePieChart(pieChartDataEntities,mChart);
        mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        //设置图例说明
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(7f);
    }


    /**
     * 显示超过百分比
     */
    public void showRanking(TextView exceedText, ImageView diffText){
        // Both widgets are hidden first, so a null homework leaves them hidden.
        try{
            exceedText.setVisibility(View.GONE);
            diffText.setVisibility(View.GONE);
            if(view.getHomework()!=null){
                //显示超越百分比
                double ranking = view.getHomework().getRanking();
                // A ranking of -1 or less keeps the exceed text hidden; otherwise it is treated as
                // a fraction, so 0.85 becomes 85 before AppConfig.INTEGER_FORMAT formats it, and
                // the result replaces every ? in the exceed_student string.
                if(ranking>-1){
                    String percent=AppConfig.INTEGER_FORMAT.format((ranking * 100))+"%";
                    exceedText.setText(view.getBaseActivity().getString(R.string.exceed_student).replace("?",percent));
                    exceedText.setVisibility(View.VISIBLE);
                }
                // The difficulty image is shown whenever a homework exists; a difficulty outside 1
                // to 4 leaves whatever image the ImageView already had.
                diffText.setVisibility(View.VISIBLE);
                //显示难度
                int difficulty = view.getHomework().getDifficulty();
                switch (difficulty) {
                    case 1:
                        diffText.setImageResource(R.drawable.difficulty_one);
                        break;
                    case 2:
                        diffText.setImageResource(R.drawable.difficulty_two);
                        break;
                    case 3:
                        diffText.setImageResource(R.drawable.difficulty_three);
                        break;
                    case 4:
                        diffText.setImageResource(R.drawable.difficulty_four);
                        break;
                }
            }
        }catch (Exception e){
            // Any failure, such as a missing string resource, is only logged and leaves the
            // widgets in their current visibility.
            super.logException(getClass(),"error_3",e);
        }

    }

    /**
     * params[0] is the function code and params[1] the raw reply; refreshData runs after every
     * callback, including other codes and replies that failed to parse.
     */
    @Override
    public void onResult(Object... params) {
        int functionCode = (int) params[0];
        String result = (String) params[1];
        switch (functionCode) {
            case 1018:
                //解析作业回答情况
                handleAnalysisResult(result, functionCode);
                break;
        }

      view.refreshData();

    }


}
