/*
 * Loads the student report screens by sending tagged requests through CountReportModel. onResult
 * routes each response code to a handler that parses the JSON and passes the result to
 * CountReportView. The subject list fetched under code 2027 is kept in subjectList and drives
 * getSubjectClasses. The wheels and the report-page openers use that method to find the selected
 * class and subject name, so they see no classes until that response has arrived. The remaining
 * methods set up the cover flow, the tab bar with its fragments, and the wheel pickers from view
 * state.
 */
package com.valteza.student.presenter;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalong.francyconverflow.FancyCoverFlow;
import com.valteza.student.api.CountReportModel;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.diyview.WheelView.Wheel3DView;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.CountReportDataModel;
import com.valteza.student.entity.CountStatisticsDataEntity;
import com.valteza.student.entity.CountTaskEntity;
import com.valteza.student.entity.KnowledgeSubjectEntity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.CountReportView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReportPresenter extends BasePresenter {
    private CountReportView view;
    private CountReportModel model;
    private BaseFragmentActivity activity;
    /**
     * Empty until a successful 2027 response, and replaced rather than merged by each later one.
     */
    private List<KnowledgeSubjectEntity> subjectList = new ArrayList<>();

    public ReportPresenter(CountReportView reportView) {
        view = reportView;
        model = new CountReportModel();
        activity = view.getBaseActivity();
    }

    /**
     * Keeps the user's classes whose subject ID matches an entry in subjectList, in the user's
     * class order. A class is added once per matching entry, so duplicate subject IDs add it
     * twice. The list is recomputed on every call.
     */
    public List<ClassEntity> getSubjectClasses() {
        List<ClassEntity> classes = new ArrayList<>();
        for (ClassEntity entity : view.getBaseActivity().app.getUserInfo().getMyClass()) {
            for (KnowledgeSubjectEntity knowledgeSubjectEntity : subjectList) {
                if (entity.getSubjectID() == knowledgeSubjectEntity.getSubjectID()) {
                    classes.add(entity);
                }
            }
        }
        return classes;
    }

    public void requestReport() {
        try {
            if (checkFragmentNetwork(view.getBaseActivity())) {
                // Sends two independent requests; their responses reach onResult separately as
                // 1032 and 1031.
                model.requestCountClassData(view, this, 1032);//班级成绩统计
                model.requestTaskDetailData(view, this, 1031);
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
    }

    public void requestCountTask() {
        try {
            if (checkFragmentNetwork(view.getBaseActivity())) {
                model.requestCountTaskData(view, this, 1033);
            }
        } catch (Exception e) {
            logException(getClass(), "error_7", e);
        }
    }

    public void requestSubjectList() {
        try {
            if (checkFragmentNetwork(view.getBaseActivity())) {
                model.requestSubjectData(view, this, 2027);//获取得科目列表
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
    }

    public void requestTaskData() {
        try {
            if (checkFragmentNetwork(view.getBaseActivity())) {
                model.requestSubjectTaskData(view, this, 1056);//获取得任务统计数据
            }
        } catch (Exception e) {
            logException(getClass(), "error_8", e);
        }
    }

    public void handleH5Url(String url) {
        try {
            Map<String, String> params = null;
            // Only onNextKnowledge is handled, passing the tapped index and the UTF-8-decoded name
            // to the view; missing parameters throw and are only logged.
            String host = extractHost(url);
            params = parseUrlParams(url);//获取所有url参数
            if (host.equals("onNextKnowledge")) {//下一级知识点
                int dataIndex = Integer.parseInt(params.get("dataIndex"));
                String name = URLDecoder.decode(params.get("name"), "UTF-8");
                view.showItem(dataIndex, name);//显示指定知识点
            }
            AppLogger.getInstance().info2(getClass(), "[H5Result]" + url);
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }

    /**
     * Clears the report cache held by the model for this context.
     */
    public void loadCache(Context context) {
        model.clearReportCache(context);
    }

    /**
     * Caches the class report for the current student under the subject of the class selected in
     * the view, with an empty name when there are no subject classes. The lookup sits outside the
     * try, so a selected index beyond the class list throws to the caller.
     */
    public void openStatisticsDetail() {
        String subjectName = "";
        if (getSubjectClasses() != null && getSubjectClasses().size() > 0
                && getSubjectClasses().get(view.getSelectedIndex()) != null) {
            subjectName = getSubjectClasses().get(view.getSelectedIndex()).getSubjectName();
        }
        try {
            model.cacheClassReport(activity
                    , String.valueOf(activity.app.getUserInfo().getStudentID()), subjectName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void openReport() {
        try {
            model.cacheReport(activity, String.valueOf(activity.app.getUserInfo().getStudentID()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the sub-page for the current tab: tabs 0, 1 and 2 map to excellent, task and weak, and
     * any other tab sends an empty name. The subject name comes from the selected class, as in
     * openStatisticsDetail.
     */
    public void openReportPage() {
        try {
            String subjectName = "";
            if (getSubjectClasses() != null && getSubjectClasses().size() > 0
                    && getSubjectClasses().get(view.getSelectedIndex()) != null) {
                subjectName = getSubjectClasses().get(view.getSelectedIndex()).getSubjectName();
            }
            String tabPage = "";
            switch (view.getIndex()) {
                case 0:
                    tabPage = "excellent";
                    break;
                case 1:
                    tabPage = "task";
                    break;
                case 2:
                    tabPage = "weak";
                    break;
            }
            model.openSubGroupPage(activity
                    , String.valueOf(activity.app.getUserInfo().getStudentID()), subjectName, tabPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onResult(Object... params) {
        // params[0] is the request code and params[1] the JSON; 1033 passes the raw string
        // straight to setTitle. The dialog is closed for every code, including unknown ones.
        int model = (Integer) params[0];
        String strJson = (String) params[1];
        switch (model) {
            case 1032://班级数据统计
                handleReportResult(strJson, model);//处理统计结果
                break;

            case 1033:
                view.setTitle(strJson);//更新统计数据
                break;

            case 1056:
                handleStatisticsResult(strJson, model);//处理统计结果
                break;

            case 2027:
                handleSubjectsResult(strJson, model);//处理科目数据
                break;

            case 1031://获得提分任务统计
                handlePromotionResult(strJson, model);//处理提分统计反馈结果
                break;
        }
        view.getBaseActivity().dismissProgressDialog();
    }

    //=======回调接口处理类=======

    private void handleReportResult(String strJson, int model) {
        // Parses the whole response into CountReportDataModel, sorts its four lists by their
        // elements' natural order, then stores and shows it; a failing header shows nothing.
        try {
            JSONObject resultJson = new JSONObject(strJson);
            if (checkFragmentResponseHeader(resultJson, view.getBaseActivity(), model)) {
                CountReportDataModel reportDataModel = JSON.parseObject(resultJson.toString()
                        , CountReportDataModel.class);
                Collections.sort(reportDataModel.getSkilledList());
                Collections.sort(reportDataModel.getAscendFastList());
                Collections.sort(reportDataModel.getNotskilledList());

                Collections.sort(reportDataModel.getDescendFastList());

                this.model.setReportData(reportDataModel);
                view.showReport(this.model.getReportData());//显示反馈结果
            }
        } catch (Exception e) {
            logException(getClass(), "error_5", e);
        }
    }

    private void handleStatisticsResult(String strJson, int model) {
        // The view always gets a list, which is empty when the header check fails or parsing
        // throws.
        List<CountStatisticsDataEntity> dataList = new ArrayList<>();
        try {
            JSONObject resultObj = new JSONObject(strJson);
            if (checkFragmentResponseHeader(resultObj, activity, model)) {
                dataList.addAll(JSON.parseArray(
                        resultObj.optJSONArray("dataList").toString()
                        , CountStatisticsDataEntity.class)
                );
            }
        } catch (Exception e) {
            logException(getClass(), "error_9", e);
        }
        view.showStatistics(dataList);
    }

    private void handleSubjectsResult(final String strJson, final int model) {
        // Posted to the UI thread because the view is updated. On a failing header or an exception
        // the view gets false together with the previous subjectList.
        view.getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject resultObj = new JSONObject(strJson);
                    if (checkFragmentResponseHeader(resultObj, view.getBaseActivity(), model)) {
                        // Reassigning here changes what getSubjectClasses returns from now on.
                        subjectList = JSON.parseArray(
                                resultObj.optJSONArray("subjectList").toString()
                                , KnowledgeSubjectEntity.class);
                        view.showKnowledge(true, subjectList);//显示获取科目列表数据
                    } else {
                        view.showKnowledge(false, subjectList);//显示获取科目列表数据
                    }
                } catch (Exception e) {
                    logException(getClass(), "error_6", e);
                    e.printStackTrace();
                    view.showKnowledge(false, subjectList);//显示获取科目列表数据
                }
            }
        });

    }

    private void handlePromotionResult(String strJson, int model) {
        try {
            JSONObject resultJson = new JSONObject(strJson);
            if (checkFragmentResponseHeader(resultJson, view.getBaseActivity(), model)) {
                // A missing promotionTasks array gives null, which throws on toString and is only
                // logged.
                this.model.setTaskList(JSON.parseArray(
                        resultJson.optJSONArray("promotionTasks").toString()
                        , CountTaskEntity.class));
                view.showTasks(this.model.getTaskList());//显示获取任务统计数据
            }
        } catch (Exception e) {
            logException(getClass(), "error_6", e);
        }
    }

    //===========辅助方法=========

    /**
     * 设置CoverFlow 控件
     *
     * @param fcf CoverFlow  控件
     */
    public void setupCoverFlow(FancyCoverFlow fcf) {
        // Non-selected items stay at 80% opacity and full saturation but shrink to 30%, with no
        // spacing and no rotation, and the list starts at item 0.
        fcf.setUnselectedAlpha(0.8f);
        fcf.setUnselectedSaturation(1.0f);
        fcf.setUnselectedScale(0.3f);
        fcf.setSpacing(0);
        fcf.setMaxRotation(0);
        fcf.setScaleDownGravity(0.5f);
        fcf.setActionDistance(Integer.MAX_VALUE);
        fcf.setSelection(0);

    }

    /**
     * 切换页面Tab栏的选中状态
     *
     * @param index 选择的位置索引
     */
    private void selectTab(int index) {

        // Marks only the button at index as selected and shows only its matching view; getViews()
        // must be at least as long as getButtons().
        for (int i = 0; i < view.getButtons().length; i++) {
            view.getButtons()[i].setSelected(index == i);
            if (index == i) {
                view.getViews()[i].setVisibility(View.VISIBLE);
            } else {
                view.getViews()[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public void switchTab(FragmentTransaction ft, int index) {
        // Shows the fragment at index and hides the others in one transaction. It then commits,
        // updates the tab bar and opens the matching report page; a transaction cannot be reused
        // after commit.
        for (int i = 0; i < view.getSubViews().length; i++) {
            if (i == index) {
                ft.show(view.getSubViews()[i]);
            } else {
                ft.hide(view.getSubViews()[i]);
            }
        }
        ft.commit();//提交任务栈

        selectTab(index);//选中目标TAB
        openReportPage();
    }

    //=============滚动选择器数据设置辅助方法==============

    public void setupWheels() {
        // Wheel 2 lists the subject classes and wheel 1 the view's labels. Each is sized to show
        // all its entries and set to the view's selected class and page index.
        CharSequence[] classList = new CharSequence[getSubjectClasses().size()];
        for (int i = 0; i < getSubjectClasses().size(); i++) {
            classList[i] = getSubjectClasses().get(i).toString();
        }
        view.getWheelView2().setEntries(classList);
        CharSequence[] labelList = new CharSequence[view.getLabels().length];
        for (int i = 0; i < view.getLabels().length; i++) {
            labelList[i] = view.getLabels()[i];
        }
        view.getWheelView1().setEntries(labelList);
        view.getWheelView2().setEntries(classList);
        view.getWheelView2().setVisibleItems(getSubjectClasses().size());//设置可视数量
        view.getWheelView1().setVisibleItems(view.getLabels().length);
        view.getWheelView2().setCurrentIndex(view.getSelectedIndex());
        view.getWheelView1().setCurrentIndex(view.getPageIndex());
    }

    public void setupClassWheel(Wheel3DView classWheelView) {
        // Uses the same class list as setupWheels, but for a wheel the caller supplies.
        CharSequence[] classList = new CharSequence[getSubjectClasses().size()];
        for (int i = 0; i < getSubjectClasses().size(); i++) {
            classList[i] = getSubjectClasses().get(i).toString();
        }
        classWheelView.setEntries(classList);
        classWheelView.setVisibleItems(getSubjectClasses().size());//设置可视数量
        classWheelView.setCurrentIndex(view.getSelectedIndex());
    }

}
