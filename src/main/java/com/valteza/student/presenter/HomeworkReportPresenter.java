/*
 * Drives a homework report screen for a student: it requests the homework list, groups it by
 * class, tracks which class and which homework are selected, requests the details of the current
 * homework and pushes the results into the view. Network replies reach onResult, which moves to
 * the UI thread and dispatches by request type: 2015 for the list, 2016 for one homework's details
 * and 2035 for original paper images. Shared state is classList with selectedClassIndex, a
 * committed homework index per class, and the model's two caches, the homework map keyed by class
 * ID and the exam details map keyed by homework ID. A class tab list and a popup with a class
 * wheel and a homework wheel change the selection; wheel moves only write temporary indices, and
 * the OK button commits them. initViews has to run before setListeners, refreshWheelEntries and
 * the click handlers, because those use the popup widgets and the tab adapter it creates.
 */
package com.valteza.student.presenter;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.activity.ShowExamPaperActivity;
import com.valteza.student.adapter.SubjectClassAdapter;
import com.valteza.student.api.ExamModel;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.diyview.WheelView.OnWheelChangedListener;
import com.valteza.student.diyview.WheelView.Wheel3DView;
import com.valteza.student.diyview.WheelView.WheelView;
import com.valteza.student.entity.AnswerDetailEntity;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.ClassReportEntity;
import com.valteza.student.entity.ExamDetailsData;
import com.valteza.student.entity.ExamKnowledgeEntity;
import com.valteza.student.entity.ExamScoreEntity;
import com.valteza.student.entity.HomeworkEntity;
import com.valteza.student.entity.HomeworkSubDetails;
import com.valteza.student.entity.OriginImageInfo;
import com.valteza.student.entity.TopStudentsEntity;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DateUtils;
import com.valteza.student.view.MainDashboardView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 作业报告
 */

public class HomeworkReportPresenter extends BasePresenter implements View.OnClickListener, OnWheelChangedListener, ResponseCallback, PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {


    /**
     * The screen this presenter drives; every widget update and several pieces of state, such as
     * the page index and the fragment's visibility, are read through it.
     */
    private MainDashboardView view;
    /**
     * Captured from the view once, at construction; used for progress dialogs, resources, the
     * snackbar and the app object.
     */
    private BaseFragmentActivity activity;
    /**
     * Owns the homework map (class ID to that class's homework list) and the exam details map
     * (homework ID to parsed details), which most methods below read and write.
     */
    private ExamModel model;
    /**
     * Only read in the shown code; requestHomeworkList sends it together with pageSize 30.
     */
    private int pageNo = 1;
    private final int pageSize = 30;
    /**
     * Classes that currently have at least one homework in the model's homework map, rebuilt by
     * bindHomeworkToClasses; selectedClassIndex and the tab positions index into it.
     */
    private List<ClassEntity> classList;

    //每个班级 对应的作业下标.
    private HashMap<Integer, Integer> homeworkIndexByClass;
    //每个班级 对应的选择下标 临时变量.
    private HashMap<Integer, Integer> tempIndexByClass;
    //记录滚轮选择的index
    private int homeworkIndex = 0, tempHomeworkIndex = 0, wheelClassIndex = 0;

    /**
     * Position in classList of the class whose tab is selected; getCurrentHomework combines it
     * with homeworkIndex.
     */
    public int selectedClassIndex = 0;
    /**
     * Class last picked on the class wheel, null until that wheel moves; the OK button compares it
     * with the selected class to decide whether the class changed.
     */
    private ClassEntity selectedClass;
    /**
     * Homework count from the previous list reply; when the next reply has the same count the
     * current homework index is kept, otherwise it drops to 0.
     */
    private int lastHomeworkCount;

    /**
     * Created on the first opening of the picker and reused afterwards.
     */
    private PopupWindow popupWindow;
    private Button okButton, cancelButton;
    private View popupView, closeButton;
    private Wheel3DView classWheel;
    private Wheel3DView homeworkWheel;
    private SubjectClassAdapter tabAdapter;
    /**
     * Original paper images of the current homework; check_real_paper opens the viewer only when
     * this is non-empty, otherwise it requests the images.
     */
    private ArrayList<OriginImageInfo> originImages;
    /**
     * Bound to the thread that constructs the presenter, so its delayed runnables run there.
     */
    private Handler handler;

    /**
     * view.getBaseActivity() must already return the activity here, since it is cached in activity
     * for the presenter's lifetime.
     */
    public HomeworkReportPresenter(MainDashboardView view) {
        classList = new ArrayList<>();
        homeworkIndexByClass = new HashMap<>();
        tempIndexByClass = new HashMap<>();
        originImages = new ArrayList<>();
        handler = new Handler();
        this.view = view;
        model = new ExamModel();
        this.activity = view.getBaseActivity();
    }

