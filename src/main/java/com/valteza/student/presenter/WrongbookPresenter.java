/*
 * Runs the wrong-question screen's filter popup, its export flow and its paged question loading.
 * It sends JSON requests through StudyRecordModel and handles every reply in onResult by its
 * message code. Filter choices live in two places: the public working fields that popup taps
 * change, and one WrongbookSelectionEntity per class in selections, which saveSelection fills and
 * which requestThemeList, requestFirstPage, loadNextPage and startExport read. A common path is
 * requestExportPermission, then handleExportSubjects filling the permission maps and calling
 * loadSelection and requestThemeList, whose reply reaches handleThemeListResult and then
 * requestFirstPage.
 */
package com.valteza.student.presenter;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.activity.CommonWebViewActivity;
import com.valteza.student.activity.ExclusiveWrongBookActivity;
import com.valteza.student.activity.VipCenterActivity;
import com.valteza.student.activity.WebViewActivity;
import com.valteza.student.adapter.PopupItemAdapter;
import com.valteza.student.adapter.WrongbookThemeAdapter;
import com.valteza.student.api.HomeworkSubmitModel;
import com.valteza.student.api.StudyRecordModel;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.ExportSubjectEntity;
import com.valteza.student.entity.ProfileDataEntity;
import com.valteza.student.entity.ResultHeaderEntity;
import com.valteza.student.entity.StudentEntity;
import com.valteza.student.entity.VipSubjectEntity;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.entity.WrongbookSelectionEntity;
import com.valteza.student.entity.WrongbookThemeEntity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.WrongBookFragmentView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错题本详情数据源
 */
