/*
 * Drives a knowledge-point proficiency chart that lives in a web page. It requests chart data and
 * stores it in a KnowledgeCountModel, then flattens the selected model's knowledge tree into
 * first, second and third-level lists. Each list goes to the page through the view as a
 * javascript:initData(json,'label') call. The page calls back with onNextKnowledge URLs, which
 * walk one level deeper, build a '>'-separated breadcrumb, and open the details screen once the
 * third level is reached. A bottom popup wheel picks the starting level: pendingIndex holds the
 * wheel choice until OK copies it into savedIndex, and navigation restarts at currentPage =
 * savedIndex + 1.
 */
package com.valteza.student.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.api.KnowledgeCountModel;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.diyview.WheelView.OnWheelChangedListener;
import com.valteza.student.diyview.WheelView.Wheel3DView;
import com.valteza.student.diyview.WheelView.WheelView;
import com.valteza.student.entity.CountDataEntity;
import com.valteza.student.entity.CountDataModel;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.ClassInfoView;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * ****************************************************************************
 * Description:  知识点图表逻辑处理类
 *
 */

public class KnowledgeChartPresenter extends BasePresenter implements View.OnClickListener, OnWheelChangedListener {
    private ClassInfoView view;
    private BaseActivity activity;
    private PopupWindow popupWindow;

    private Button cancelButton, okButton;
    private View popupView, closeWindowView;
    /**
     * Only knowledgeWheel feeds pendingIndex; classWheel is only ever hidden here.
     */
    private Wheel3DView classWheel, knowledgeWheel;
    private KnowledgeCountModel chartModel;

    /**
     * Zero-based index into getKnowledgeLevels(); the root chart level is savedIndex + 1, so 0
     * starts at level 1 and 2 starts at the flattened level 3.
     */
    private int savedIndex = 0;//当前保存的图表数据条件索引
    private int pendingIndex = 0;//图表选择数据条件索引

    public KnowledgeChartPresenter(ClassInfoView view) {
        this.view = view;
        activity = view.getContext();
        chartModel = new KnowledgeCountModel();//初始化图表model
        // Inflated once; bindViews looks up its children and the popup window created later wraps
        // this same view, so bindViews must run before bindListeners or opening the popup.
        popupView = View.inflate(activity, R.layout.chart_knowledge_pop, null);
    }

    public void requestChartData() {
        try {
            // When the network check fails no dialog is shown and no request is sent; otherwise
            // the dialog stays up until onResult closes it.
            if (checkNetwork(activity)) {
                activity.showProgressDialog();//打开进度条对话框
                // Code 1030 tags the response so onResult routes it to parseKnowledgeData.
                chartModel.requestKnowledgeLevel(view, savedIndex, this, 1030);//请求图表数据
            }
        } catch (Exception e) {
            // Closes the dialog only when the request call itself throws, since no onResult will
            // follow then.
            activity.dismissProgressDialog();//关闭进度条对话框
            logException(getClass(), "error_1", e);
        }
    }