    /**
     * Schedules the pull-to-refresh header to close after delayMillis, but only when it is
     * refreshing at the moment of posting; the check is not repeated when the runnable runs.
     */
    private void postRefreshComplete(long delayMillis) {
        if (view.getScrollView() != null && view.getScrollView().isRefreshing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.getScrollView().onRefreshComplete();
                }
            }, delayMillis);
        }
    }

    /**
     * Hides the wheel picker popup if it has been created and is visible.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Requests the details of entity for the selected class; the reply arrives in onResult with
     * requestType. Without network nothing is sent and an active refresh header is closed after
     * 3.5 seconds. Any exception, for example an out-of-range selectedClassIndex, is only logged.
     */
    private void requestExamDetail(HomeworkEntity entity, int requestType) {
        try {
            if (checkFragmentNetwork(view.getBaseActivity())) {
                activity.showProgressDialog();
                int classID = classList.get(selectedClassIndex).getClassID();
                int homeworkID = entity.getHomeworkID();
                model.requestExamDetail(classID, homeworkID, this, requestType);
            } else {
                postRefreshComplete(3500);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * Parses a list reply, regroups the homework by class, refreshes the tabs, picks the current
     * homework and requests its details through refreshHomeworkInfo. A missing homeworkList array
     * makes optJSONArray return null, so the toString call throws and the catch block stops the
     * refresh state.
     */
    private void handleHomeworkList(String result, int requestType) {
        try {
            JSONObject object = new JSONObject(result);
            if (checkFragmentResponseHeader(object, view.getBaseActivity(), requestType)) {
                List<HomeworkEntity> homeworkList = JSON.parseArray(object.optJSONArray("homeworkList").toString(), HomeworkEntity.class);
                if (homeworkList != null && homeworkList.size() > 0) {
                    // A non-empty list clears two app-wide flags held on MyApplication.
                    MyApplication.isDangerousOpt = false;
                    MyApplication.avoidDangerousOpt = false;
                    view.showEmpty();
                }
                //比对作业数量 来刷新tabbar的显示下标
                if (lastHomeworkCount == homeworkList.size()) {
                    homeworkIndex = homeworkIndex;
                } else {
                    // For example a previous count of 5 and a new count of 6 moves the selection
                    // back to the first homework.
                    homeworkIndex = 0;
                }
                // Stored before bindHomeworkToClasses runs, because that call removes matched
                // items from homeworkList and would shrink the count.
                lastHomeworkCount = homeworkList.size();

                // Must come before the lookup below, which reads the classList and homework map
                // this call rebuilds.
                bindHomeworkToClasses(homeworkList);
                refreshClassAdapter();
                List<HomeworkEntity> tempHomeworkList;
                if (selectedClass == null) {
                    tempHomeworkList = model.getHomeworkMap().get(classList.get(selectedClassIndex).getClassID());
                } else {
                    tempHomeworkList = model.getHomeworkMap().get(classList.get(selectedClassIndex).getClassID());
                }
                // A page index other than -1 is treated as a homework ID: each position whose ID
                // equals it is assigned, so the last match wins. With IDs 7, 9, 12 and page index
                // 9, homeworkIndex becomes 1.
                if (view.getPageIndex() != -1) {
                    for (int i = 0; i < tempHomeworkList.size(); i++) {
                        if (view.getPageIndex() == tempHomeworkList.get(i).getHomeworkID()) homeworkIndex = i;
                    }
                }
                // Shows the current homework's name and time and sends the detail request of type
                // 2016.
                refreshHomeworkInfo();
                // After bindHomeworkToClasses this list holds only homework that matched none of
                // the student's classes, so size 0 means every item was assigned to a class.
                if (homeworkList.size() == 0) {
                    view.setRefreshing(true);
                } else {
                    view.setRefreshing(false);
                }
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
     * Stores a detail reply under the ID of whatever homework is current when the reply is
     * handled, then sorts its questions into the answer map. The score fields are read only when
     * status is non-zero; a missing field makes getDouble, getInt, getString or getBoolean throw,
     * which lands in the catch and shows the details as unavailable.
     */
    private void handleHomeworkDetail(String result, int requestType) {
        try {
            JSONObject object = new JSONObject(result);
            if (checkFragmentResponseHeader(object, view.getBaseActivity(), requestType)) {
                List<AnswerDetailEntity>
                        answerList = JSON.parseArray(object.optJSONArray("questionList").toString(), AnswerDetailEntity.class);
                //组装试卷基本信息.
                if (model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()) == null) {
                    // First reply for this homework: a new details entry is built and put into the
                    // cache.
                    ExamDetailsData detailsData = new ExamDetailsData();
                    String jsonString = object.toString();

                    // The whole reply object is parsed again as the sub-details type, so that type
                    // picks its fields from the top level of the reply.
                    detailsData.setSubDetails(JSON.parseObject(jsonString, HomeworkSubDetails.class));
                    detailsData.setExamStatus(object.getInt("status"));
                    detailsData.setSectionID(object.getLong("sectionID"));
                    // Status 0 replies carry no score, ranking, top students or report, so these
                    // fields are left unset.
                    if (detailsData.getExamStatus() != 0) {
                        detailsData.setMyScore(object.getDouble("myScore"));
                        detailsData.setMyRanking(object.getInt("myRanking"));
                        detailsData.setMyLevelScore(object.getString("myLevelScore"));
                        detailsData.setShowScore(object.getBoolean("showScore"));
                        List<TopStudentsEntity> topStudentsEntities = JSON.parseArray(object.optJSONArray("topStudentsScore").toString(), TopStudentsEntity.class);
                        detailsData.setTopStudents(topStudentsEntities);
                        ClassReportEntity reportEntity = JSON.parseObject(object.optString("reportData"), ClassReportEntity.class);
                        detailsData.setReport(reportEntity);
                    }
                    // notskilledList is parsed for every status, and a missing array throws
                    // through the null from optJSONArray.
                    List<ExamKnowledgeEntity> knowledgeEntityList = JSON.parseArray(object.optJSONArray("notskilledList").toString(), ExamKnowledgeEntity.class);
                    detailsData.setKnowledgeEntities(knowledgeEntityList);
                    model.getExamDetailsMap().put(getCurrentHomework().getHomeworkID(), detailsData);
                } else {
                    // A cached entry is updated field by field instead of being replaced, so its
                    // answer map object stays the same one that classifyAnswers later clears and
                    // fills.
                    model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).setSubDetails(JSON.parseObject(object.toString(), HomeworkSubDetails.class));
                    model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).setExamStatus(object.getInt("status"));
                    model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).setSectionID(object.getLong("sectionID"));
                    if (model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getExamStatus() != 0) {
                        model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).setMyScore(object.getDouble("myScore"));
                        model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).setMyRanking(object.getInt("myRanking"));
                        model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).setMyLevelScore(object.getString("myLevelScore"));
                        model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).setShowScore(object.getBoolean("showScore"));
                        List<TopStudentsEntity> topStudentsEntities = JSON.parseArray(object.optJSONArray("topStudentsScore").toString(), TopStudentsEntity.class);
                        model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).setTopStudents(topStudentsEntities);
                        ClassReportEntity reportEntity = JSON.parseObject(object.optString("reportData"), ClassReportEntity.class);
                        model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).setReport(reportEntity);
                    }
                    List<ExamKnowledgeEntity> knowledgeEntityList = JSON.parseArray(object.optJSONArray("notskilledList").toString(), ExamKnowledgeEntity.class);
                    model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).setKnowledgeEntities(knowledgeEntityList);
                }
                // Relies on the cache entry for the current homework existing, which both branches
                // above guarantee.
                classifyAnswers(answerList);
                view.showAnswerDetails(true);
            } else {
                view.showAnswerDetails(false);
            }
        } catch (Exception e) {
            view.showAnswerDetails(false);
            logException(getClass(), "error_1", e);
            e.printStackTrace();
        }
        // Runs on success and on failure, so the refresh header always closes half a second after
        // a detail reply.
        postRefreshComplete(500);
    }

    private void handleOriginImages(String result, int requestType) {
        try {
            JSONObject object = new JSONObject(result);
            if (checkFragmentResponseHeader(object, view.getBaseActivity(), requestType)) {
                // Replaces the cached image list; the viewer is not opened here, so the user's
                // next tap on check_real_paper opens it.
                originImages = (ArrayList<OriginImageInfo>) JSON.parseArray(object.optJSONArray("urlList").toString(), OriginImageInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_3", e);
        }
    }

    /**
     * Fills both picker wheels. A class is labelled by subject name alone, or by class name
     * followed by subject name when that subject occurs in two or more listed classes. The
     * homework wheel lists the selected class's homework and starts at homeworkIndex. Needs
     * initViews to have run and the selected class to be present in the homework map.
     */
    private void refreshWheelEntries() {
        CharSequence[] entries = new CharSequence[classList.size()];
        for (int i = 0; i < classList.size(); i++) {
            if (isSubjectDuplicated(classList.get(i).getSubjectID())) {
                entries[i] = classList.get(i).getClassName() + classList.get(i).getSubjectName();
            } else {
                entries[i] = classList.get(i).getSubjectName();
            }
        }
        classWheel.setTextSize((int) activity.getResources().getDimension(R.dimen.x20));
        classWheel.setEntries(entries);
        // Visible item count equals the entry count, so every entry is on screen at once.
        classWheel.setVisibleItems(entries.length);
        classWheel.setCurrentIndex(selectedClassIndex);
        List<HomeworkEntity> homeworkList = model.getHomeworkMap().get(classList.get(selectedClassIndex).getClassID());
        entries = new CharSequence[homeworkList.size()];
        for (int i = 0; i < homeworkList.size(); i++) {
            entries[i] = homeworkList.get(i).toString();
        }
        homeworkWheel.setTextSize((int) activity.getResources().getDimension(R.dimen.x20));
        homeworkWheel.setEntries(entries);
        homeworkWheel.setVisibleItems(entries.length);
        homeworkWheel.setCurrentIndex(homeworkIndex);
    }

    public List<ClassEntity> getClassList() {
        return classList;
    }

    /**
     * 刷新作业信息.
     */
    public void refreshHomeworkInfo() {
        HomeworkEntity homework = getCurrentHomework();
        view.getHomeworkNameView().setText(homework.getHomeworkName());
        view.getCreateTimeView().setText(DateUtils.dateTimeFormat.format(new Date(homework.getCreateTime() * 1000L)));
        requestExamDetail(homework, 2016);
    }

    /**
     * Requests the homework list with request type 2015; the progress dialog is shown only when
     * the network check passes and is dismissed in onResult.
     */
    public void requestHomeworkList() {
        try {
            if (checkFragmentNetwork(activity)) {
                activity.showProgressDialog();
                model.requestAllExamList(pageNo, pageSize, this, 2015);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_1", e);
        }
    }

    /**
     * Requests the original paper images for homeworkID with request type 2035, using the
     * logged-in student's ID; onResult dismisses the progress dialog even though none is shown
     * here.
     */
    public void requestOriginPaper(int homeworkID) {
        try {
            if (checkFragmentNetwork(view.getBaseActivity())) {
                model.requestExamOriginImage(view.getBaseActivity().app.getStudent().getStudentID(), homeworkID, this, 2035);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_8", e);
        }
    }

    /**
     * Returns -1 when there is no current homework or no cached details for it, since either case
     * throws inside the try.
     */
    public long getSectionId() {
        try {
            return model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getSectionID();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns null when the homework map is empty or has no entry for the selected class.
     * homeworkIndex must lie within that class's list, otherwise get throws.
     */
    public HomeworkEntity getCurrentHomework() {
        if (model.getHomeworkMap() != null && model.getHomeworkMap().size() > 0) {
            if (classList.get(selectedClassIndex) != null && model.getHomeworkMap().containsKey(classList.get(selectedClassIndex).getClassID())) {
                return model.getHomeworkMap().get(classList.get(selectedClassIndex).getClassID()).get(homeworkIndex);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // A homework wheel move is recorded under the class shown on the class wheel
        // (wheelClassIndex), which may differ from the committed selectedClassIndex until OK is
        // pressed.
        if (wheel == homeworkWheel) {
            tempHomeworkIndex = newValue;
            tempIndexByClass.put(classList.get(wheelClassIndex).getClassID(), tempHomeworkIndex);
        } else if (wheel == classWheel) {
            // A class wheel move commits nothing; it remembers the class and refills the homework
            // wheel for it.
            selectedClass = classList.get(newValue);
            wheelClassIndex = newValue;
            // Changing the class starts from that class's committed homework index.
            tempHomeworkIndex = homeworkIndexByClass.containsKey(classList.get(newValue).getClassID())
                    ? homeworkIndexByClass.get(classList.get(newValue).getClassID()) : 0;
            tempIndexByClass.put(classList.get(newValue).getClassID(), tempHomeworkIndex);
            List<HomeworkEntity> examItems = model.getHomeworkMap().get(selectedClass.getClassID());
            CharSequence[] texts;
            if (examItems != null) {
                texts = new CharSequence[examItems.size()];
                for (int i = 0; i < examItems.size(); i++) {
                    texts[i] = examItems.get(i).toString();
                }
            } else {
                texts = new CharSequence[0];
            }
            // For a class without homework the homework wheel keeps its previous entries.
            if (texts.length > 0) {
                homeworkWheel.setEntries(texts);
                homeworkWheel.setVisibleItems(texts.length);
                // The homework wheel is restored to the committed index for that class, or 0 for a
                // class that has none yet.
                if (homeworkIndexByClass != null && homeworkIndexByClass.size() > 0 && classList != null && classList.size() > 0 && wheelClassIndex >= 0) {
                    homeworkWheel.setCurrentIndex(tempHomeworkIndex);
                }
            }
        }
    }

    /**
     * Counts the classes in classList that share subID, so it returns true for 2 or more and false
     * for 0 or 1.
     */
    public boolean isSubjectDuplicated(int subID) {
        int subCount = 0;
        for (ClassEntity entity : classList) {
            if (entity.getSubjectID() == subID) {
                subCount++;
            }
        }
        return subCount >= 2;
    }

    /**
     * Only pulling from the top is enabled, so the presenter's pull-down callback is the one used.
     */
    public void initRefresh() {
        view.getScrollView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        view.getScrollView().setOnRefreshListener(this);
    }

    @Override
    public void onResult(Object... response) {
        // response[0] is unboxed as the request type and response[1] is the raw JSON text of the
        // reply.
        final int requestType = (int) response[0];
        final String result = (String) response[1];
        try {
            // All handling is posted to the UI thread, where the view's widgets are updated.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Replies that arrive after the view or its activity are gone are dropped.
                    if (view != null && view.getBaseActivity() != null) {
                        switch (requestType) {
                            case 2016:
                                handleHomeworkDetail(result, requestType);
                                // The raw detail reply is also written to the test log.
                                AppUtils.writeTestLog(result);
                                view.getBaseActivity().dismissProgressDialog();
                                break;
                            case 2015:
                                handleHomeworkList(result, requestType);
                                view.getBaseActivity().dismissProgressDialog();
                                break;
                            case 2035:
                                handleOriginImages(result, requestType);
                                view.getBaseActivity().dismissProgressDialog();
                                break;
                            // Unknown request types are ignored and leave the progress dialog as
                            // it is.
                            default:
                                break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tab taps on the class list go to onItemClick.
     */
    public void initListListener() {
        view.getListView().setOnItemClickListener(this);

    }

    /**
     * Inflates the picker popup once and keeps references to its buttons and wheels. The tab
     * adapter starts with no classes and receives them later through refreshClassAdapter.
     */
    public void initViews() {
        popupView = View.inflate(activity, R.layout.wheel_view_selected_layout, null);
        okButton = (Button) popupView.findViewById(R.id.ok_btn);
        cancelButton = (Button) popupView.findViewById(R.id.cancel_btn);
        classWheel = (Wheel3DView) popupView.findViewById(R.id.class_selected);
        homeworkWheel = (Wheel3DView) popupView.findViewById(R.id.homework_selected);
        closeButton = popupView.findViewById(R.id.close_window);
        tabAdapter = new SubjectClassAdapter(new ArrayList<ClassEntity>(), homeworkIndex, activity);
        view.getListView().setAdapter(tabAdapter);
    }

    /**
     * Clears the current homework's answer map; a missing homework or details entry is swallowed
     * by the catch. The progress dialog is dismissed only while the fragment is visible.
     */
    public void resetAnswers() {
        try {
            model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!view.getFragment().isHidden()) {
            //刷新时隐藏进度弹窗.
            activity.dismissProgressDialog();
        }
    }

    public void requestStudentClasses() {
        try {
            // Passes the logged-in student's ID to the model as a string; exceptions are only
            // printed.
            model.openExamResult(view.getBaseActivity(), String.valueOf(view.getBaseActivity().app.getStudent().getStudentID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True until the first non-empty homework list has been bound; after that, committed per-class
     * indices survive later list reloads.
     */
    private boolean firstLoad = true;

    /**
     * Groups homework by the student's classes into the model's homework map, sets each matched
     * item's class entity and removes matched items from list, so the caller's list ends up
     * holding only unmatched homework. The map is cleared only when the student has classes. A
     * null or empty list leaves everything unchanged and just stops refreshing.
     */
    public void bindHomeworkToClasses(List<HomeworkEntity> list) {
        if (list != null && list.size() > 0) {
            if (view.getBaseActivity().app.getStudent().getMyClass() != null && view.getBaseActivity().app.getStudent().getMyClass().size() > 0) {
                model.getHomeworkMap().clear();
                for (ClassEntity classEntity : view.getBaseActivity().app.getStudent().getMyClass()) {
                    int classID = classEntity.getClassID();
                    List<HomeworkEntity> tempList = new ArrayList<>();
                    for (int i = 0, length = list.size(); i < length; i++) {
                        if (list.get(i).getClassID() == classID) {
                            list.get(i).setClassEntity(classEntity);
                            tempList.add(list.get(i));
                        }
                    }
                    if (tempList.size() > 0) {
                        if (model.getHomeworkMap().containsKey(classID)) {
                            model.getHomeworkMap().get(classID).addAll(tempList);
                        } else {
                            model.getHomeworkMap().put(classID, tempList);
                        }
                        // Removing the matched items shortens the list scanned for the following
                        // classes.
                        list.removeAll(tempList);
                    }
                }
            }

            // classList is rebuilt from the map's keys, so only classes with homework appear, in
            // the map's key iteration order.
            classList.clear();
            if (firstLoad) {
                // Every class ID present on the first load starts with index 0 in both the
                // committed and the temporary map; classes that appear only later have no entry,
                // which the containsKey checks elsewhere handle.
                for (Integer classId : model.getHomeworkMap().keySet()) {
                    homeworkIndexByClass.put(classId, 0);
                    tempIndexByClass.put(classId, 0);
                }
                firstLoad = false;
            }
            for (Integer classID : model.getHomeworkMap().keySet()) {
                for (ClassEntity entity : activity.app.getStudent().getMyClass()) {
                    // Unboxes the Integer key, so the comparison is by numeric value.
                    if (classID == entity.getClassID()) {
                        classList.add(entity);
                    }
                }
            }
        } else {
            view.setRefreshing(false);
        }
    }

    /**
     * Sorts questions by status and score into the current homework's answer map and stamps each
     * with its position in the reply. Status 1 goes to noSubmit and status 2 to noCorr; status 3
     * splits by score: with a question score of 5, a score of 5 is isRight, 0 is isWrong and 2 is
     * isHalf. Other statuses are left out. A null or empty list leaves the map untouched.
     */
    public void classifyAnswers(List<AnswerDetailEntity> answerList) {
        if (answerList != null && answerList.size() > 0) {
            List<AnswerDetailEntity> rightAnswers = new ArrayList<>();
            List<AnswerDetailEntity> wrongAnswers = new ArrayList<>();
            List<AnswerDetailEntity> halfAnswers = new ArrayList<>();
            List<AnswerDetailEntity> noCorrAnswers = new ArrayList<>();
            List<AnswerDetailEntity> noSubAnswers = new ArrayList<>();
            for (int i = 0; i < answerList.size(); i++) {
                AnswerDetailEntity answerDetailEntity = answerList.get(i);
                answerDetailEntity.setMyIndex(i);
                if (answerDetailEntity.getStatus() == 1) {
                    noSubAnswers.add(answerDetailEntity);
                } else if (answerDetailEntity.getStatus() == 3) {
                    // A full-score question needs a positive question score, so a status 3
                    // question worth 0 with score 0 falls through to isWrong.
                    if (answerDetailEntity.getScore() >= answerDetailEntity.getQuestionScore() && answerDetailEntity.getQuestionScore() > 0) {
                        rightAnswers.add(answerDetailEntity);
                    } else if (answerDetailEntity.getScore() == 0) {
                        wrongAnswers.add(answerDetailEntity);
                    } else if (answerDetailEntity.getScore() < answerDetailEntity.getQuestionScore()) {
                        halfAnswers.add(answerDetailEntity);
                    }
                } else if (answerDetailEntity.getStatus() == 2) {
                    noCorrAnswers.add(answerDetailEntity);
                }
            }
            // The map is cleared first and empty groups are not put back, so a group with no
            // questions has no key at all.
            model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().clear();
            if (rightAnswers.size() > 0) {
                model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().put("isRight", rightAnswers);
            }
            if (halfAnswers.size() > 0) {
                model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().put("isHalf", halfAnswers);
            }
            if (wrongAnswers.size() > 0) {
                model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().put("isWrong", wrongAnswers);
            }
            if (noCorrAnswers.size() > 0) {
                model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().put("noCorr", noCorrAnswers);
            }
            if (noSubAnswers.size() > 0) {
                model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap().put("noSubmit", noSubAnswers);
            }
        }
    }

    /**
     * Does nothing until initViews has created the adapter.
     */
    public void refreshClassAdapter() {
        if (tabAdapter != null) {
            tabAdapter.setSelectedIndex(selectedClassIndex);
            tabAdapter.setClasses(classList);
        }
    }

    /**
     * Shows the ranking as a percentile bucket and the score either as a number or as a level. The
     * percentile is ranking times 100 divided by the exam student count, rounded up to the next
     * multiple of 10: rank 3 of 40 gives 7, shown as 10; rank 13 of 40 gives 32, shown as 40; rank
     * 37 of 40 gives 92 and stays 100.
     */
    public void showScoreSummary() {
        int classCount = model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getReport().getExamStudentCount();
        // With no students in the exam the ranking view keeps whatever it showed before.
        if (classCount != 0) {
            int zhPm = model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getMyRanking()
                    * 100 / classCount;
            int className = 100;
            // A ranking of 0 makes the percentile 0, which is shown directly as 0.
            if (model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getMyRanking() == 0) {
                className = zhPm;
            } else {
                if (zhPm <= 10) {
                    className = 10;
                } else if (zhPm <= 20) {
                    className = 20;
                } else if (zhPm <= 30) {
                    className = 30;
                } else if (zhPm <= 40) {
                    className = 40;
                } else if (zhPm <= 50) {
                    className = 50;
                } else if (zhPm <= 60) {
                    className = 60;
                } else if (zhPm <= 70) {
                    className = 70;
                } else if (zhPm <= 80) {
                    className = 80;
                } else if (zhPm <= 90) {
                    className = 90;
                }
            }
            view.getRankingView().setText(String.valueOf(className));
        }

        // When scores are hidden the level is shown instead; a level longer than one character
        // shows only its first character plus the suffix view, so "B+" displays as "B".
        if (!model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).isShowScore()) {
            String levelScore = model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getMyLevelScore();
            if (model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getMyLevelScore().length() > 1) {
                view.getLevelSuffixView().setVisibility(View.VISIBLE);
                levelScore = levelScore.substring(0, 1);
            } else {
                view.getLevelSuffixView().setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(levelScore)) {
                view.getMyScoreView().setText(levelScore);
            }
            view.getScoreUnitView().setVisibility(View.GONE);
        } else {
            // Numeric score, formatted by AppUtils, with the unit visible and the level suffix
            // hidden.
            view.getMyScoreView().setText(AppUtils.formatScore(model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getMyScore()));
            view.getScoreUnitView().setVisibility(View.VISIBLE);
            view.getLevelSuffixView().setVisibility(View.GONE);
        }
    }

    /**
     * Fills the class report: participants shown as "exam students/class students", three scores
     * formatted by AppUtils, and two rates rounded to whole percents.
     */
    public void showReport() {
        ClassReportEntity classReportEntity = model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getReport();
        view.getStudentCountView().setText(classReportEntity.getExamStudentCount() + "/" + classReportEntity.getClasStudentCount());
        view.getAverageScoreView().setText(AppUtils.formatScore(classReportEntity.getAverageScore()));
        view.getMaxScoreView().setText(AppUtils.formatScore(classReportEntity.getMaxScore()));
        view.getMinScoreView().setText(AppUtils.formatScore(classReportEntity.getMinScore()));
        int salePassRate = AppUtils.roundToInt(classReportEntity.getFineRate());
        int passRate = AppUtils.roundToInt(classReportEntity.getPassRate());
        view.getFineRateView().setText(salePassRate + "%");
        view.getPassRateView().setText(passRate + "%");
    }

    /**
     * Hands the top students to the view; the same showScore flag decides the view's loading
     * state.
     */
    public void showTopStudents() {
        view.showTopStudents(model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getTopStudents());
        view.setLoading(model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).isShowScore());
    }

    /**
     * Status 1 and 2 each show their own notice and hide all report sections; status 3 shows the
     * report layout and the title background image but leaves the report detail and summary
     * visibility as they were. Any other status changes nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void updateExamStatusUi() {
        int examStatus = model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getExamStatus();
        switch (examStatus) {
            case 1:
                view.getNotCorrectedView().setVisibility(View.GONE);
                view.getNotSubmittedView().setVisibility(View.VISIBLE);
                view.getStatusHeaderView().setBackgroundResource(R.color.color_86c166);
                view.getReportLayout().setVisibility(View.GONE);
                view.getReportDetailLayout().setVisibility(View.GONE);
                view.getTipLayout().setVisibility(View.GONE);
                view.getSummaryLayout().setVisibility(View.GONE);
                break;
            case 2:
                view.getNotSubmittedView().setVisibility(View.GONE);
                view.getNotCorrectedView().setVisibility(View.VISIBLE);
                view.getStatusHeaderView().setBackgroundResource(R.color.color_86c166);
                view.getReportLayout().setVisibility(View.GONE);
                view.getReportDetailLayout().setVisibility(View.GONE);
                view.getTipLayout().setVisibility(View.GONE);
                view.getSummaryLayout().setVisibility(View.GONE);
                break;
            case 3:
                view.getNotCorrectedView().setVisibility(View.GONE);
                view.getNotSubmittedView().setVisibility(View.GONE);
                view.getStatusHeaderView().setBackgroundResource(R.drawable.exam_title_bg);
                view.getReportLayout().setVisibility(View.VISIBLE);
                view.getTipLayout().setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Sets the header's "last refreshed" label to the current time before reloading.
        String label = DateUtils.chineseShortDateTimeFormat.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        // The header is scheduled to close after 3 seconds whether or not the list reply has
        // arrived by then.
        postRefreshComplete(3000);
        requestHomeworkList();
    }

    /**
     * Pull-up is disabled by initRefresh, so this stays empty.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Shows the knowledge list of the current homework and then hides the view's empty state.
     */
    public void showKnowledge() {
        view.showKnowledge(model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getKnowledgeEntities());
        view.hideEmpty();
    }

    /**
     * The parameter shadows the field, so this.view is used wherever the screen is meant.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_level_icon:
                this.view.reload();
                break;
            // A changed class commits the class and its temporary homework index and reloads the
            // whole list; the break skips the homework commit below. Otherwise a changed homework
            // index is committed and its details are requested.
            case R.id.ok_btn:
                dismissPopup();
                if (selectedClass != null) {
                    if (classList.get(selectedClassIndex).getClassID() != selectedClass.getClassID()) {
                        // indexOf finds the picked class in the current classList;
                        // tempIndexByClass must hold an entry for it, which the class wheel
                        // callback puts there.
                        selectedClassIndex = classList.indexOf(selectedClass);
                        homeworkIndexByClass.put(selectedClass.getClassID(), tempIndexByClass.get(selectedClass.getClassID()));
                        homeworkIndex = homeworkIndexByClass.get(selectedClass.getClassID());
                        tabAdapter.setSelectedIndex(selectedClassIndex);
                        tabAdapter.notifyDataSetChanged();
                        requestHomeworkList();
                        break;
                    }
                }
                if (homeworkIndex != tempHomeworkIndex) {
                    homeworkIndexByClass.put(classList.get(selectedClassIndex).getClassID(), tempHomeworkIndex);
                    homeworkIndex = homeworkIndexByClass.get(classList.get(selectedClassIndex).getClassID());
                    refreshHomeworkInfo();
                    if (homeworkIndex != 0) {
                        // The app-wide flag is set only when the newly chosen homework is not the
                        // first one.
                        activity.app.setChanageHomework(true);
                    }
                }
                break;
            case R.id.cancel_btn:
            case R.id.close_window:
                dismissPopup();
                // Cancel throws away the wheel's homework choice; the entries in tempIndexByClass
                // are left as they are.
                tempHomeworkIndex = homeworkIndex;
                break;
            case R.id.check_real_paper:
                // Opens the paper viewer with the cached image list; if nothing is cached, the
                // images are requested and the user has to tap again once they arrive.
                if (originImages != null && originImages.size() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("urlList", originImages);
                    this.view.getBaseActivity().openActivityWithBundle(ShowExamPaperActivity.class, bundle);
                } else {
                    if (getCurrentHomework() != null) {
                        requestOriginPaper(getCurrentHomework().getHomeworkID());
                    }
                }
                break;
            case R.id.exam_title_layout:
                //只有有作业时，才打开选择栏
            case R.id.exam_status_tv:
                // Both ids open the picker, but only when the selected class has homework in the
                // map; otherwise a snackbar reports no data while the fragment is visible.
                ClassEntity classEntity = classList.get(selectedClassIndex);
                if (classEntity != null && model.getHomeworkMap().containsKey(classEntity.getClassID())) {
                    model.openExamPage(this.view.getBaseActivity());
                    refreshWheelEntries();

                    if (popupWindow == null) {
                        // Sized to the content view's width at the time of the first opening.
                        popupWindow = createMatchPopupWindow(activity, popupView, this.view.getContentView().getWidth());
                    }
                    popupWindow.showAtLocation(this.view.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    if (!this.view.getFragment().isHidden()) {
                        activity.showSnackbar("该班暂无数据");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles a tap on a class tab: it restores that class's committed homework index, selects the
     * tab, and either shows cached details directly or asks the view to load the class. Any
     * exception, such as no current homework for the tapped class, makes the view reset through
     * updateClass(null, -1).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        try {
            // The list scroll to the tapped tab is delayed by 150 ms, after the adapter refresh
            // below.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomeworkReportPresenter.this.view.getListView().setSelection(position);
                }
            },150);
            ClassEntity classEntity = classList.get(position);
            if (homeworkIndexByClass.containsKey(classEntity.getClassID())) {
                homeworkIndex = homeworkIndexByClass.get(classEntity.getClassID());
            } else {
                homeworkIndex = 0;
            }
            tabAdapter.setSelectedIndex(position);
            tabAdapter.notifyDataSetChanged();
            // Must be set before getCurrentHomework on the next line, which reads it.
            selectedClassIndex = position;
            // Cached details are shown without a new request; only name and creation time are
            // refreshed.
            if (model.getExamDetailsMap().containsKey(getCurrentHomework().getHomeworkID())) {
                this.view.getHomeworkNameView().setText(getCurrentHomework().getHomeworkName());
                this.view.getCreateTimeView().setText(DateUtils.dateTimeFormat.format(new Date(getCurrentHomework().getCreateTime() * 1000L)));
                this.view.showAnswerDetails(true);
            } else {
                this.view.updateClass(classEntity, position);
            }
            refreshWheelEntries();
        } catch (Exception e) {
            e.printStackTrace();
            this.view.updateClass(null, -1);
        }
    }

    /**
     * Shows the current homework's categorized answers and then refreshes the view.
     */
    public void showAnswerMap() {
        view.showAnswerMap(model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getAnswerMap());
        view.refresh();
    }

    public void showScoreList() {
        List<ExamScoreEntity> lists = new ArrayList<>();
        ExamScoreEntity examScoreEntity = new ExamScoreEntity();
        // The scores-visible flag picks the score-band list with header "分段"; otherwise the level
        // list with header "等级" is used.
        if (model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).isShowScore()) {
            lists = model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getReport().getScoreList();
            examScoreEntity.setScoreName("分段");
        } else {
            lists = model.getExamDetailsMap().get(getCurrentHomework().getHomeworkID()).getReport().getLevelScoreList();
            examScoreEntity.setScoreName("等级");
        }
        examScoreEntity.setCountTitle("人数");
        // A header row with the name column ("分段" or "等级") and "人数" is added in front of a
        // copy of the report's list, so showing the same report again adds no second header.
        lists = new ArrayList<>(lists);
        lists.add(0, examScoreEntity);
        view.showExamScores(lists);
    }

    /**
     * Requires initViews first, since the buttons and wheels it wires are created there.
     */
    public void setListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        classWheel.setOnWheelChangedListener(this);
        homeworkWheel.setOnWheelChangedListener(this);
    }

}