public class WrongbookPresenter extends BasePresenter implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Compared with linkStatus from a question link; 1 selects the branch in handleWebAction that
     * counts a correction and opens WebViewActivity.
     */
    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = 0;

    /**
     * Message codes: each request passes one of these, and onResult gets it back as obj[0] to pick
     * the handler, so the values must stay distinct from each other and from the bare 2023 and
     * 2024 cases there.
     */
    private static final int CHANGE_PROFILE = 1005;//修改个人信息
    private static final int ALL_WRONG_BOOKS = 1039;//未订正列表首页
    private static final int GET_NEXT_PAGE = 1040;//未订正列表下一页
    private static final int CORRECTED_WRONG_BOOKS = 1041;//已订正列表首页
    private static final int CORRECTED_NEXT_PAGE = 1042;//已订正列表下一页
    private static final int EXPORT_QUESTIONS = 1043;//错题导出
    private static final int WORDBOOK_CORRECTION_STATE = 2025;//错题本订正状态
    /**
     * 2028 and 2029 both carry theme lists, but only a 2028 reply is followed by a first-page
     * request in onResult.
     */
    private static final int GET_THEME_LIST = 2028;//错题主题列表
    private static final int GET_FILTERED_THEME_LIST = 2029;//筛选后的错题主题列表
    /**
     * A 2030 reply replaces the stored questions of the current class's selection, and a 2031
     * reply appends to them.
     */
    private static final int GET_FIRST_PAGE = 2030;//已选列表第一页
    private static final int LOAD_MORE_PAGE = 2031;//已选列表下一页
    /**
     * The reply carries themeList plus the homework and exam export lists that
     * handleExportSubjects reads.
     */
    private static final int GET_EXPORT_WRONG_SUBJECTS = 2036;//导出权限

    //================view===================
    private WrongBookFragmentView view;
    //===============弹窗View=================
    private View emailContentView;
    private EditText emailEdit;
    private TextView emailCancelView;
    private TextView emailOkView;
    /**
     * Serialized copy of the app's student, made in startExport; the email editor writes the new
     * address into this copy and handleProfileUpdate passes its profile on, so app.getStudent() is
     * not edited directly.
     */
    private StudentEntity student;

    /**
     * Loaded from the export_time_scope string array in initViews and handed to the adapter in
     * setupScopeList.
     */
    private String[] timeScopeLabels;

    private PopupWindow emailPopup;
    /**
     * Set by showTypePopup: 1 when reached from the export milestone, 2 from the correction
     * milestone; the goto_wrongbook_page click reads it to choose which api call to make.
     */
    private int pendingShowType;
    private PopupWindow listPopup;
    private View listContentView;
    private View closeButton;
    private ListView timeScopeList;
    private PopupItemAdapter timeScopeAdapter;
    private PopupWindow subjectPopup;
    private PopupWindow reasonPopup;
    private View filterContentView;
    private TextView termView;//本学期
    private PopupWindow selectPopup;
    private TextView monthView;//本月
    private TextView weekView;//一周
    private TextView allStatesView;//全部
    private TextView noCorrectedView;//未订正
    private TextView correctedView;//已订正
    private TextView allWrongbooksView;//全部错题
    private TextView homeworkWrongbookView;//作业
    private TextView examWrongbookView;//测验
    private TextView subjectView;//科目
    private Button okButton;
    private Button exportButton;
    private ListView themeListView;
    private WrongbookThemeAdapter themeAdapter;
    private TextView selectedView;//已选
    /**
     * Position taken from a question link's index parameter by parseQuestionParams;
     * indexOfCurrentQuestion reads view.getWrongBookList() at this position.
     */
    private int questionIndex = 0;
    /**
     * -1 when no link has been parsed; otherwise the link's status value, where 1 (STATUS_ON), 2
     * and 3 choose the page that handleWebAction opens.
     */
    private int linkStatus = -1;//链接中的订正状态
    private BaseFragmentActivity activity;
    private StudyRecordModel api;

    private HomeworkSubmitModel exportApi;//作业详情
    private BasicDataDao profileHandler;//个人信息数据源
    /**
     * Guards the getMore command in handleWebAction against overlapping page loads; loadNextPage
     * sets it just before sending, and handleWrongbookResult clears it for the paging codes on
     * success, failure or exception.
     */
    private boolean isLoadingMore = false;//是否正在加载更多
    /**
     * Server timeScope code, not a UI dateRange value: requestWrongbookList sends it for the
     * uncorrected list, and requestExportList and requestCorrectedList turn 1, 2 and 3 into 7天,
     * 一个月 and 本学期; the default 3 is 本学期.
     */
    private int primaryTimeScope = 3;//未订正列表日期范围
    /**
     * Same code scale, sent by requestWrongbookList only when the status is nonzero.
     */
    private int secondaryTimeScope = 3;//已订正列表日期范围
    /**
     * Field initializers, including selections and themes declared further down, run before this
     * body, so initViews can hand themes to the adapter. initViews must come before setupScopeList
     * because the scope-list views that setupScopeList uses are inflated there.
     */
    public WrongbookPresenter(WrongBookFragmentView view) {
        this.view = view;
        api = new StudyRecordModel();
        activity = view.getHostActivity();
        this.profileHandler = new BasicDataDao();
        exportApi = new HomeworkSubmitModel();
        initViews();
        setupScopeList();
    }

    /**
     * 更新底部选中结果
     */
    private void updateSelectedText() {

        // Builds the 已选 summary from the working fields, not the saved selection. For example
        // dateRange 2, correctedState 3, wrongbookType 1 and wrongbookNameIndex 0 give
        // 已选:"最近一月""已订正""作业""全部错题". A value outside the listed cases adds nothing for that part.
        StringBuilder stringBuilder = new StringBuilder("已选:");
        //日期范围
        switch (dateRange) {
            case 1:
                stringBuilder.append("\"本学期\"");
                break;
            case 2:
                stringBuilder.append("\"最近一月\"");
                break;
            case 3:
                stringBuilder.append("\"最近一周\"");
                break;
        }
        //状态
        switch (correctedState) {
            case 1:
                stringBuilder.append("\"全部\"");
                break;
            case 2:
                stringBuilder.append("\"未订正\"");
                break;
            case 3:
                stringBuilder.append("\"已订正\"");
                break;


        }
        //类型
        switch (wrongbookType) {
            case 0:
                stringBuilder.append("\"全部来源\"");
                break;
            case 1:
                stringBuilder.append("\"作业\"");
                break;
            case 2:
                stringBuilder.append("\"测验\"");
                break;

        }
        // Index 0 is the synthetic 全部错题 entry inserted by handleThemeListResult, so any other
        // index names a real theme; the name lookup is skipped while themes is empty.
        if (wrongbookNameIndex == 0) {
            stringBuilder.append("\"全部错题\" ");
        } else {
            //错题名
            if (themes != null && themes.size() > 0) {
                String name = themes.get(wrongbookNameIndex).getHomeworkName();
                stringBuilder.append("\"");
                stringBuilder.append(name);
                stringBuilder.append("\" ");
            }
        }
        selectedView.setText(stringBuilder.toString());

    }

    /**
     * 读取缓存的错题选项
     */
    private void loadSelection() {
        // Resets the working filter fields to the current class's stored selection, creating and
        // storing defaults the first time a class is seen. With no current class it returns before
        // touching any field or view.
        WrongbookSelectionEntity wrongbookSelection;
        if (view.getCurrentClass() != null && selections.get(view.getCurrentClass().getClassID()) != null) {//若有缓存读取缓存值
            wrongbookSelection = selections.get(view.getCurrentClass().getClassID());
        } else {//若无缓存缺省一个
            if (view.getCurrentClass() == null) {
                return;
            }
            wrongbookSelection = new WrongbookSelectionEntity();
            wrongbookSelection.setClassEntity(view.getCurrentClass());//设置班级
            wrongbookSelection.setCorrectedState(2);//默认未订正
            wrongbookSelection.setDateRange(1);//默认本学期
            // The default source follows the export rights, so checkExportPermission accepts the
            // first export: level 1 (homework only) picks 作业, level 2 (exam only) picks 测验, and 0
            // or 3 keep 全部来源. The level is read from homeworkExports and examExports, so this
            // default reflects rights only after handleExportSubjects has filled those maps.
            int exportPermissionLevel = getExportPermissionLevel();//权限
            int sourceType = 0;
            if (exportPermissionLevel == 1) {
                sourceType = 1;//作业
            } else if (exportPermissionLevel == 2) {
                sourceType = 2;//测验
            }
            wrongbookSelection.setWrongbookType(sourceType);//按权限默认来源
            wrongbookSelection.setWrongbookNameindex(0);//默认全部错题
            // Stored under the class ID, so each class keeps its own filter when the user switches
            // classes.
            selections.put(view.getCurrentClass().getClassID(), wrongbookSelection);//缓存默认值
        }
        //赋值当前筛选项
        correctedState = wrongbookSelection.getCorrectedState();
        wrongbookType = wrongbookSelection.getWrongbookType();
        dateRange = wrongbookSelection.getDateRange();
        wrongbookNameIndex = wrongbookSelection.getWrongbookNameindex();
        //刷新
        refreshHeader();
        // The count uses the restored theme index against the current themes list; with an empty
        // list the button shows 导出(0)题.
        exportButton.setText("导出(" + countQuestions(wrongbookNameIndex) + ")题");
    }

    /**
     * 刷新顶部基本信息
     */
    private void refreshHeader() {
        // Repaints the subject line and the three button groups from the working fields;
        // loadSelection and initViews call it after those fields change.
        ClassEntity classEntity = view.getCurrentClass();//当前班级
        if (classEntity != null) {
            String grade = classEntity.getAllName();//班级全名
            String subjectName = classEntity.getSubjectName();//科目名
            subjectView.setText(grade + subjectName);
        }
        updateDateButtons();//更新日期范围
        updateStateButtons();//更新状态
        updateTypeButtons();//更新来源状态

    }

    /**
     * 隐藏所有弹窗
     */
    private void dismissPopups() {
        // Closes only these four popups; emailPopup is closed by its own cancel button and by
        // handleProfileUpdate.
        if (listPopup != null && listPopup.isShowing()) {
            listPopup.dismiss();
        }
        if (subjectPopup != null && subjectPopup.isShowing()) {
            subjectPopup.dismiss();
        }
        if (selectPopup != null && selectPopup.isShowing()) {
            selectPopup.dismiss();
        }
        if (reasonPopup != null && reasonPopup.isShowing()) {
            reasonPopup.dismiss();
        }
    }

    /**
     * 请求错题本订正状态
     */
    private void requestWrongbookStatus(int classID, int homeworkID, int status) {
        // Sends a correction-state change. The reply comes back as WORDBOOK_CORRECTION_STATE,
        // which onResult routes to handleExportResult, so success shows the export_success string.
        try {
            if (checkFragmentNetwork(view.getHostActivity())) {//检查是否已联网
                view.getHostActivity().showProgressDialog();//显示加载动画
                api.updateHomeworkStatus(classID, homeworkID, status, this, WORDBOOK_CORRECTION_STATE);

            }
        } catch (Exception e) {
            logException(getClass(), "error_5", e);
        }
    }


    /**
     * 开始导出
     */
    private void startExport() {
        // The fastjson round trip builds a separate StudentEntity, so the email editor can change
        // this copy without touching app.getStudent().
        student = JSON.parseObject(JSON.toJSONString(activity.app.getStudent()), StudentEntity.class);
        // The check reads the app's student, not the copy. An empty email diverts to the editor,
        // and no export request is sent on this call.
        if (TextUtils.isEmpty(view.getHostActivity().app.getStudent().getProFile().getEmail())) {//如果设置了邮箱就向服务器发起请求，若没有就弹窗设置邮箱
            showEmailEditor();
        } else {
            if (checkFragmentNetwork(view.getHostActivity())) {
                if (view.getCurrentClass() != null) {
                    view.getFragmentActivity().showProgressDialog();//显示加载动画
                    // Saved first so that the selection read back below, and the request built
                    // from it, match the current filter taps.
                    saveSelection();//保存当前选项
                    WrongbookSelectionEntity selection = selections.get(view.getCurrentClass().getClassID());
                    if (selection == null) {
                        view.getFragmentActivity().dismissProgressDialog();
                        return;
                    }
                    // Stops with a snackbar when the chosen theme, or all themes at index 0, hold
                    // no questions, so no empty export is requested.
                    if (countQuestions(selection.getWrongbookNameindex()) == 0) {
                        view.getFragmentActivity().dismissProgressDialog();
                        view.getFragmentActivity().showSnackbar("当前选项没有错题导出！");
                        return;
                    }
                    JSONObject requestJson = new JSONObject();

                    // UI state codes map to server codes: 1 全部 becomes 2, 2 未订正 becomes 0, 3 已订正
                    // becomes 1, and any other value sends 0. The same mapping is repeated in
                    // requestThemeList, requestFilteredList, loadNextPage and requestFirstPage, so
                    // a change must be made in all five.
                    int correctedState = 0;//订正状态
                    switch (selection.getCorrectedState()) {
                        case 1:
                            correctedState = 2;//全部
                            break;
                        case 2:
                            correctedState = 0;//未订正
                            break;
                        case 3:
                            correctedState = 1;//已订正
                            break;


                    }
                    // UI dateRange 1, 2 and 3 become server timeScope 3, 2 and 1 (term, month,
                    // week). Other values fall to 3, and the initial value 2 is always
                    // overwritten.
                    int timeScope = 2;//日期范围
                    switch (selection.getDateRange()) {
                        case 1:
                            timeScope = 3;//本学期
                            break;
                        case 2:
                            timeScope = 2;//最近一月
                            break;
                        case 3:
                            timeScope = 1;//最近一周
                            break;
                        default:
                            timeScope = 3;
                            break;


                    }
                    JSONArray homeworkIds = new JSONArray();
                    // For 全部错题 the homeworkID of every entry is sent, which includes the index-0
                    // entry with homeworkID 0 when handleThemeListResult built the list.
                    if (selection.getWrongbookNameindex() == 0) {//全部错题
                        for (WrongbookThemeEntity entity : themes) {
                            homeworkIds.put(entity.getHomeworkID());
                        }
                    } else {//选中作业
                        homeworkIds.put(themes.get(selection.getWrongbookNameindex()).getHomeworkID());
                    }
                    try {
                        requestJson.put("timeScope", timeScope);
                        requestJson.put("status", correctedState);
                        requestJson.put("classID", view.getCurrentClass().getClassID());
                        requestJson.put("subjectID", view.getCurrentClass().getSubjectID());
                        requestJson.put("sourceType", selection.getWrongbookType());
                        requestJson.put("homeworkIDList", homeworkIds);
                        // The reply arrives as EXPORT_QUESTIONS and is reported by
                        // handleExportResult.
                        api.requestExportWrongBook(requestJson, this, EXPORT_QUESTIONS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                view.getFragmentActivity().showSnackbar("暂无网络，请稍候重试！");
            }
        }

    }

    /**
     * 获取当前错题在列表中的下标
     */
    private int indexOfCurrentQuestion(List<WrongBookQuestionEntity> wrongBook) {
        // Finds where the item at questionIndex of the view's current list sits in wrongBook,
        // matching by errorAnswerID, and returns the first match or -1. handleWebAction passes
        // that same view list, so the result is the first position sharing the item's
        // errorAnswerID; with unique IDs, questionIndex 2 gives 2.
        int index = -1;
        for (int i = 0; i < wrongBook.size(); i++) {
            if (view.getWrongBookList().get(questionIndex).getErrorAnswerID() == wrongBook.get(i).getErrorAnswerID()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 处理导出结果
     */
    private void handleExportResult(String result, int type) {

        try {
            // A failed header is left to checkFragmentResponseHeader; parse errors are only
            // logged.
            JSONObject response = new JSONObject(result);
            if (checkFragmentResponseHeader(response, view.getHostActivity(), type)) {
                view.getHostActivity().showSnackbar(view.getHostActivity().getString(R.string.export_success));
            }

        } catch (Exception e) {
            logException(getClass(), "error_6", e);

        }
    }

    /**
     * 处理导出权限全部回调结果
     */
    private void handleExportSubjects(String result, int type) {
        try {
            // Handles the export-permission reply. themes is replaced only when the header passes,
            // but both permission lists are read either way.
            JSONObject response = new JSONObject(result);
            if (checkFragmentResponseHeader(response, view.getHostActivity(), type)) {
                themes = JSON.parseArray(response.optString("themeList"), WrongbookThemeEntity.class);
            }
            // Each list is keyed by subject ID. A later entry for the same subject overwrites an
            // earlier one, and entries left in the maps by earlier replies stay.
            List<ExportSubjectEntity> exportExamList = JSON.parseArray(response.optString("exportExamList"), ExportSubjectEntity.class);
            List<ExportSubjectEntity> exportHomeworkList = JSON.parseArray(response.optString("exportHomeworkList"), ExportSubjectEntity.class);
            if (exportExamList != null) {
                for (ExportSubjectEntity entity : exportExamList) {
                    examExports.put(entity.getSubjectID(), entity);
                }
            }
            if (exportHomeworkList != null) {
                for (ExportSubjectEntity entity : exportHomeworkList) {
                    homeworkExports.put(entity.getSubjectID(), entity);
                }
            }
            // loadSelection runs after the maps are filled, so a new class gets a permission-based
            // default source; requestThemeList then fetches themes with that selection.
            loadSelection();
            requestThemeList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理错题列表结果
     */
    private void handleWrongbookResult(final String result, int type) {

        try {
            // Shared by all list replies: the message code decides whether the page replaces the
            // stored list, appends to it, or goes straight to the view. If responseHeader is
            // missing, optJSONObject returns null and the toString call throws into the catch
            // below.
            JSONObject response = new JSONObject(result);
            ResultHeaderEntity rt = JSON.parseObject(response.optJSONObject("responseHeader").toString(), ResultHeaderEntity.class);
            if (rt.isSuccessful()) {
                switch (type) {
                    case ALL_WRONG_BOOKS:
                    case GET_FIRST_PAGE://第一页，替换列表
                        // The page counters from the reply are kept in the class's selection and
                        // replace those of earlier pages; view.refresh() is called once they are
                        // set.
                        updateSelectedText();
                        if (view.getCurrentClass() != null && selections.get(view.getCurrentClass().getClassID()) != null) {
                            selections.get(view.getCurrentClass().getClassID()).setQuestions(JSON.parseArray(response.optJSONArray("wrongAnswerList").toString(), WrongBookQuestionEntity.class));
                            selections.get(view.getCurrentClass().getClassID()).setCurrentPageNumber(response.optInt("currentPageNumber"));
                            selections.get(view.getCurrentClass().getClassID()).setTotalNumber(response.optInt("totalNumber"));
                            selections.get(view.getCurrentClass().getClassID()).setTotalPageNumber(response.optInt("totalPageNumber"));
                        }
                        view.refresh();
                        break;
                    case CORRECTED_WRONG_BOOKS://已订正列表首页，替换列表
                        // The first page of the corrected list goes to the view only; selections
                        // is left unchanged.
                        view.setScore(response.optInt("currentPageNumber"), response.optInt("totalNumber"), response.optInt("totalPageNumber"));
                        view.setWrongBookList(JSON.parseArray(response.optJSONArray("wrongAnswerList").toString(), WrongBookQuestionEntity.class));
                        break;
                    case GET_NEXT_PAGE:
                    case LOAD_MORE_PAGE://下一页，追加列表
                        if (view.getCurrentClass() != null && selections.get(view.getCurrentClass().getClassID()) != null) {
                            // Appends to both the stored question list and the view. The array is
                            // parsed twice, so each one receives its own list.
                            selections.get(view.getCurrentClass().getClassID()).getQuestions().addAll(JSON.parseArray(response.optJSONArray("wrongAnswerList").toString(), WrongBookQuestionEntity.class));
                            selections.get(view.getCurrentClass().getClassID()).setCurrentPageNumber(response.optInt("currentPageNumber"));
                            selections.get(view.getCurrentClass().getClassID()).setTotalNumber(response.optInt("totalNumber"));
                            selections.get(view.getCurrentClass().getClassID()).setTotalPageNumber(response.optInt("totalPageNumber"));
                        }
                        view.addWrongBooks(JSON.parseArray(response.optJSONArray("wrongAnswerList").toString(), WrongBookQuestionEntity.class));
                        // Cleared here only after a successful append; the failure and exception
                        // paths below clear it for the paging codes.
                        isLoadingMore = false;
                        break;
                    case 2023:
                    case 2024://单次作业的错题，替换列表
                        // Single-homework lists go to the view only and replace whatever it
                        // showed.
                        view.setWrongBookList(JSON.parseArray(response.optJSONArray("wrongAnswerList").toString(), WrongBookQuestionEntity.class));
                        break;

                }

            } else {
                // The paging codes clear the loading flag on failure so later getMore requests
                // can run.
                if (type == GET_NEXT_PAGE || type == CORRECTED_NEXT_PAGE || type == LOAD_MORE_PAGE) {
                    isLoadingMore = false;
                }
                // Every other failed reply shows the same no-data snackbar, whatever its code.
                activity.showSnackbar("该选项暂无数据");
            }
        } catch (Exception e) {
            if (type == GET_NEXT_PAGE || type == CORRECTED_NEXT_PAGE || type == LOAD_MORE_PAGE) {
                isLoadingMore = false;
            }
            activity.showSnackbar("该选项暂无数据");
            logException(getClass(), "error_2", e);
        }


    }

    /**
     * 处理错题主题列表
     */
    private void handleThemeListResult(final String json, final int msgID) {
        // The work runs on the UI thread because it sets adapter items and button text. When the
        // header check fails, themes keeps its previous contents, which after requestFilteredList
        // is the emptied list.
        view.getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject(json);
                    if (checkFragmentResponseHeader(result, view.getHostActivity(), msgID)) {
                        themes = JSON.parseArray(result.optString("themeList"), WrongbookThemeEntity.class);
                    }
                    if (themes != null && themes.size() > 0) {
                        // Inserts the synthetic 全部错题 entry at index 0 with homeworkID 0. Its count
                        // is set after the insertion because countQuestions(0) sums from index 1:
                        // themes counting 4 and 6 become [全部错题, 4, 6], and 全部错题 counts 10.
                        WrongbookThemeEntity wrongbookThemeEntity = new WrongbookThemeEntity();
                        wrongbookThemeEntity.setCheck(true);
                        wrongbookThemeEntity.setHomeworkID(0);
                        wrongbookThemeEntity.setHomeworkName("全部错题");
                        themes.add(0, wrongbookThemeEntity);
                        wrongbookThemeEntity.setqCount(countQuestions(0));
                        // Checks only the entry at wrongbookNameIndex, overriding the true set on
                        // the synthetic entry above; an index past the new list leaves no entry
                        // checked.
                        for (int i = 0; i < themes.size(); i++) {
                            if (i == wrongbookNameIndex) {
                                themes.get(i).setCheck(true);
                            } else {
                                themes.get(i).setCheck(false);
                            }
                        }
                        themeAdapter.setItems(themes);
                        updateSelectedText();

                    } else {
                        themeAdapter.setItems(themes);
                    }
                    // The button shows the total for all themes here, even when another theme is
                    // checked.
                    exportButton.setText("导出(" + countQuestions(0) + ")题");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Called from handleWebAction's getMore command; all paging work is done in loadNextPage.
        loadNextPage();
    }

    /**
     * 解析链接中的错题下标和订正状态
     */
    private void parseQuestionParams(String url) throws Exception {
        // Reads index and status from the link's parameters. A missing or non-numeric value makes
        // parseInt throw, and handleWebAction's catch logs it; if only status is bad,
        // questionIndex has already been updated. A null url resets both fields to their defaults.
        if (url != null) {
            Map<String, String> params = parseUrlParams(url);
            questionIndex = Integer.parseInt(params.get("index"));
            linkStatus = Integer.parseInt(params.get("status"));
        } else {
            linkStatus = -1;
            questionIndex = 0;
        }

    }

    /**
     * Keyed by class ID; each entry holds that class's filter choices plus the questions and page
     * counters of the pages loaded last.
     */
    public Map<Integer, WrongbookSelectionEntity> selections = new HashMap<>();//每个班级的选项
    /**
     * Once handleThemeListResult has run, index 0 is the synthetic 全部错题 entry and real themes
     * start at 1; wrongbookNameIndex and each selection's name index point into this list. The
     * adapter keeps using this list until setItems passes it a new one.
     */
    public List<WrongbookThemeEntity> themes = new ArrayList<>();//错题主题列表
    /**
     * Keyed by subject ID; each entry's end time, in seconds, decides the homework export right in
     * getExportPermissionLevel.
     */
    public HashMap<Integer, ExportSubjectEntity> homeworkExports = new HashMap<>();//全部作业导出权限id
    /**
     * Same layout as homeworkExports, and it decides the exam export right.
     */
    public HashMap<Integer, ExportSubjectEntity> examExports = new HashMap<>();//全部测验导出权限id
    /**
     * Row checked at first in the time-scope list built by setupScopeList.
     */
    private int defaultScopeIndex = 2;//默认选中的日期范围下标
    /**
     * Working filter values, changed by popup taps and copied into the class's selection by
     * saveSelection: 1 本学期, 2 最近一月, 3 最近一周.
     */
    public int dateRange = 1;//时间范围选择
    /**
     * 1 全部, 2 未订正, 3 已订正; sent to the server as 2, 0 and 1.
     */
    public int correctedState = 2;//状态选择
    // 0为“全部来源”、1为“作业”、2为“测验”
    public int wrongbookType = 0;//类型选择
    /**
     * Position in themes. Every filter tap resets it to 0 because the theme list is then fetched
     * again.
     */
    public int wrongbookNameIndex = 0;//0位全部，其他位为具体作业



    /**
     * Highlights exactly one of the three date buttons for dateRange 1, 2 or 3; any other value
     * leaves all three as they were.
     */
    private void updateDateButtons() {
        //日期范围
        switch (dateRange) {
            case 1://一学期
                termView.setBackgroundResource(R.drawable.worngbook_check_short);
                termView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_86c166));
                weekView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                weekView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));
                monthView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                monthView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));
                break;

            case 2://一个月
                termView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                termView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));
                weekView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                weekView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));
                monthView.setBackgroundResource(R.drawable.worngbook_check_short);
                monthView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_86c166));

                break;
            case 3://一周
                termView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                termView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));
                weekView.setBackgroundResource(R.drawable.worngbook_check_short);
                weekView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_86c166));
                monthView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                monthView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));


                break;


        }
    }

    /**
     * Lets callers outside this class set the paging guard that handleWebAction checks before
     * getMore.
     */
    public void setLoadingMore(boolean loadMoreing) {
        isLoadingMore = loadMoreing;
    }

    /**
     * Copies the four working filter fields into the current class's stored selection. It does
     * nothing when there is no class or no stored selection yet, so loadSelection must already
     * have run for that class.
     */
    public void saveSelection() {
        if (view.getCurrentClass() != null && selections.get(view.getCurrentClass().getClassID()) != null) {
            selections.get(view.getCurrentClass().getClassID()).setWrongbookType(wrongbookType);
            selections.get(view.getCurrentClass().getClassID()).setCorrectedState(correctedState);
            selections.get(view.getCurrentClass().getClassID()).setDateRange(dateRange);
            selections.get(view.getCurrentClass().getClassID()).setWrongbookNameindex(wrongbookNameIndex);

        }
    }

    /**
     * 初始化日期列表
     */
    public void setupScopeList() {
        // The list views used here exist only when initViews inflated them for a nonzero page
        // type, so both methods test getPageType() the same way.
        if (view.getPageType() != 0) {

            timeScopeAdapter = new PopupItemAdapter(timeScopeLabels, view.getHostActivity(), defaultScopeIndex);
            timeScopeList.setAdapter(timeScopeAdapter);
            closeButton.setOnClickListener(this);
            timeScopeList.setOnItemClickListener(this);
        }


    }

    /**
     * Same highlighting rule as updateDateButtons, for wrongbookType 0 全部来源, 1 作业 and 2 测验.
     */
    private void updateTypeButtons() {
        switch (wrongbookType) {
            case 0:

                allWrongbooksView.setBackgroundResource(R.drawable.worngbook_check_short);
                allWrongbooksView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_86c166));
                examWrongbookView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                examWrongbookView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));
                homeworkWrongbookView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                homeworkWrongbookView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));


                break;
            case 1:

                allWrongbooksView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                allWrongbooksView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));
                examWrongbookView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                examWrongbookView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));
                homeworkWrongbookView.setBackgroundResource(R.drawable.worngbook_check_short);
                homeworkWrongbookView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_86c166));

                break;
            case 2:
                allWrongbooksView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                allWrongbooksView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));
                examWrongbookView.setBackgroundResource(R.drawable.worngbook_check_short);
                examWrongbookView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_86c166));
                homeworkWrongbookView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                homeworkWrongbookView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));

                break;


        }
    }


    /**
     * 没有错题本服务时提示开通
     */
    public void showTypePopup(int showType) {
        // Shows the upgrade popup only when no wrongbook service is active; with an active service
        // the call does nothing. pendingShowType records which milestone asked for the popup, so
        // goto_wrongbook_page can report it.
        if (!hasWrongbookService()) {
            pendingShowType = showType;
            selectPopup = DialogUtils.createWrongbookSendPopup(view.getHostActivity(), showType, this);
            selectPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
            selectPopup.showAtLocation(view.getPopupParent(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 点击导出
     */
    public void onExportClicked() {
        // The click is counted before the export, so isExportMilestone sees this click. The
        // milestone popup appears after startExport has already sent the request or diverted to
        // the editor.
        Log.e("DBC", "点击了导出");
        SettingsStore.getInstance().incrementExportClickCount();
        startExport();

        if (SettingsStore.getInstance().isExportMilestone()) {
// 导出总次数
            if (SettingsStore.getInstance().isShowWrongBook()) {
                showTypePopup(1);
            }

        }
    }

    /**
     * 请求更新个人信息
     */
    public void updateProfileFields(Map<String, Object> par) {
        // Copies every map entry into one JSON object. No request is sent without a network, and
        // onResult hands CHANGE_PROFILE replies to handleProfileUpdate.
        try {
            if (checkFragmentNetwork(activity)) {//检查是否已联网
                activity.showProgressDialog();//显示加载动画
                JSONObject profile = new JSONObject();
                Set<String> set = par.keySet();
                for (String key : set) {
                    Object value = par.get(key);
                    profile.put(key, value);
                }
                api.requestPush(profile, this);

            }

        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * 处理个人信息修改回调
     */
    public void handleProfileUpdate(String result, int type) {
        // Only a passing header applies the edited copy's profile and closes the email editor. A
        // failed header or a parse error leaves the editor open and shows a retry message.
        try {
            JSONObject response = new JSONObject(result);
            if (checkFragmentResponseHeader(response, activity, type)) {
                updateProfile(student.getProFile());
                activity.showSnackbar("修改成功");

                if (emailPopup != null && emailPopup.isShowing()) {
                    emailPopup.dismiss();
                }
            } else {
                activity.showSnackbar("设置失败，请重试！");
            }
        } catch (Exception e) {
            activity.showSnackbar("设置失败，请重试！");
            logException(getClass(), "error_1", e);
        }
    }

    /**
     * 设置窗口背景透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        {
            // Dims or restores the whole host window: reason_select passes 0.6 when it opens the
            // filter popup and 1.0 when that popup is dismissed.
            WindowManager.LayoutParams lp = view.getHostActivity().getWindow().getAttributes();
            lp.alpha = bgAlpha;
            view.getHostActivity().getWindow().setAttributes(lp);
        }

    }

    /**
     * 修改邮箱
     */
    public void showEmailEditor() {

        // ProfileDataEntity is built from a fresh student copy for the email field, and its
        // content pre-fills the editor. Other popups are closed first, and the full-screen size
        // with adjust-resize keeps the field above the soft keyboard.
        ProfileDataEntity dataEntity = createProfileData();
        if (dataEntity != null) {
            dismissPopups();


            emailPopup = createMatchPopupWindow(activity, emailContentView, view.getEmailParent().getWidth());
            emailEdit.setText(dataEntity.getContent());
            emailPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            emailPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            emailPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            emailPopup.showAtLocation(view.getEmailParent(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            focusEditText(emailEdit);//弹出并获取焦点

        }
    }

    /**
     * 导出权限判断
     *
     * @param subjectID 科目id
     */
    public void checkExportPermission(View v, int subjectID, int exportType, int classID, int homeworkID, int status) {//权限验证
        // Decides from the current source type and getExportPermissionLevel whether to export or
        // show a refusal dialog; only the current class's subject rights count. classEntity is
        // dereferenced without a null check, and the right_export_btn caller checks for a class
        // first.
        ClassEntity classEntity = view.getCurrentClass();
        final String subjectName = classEntity.getSubjectName();
        dismissPopups();

        // Worked cases: source 0 needs level 3; level 1 or 2 gets a dialog naming the missing
        // right, and level 0 gets a plain refusal. Source 1 exports on level 1 or 3, and source 2
        // on level 2 or 3, so source 1 with level 2 shows the homework refusal.
        switch (wrongbookType) {
            case 0://全部来源

                switch (getExportPermissionLevel()) {
                    case 1:
                        // The first listener opens ExclusiveWrongBookActivity. The second reopens
                        // the filter by passing the view's filter view to this class's onClick,
                        // which dispatches on that view's id.
                        DialogUtils.showCannotExportDialog(view.getHostActivity(), String.format("您没有[%s]测验错题导出权限，请筛选作业错题后再进行导出！", subjectName), SettingsStore.getInstance().isShowWrongBook(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.getHostActivity().openActivity(ExclusiveWrongBookActivity.class);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WrongbookPresenter.this.onClick(view.getFilterView());
                            }
                        });
                        break;
                    case 2:
                        DialogUtils.showCannotExportDialog(view.getHostActivity(), String.format("您没有[%s]作业错题导出权限，请筛选测验错题后再进行导出！", subjectName), SettingsStore.getInstance().isShowWrongBook(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.getHostActivity().openActivity(ExclusiveWrongBookActivity.class);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WrongbookPresenter.this.onClick(view.getFilterView());
                            }
                        });
                        break;
                    case 3:
                        onExportClicked();
                        break;
                    default://无权限
                        // With no rights at all, the dialog's flag is fixed to false and its
                        // second listener does nothing.
                        DialogUtils.showCannotExportDialog(view.getHostActivity(), String.format("您暂时没有[%s]错题导出权限！", subjectName), false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.getHostActivity().openActivity(ExclusiveWrongBookActivity.class);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        break;


                }

                break;
            case 1://作业错题
                switch (getExportPermissionLevel()) {
                    case 1:
                    case 3:
                        onExportClicked();
                        break;
                    default:
                        DialogUtils.showCannotExportDialog(view.getHostActivity(), String.format("您没有[%s]作业错题导出权限，请尝试筛选其他类型错题进行导出！", subjectName), SettingsStore.getInstance().isShowWrongBook(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.getHostActivity().openActivity(ExclusiveWrongBookActivity.class);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WrongbookPresenter.this.onClick(view.getFilterView());
                            }
                        });
                        break;
                }
                break;
            case 2://测验错题

                switch (getExportPermissionLevel()) {
                    case 2:
                    case 3:
                        onExportClicked();
                        break;
                    default:
                        DialogUtils.showCannotExportDialog(view.getHostActivity(), String.format("您没有[%s]测验错题导出权限，请尝试筛选其他类型错题进行导出！", subjectName), SettingsStore.getInstance().isShowWrongBook(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.getHostActivity().openActivity(ExclusiveWrongBookActivity.class);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WrongbookPresenter.this.onClick(view.getFilterView());
                            }
                        });
                        break;
                }
                break;

        }
    }

    public ProfileDataEntity createProfileData() {
        // Builds the email field's data from a serialized copy of the student, so the profile
        // handler works on that copy rather than on app.getStudent().
        StudentEntity entity = JSON.parseObject(JSON.toJSONString(activity.app.getStudent()), StudentEntity.class);
        return new ProfileDataEntity("email", entity, profileHandler);
    }

    /**
     * 计算错题数量
     */
    public int countQuestions(int index) {
        // Index 0 sums qCount over entries 1 to the end, skipping the synthetic 全部错题 entry; any
        // other index returns that entry's qCount. For counts [10, 4, 6], index 0 gives 10 and
        // index 2 gives 6. A null or empty list gives 0, and an index past the end throws.
        int count = 0;
        if (themes != null && themes.size() > 0) {
            if (index == 0) {
                for (int i = 1; i < themes.size(); i++) {
                    count += themes.get(i).getqCount();
                }
            } else {
                count = themes.get(index).getqCount();
            }

        }
        return count;
    }

    @Override
    public void onResult(final Object... obj) {
        // obj[0] is the message code given with the request and obj[1] is the raw reply JSON. The
        // handlers run on the UI thread because they touch views.
        final int msgID = (int) obj[0];
        final String json = (String) obj[1];
        if (activity != null) {
            //执行活动代码块在UI线程
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (msgID) {
                        case CHANGE_PROFILE:
                            handleProfileUpdate(json, msgID);
                            break;
                        case GET_EXPORT_WRONG_SUBJECTS:
                            handleExportSubjects(json, msgID);
                            break;
                        // Only the first-page codes of requestWrongbookList reset the view's delay
                        // to 0.
                        case ALL_WRONG_BOOKS:
                        case CORRECTED_WRONG_BOOKS:
                            handleWrongbookResult(json, msgID);
                            view.setDelay(0L);
                            break;
                        case GET_NEXT_PAGE:
                        case CORRECTED_NEXT_PAGE:
                        case 2023:
                        case 2024:
                        case GET_FIRST_PAGE:
                        case LOAD_MORE_PAGE:
                            handleWrongbookResult(json, msgID);
                            break;
                        case EXPORT_QUESTIONS:
                        case WORDBOOK_CORRECTION_STATE:
                            handleExportResult(json, msgID);
                            break;
                        // Theme list first, then the first page: requestFirstPage builds
                        // homeworkIDList from themes, so it must follow handleThemeListResult. The
                        // filtered theme list below loads no page; the OK button does that.
                        case GET_THEME_LIST:
                            view.getFragmentActivity().dismissProgressDialog();
                            handleThemeListResult(json, msgID);
                            requestFirstPage();
                            break;
                        case GET_FILTERED_THEME_LIST:
                            handleThemeListResult(json, msgID);
                            break;


                    }
                }
            });
            // Called outside the runnable, so its order relative to the handlers depends on which
            // thread delivers onResult.
            activity.dismissProgressDialog();
        }
    }

    /**
     * 请求错题列表
     *
     * @param status 0为未订正，其他为已订正
     * @param type   0为第一页，1为下一页
     */
    public void requestWrongbookList(int pageNumber, int pageSize, int status, int classId, int type) {
        // Builds a status and page request for the older list codes. Type 0 asks for a first page
        // and calls view.loadData, and type 1 asks for a next page. Status 0 uses primaryTimeScope
        // with the uncorrected codes, and any other status uses secondaryTimeScope with the
        // corrected codes. A type other than 0 or 1 sends resultType -1, which no onResult case
        // handles.
        try {
            if (checkFragmentNetwork(view.getHostActivity())) {//检查是否已联网
                JSONObject object = new JSONObject();
                object.put("pageNum", pageNumber);
                object.put("pageSize", pageSize);
                object.put("status", status);
                object.put("classID", classId);
                int resultType = -1;
                if (type == 0) {
                    view.loadData();
                    if (status == 0) {
                        resultType = ALL_WRONG_BOOKS;
                        object.put("timeScope", primaryTimeScope);
                    } else {
                        resultType = CORRECTED_WRONG_BOOKS;
                        object.put("timeScope", secondaryTimeScope);
                    }

                } else if (type == 1) {
                    if (status == 0) {
                        resultType = GET_NEXT_PAGE;
                        object.put("timeScope", primaryTimeScope);
                    } else {
                        resultType = CORRECTED_NEXT_PAGE;
                        object.put("timeScope", secondaryTimeScope);
                    }

                }
                api.requestWrongBookQuestionsByJson(object, resultType, this);

            }

        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    /**
     * 请求导出权限
     */
    public void requestExportPermission() {
        // The student ID comes from a serialized copy of the app's student. The
        // GET_EXPORT_WRONG_SUBJECTS reply goes to handleExportSubjects, which then loads the
        // selection and the theme list.
        int studentID=JSON.parseObject(JSON.toJSONString(activity.app.getStudent()), StudentEntity.class).getStudentID();
        try {
            if (checkFragmentNetwork(view.getHostActivity())) {//检查是否已联网
                api.requestExportWrongBookPower(studentID, GET_EXPORT_WRONG_SUBJECTS, this);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            logException(getClass(), "get_export_wrongbook_power", e);
        }
    }

    /**
     * 请求题目详情列表
     *
     * @param classID
     */
    public void requestQuestionDetail(int classID, int homeworkID, int status, int type) {
        // Sent only with a network; view.loadData is called first, as in requestFirstPage.
        try {
            if (checkFragmentNetwork(view.getHostActivity())) {//检查是否已联网

                view.loadData();
                exportApi.submitHomework(classID, homeworkID, true, status, this, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_20", e);
        }


    }

    /**
     * 按缓存的选项请求错题主题列表
     */
    public void requestThemeList() {
        // Reads the filters from the stored selection, not the working fields, so unsaved popup
        // taps are ignored. A missing selection is created by loadSelection; with no current
        // class, getCurrentClass() is dereferenced and the catch logs the exception.
        try {
            if (checkFragmentNetwork(view.getHostActivity())) {//检查是否已联网
                view.getFragmentActivity().showProgressDialog();
                WrongbookSelectionEntity wrongbookSelectionEntity = selections.get(view.getCurrentClass().getClassID());
                if (wrongbookSelectionEntity == null) {
                    loadSelection();
                }
                wrongbookSelectionEntity = selections.get(view.getCurrentClass().getClassID());
                int correctedState = 0;//订正状态
                switch (wrongbookSelectionEntity.getCorrectedState()) {
                    case 1:
                        correctedState = 2;//全部
                        break;
                    case 2:
                        correctedState = 0;//未订正
                        break;
                    case 3:
                        correctedState = 1;//已订正
                        break;


                }
                int timeScope = 2;//日期范围

                switch (wrongbookSelectionEntity.getDateRange()) {
                    case 1:
                        timeScope = 3;//本学期
                        break;
                    case 2:
                        timeScope = 2;//最近一月
                        break;
                    case 3:
                        timeScope = 1;//最近一周
                        break;
                    default:
                        timeScope = 3;
                        break;


                }
                JSONObject requestJson = new JSONObject();
                requestJson.put("status", correctedState);
                requestJson.put("classID", view.getCurrentClass().getClassID());
                requestJson.put("timeScope", timeScope);
                requestJson.put("sourceType", wrongbookSelectionEntity.getWrongbookType());
                // A GET_THEME_LIST reply makes onResult rebuild themes and then request the first
                // page.
                api.requestWrongBookThemeList(requestJson, GET_THEME_LIST, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_20", e);
        }


    }

    /**
     * 执行筛选
     */
    public void requestFilteredList() {
        // Clears themes and the adapter first, so the popup's theme list is empty while the
        // filtered one loads. Unlike requestThemeList it reads the working fields, so a filter tap
        // refreshes the themes before the OK button saves.
        try {
            if (checkFragmentNetwork(view.getHostActivity())) {//检查是否已联网
                themes.clear();
                themeAdapter.setItems(themes);
                int correctedState = 0;//订正状态
                switch (this.correctedState) {
                    case 1:
                        correctedState = 2;//全部
                        break;
                    case 2:
                        correctedState = 0;//未订正
                        break;
                    case 3:
                        correctedState = 1;//已订正
                        break;


                }
                int timeScope = 2;//日期范围

                switch (dateRange) {
                    case 1:
                        timeScope = 3;//本学期
                        break;
                    case 2:
                        timeScope = 2;//最近一月
                        break;
                    case 3:
                        timeScope = 1;//最近一周
                        break;
                    default:
                        timeScope = 3;
                        break;


                }
                JSONObject requestJson = new JSONObject();
                requestJson.put("status", correctedState);
                requestJson.put("classID", view.getCurrentClass().getClassID());
                requestJson.put("timeScope", timeScope);
                requestJson.put("sourceType", wrongbookType);
                // A GET_FILTERED_THEME_LIST reply only rebuilds themes; no page is requested.
                api.requestWrongBookThemeList(requestJson, GET_FILTERED_THEME_LIST, this);

            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_20", e);

        }


    }

    /**
     * 请求下一页数据
     */

    public void loadNextPage() {
        // Requests the page after the last loaded one, using the stored selection's filters and
        // the current themes. isLoadingMore is set only once the request is about to be built, so
        // the no-more-data return leaves it false.
        try {
            if (checkFragmentNetwork(view.getHostActivity())) {//检查是否已联网
                view.getFragmentActivity().showProgressDialog();
                WrongbookSelectionEntity selection = selections.get(view.getCurrentClass().getClassID());
                //订正状态
                int correctedState = 0;
                switch (selection.getCorrectedState()) {
                    case 1:
                        correctedState = 2;//全部
                        break;
                    case 2:
                        correctedState = 0;//未订正
                        break;
                    case 3:
                        correctedState = 1;//已订正
                        break;


                }
                int timeScope = 2;//日期范围

                switch (selection.getDateRange()) {
                    case 1:
                        timeScope = 3;//本学期
                        break;
                    case 2:
                        timeScope = 2;//最近一月
                        break;
                    case 3:
                        timeScope = 1;//最近一周
                        break;
                    default:
                        timeScope = 3;
                        break;


                }
                // Stops when getPageSize() + 1 exceeds getCurrentPage(): with getPageSize() 2 and
                // getCurrentPage() 2, 3 > 2 shows no_more_data, while getCurrentPage() 3 sends
                // pageNum 3.
                if ((view.getPageSize() + 1) > view.getCurrentPage()) {
                    view.getHostActivity().showSnackbar(view.getHostActivity().getString(R.string.no_more_data));
                    view.getFragmentActivity().dismissProgressDialog();
                    return;
                }
                isLoadingMore = true;
                JSONObject requestJson = new JSONObject();
                requestJson.put("status", correctedState);
                requestJson.put("classID", view.getCurrentClass().getClassID());

                requestJson.put("timeScope", timeScope);
                requestJson.put("sourceType", selection.getWrongbookType());
                requestJson.put("pageNum", view.getPageSize() + 1);
                requestJson.put("pageSize", view.getCount());
                // Theme IDs are rebuilt from the current themes the same way as in
                // requestFirstPage, so a theme list fetched again since the first page changes
                // which homework the next page covers.
                JSONArray ids = new JSONArray();
                if (selection.getWrongbookNameindex() == 0) {//全部错题
                    for (WrongbookThemeEntity entity : themes
                            ) {
                        ids.put(entity.getHomeworkID());
                    }

                } else {
                    ids.put(themes.get(selection.getWrongbookNameindex
                            ()).getHomeworkID());
                }
                requestJson.put("homeworkIDList", ids);

                // LOAD_MORE_PAGE replies append to the stored questions and to the view, and clear
                // isLoadingMore.
                api.requestWrongBookThemeQuestions(requestJson, LOAD_MORE_PAGE, this);
            }

        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_20", e);
        }

    }


    /**
     * 请求第一页
     */
    public void requestFirstPage() {

        try {
            // Starts a fresh filtered list: view.loadData, then a pageNum 1 request with the
            // view's page size, the stored filters and the current themes' IDs. The GET_FIRST_PAGE
            // reply replaces the stored questions and page counters.
            if (checkFragmentNetwork(view.getHostActivity())) {
                //检查是否已联网
                view.loadData();
                if (view.getCurrentClass() != null) {
                    view.getFragmentActivity().showProgressDialog();
                    WrongbookSelectionEntity wrongbookSelectionEntity = selections.get(view.getCurrentClass().getClassID());
                    if (wrongbookSelectionEntity == null) {
                        loadSelection();
                        wrongbookSelectionEntity = selections.get(view.getCurrentClass().getClassID());
                    }
                    int correctedState = 0;//订正状态

                    switch (wrongbookSelectionEntity.getCorrectedState()) {
                        case 1:
                            correctedState = 2;//全部
                            break;
                        case 2:
                            correctedState = 0;//未订正
                            break;
                        case 3:
                            correctedState = 1;//已订正
                            break;


                    }
                    int timeScope = 2;//日期范围

                    switch (wrongbookSelectionEntity.getDateRange()) {
                        case 1:
                            timeScope = 3;//本学期
                            break;
                        case 2:
                            timeScope = 2;//最近一月
                            break;
                        case 3:
                            timeScope = 1;//最近一周
                            break;
                        default:
                            timeScope = 3;
                            break;


                    }
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("status", correctedState);
                    requestJson.put("classID", view.getCurrentClass().getClassID());
                    requestJson.put("timeScope", timeScope);
                    requestJson.put("sourceType", wrongbookSelectionEntity.getWrongbookType());
                    requestJson.put("pageNum", 1);
                    requestJson.put("pageSize", view.getCount());
                    JSONArray ids = new JSONArray();
                    if (wrongbookSelectionEntity.getWrongbookNameindex() == 0) {//全部错题
                        for (WrongbookThemeEntity entity : themes
                                ) {
                            ids.put(entity.getHomeworkID());
                        }

                    } else {
                        ids.put(themes.get(wrongbookSelectionEntity.getWrongbookNameindex
                                ()).getHomeworkID());
                    }
                    requestJson.put("homeworkIDList", ids);

                    api.requestWrongBookThemeQuestions(requestJson, GET_FIRST_PAGE, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_20", e);
        }


    }


    /**
     * 处理h5跳转
     */
    public void handleWebAction(String url) {
        // Dispatches on the link's host as the command. Any exception, including one from a
        // missing parameter, is logged and the command is dropped; only links handled without an
        // exception are logged as [H5Result].
        try {
            String command = extractHost(url);
            if (command.equals("onReady")) {//页面就绪，无需处理

            } else if (command.equals("getMore")) {//加载更多
                // getMore runs only when no page load is pending and the two MyApplication flags
                // are not both set.
                if (!isLoadingMore) {
                    if (!MyApplication.sInitialized || !MyApplication.sEnabled) {
                        loadMore();
                    }
                }

            } else if (command.equals("onLookQuestions")) {//订正题目
                // When both MyApplication flags are set, only a demo message is shown; the same
                // test blocks export below and filtering in onClick.
                if (MyApplication.sInitialized && MyApplication.sEnabled) {
                    view.getFragmentActivity().showSnackbar("蓝鲸演示数据暂不支持订正哦");
                } else {
                    // requestExportState is called before the link is parsed, so it runs even when
                    // parsing then throws.
                    requestExportState();
                    parseQuestionParams(url);
                    Bundle bundle = new Bundle();
                    List<WrongBookQuestionEntity> wrongList = view.getWrongBookList();
                    // The view's list reaches the opened page through the bundle and must be
                    // Serializable at run time; otherwise the cast throws into the catch.
                    bundle.putSerializable("WrongBookQuestionEntity", (Serializable) wrongList);
                    // linkStatus 1 counts a correction. At a milestone with isShowWrongBook set,
                    // it calls showTypePopup(2) instead of opening the page, and that call shows
                    // nothing when a service is active.
                    if (linkStatus == STATUS_ON) {
                        SettingsStore.getInstance().incrementQuestionItemCount();
                        //订正总次数
                        if (SettingsStore.getInstance().isQuestionMilestone() && SettingsStore.getInstance().isShowWrongBook()) {
                            showTypePopup(2);
                        } else {
                            bundle.putInt("Type", 2);
                            if (view.getFragment() != null) {
                                // WrongbookType is added only when the view has a fragment.
                                bundle.putInt("WrongbookType", 1);
                            }
                            bundle.putInt("Index", questionIndex);
                            view.getHostActivity().openActivityWithBundle(WebViewActivity.class, bundle);
                        }
                    } else{
                        // Status 2 opens the general web page at the index matched by
                        // indexOfCurrentQuestion, and status 3 at the link's raw index; other
                        // values open nothing.
                        if (linkStatus == 2) {//未订正查看网页
                            bundle.putInt("ShowType", 1);
                            bundle.putInt("Index", indexOfCurrentQuestion(wrongList));
                            bundle.putString("TitleTv", "错题本");
                            view.getHostActivity().openActivityWithBundle(CommonWebViewActivity.class, bundle);
                        } else if (linkStatus == 3) {//已订正就打开已订正列表
                            bundle.putInt("ShowType", 2);
                            bundle.putInt("Index", questionIndex);
                            bundle.putString("TitleTv", "已订正错题");
                            view.getHostActivity().openActivityWithBundle(CommonWebViewActivity.class, bundle);
                        }

                    }
                }

            } else if (command.equals("onExportQuestions")) {//导出
                if (MyApplication.sInitialized && MyApplication.sEnabled) {
                    view.getFragmentActivity().showSnackbar("蓝鲸演示题不支持导出哦");
                } else {
                    startExport();
                }

            } else if (command.equals("onRoll")) {//是否可以刷新
                // Refresh is allowed only when isTop is exactly True. A missing isTop makes get
                // return null, and the equals call throws into the catch.
                if (parseUrlParams(url).get("isTop").equals("True")) {
                    view.getRefreshLayout().setEnabled(true);
                } else {
                    view.getRefreshLayout().setEnabled(false);
                }
            }
            AppLogger.getInstance().info(getClass(), "[H5Result]" + url);
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the filter popup, the email editor, the upgrade popup and the
        // list close buttons.
        switch (v.getId()) {
            case R.id.bottom_button:
                dismissPopups();
                activity.openActivity(VipCenterActivity.class);
                break;
            case R.id.goto_wrongbook_page:
                try {
                    // pendingShowType was set by the showTypePopup call that opened this popup.
                    // Any other value skips the api call but still opens
                    // ExclusiveWrongBookActivity.
                    switch (pendingShowType) {
                        case 1:
                            api.openStudyReport(view.getHostActivity(), String.valueOf(view.getHostActivity().app.getStudent().getStudentID()));
                            break;
                        case 2:
                            api.openStudyDetail(view.getHostActivity(), String.valueOf(view.getHostActivity().app.getStudent().getStudentID()));
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissPopups();
                activity.openActivity(ExclusiveWrongBookActivity.class);
                break;
            case R.id.reason_select://选择类型
                // Blocked when both MyApplication flags are set; in that case a tip shows only if
                // isDemoTipEnabled.
                if (!MyApplication.sInitialized || !MyApplication.sEnabled) {
                    if (view.getCurrentClass() == null) {
                        view.getFragmentActivity().showSnackbar("您还没有加入班级！");
                        return;
                    }
                    // Built once at 80% of the anchor width and shown 20% in, so its right edge
                    // meets the anchor's: a 1000 px anchor gives an 800 px popup from 200 to 1000.
                    // The empty BitmapDrawable background is what lets outside touches dismiss a
                    // PopupWindow on older platform versions.
                    if (reasonPopup == null) {
                        reasonPopup = createWrapPopupWindow(view.getHostActivity(), filterContentView, (int) (view.getDropDownAnchor().getWidth() * 0.8f));
                        reasonPopup.setBackgroundDrawable(new BitmapDrawable());
                        //点击弹窗外部可关闭
                        reasonPopup.setOutsideTouchable(true);
                        reasonPopup.setAnimationStyle(R.style.popupInoutAniStyle2);
                    }
                    // Reloads the stored selection each time the popup opens, discarding taps from
                    // an earlier opening that were never saved with OK; themes are fetched only
                    // when none are loaded.
                    loadSelection();//加载默认值
                    if (themes == null || themes.size() == 0) {
                        requestThemeList();
                    }
                    reasonPopup.showAsDropDown(view.getDropDownAnchor(), (int) (view.getDropDownAnchor().getWidth() * 0.2f), 0);
                    //背景变暗
                    setWindowAlpha(0.6f);
                    // The listener restores full opacity whichever way the popup closes.
                    reasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            //成功取消回退透明度
                            setWindowAlpha(1.0f);
                        }
                    });
                } else {
                    if (SettingsStore.getInstance().isDemoTipEnabled()) {
                        view.getFragmentActivity().showSnackbar("蓝鲸演示题不支持筛选哦");
                    }
                }

                break;

            case R.id.close_window:
            case R.id.close_window_ll:
                dismissPopups();

                break;

            case R.id.all_wrongbooks:
                // Each filter tap sets one working field and resets the theme index to 0, because
                // requestFilteredList empties and fetches the themes again. It then refreshes the
                // buttons and the summary and asks for the new theme list. Nothing is saved until
                // OK or export.
                if (wrongbookType != 0) {
                    wrongbookType = 0;
                }
                wrongbookNameIndex = 0;
                updateTypeButtons();
                updateSelectedText();
                requestFilteredList();

                break;
            case R.id.homework_wrongbook:
                if (wrongbookType != 1) {
                    wrongbookType = 1;
                }
                wrongbookNameIndex = 0;
                updateTypeButtons();

                updateSelectedText();
                requestFilteredList();


                break;
            case R.id.exam_wrongbook:
                if (wrongbookType != 2) {
                    wrongbookType = 2;
                }
                wrongbookNameIndex = 0;
                updateTypeButtons();
                updateSelectedText();
                requestFilteredList();
                break;
            case R.id.this_term:
                if (dateRange != 1) {
                    dateRange = 1;
                }
                wrongbookNameIndex = 0;

                updateDateButtons();
                updateSelectedText();
                requestFilteredList();
                break;

            case R.id.this_month:
                if (dateRange != 2) {
                    dateRange = 2;
                }
                wrongbookNameIndex = 0;

                updateDateButtons();
                updateSelectedText();
                requestFilteredList();
                break;

            case R.id.this_week:
                if (dateRange != 3) {
                    dateRange = 3;
                }
                wrongbookNameIndex = 0;
                updateDateButtons();
                updateSelectedText();
                requestFilteredList();
                break;
            case R.id.all_states:
                if (correctedState != 1) {
                    correctedState = 1;
                }
                wrongbookNameIndex = 0;

                updateStateButtons();
                updateSelectedText();
                requestFilteredList();
                break;
            case R.id.corrected:
                if (correctedState != 3) {
                    correctedState = 3;
                }
                wrongbookNameIndex = 0;

                updateStateButtons();
                updateSelectedText();
                requestFilteredList();
                break;
            case R.id.no_corrected:
                if (correctedState != 2) {
                    correctedState = 2;
                }
                wrongbookNameIndex = 0;

                updateStateButtons();
                updateSelectedText();
                requestFilteredList();
                break;
            case R.id.ok_btn:
                // Saved before requestFirstPage because that method reads the stored selection,
                // not the working fields.
                saveSelection();
                requestFirstPage();
                dismissPopups();
                break;
            case R.id.email_edit_cancel://取消修改邮箱名
                if (emailPopup != null && emailPopup.isShowing()) {
                    emailPopup.dismiss();
                }

                break;
            case R.id.email_edit_ok://完成邮箱名修改
                // Empty or unchanged input only calls dismissPopups, which does not include
                // emailPopup, so the editor itself stays open. A valid new email is written to the
                // student copy and sent, and handleProfileUpdate closes the editor on success.
                String email = emailEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(email) && !email.equals(student.getProFile().getEmail())) {
                    if (email.matches(AppConfig.EMAIL_REGEX)) {
                        dismissPopups();
                        student.getProFile().setEmail(email);
                        Map<String, Object> par = new LinkedHashMap<>();
                        par.put("email", student.getProFile().getEmail());
                        updateProfileFields(par);
                    } else {
                        activity.showSnackbar("邮箱地址不合法");
                    }
                } else {
                    dismissPopups();
                }
                break;
            //导出
            case R.id.right_export_btn://权限验证
                // The permission check either exports or shows a dialog. Either way the current
                // taps are then saved, the first page is reloaded with them and the popups are
                // closed.
                if (view.getCurrentClass() != null) {
                    checkExportPermission(v, view.getCurrentClass().getSubjectID(), 0, 0, 0, 0);
                }
                saveSelection();
                requestFirstPage();
                dismissPopups();
                break;


        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only taps on the theme list are handled: the tapped row is checked, all others are
        // unchecked, and the export button shows that row's count. The choice stays in
        // wrongbookNameIndex until saveSelection stores it.
        if (parent == this.themeListView) {
            for (int i = 0; i < themes.size(); i++) {
                if (i == position) {
                    if (!themes.get(i).isCheck()) {
                        themes.get(i).setCheck(true);
                    }

                    exportButton.setText("导出(" + countQuestions(i) + ")题");
                } else {
                    themes.get(i).setCheck(false);

                }
            }
            wrongbookNameIndex = position;
            updateSelectedText();
            themeAdapter.setItems(themes);
        }


    }

    /**
     * 导出权限等级
     */
    public int getExportPermissionLevel() {
        // End times are compared in seconds against now. A homework entry ending in the future
        // with no exam entry gives state 1 and state2 0, so level 1; two future end times give 3.
        // An end time equal to now counts as expired, and no current class gives 0.
        if (view.getCurrentClass() != null) {
            int subjectID = view.getCurrentClass().getSubjectID();
            int state = 0;
            if (homeworkExports.containsKey(subjectID)) {
                long expireTime = homeworkExports.get(subjectID).getEndTime();
                long currentTime = System.currentTimeMillis() / 1000;
                state = currentTime < expireTime ? 1 : 0;
            }
            int state2 = 0;
            if (examExports.containsKey(subjectID)) {
                long expireTime = examExports.get(subjectID).getEndTime();
                long currentTime = System.currentTimeMillis() / 1000;
                state2 = currentTime < expireTime ? 1 : 0;
            }
            if (state != 0 && state2 != 0) {
                return 3;//作业和测验都有权限
            } else if (state != 0) {
                return 1;//仅作业有权限
            } else if (state2 != 0) {
                return 2;//仅测验有权限
            }

        }
        return 0;//作业和测验都没有权限


    }

    public void initViews() {
        // Inflates the email editor, the optional time-scope list and the filter popup, and
        // registers this presenter as click and item listener for them. refreshHeader at the end
        // paints the buttons from the field defaults: dateRange 1, correctedState 2 and
        // wrongbookType 0.
        emailContentView = View.inflate(activity, R.layout.change_email_layout, null);
        emailEdit = (EditText) emailContentView.findViewById(R.id.email_edit);
        emailCancelView = (TextView) emailContentView.findViewById(R.id.email_edit_cancel);
        emailOkView = (TextView) emailContentView.findViewById(R.id.email_edit_ok);
        emailOkView.setOnClickListener(this);
        emailCancelView.setOnClickListener(this);

        // The labels are read for every page type, but only the scope list built for nonzero page
        // types uses them.
        timeScopeLabels = view.getHostActivity().getResources().getStringArray(R.array.export_time_scope);//导出日期范围
        if (view.getPageType() != 0) {
            listContentView = View.inflate(view.getHostActivity(), R.layout.common_listview_layout, null);
            timeScopeList = (ListView) listContentView.findViewById(R.id.common_listview);
            closeButton = listContentView.findViewById(R.id.close_window_ll);
        }
        filterContentView = View.inflate(view.getHostActivity(), R.layout.wrongbook_select_layout, null);
        termView = (TextView) filterContentView.findViewById(R.id.this_term);
        monthView = (TextView) filterContentView.findViewById(R.id.this_month);
        weekView = (TextView) filterContentView.findViewById(R.id.this_week);
        allStatesView = (TextView) filterContentView.findViewById(R.id.all_states);
        correctedView = (TextView) filterContentView.findViewById(R.id.corrected);
        noCorrectedView = (TextView) filterContentView.findViewById(R.id.no_corrected);
        allWrongbooksView = (TextView) filterContentView.findViewById(R.id.all_wrongbooks);
        homeworkWrongbookView = (TextView) filterContentView.findViewById(R.id.homework_wrongbook);
        examWrongbookView = (TextView) filterContentView.findViewById(R.id.exam_wrongbook);
        subjectView = (TextView) filterContentView.findViewById(R.id.subject_tv);
        okButton = (Button) filterContentView.findViewById(R.id.ok_btn);
        exportButton = (Button) filterContentView.findViewById(R.id.right_export_btn);
        themeListView = (ListView) filterContentView.findViewById(R.id.theme_listview);
        selectedView = (TextView) filterContentView.findViewById(R.id.selected_tv);
        // The adapter starts on the themes list object; later replies replace themes and pass the
        // new list through setItems.
        themeAdapter = new WrongbookThemeAdapter(view.getHostActivity(), themes);
        themeListView.setAdapter(themeAdapter);
        themeListView.setOnItemClickListener(this);

        termView.setOnClickListener(this);
        monthView.setOnClickListener(this);
        weekView.setOnClickListener(this);
        allStatesView.setOnClickListener(this);
        correctedView.setOnClickListener(this);
        noCorrectedView.setOnClickListener(this);
        allWrongbooksView.setOnClickListener(this);
        homeworkWrongbookView.setOnClickListener(this);
        examWrongbookView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        refreshHeader();


    }


    /**
     * 是否有未过期的错题本服务
     */
    public boolean hasWrongbookService() {
        // Any service whose deadline, in seconds, is still ahead counts, and a deadline of 0 or
        // less is skipped. A deadline one day ahead leaves a difference of 86400 and returns true.
        for (VipSubjectEntity entity : view.getHostActivity().app.getStudent().getProFile().getWrongbook_services()) {
            if (entity.getDeadline() > 0) {
                long expireDays = entity.getDeadline() - System.currentTimeMillis() / 1000;
                if (expireDays > 0) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 上报当前日期范围
     */
    public void requestExportList() {
        // Reports the primary time scope as a label: 1 is 7天, 2 is 一个月, 3 is 本学期, and other values
        // keep 本学期. Page type 0 uses saveStudyRecord and other types saveStudyFilter; failures,
        // including having no current class, are only printed.
        String timeScope = "本学期";
        switch (primaryTimeScope) {
            case 1:
                timeScope = "7天";
                break;
            case 2:
                timeScope = "一个月";
                break;
            case 3:
                timeScope = "本学期";
                break;

        }
        try {
            if (view.getPageType() == 0) {
                api.saveStudyRecord(view.getHostActivity(), String.valueOf(view.getHostActivity().app.getStudent().getStudentID()), String.valueOf(view.getCurrentClass().getClassID()), String.valueOf(view.getCurrentClass().getSubjectID()), timeScope);
            } else {
                api.saveStudyFilter(view.getHostActivity(), String.valueOf(view.getHostActivity().app.getStudent().getStudentID()), String.valueOf(view.getCurrentClass().getClassID()), String.valueOf(view.getCurrentClass().getSubjectID()), timeScope);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls api.openStudyRank with the student ID. handleWebAction calls it on each
     * onLookQuestions command when the MyApplication flags are not both set.
     */
    public void requestExportState() {
        try {
            api.openStudyRank(view.getHostActivity(), String.valueOf(view.getHostActivity().app.getStudent().getStudentID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报订正状态和日期范围
     */
    public void requestCorrectedList() {
        // Same label mapping as requestExportList; the status label is 未订正 for page type 0 and 已订正
        // otherwise.
        String timeScope = "本学期";
        switch (primaryTimeScope) {
            case 1:
                timeScope = "7天";
                break;
            case 2:
                timeScope = "一个月";
                break;
            case 3:
                timeScope = "本学期";
                break;

        }
        String status = view.getPageType() == 0 ? "未订正" : "已订正";
        try {
            api.saveCorrectState(view.getHostActivity(), String.valueOf(view.getHostActivity().app.getStudent().getStudentID()), status, String.valueOf(view.getCurrentClass().getClassID()), String.valueOf(view.getCurrentClass().getSubjectID()), timeScope);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Calls api.openStudyTasks with the student ID; exceptions are only printed.
     */
    public void requestCorrectionCount() {
        try {
            api.openStudyTasks(view.getHostActivity(), String.valueOf(view.getHostActivity().app.getStudent().getStudentID()));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Highlights one state button for correctedState 1 全部, 2 未订正 or 3 已订正; refreshHeader and the
     * state taps call it.
     */
    public void updateStateButtons() {
        switch (correctedState) {
            case 1:

                allStatesView.setBackgroundResource(R.drawable.worngbook_check_short);
                allStatesView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_86c166));
                correctedView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                correctedView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));
                noCorrectedView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                noCorrectedView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));


                break;
            case 2:
                allStatesView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                allStatesView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));
                correctedView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                correctedView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));
                noCorrectedView.setBackgroundResource(R.drawable.worngbook_check_short);
                noCorrectedView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_86c166));


                break;

            case 3:
                allStatesView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                allStatesView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));
                correctedView.setBackgroundResource(R.drawable.worngbook_check_short);
                correctedView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_86c166));
                noCorrectedView.setBackgroundResource(R.drawable.worngbook_uncheck_short);
                noCorrectedView.setTextColor(view.getHostActivity().getResources().getColor(R.color.color_333333));


                break;
        }
    }


}
