/*
 * Turns the class and page state of a CountReportView into JSON request bodies for AnalysisApi
 * calls, forwarding the caller's callback and request code unchanged. It also holds the last
 * report data and task list a caller stored through the setters. Those fields are null until set,
 * and their getters return whatever reference was last stored. The remaining methods record
 * analytics events through AnalyticsEvents.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.entity.CountReportDataModel;
import com.valteza.student.entity.CountTaskEntity;
import com.valteza.student.request.AnalysisApi;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.view.CountReportView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CountReportModel {
    private AnalysisApi api = new AnalysisApi();
    private CountReportDataModel reportData;
    private List<CountTaskEntity> taskList;

    public void requestCountLevelData(CountReportView countReportView, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The view must already have a current class, or this call throws NullPointerException
        // before any request is sent.
        jsonObject.put("classID", countReportView.getCurrentClass().getClassID());
        // Pages are counted from zero and knowledge levels from one, so page index 0 asks for
        // level 1 and page index 2 asks for level 3.
        jsonObject.put("knowledgeLevel", countReportView.getPageIndex() + 1);
        api.getKnowledgesCompareAnalysis(jsonObject, callback, requestCode);
    }

    public void requestCountClassData(CountReportView countReportView, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classID", countReportView.getCurrentClass().getClassID());
        api.getProficiencyAnalyseResult(jsonObject, callback, requestCode);
    }

    public CountReportDataModel getReportData() {
        return reportData;
    }

    public void requestCountTaskData(CountReportView countReportView, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classID", countReportView.getCurrentClass().getClassID());
        api.getClassStudyStatisticsData(jsonObject, callback, requestCode);
    }

    public void requestSubjectData(CountReportView countReportView, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The body stays empty; the view argument is not read here.
        api.getKnowledgeSubject(jsonObject, callback, requestCode);
    }

    /**
     * Both classID and subjectID come from getCurrentClass().
     */
    public void requestSubjectTaskData(CountReportView countReportView, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classID", countReportView.getCurrentClass().getClassID());
        jsonObject.put("subjectID", countReportView.getCurrentClass().getSubjectID());
        api.getMyStatistics(jsonObject, callback, requestCode);
    }

    public List<CountTaskEntity> getTaskList() {
        return taskList;
    }

    public void requestTaskDetailData(CountReportView countReportView, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classID", countReportView.getCurrentClass().getClassID());
        api.getMyPromotionTasks(jsonObject, callback, requestCode);
    }

    public void clearReportCache(Context context) {
        // Only records the subject analytics event; no field of this model changes.
        AnalyticsEvents.trackKnowledgeAnalysissSubject(context);
    }

    public void cacheClassReport(Context context, String userIdentification, String className) {
        // Records the detail analytics event for the given user and class name; nothing is cached
        // in this model.
        AnalyticsEvents.trackKnowledgeAnalysisDetail(context, userIdentification, className);
    }

    public void cacheReport(Context context, String userIdentification) {
        // Records the notice analytics event for the given user; nothing is stored here.
        AnalyticsEvents.trackKnowledgeAnalysisNotice(context, userIdentification);
    }

    /**
     * 按子分组类型上报统计
     * @param context
     * @param userIdentification
     * @param className
     * @param type
     */
    public void openSubGroupPage(Context context, String userIdentification, String className, String type) {
        // Only "excellent", "weak" and "task" send an event; any other value does nothing. A null
        // type throws NullPointerException, because a switch on a String dereferences it.
        switch (type) {
            case "excellent":
                AnalyticsEvents.trackKnowledgeAnalysisExcellent(context, userIdentification, className);
                break;
            case "weak":
                AnalyticsEvents.trackKnowledgeAnalysisWeak(context, userIdentification, className);
                break;
            case "task":
                AnalyticsEvents.trackKnowledgeAnalysisTask(context, userIdentification, className);
                break;
        }
    }


    public void setReportData(CountReportDataModel reportData) {
        // Stores the reference as given, so later changes the caller makes to that object show
        // through getReportData.
        this.reportData = reportData;
    }

    public void setTaskList(List<CountTaskEntity> taskList) {
        // Stores the caller's list itself, not a copy.
        this.taskList = taskList;
    }


}