    /**
     * Replaces the stored count models with the response's dataList and renders the root level; a
     * failing header or an empty list sends initData with an empty string so the page shows no
     * data. A missing dataList makes optJSONArray return null, which throws here and is only
     * logged.
     */
    private void parseKnowledgeData(String strJson, int model) {
        try {
            JSONObject resultJson = new JSONObject(strJson);
            if (checkResponseHeader(resultJson, activity, model)) {
                List<CountDataModel> dataModels = JSON.parseArray(
                        resultJson.optJSONArray("dataList").toString()
                        , CountDataModel.class
                );
                // Cleared before the size check so an empty response also drops the previous data.
                chartModel.getCountModels().clear();//清空当前数据
                if (dataModels != null && dataModels.size() > 0) {
                    chartModel.getCountModels().addAll(dataModels);//保存图表数据
                    // Resets navigation to the root, e.g. savedIndex 1 gives currentPage 2 and the
                    // flattened second-level list.
                    chartModel.currentPage = savedIndex + 1;
                    pushLevelDataByIndex(chartModel.currentPage);
                } else {
                    view.showMessage("javascript:initData(\"\",' ')");
                }
            } else {
                view.showMessage("javascript:initData(\"\",' ')");
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    //======================加载图表数据相关方法=========================

    public void pushLevelData(int level, int index) {
        // Re-renders a level when going back. Level 1 sends the first-level list. Level 2 sends
        // every second-level node when index is 1, which is when level 2 is the root; otherwise it
        // sends only the children of the first-level node stored in scores[0]. Any other level
        // leaves the data string empty. With no breadcrumb the level's label is used, so level 2
        // shows element 1 of getKnowledgeLevels().
        String result = chartModel.getResultText();
        String countDataStr = "";
        // Rebuilt first because both cases read the first-level list.
        loadLevel1List();//加载最顶层数据
        switch (level) {
            case 1://获取一级知识点数据
                countDataStr = JSON.toJSONString(chartModel.getFirstCountList());
                break;
            case 2://获取二级知识点数据
                chartModel.getSecondCountList().clear();
                if (index == 1) {
                    loadLevel2List();//获取层级2的转换集合
                } else {
                    // Example: scores[0] = 3 takes the children of the fourth first-level node,
                    // the one tapped on page 1.
                    chartModel.getSecondCountList().addAll(chartModel.getFirstCountList().
                            get(chartModel.getScores()[0]).getLevel2List());
                }
                countDataStr = JSON.toJSONString(chartModel.getSecondCountList());
                break;
        }
        if (result.length() == 0) {
            result = chartModel.getKnowledgeLevels()[level - 1];
        }
        view.showMessage("javascript:initData(" + countDataStr + ",'" + escapeJsString(result) + "')");
    }

    /**
     * Sends the children of the entry at selectIndex. Level 1 reads the first-level list, and
     * level 2 reads the second-level list that the level-1 call filled, so taps must go level 1
     * then level 2. The label is the breadcrumb with no fallback, and other levels send a single
     * space as data.
     */
    public void pushChildData(int selectIndex, int level) {
        String countDataStr;
        switch (level) {
            case 1://获取一级知识点的子数据
                chartModel.getSecondCountList().clear();
                chartModel.getSecondCountList().addAll(chartModel.getFirstCountList()
                        .get(selectIndex).getLevel2List());
                countDataStr = JSON.toJSONString(chartModel.getSecondCountList());
                break;
            case 2://获取二级知识点的子数据
                chartModel.getThirdCountList().clear();
                chartModel.getThirdCountList().addAll(chartModel.getSecondCountList()
                        .get(selectIndex).getLevel3List());
                countDataStr = JSON.toJSONString(chartModel.getThirdCountList());
                break;
            default:
                countDataStr = " ";
                break;
        }
        view.showMessage("javascript:initData(" + countDataStr +
                ",'" + escapeJsString(chartModel.getResultText()) + "')");
    }

    /**
     * Renders a whole level of the selected count model with every branch flattened: level 3 holds
     * the third-level nodes under all second-level nodes of all first-level nodes. With no
     * selected model, or a level outside 1 to 3, the data string stays empty. An empty breadcrumb
     * falls back to the level label, so level must lie between 1 and the label count.
     */
    public void pushLevelDataByIndex(int level) {
        String result = chartModel.getResultText();
        String countDataStr = "";
        if (chartModel.getSelectedCountModel() != null) {
            if (level == 1) {
                loadLevel1List();
                countDataStr = JSON.toJSONString(chartModel.getFirstCountList());
            } else if (level == 2) {
                loadLevel2List();
                countDataStr = JSON.toJSONString(chartModel.getSecondCountList());
            } else if (level == 3) {
                loadLevel3List();
                countDataStr = JSON.toJSONString(chartModel.getThirdCountList());
            }
        }
        if (result.length() == 0) {
            result = chartModel.getKnowledgeLevels()[level - 1];
        }
        view.showMessage("javascript:initData(" + countDataStr + ",'" + escapeJsString(result) + "')");
    }

    //================提供H5调入的方法=================

    public void handleH5Url(String url) {
        try {
            Map<String, String> params = null;
            // Only the onNextKnowledge host is acted on. A missing dataIndex or name makes
            // parseInt or decode throw; the catch only logs it, and the result line below is
            // skipped.
            String host = extractHost(url);
            params = parseUrlParams(url);//获取所有url参数
            if (host.equals("onNextKnowledge")) {//点击知识点
                int dataIndex = Integer.parseInt(params.get("dataIndex"));
                // The name arrives URL-encoded and is decoded as UTF-8 before it joins the
                // breadcrumb.
                String name = URLDecoder.decode(params.get("name"), "UTF-8");
                pushNamedLevel(dataIndex, name);
            }
            AppLogger.getInstance().info2(getClass(), "[H5Result]" + url);
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }

    /**
     * On page 3 there is no deeper level, so the tapped third-level node opens its details, with
     * selectedIndex as the time scope. Otherwise the index is kept in scores for page 1 or 2, the
     * name is appended to the breadcrumb, the children are pushed and currentPage moves down one.
     * Example: tapping "A" on page 1 and then "B" on page 2 leaves the breadcrumb "A>B" and
     * currentPage 3.
     */
    private void pushNamedLevel(int dataIndex, String name) {
        if (chartModel.currentPage == 3) {
            openKnowledgeDetails(chartModel.getThirdCountList().get(dataIndex), chartModel.selectedIndex);
        } else {
            if (chartModel.currentPage == 1) chartModel.scores[0] = dataIndex;
            else if (chartModel.currentPage == 2) chartModel.scores[1] = dataIndex;

            if (chartModel.resultBuilder.length() > 0) {
                chartModel.resultBuilder.append(">");
            }
            // A missing name or the text "undefined" becomes "..." so the breadcrumb keeps one
            // segment per level, which the back button needs when it cuts at the last '>'.
            if (TextUtils.isEmpty(name) || "undefined".equalsIgnoreCase(name)) {
                name = "...";
            }
            chartModel.resultBuilder.append(name);
            view.getLayout().setVisibility(View.VISIBLE);
            // Must run before the increment, because it picks the child list by the level being
            // left.
            pushChildData(dataIndex, chartModel.currentPage);
            chartModel.currentPage++;
        }
    }

    /**
     * Clears the breadcrumb and hides the layout that shows it; used whenever the chart returns to
     * its root level.
     */
    private void resetPath() {
        chartModel.resultBuilder.delete(0, chartModel.resultBuilder.length());
        view.getLayout().setVisibility(View.INVISIBLE);
    }

    //==========以下是一些辅助方法=============

    private static String escapeJsString(String text) {
        // Null yields an empty label.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c == '&' || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // Pads to four hex digits; every escaped character is below 0x10000, so four
                // digits always suffice.
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Rebuilds levels 1 and 2 first, so the third-level list always matches the current upper
     * lists.
     */
    private void loadLevel3List() {//获取层级3的转换集合
        loadLevel2List();
        chartModel.getThirdCountList().clear();
        for (CountDataEntity entity : chartModel.getSecondCountList()) {
            chartModel.getThirdCountList().addAll(entity.getLevel3List());
        }
    }

    /**
     * Rebuilds level 1 first, then concatenates the children of every first-level node in order.
     */
    private void loadLevel2List() {//获取层级2的转换集合
        loadLevel1List();
        chartModel.getSecondCountList().clear();
        for (CountDataEntity entity : chartModel.getFirstCountList()) {
            chartModel.getSecondCountList().addAll(entity.getLevel2List());
        }
    }

    /**
     * Every level is derived from here: a fresh copy of the first-level list in the selected count
     * model's knowledge tree.
     */
    private void loadLevel1List() {//获取层级1的转换集合
        chartModel.getFirstCountList().clear();
        chartModel.getFirstCountList().addAll(
                chartModel.getSelectedCountModel().getKnowledgeTree().getLevel1List()
        );
    }

    /**
     * Shows all level labels at once and moves the wheel to the saved level, so reopening after a
     * cancel shows the committed choice.
     */
    private void fillWheelEntries() {
        CharSequence[] entries = new CharSequence[chartModel.getKnowledgeLevels().length];
        for (int i = 0; i < chartModel.getKnowledgeLevels().length; i++) {
            entries[i] = chartModel.getKnowledgeLevels()[i];
        }
        knowledgeWheel.setEntries(entries);
        knowledgeWheel.setVisibleItems(chartModel.getKnowledgeLevels().length);//设置可视数量
        knowledgeWheel.setCurrentIndex(savedIndex);
    }

    /**
     * Maps the time-button index to the code sent to the details screen: 0 is two weeks, 1 one
     * month, 2 half a semester, and 3 or -1 the whole semester. Any other value gives an empty
     * string.
     */
    private String getTimeScopeCode(int timeScope) {
        StringBuilder builder = new StringBuilder();
        switch (timeScope) {
            case 0:
                builder.append("2W");//2周
                break;

            case 1:
                builder.append("1M");//1月内
                break;

            case 2:
                builder.append("2M");//半学期
                break;

            case 3:
                builder.append("4M");//全学期
                break;

            case -1:
                builder.append("4M");//全学期
                break;
        }
        return builder.toString();//获取时间段代码
    }

    /**
     * Builds a StudentKnowledgeEntity from the chart node and opens KnowledgeDetailsActivity with
     * it, the level fixed at 3, the class and subject IDs from view.getClass2() and the time code
     * for timeScope.
     */
    public void openKnowledgeDetails(CountDataEntity entity, int timeScope) {
        StudentKnowledgeEntity knowledge = new StudentKnowledgeEntity();
        knowledge.setKnowledgeName(entity.getKnowledgeName());//知识点名称
        knowledge.setKnowledgeID(entity.getKnowledgeID());//知识点ID
        knowledge.setProficiency((float) entity.getProficiency());//熟练度
        knowledge.setProficiencyOld(-0.1f);//旧熟练度
        Bundle bundle = new Bundle();
        bundle.putSerializable("StudentKnowledgeEntity", knowledge);
        bundle.putInt("knowledgeLevel", 3);
        bundle.putInt("classID", view.getClass2().getClassID());
        String timeCode = getTimeScopeCode(timeScope);
        bundle.putString("timeScope", timeCode);//时间范围（四个月，两个月等等）
        bundle.putString("From", "CountKDetailsActivity");//界面来自
        bundle.putInt("SubjectId",view.getClass2().getSubjectID());//科目id
        activity.openActivity(KnowledgeDetailsActivity.class, bundle);
    }

    //==========图表模块相关方法==========

    public void bindViews() {
        okButton = (Button) popupView.findViewById(R.id.chart_ok_btn);
        closeWindowView = popupView.findViewById(R.id.close_window);
        cancelButton = (Button) popupView.findViewById(R.id.chart_cancel_btn);
        classWheel = (Wheel3DView) popupView.findViewById(R.id.chart_class_selected);
        knowledgeWheel = (Wheel3DView) popupView.findViewById(R.id.chart_knowledge_selected);
    }

    /**
     * Needs bindViews first; every popup button and both wheels report back to this presenter.
     */
    public void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        classWheel.setOnWheelChangedListener(this);
        knowledgeWheel.setOnWheelChangedListener(this);
        closeWindowView.setOnClickListener(this);//"关闭"窗口
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == knowledgeWheel) {
            pendingIndex = newValue;
        }
    }

    /**
     * Does nothing if the popup was never created or is already closed.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();//取消窗口
        }
    }

    public void hideClassWheel() {
        classWheel.setVisibility(View.GONE);
    }

    //===========请求接口相关方法=========

    @Override
    public void onResult(Object... params) {
        // params[0] is the request code and params[1] the raw JSON. Only 1030 is parsed, but the
        // dialog is closed for any code.
        int model = (Integer) params[0];
        String strJson = (String) params[1];
        switch (model) {
            case 1030:
                parseKnowledgeData(strJson, model);//解析知识点数据
                break;
        }
        activity.dismissProgressDialog();//关闭进度条对话框
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both OK ids commit the wheel choice. The breadcrumb is reset every time, but the
            // chart is redrawn at the new root savedIndex + 1 only when the choice changed.
            case R.id.chart_ok_btn://"确定"按钮
            case R.id.ok_btn:
                dismissPopup();
                resetPath();//重置路径
                if (savedIndex != pendingIndex) {//判断数据条件是否有更改
                    savedIndex = pendingIndex;//保存数据条件索引
                    chartModel.currentPage = savedIndex + 1;//重置加载层级
                    pushLevelDataByIndex(chartModel.currentPage);
                }
                break;

            case R.id.close_window://"关闭"窗口
                dismissPopup();
                break;

            // Drops the uncommitted wheel choice, so the next OK compares against the saved level.
            case R.id.cancel_btn:
            case R.id.chart_cancel_btn:
                dismissPopup();
                pendingIndex = savedIndex;
                break;

            case R.id.chart_pull_down://图表下拉框
            case R.id.common_other_btn:
                // The popup opens only for a user with at least one class. The wheel is refilled
                // on every open, while the window is created once, as wide as the view's root
                // view.
                if (activity.app.getUserInfo().getMyClass() == null || activity.app.getUserInfo().getMyClass().size() <= 0) {
                    activity.showSnackbar("暂未加入班级");
                    return;
                }
                fillWheelEntries();//填充知识点层级数据
                if (popupWindow == null) {
                    popupWindow = createMatchPopupWindow(
                            activity, popupView, this.view.getView().getWidth());
                }
                popupWindow.showAtLocation(this.view.getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//弹出窗口
                break;

            // Each time button stores its index 0 to 3 in selectedIndex, which later becomes the
            // details time scope, and returns the chart to its root level. Pressing the already
            // selected button does nothing, and no request is sent here.
            case R.id.chart_two_week_btn://两周内
                if (chartModel.selectedIndex != 0) {
                    chartModel.selectedIndex = 0;
                    chartModel.currentPage = savedIndex + 1;
                    resetPath();//重置路径
                    pushLevelDataByIndex(chartModel.currentPage);
                }
                break;

            case R.id.chart_one_month_btn://一个月内
                if (chartModel.selectedIndex != 1) {
                    chartModel.selectedIndex = 1;
                    chartModel.currentPage = savedIndex + 1;
                    resetPath();//重置路径
                    pushLevelDataByIndex(chartModel.currentPage);
                }
                break;

            case R.id.chart_half_semester_btn://半学期
                if (chartModel.selectedIndex != 2) {
                    chartModel.selectedIndex = 2;
                    chartModel.currentPage = savedIndex + 1;
                    resetPath();//重置路径
                    pushLevelDataByIndex(chartModel.currentPage);
                }
                break;

            case R.id.chart_all_semester_btn://全学期
                if (chartModel.selectedIndex != 3) {
                    chartModel.selectedIndex = 3;
                    chartModel.currentPage = savedIndex + 1;
                    resetPath();//重置路径
                    pushLevelDataByIndex(chartModel.currentPage);
                }
                break;

            // Goes back only while below the root level. Example: savedIndex 0, currentPage 3 and
            // breadcrumb "A>B" give currentPage 2 and breadcrumb "A", and pushLevelData(2, 0)
            // shows the children of the first-level node in scores[0].
            case R.id.count_back_btn://返回上一层级
                if (chartModel.currentPage > savedIndex + 1) {
                    chartModel.currentPage--;
                    if (chartModel.currentPage == savedIndex + 1) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    // Cuts from the last '>' to the end, or clears a breadcrumb that has a single
                    // segment.
                    if (chartModel.resultBuilder.toString().contains(">")) {
                        chartModel.resultBuilder.delete(
                                chartModel.resultBuilder.lastIndexOf(">"),
                                chartModel.resultBuilder.length());
                    } else {
                        chartModel.resultBuilder.delete(0, chartModel.resultBuilder.length());
                    }
                    pushLevelData(chartModel.currentPage, savedIndex);
                }
                break;

            case R.id.common_back_btn:
                activity.finish();
                break;
        }
    }
}
