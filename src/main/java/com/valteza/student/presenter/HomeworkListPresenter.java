package com.valteza.student.presenter;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalong.francyconverflow.FancyCoverFlow;
import com.google.zxing.client.android.CaptureActivity;
import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.activity.DayDayUpActivity;
import com.valteza.student.activity.DoingHomeworkActivity;
import com.valteza.student.activity.ExclusiveWrongBookActivity;
import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.activity.VipCenterActivity;
import com.valteza.student.adapter.AssistCoverAdapter;
import com.valteza.student.adapter.SubjectListAdapter;
import com.valteza.student.api.HomeworkModel2;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.AssistCoverEntity;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.HomeworkEntity;
import com.valteza.student.entity.IndexElementEntity;
import com.valteza.student.entity.IndexStatusEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.entity.PromotionTaskEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.entity.ShowSubjectEntity;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.entity.WrongbookMsgEntity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.PermissionUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.util.UpdateHelper;
import com.valteza.student.view.DoingHomeworkView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 作业页面中间层（Presenter层）
 */

public class HomeworkListPresenter extends BasePresenter implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Supplies the host activity, the subject list view, the cover flow, the root view used to
     * anchor popups, and the callbacks that show loading, empty and message states.
     */
    private DoingHomeworkView pageView;
    private BaseFragmentActivity activity;

    /**
     * Holds every list the handlers share: show-subjects, homework, promotion tasks, wrongbook
     * messages, messages, assist covers and the per-class score map. It also issues the network
     * calls that come back through onResult.
     */
    private HomeworkModel2 homeworkModel;

    /**
     * The subject adapter is built over the model's show-subject list. The cover adapter receives
     * the selected subject's index-element list through updateData, so changes made in place to
     * these lists appear after a notify.
     */
    private SubjectListAdapter subjectAdapter;
    private AssistCoverAdapter homeworkAdapter;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the presenter.
     * onResult posts every result handler here, so that thread must own a Looper.
     */
    private Handler handler;

    //弹窗相关
    private PopupWindow homeworkDetailPopup;
    /**
     * Rebuilt by DialogUtils.createVipAlertPopup each time a VIP alert is needed. Both
     * dismissSubjectPopup and dismissPopups close whichever instance is current.
     */
    private PopupWindow vipPopup;
    /**
     * Inflated once. initPopupViews looks up its children, and showHomeworkDetailPopup wraps it in
     * homeworkDetailPopup the first time a detail is shown.
     */
    private View confirmView;

    /**
     * 弹窗中的View部件
     **/
    private ImageView difficultyIco;
    private TextView suggestTimeTv;
    private TextView homeworkTitleTv;
    private TextView teacherNameTv;
    private TextView questionCountTv;
    private TextView endTimeTv;
    private TextView startDoingBtn;
    private TextView exportHomeworkBtn;
    private TextView onePagePhotographBtn;
    private View closeWindowBtn;

    /**
     * Index into the model's show-subject list. Whenever the student has at least one class,
     * position 0 is the "all tasks" entry and class entries start at 1.
     */
    private int selectedSubjectPos = 0;
    /**
     * Index into the selected subject's index-element list, or -1 before anything is picked. With
     * -1, getSelectedIndexElement hits an out-of-range get inside its try and returns null.
     */
    private int selectedHomeworkIndex = -1;
    /**
     * One-shot switch. When true, the next homework-list result computes per-class new-message
     * counts against the score map instead of resetting them, and then turns itself off.
     */
    private boolean newMsgMode = false;

    /**
     * Closed by the goto_wrongbook_page and close_wrongbook_alert branches of onClick, each time
     * only after a null and isShowing check.
     */
    private PopupWindow wrongbookAlertPopup;

    /**
     * Order matters here: activity must be read from the view before confirmView is inflated and
     * before the adapters, which both take it as their context.
     */
    public HomeworkListPresenter(DoingHomeworkView view) {
        this.pageView = view;
        this.activity = view.getBaseActivity();
        homeworkModel = new HomeworkModel2();
        handler = new Handler();
        confirmView = View.inflate(activity, R.layout.doing_homework_confirm_layout, null);
        // The subject adapter starts with selectedSubjectPos, which is 0 at this point, as its
        // highlighted row.
        subjectAdapter = new SubjectListAdapter(homeworkModel.getShowSubjectList(), selectedSubjectPos, activity);
        // The cover adapter starts with an empty element list. Real elements arrive through
        // updateData in handleHomeworkListResult or in a subject tap.
        homeworkAdapter = new AssistCoverAdapter(new ArrayList<IndexElementEntity>(),
                activity, homeworkModel.getAssistCoverList());
    }


    /**
     * 执行获取所有科目的教辅资料
     */
    public void requestTeachingAssists() {
        try {
            // Sends nothing when the network check fails. The response comes back with code 1009
            // and is handled by handleTeachingAssistsResult.
            if (checkFragmentNetwork(pageView.getBaseActivity()))
                homeworkModel.requestTeachingAssists(this, 1009);
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }


    /**
     * 处理，获取所有科目的教辅资料返回值
     *
     * @param resultJson
     * @param command
     */
    private void handleTeachingAssistsResult(String resultJson, int command) {
        try {
            // Covers are appended to whatever the list already holds; nothing clears it first.
            // Because every homework-list result calls requestTeachingAssists, each refresh
            // appends that response's covers again.
            JSONObject res = new JSONObject(resultJson);
            if (checkFragmentResponseHeader(res, pageView.getBaseActivity(), command)) {
                // If the response lacks "teachingAssits", optJSONArray returns null and toString
                // throws. The catch logs it, and the adapter is not notified.
                homeworkModel.getAssistCoverList().addAll(JSON.parseArray(res.optJSONArray("teachingAssits").toString(), AssistCoverEntity.class));
                if (homeworkAdapter != null)
                    homeworkAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            logException(getClass(), "error_6", e);
        }
    }

    /**
     * 执行初始化同步请求
     */
    public void requestInitialSync() {
        try {
            // The response comes back under code 1024 and is routed to handleSyncResult.
            if (checkFragmentNetwork(pageView.getBaseActivity()))
                homeworkModel.requestActivateAdvertising(this, 1024);
        } catch (Exception e) {
            logException(getClass(), "error_7", e);
        }
    }

    /**
     * 处理，初始化同步返回值
     *
     * @param resultJson
     * @param command
     */
    private void handleSyncResult(String resultJson, int command) {
    }

    /**
     * 执行请求是否提交过作业
     */
    public void requestHasDoneStatus(){
        try {
            if (checkFragmentNetwork(pageView.getBaseActivity())) {
                // Called at the end of handleHomeworkListResult, so by the time code 2026 returns,
                // the model's homework and wrongbook lists already hold that response's data.
                homeworkModel.requestHasSubmittedHomework(this, 2026);
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    /**
     * 处理，是否提交过作业请求返回值
     *
     * @param resultJson
     * @param command
     */
    private void handleHasDoneResult(String resultJson, int command) {
        try {
            JSONObject res = new JSONObject(resultJson);
            if (checkFragmentResponseHeader(res, activity, command)) {
                // getBoolean throws a JSONException when the key is absent or not a boolean. The
                // catch then logs it, and neither the stored flag nor the application flags
                // change.
                boolean hasDone = res.getBoolean("hasDone");

                // Stored first, so the test just below, and later sessions, read the server's
                // answer.
                SettingsStore.getInstance().setHasSubmitHomework(hasDone);

                // Any one of three things ends the first-use state: a previous submission, a
                // non-empty homework list, or a non-empty wrongbook list. In that case both
                // application flags are cleared and loading is hidden. Only when all three fail
                // does sInitialized become true, which makes cover 0 under "all tasks" launch the
                // mock exam.
                if (SettingsStore.getInstance().hasSubmitHomework()
                        || (homeworkModel.getHomeworkList() != null && homeworkModel.getHomeworkList().size()>0)
                        || (homeworkModel.getWrongbookList() != null && homeworkModel.getWrongbookList().size()>0)){
                    MyApplication.sInitialized = false;
                    MyApplication.sEnabled = false;
                    pageView.hideLoading();
                }
                else{
                    MyApplication.sInitialized = true;
                    // The stored flag is set right after the dialog is shown, not when it is
                    // confirmed. The prompt therefore appears at most once, even if the student
                    // dismisses it.
                    if(!SettingsStore.getInstance().hasShowMMHwDialog()) {
                        pageView.getParent().showSelectDialog(new DialogUtils.ActionCallback() {
                            @Override
                            public void onConfirm() {
                                startMockExam();
                            }
                        });
                        SettingsStore.getInstance().setHasShowMMHwDialog(true);
                    }

                }
                // Refreshes the cover flow after the flags change, whichever branch ran.
                homeworkAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            logException(getClass(), "error_16", e);
        }
    }

    /**
     * 执行作业列表请求
     */
    public void requestHomeworkList() {
        try {
            if (checkFragmentNetwork(pageView.getBaseActivity())) {
                // The progress dialog shown here is closed by the dismissProgressDialog call in
                // onResult.
                pageView.getBaseActivity().showProgressDialog();
                homeworkModel.requestRecentHomeworksSummary(this, 1010);
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }

    }


    /**
     * 处理，作业列表请求返回值
     *
     * @param resultJson
     * @param command
     */
    private void handleHomeworkListResult(String resultJson, int command) {
        try {
            JSONObject res = new JSONObject(resultJson);
            if (checkFragmentResponseHeader(res, pageView.getBaseActivity(), command)) {
                // Maps class ID to its ShowSubjectEntity, with key -1 for the "all tasks" entry.
                // It is used only to route tasks into the right entry below.
                Map<Integer, ShowSubjectEntity> subjectMap = new LinkedHashMap<Integer, ShowSubjectEntity>();
                // The subject list is rebuilt from scratch on every response. With no classes it
                // stays empty, the subject map stays empty, and only the model's flat lists and
                // the view's homework list are updated further down.
                homeworkModel.getShowSubjectList().clear();
                if (activity.app.getStudent().getMyClass() != null && activity.app.getStudent().getMyClass().size() > 0) {

                    // Classes are grouped by subject ID only to learn whether any subject has more
                    // than one class.
                    Map<Integer, List<ClassEntity>> listMap = new LinkedHashMap<>();
                    for (ClassEntity entity : activity.app.getStudent().getMyClass()) {
                        if (!listMap.containsKey(entity.getSubjectID())) {
                            listMap.put(entity.getSubjectID(), new ArrayList<ClassEntity>());
                        }
                        listMap.get(entity.getSubjectID()).add(entity);
                    }

                    // Example: classes maths A, maths B and English C give maths two entries, so
                    // needShowGrade becomes true. Every entry then shows the grade name joined to
                    // its class name. With one class per subject, no entry gets a class name at
                    // all.
                    boolean needShowGrade = false;
                    for (ClassEntity entity : activity.app.getStudent().getMyClass()) {
                        if (listMap.containsKey(entity.getSubjectID())) {
                            if (listMap.get(entity.getSubjectID()).size() > 1) {
                                needShowGrade = true;
                                break;
                            }
                        }
                    }

                    for (ClassEntity entity : activity.app.getStudent().getMyClass()) {
                        // A class with an empty subject or class name stops the whole response.
                        // The parent triggers a re-login and clears the profile, the empty state
                        // is shown on the UI thread, and the method returns before any homework is
                        // parsed.
                        if (!TextUtils.isEmpty(entity.getSubjectName()) && !TextUtils.isEmpty(entity.getClassName())) {
                            ShowSubjectEntity subjectEntity = new ShowSubjectEntity();
                            subjectEntity.setTitle(entity.getSubjectName());
                            subjectEntity.setSubjectId(entity.getSubjectID());
                            subjectEntity.setClassId(entity.getClassID());
                            if (needShowGrade) {
                                subjectEntity.setClassName(entity.getGradeEntity().getGradeName() + entity.getClassName());
                            }
                            homeworkModel.getShowSubjectList().add(subjectEntity);
                            // If two classes share an ID, both appear in the subject list, but the
                            // map keeps only the later entity. Tasks for that ID then go only to
                            // the later one.
                            subjectMap.put(entity.getClassID(), subjectEntity);
                        } else {
                            //学生的班级信息有误
                            pageView.getParent().relogin();
                            pageView.getParent().clearProfile();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pageView.showEmpty();
                                }
                            });

                            return;
                        }
                    }
                    //添加全部任务选项
                    homeworkModel.getShowSubjectList().add(0, new ShowSubjectEntity("全部任务", -1));
                    subjectMap.put(-1, homeworkModel.getShowSubjectList().get(0));
                }
                // Replaces the model's homework list. A missing "homeworkList" key makes
                // optJSONArray return null, and toString throws into the outer catch, leaving the
                // subject list half built.
                List<HomeworkEntity> homeworkList = JSON.parseArray(res.optJSONArray("homeworkList").toString(), HomeworkEntity.class);
                homeworkModel.setHomeworkList(homeworkList);

                homeworkModel.setPromotionTaskList(JSON.parseArray(res.optJSONArray
                        ("promotionTasks").toString(), PromotionTaskEntity.class));

                homeworkModel.setWrongbookList(JSON.parseArray(res.optJSONArray("wrongBookList").toString(), WrongbookMsgEntity.class));

                // Requires both lists to be non-empty before leaving first-use state here.
                // handleHasDoneResult later applies the looser test, where any one of them is
                // enough.
                if (homeworkList != null && homeworkList.size()>0 && homeworkModel.getWrongbookList() != null && homeworkModel.getWrongbookList().size()>0) {
                    MyApplication.sInitialized = false;
                    MyApplication.sEnabled = false;
                    pageView.hideLoading();
                }

                //填充全部任务列表
                if (subjectMap.containsKey(-1)) {
                    subjectMap.get(-1).getHomeworkList().addAll(homeworkModel.getHomeworkList());
                    for (HomeworkEntity entity : subjectMap.get(-1).getHomeworkList()) {
                        subjectMap.get(-1).getIndexElementList().add(new IndexElementEntity(entity));
                    }
                    for (WrongbookMsgEntity entity : homeworkModel.getWrongbookList()) {
                        subjectMap.get(-1).getWrongbookList().add(entity);
                        subjectMap.get(-1).getIndexElementList().add(new IndexElementEntity(entity));
                    }
                }
                // Homework, tasks and messages whose class ID has no entry in the map are left out
                // of the per-class views. Homework and wrongbook messages still appear under "all
                // tasks".
                for (HomeworkEntity entity : homeworkModel.getHomeworkList()) {
                    if (subjectMap.containsKey(entity.getClassID())) {
                        subjectMap.get(entity.getClassID()).getHomeworkList().add(entity);
                        subjectMap.get(entity.getClassID()).getIndexElementList().add(new IndexElementEntity(entity));
                    }
                }
                for (PromotionTaskEntity entity : homeworkModel.getPromotionTaskList()) {
                    if (subjectMap.containsKey(entity.getClassID())) {
                        subjectMap.get(entity.getClassID()).getTaskList().add(entity);
                        subjectMap.get(entity.getClassID()).getIndexElementList().add(new IndexElementEntity(entity));
                    }
                }

                for (WrongbookMsgEntity entity : homeworkModel.getWrongbookList()) {
                    if (subjectMap.containsKey(entity.getClassID())) {
                        subjectMap.get(entity.getClassID()).getWrongbookList().add(entity);
                        subjectMap.get(entity.getClassID()).getIndexElementList().add(new IndexElementEntity(entity));
                    }
                }
                Iterator<ShowSubjectEntity> subjectEntityIterator = homeworkModel.getShowSubjectList().iterator();
                while (subjectEntityIterator.hasNext()) {
                    ShowSubjectEntity entity = subjectEntityIterator.next();
                    // Sorted with IndexElementEntity's own compareTo, so the cover order depends
                    // on that class and not on the arrival order above.
                    Collections.sort(entity.getIndexElementList());
                    // In new-message mode the count is the current element count minus the
                    // baseline stored for the class. For example, a baseline of 5 and 8 elements
                    // now gives 3. Entries with no baseline keep their initial count. Otherwise
                    // the count is zeroed and the current size becomes the new baseline.
                    if (newMsgMode) {
                        if (homeworkModel.getScoreMap().containsKey(entity.getClassId())) {
                            entity.setNewMsgCount(entity.getIndexElementList().size() - homeworkModel.getScoreMap().get(entity.getClassId()));
                        }

                    } else {
                        entity.setNewMsgCount(0);
                        homeworkModel.getScoreMap().put(entity.getClassId(), entity.getIndexElementList().size());
                    }
                }
                if (newMsgMode) {
                    newMsgMode = false;
                    subjectAdapter.refresh();
                } else {
                    subjectAdapter.refresh();
                }
                // selectedSubjectPos is not reset here. If the rebuilt list is shorter than the
                // old selection, the get throws into the outer catch, and the assist, setHomeworks
                // and has-done steps are skipped.
                if (homeworkModel.getShowSubjectList().size() > 0) {
                    homeworkAdapter.setClassId(homeworkModel.getShowSubjectList().get(selectedSubjectPos).getClassId());
                    // The "all tasks" entry always passes false as the second updateData argument.
                    // A class entry passes true only when its subject ID is 2, 8 or 9, the same
                    // test used in the cover-tap listener.
                    if (selectedSubjectPos == 0) {
                        homeworkAdapter.updateData(homeworkModel.getShowSubjectList().
                                get(selectedSubjectPos).getIndexElementList(), false,
                                homeworkModel.getShowSubjectList().get(selectedSubjectPos).getTitle(),
                                homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId());
                    } else {
                        boolean isLastHome = false;
                        if (homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId() == 2
                                || homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId() == 8
                                || homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId() == 9) {
                            isLastHome = true;
                        }
                        homeworkAdapter.updateData(homeworkModel.getShowSubjectList().
                                get(selectedSubjectPos).getIndexElementList(), isLastHome,
                                homeworkModel.getShowSubjectList().get(selectedSubjectPos).getTitle(),
                                homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId());
                    }
                    homeworkAdapter.notifyDataSetChanged();
                    // After the data is swapped in, the cover flow returns to its first cover.
                    pageView.getCoverFlow().setSelection(0);
                }
                // Chains two requests: teaching assists under code 1009 now, and has-done status
                // under code 2026 at the end, once the model lists are filled.
                requestTeachingAssists();

                pageView.setHomeworks(homeworkModel.getHomeworkList());

                if (homeworkModel.getHomeworkList().size() <= 0) {
                    pageView.getParent().setNoDoneIconVisible(false);
                }

                requestHasDoneStatus();
            }

        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }

    }

    /**
     * Only hands the activity to homeworkModel.openHomeworkHome. The message-list result below is
     * reached through requestWrongbookList and code 1065.
     */
    public void requestMessageList() {
        homeworkModel.openHomeworkHome(activity);
    }

    /**
     * Replaces the message list in place. A non-empty list is pushed to the view; an empty one
     * makes the view refresh its homework instead.
     */
    private void handleMessageListResult(String resultJson, int command) {
        try {
            JSONObject res = new JSONObject(resultJson);
            if (checkFragmentResponseHeader(res, activity, command)) {
                homeworkModel.getMessageList().clear();
                List<MessageEntity> list = JSON.parseArray(res.optJSONArray("messageList").toString(), MessageEntity.class);
                homeworkModel.getMessageList().addAll(list);
                if (homeworkModel.getMessageList().size() > 0) {
                    pageView.setMessages(homeworkModel.getMessageList());
                    pageView.notifyDataChanged();
                } else {
                    pageView.refreshHomework();
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_16", e);
        }
    }

    /**
     * 删除指定消息
     */
    public void deleteMessage(int messageId) {
        // Passes the ID to homeworkModel.openMessage. No local list is changed in this method.
        homeworkModel.openMessage(activity, messageId);
    }

    /**
     * 执行消息列表请求
     */
    public void requestWrongbookList() {
        try {
            if (checkFragmentNetwork(activity)) {
                // Sends fetchMessageList under code 1065, so the answer is parsed by
                // handleMessageListResult and not by a wrongbook parser.
                homeworkModel.fetchMessageList(this, 1065);
            }
        } catch (Exception e) {
            logException(getClass(), "error_15", e);
        }
    }

    /**
     * Set this before calling requestHomeworkList so that the next result computes new-message
     * counts. handleHomeworkListResult clears it again.
     */
    public void setNewMsgMode(boolean isNewMsgData) {
        this.newMsgMode = isNewMsgData;
    }

    /**
     * 处理，更新消息状态请求返回值
     *
     * @param resultJson
     * @param command
     */
    private void handleWrongbookOpResult(String resultJson, int command) {
        // Both updateMessageStatus and readWrongbookMessage use code 1047, so both land here. On
        // success the message list is fetched again through code 1065.
        try {
            JSONObject res = new JSONObject(resultJson);
            if (checkFragmentResponseHeader(res, activity, command)) {
                requestWrongbookList();
            }
        } catch (Exception e) {
            logException(getClass(), "error_16", e);
        }
    }

    /**
     * 更新消息状态
     *
     * @param msgType 消息类型
     * @param msgId   消息ID
     */
    public void updateMessageStatus(int msgType, int msgId) {
        try {
            if (checkFragmentNetwork(activity)) {
                // The body carries the message ID and type under the keys the server expects, and
                // is sent under code 1047.
                JSONObject postData = new JSONObject();
                postData.put("messageID", msgId);
                postData.put("messageType", msgType);
                homeworkModel.readMessageList(postData, this, 1047);
            }
        } catch (Exception e) {
            logException(getClass(), "error_15", e);
        }
    }

    /**
     * 根据作业ID，执行请求作业具体内容（显示问题列表）
     *
     * @param classID
     * @param homeworkID
     */
    public void requestHomeworkDetail(int classID, int homeworkID) {
        // The network check sits outside the try, so an exception it throws reaches the caller.
        if (checkFragmentNetwork(pageView.getBaseActivity())) {
            activity.showProgressDialog();
            try {
                homeworkModel.requestFeedHomework(classID, homeworkID, this, 1011);
            } catch (Exception e) {
                e.printStackTrace();
                logException(getClass(), "error_20", e);
            }
        }
    }


    /**
     * 处理，请求作业具体内容返回值（问题列表）
     *
     * @param resultJson
     * @param command
     */
    private void handleQuestionListResult(String resultJson, int command) {
        try {
            JSONObject res = new JSONObject(resultJson);
            // Read before the header check with getInt, so a response without "remind_wrongbook"
            // throws into the catch and is dropped even when its header is valid.
            int remind = res.getInt("remind_wrongbook");
            if (checkFragmentResponseHeader(res, pageView.getBaseActivity(), command)) {
                // Both popups close before the question list is saved and the activity opens.
                dismissPopups();
                List<QuestionsEntity> list = JSON.parseArray(res.optJSONArray("questionList").toString(), QuestionsEntity.class);
                List<QuestionsEntity> finalList = new ArrayList<QuestionsEntity>();

                // Only the first of each run of equal question IDs is kept, with answer model 1
                // and an empty user answer. For example, IDs 7, 7, 9, 7 keep 7, 9, 7, because only
                // neighbouring repeats are merged.
                int questionID = -1;
                for (QuestionsEntity entity : list) {

                    if (entity.getQuestionID() != questionID) {
                        questionID = entity.getQuestionID();
                        entity.setAnswerModel(1);
                        entity.setUserAnswer("");
                        finalList.add(entity);
                    }
                }
                // The list is saved under the IDs of whatever homework is selected now.
                // selectedHomeworkIndex must still point at the homework that made the request; if
                // it resolves to null, the call throws into the catch and no activity opens.
                homeworkModel.saveHomeworkQuestions(pageView.getBaseActivity().app.getStudent().getUserID(),
                        getSelectedHomework().getClassID(), getSelectedHomework().getHomeworkID(),
                        getSelectedHomework().isRemind_wrongbook(),
                        finalList);

                // The launch uses the server's remind value, while the saved copy above uses the
                // homework entity's own flag.
                boolean remindFlag = (remind == 1) ? true : false;

                startHomeworkActivity(finalList.size(), remindFlag);
            }
        } catch (Exception e) {
            logException(getClass(), "error_5", e);
        }
    }

    public void reportSubjectSelected() {
        // Sends the title of the subject the subject adapter has selected. Failures here are only
        // printed and do not stop the caller.
        try {
            homeworkModel.openClassHomework(activity, activity.app.getStudent().getStudentID(),
                    homeworkModel.getShowSubjectList().get(subjectAdapter.getSelectedIndex()).getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除本地保存的作业进度
     */
    public void requestHomeworkProgress() {
        // Does nothing when no homework is selected. Otherwise it passes the user, class and
        // homework IDs of the selected homework to saveHomeworkLocal.
        if (getSelectedHomework() != null) {
            homeworkModel.saveHomeworkLocal(pageView.getBaseActivity().app.getStudent().getUserID(),
                    getSelectedHomework().getClassID(), getSelectedHomework().getHomeworkID());
        }

    }

    /**
     * 开始做作业
     */
    public void startHomework(HomeworkEntity homework) {

        try {
            int classID = homework.getClassID();
            int homeworkID = homework.getHomeworkID();

            // An ID of -1 in either field is treated as bad data: a snackbar is shown and the
            // fragment's listeners are bound again.
            if (classID != -1 && homeworkID != -1) {
                // The IDs are turned into strings to look up how many questions are already stored
                // locally for this homework.
                int count = homeworkModel.countHomeworkQuestions(pageView.getBaseActivity().app.getStudent().getUserID() + "",
                        classID + "", homeworkID + "");
                // Example with 10 questions: 10 stored opens the activity straight from local
                // data. 4 stored first calls requestHomeworkProgress and then fetches under code
                // 1011. 0 stored only fetches. Any count other than exactly 10, including a larger
                // one, takes the fetch path.
                if (count == homework.getQuestionNum()) {
                    dismissPopups();
                    startHomeworkActivity(homework.getQuestionNum(), homework.isRemind_wrongbook());
                } else {
                    if (count > 0) {
                        requestHomeworkProgress();
                    }
                    if (checkFragmentNetwork(pageView.getBaseActivity())) {
                        activity.showProgressDialog();
                        homeworkModel.requestFeedHomework(classID, homeworkID, this, 1011);
                    }
                }
            } else {
                pageView.getBaseActivity().showSnackbar("数据有误");
                pageView.getFragment().setListeners();
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * Reads the selected homework again for every field, so selectedHomeworkIndex must not change
     * between the click and this call. Class and homework IDs travel as strings.
     */
    private void startHomeworkActivity(int questionCount, boolean remindFlag) {
        Bundle bundle = new Bundle();
        bundle.putString("HomeworkName", getSelectedHomework().getHomeworkName());
        bundle.putInt("Size", questionCount);
        bundle.putString("ClassId", getSelectedHomework().getClassID() + "");
        bundle.putString("HomeworkId", getSelectedHomework().getHomeworkID() + "");
        bundle.putBoolean("remind_wrongbook", remindFlag);

        bundle.putInt("subjectID", getSelectedHomework().getSubjectID());
        pageView.setEnabled(true);
        pageView.getBaseActivity().openActivityWithBundle(DoingHomeworkActivity.class, bundle);
    }


    /**
     * Returns true only when the response parses and its header check passes. Any exception is
     * logged and counts as a failure.
     */
    private boolean handleExportResult(String resultJson, int command) {
        try {
            JSONObject res = new JSONObject(resultJson);
            if (checkFragmentResponseHeader(res, pageView.getBaseActivity(), command)) {
                return true;
            }

        } catch (Exception e) {
            logException(getClass(), "error_11", e);
        }

        return false;
    }

    private void handleWrongbookItem(int clickIndex, IndexElementEntity entity) {
        try {
            // Stored first so that getSelectedIndexElement, called a few lines below, resolves to
            // this same element.
            selectedHomeworkIndex = clickIndex;
            if (entity != null && entity.getWrongbookEntity() != null) {

                int messageType = entity.getWrongbookEntity().getMessageType();
                int subjectId = getSelectedSubject().getSubjectId();
                int classId = getSelectedIndexElement().getClassID();
                // A subject or class ID of 0 or -1 falls back to the clicked element's own IDs.
                // This covers, for example, elements opened from the "all tasks" entry.
                if (subjectId == 0 || subjectId == -1){
                    subjectId = entity.getSubjectID();
                }
                if (classId == 0 || classId == -1){
                    classId = entity.getClassID();
                }
                // The VIP alert appears only when all three conditions hold: VIP type is 0,
                // hasLoadedData is false, and the setting allows VIP prompts. In that case the
                // method returns before the class index is stored or any page opens.
                if (getVipSubject(subjectId).getVipType() == 0 && !activity.app.hasLoadedData && SettingsStore.getInstance().isShowVip()) {//非VIP

                    vipPopup = DialogUtils.createVipAlertPopup(4, activity, this, false);
                    vipPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                    // Anchored to the page's root view. The same gravity value and zero offsets
                    // are used for every popup in this class.
                    vipPopup.showAtLocation(pageView.getRootView(), 81, 0, 0);

                    try {
                        homeworkModel.openSubjectPage(pageView.getBaseActivity(), String.valueOf(subjectAdapter.getItem(subjectAdapter.getSelectedIndex()).getSubjectId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // Stores the element's class position; findClassIndex returns 0 when the class is
                // not found.
                activity.app.setClassIndex(findClassIndex(entity.getClassID()));

                try {
                    // Message type 13 takes the statistics call. Any other type takes the
                    // class-rank call.
                    if (messageType != 13) {
                        homeworkModel.openClassRank(activity,homeworkModel.getShowSubjectList().get(subjectAdapter.getSelectedIndex()).getTitle());
                    } else {
                        homeworkModel.openHomeworkStatistics(activity,homeworkModel.getShowSubjectList().get(subjectAdapter.getSelectedIndex()).getTitle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pageView.getParent().showClassHomework(classId);

                // Only type 13 messages are marked read under code 1047 and taken out of the
                // current list at clickIndex. The score map is not updated, so the next
                // new-message count can differ by one.
                if (messageType == 13) {
                    homeworkModel.readWrongbookMessage(entity.getWrongbookEntity(), this, 1047);
                    getSelectedSubject().getIndexElementList().remove(clickIndex);
                    subjectAdapter.refresh();
                    homeworkAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_14", e);
        }
    }

    /**
     * 刷新作业列表
     */
    public void refreshHomeworkAdapter() {
        if (homeworkAdapter != null) {
            homeworkAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 子线程处理完毕后，在主线程显示网络请求的结果
     *
     * @param objs
     */
    @Override
    public void onResult(Object... objs) {
        // Expects the command code as an int in slot 0 and the response body as a String in slot
        // 1. Any other shape throws here, on the caller's thread, before anything is posted.
        final int type = (int) objs[0];
        final String result = (String) objs[1];
        // Each result is parsed on the Handler's thread. A code with no case is silently ignored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 1009:
                        handleTeachingAssistsResult(result, type);
                        break;
                    case 1010:
                        handleHomeworkListResult(result, type);
                        break;
                    case 1011:
                        handleQuestionListResult(result, type);
                        break;
                    case 1047:
                        handleWrongbookOpResult(result, type);
                        break;
                    case 1065:
                        handleMessageListResult(result, type);
                        break;
                    case 1037:
                        // The snackbar on success shows the profile email that the export button
                        // required to be non-empty.
                        if (handleExportResult(result, type))
                            pageView.getBaseActivity().showSnackbar("作业已导出至" + pageView.getBaseActivity().app.getStudent().getProFile().getEmail());
                        else
                            pageView.getBaseActivity().showSnackbar("作业导出失败");
                        break;
                    case 1024:
                        handleSyncResult(result, type);
                        break;
                    case 2026:
                        handleHasDoneResult(result, type);
                        break;
                }
            }
        });
        // Called directly, not inside the runnable, so the progress dialog closes before the
        // queued handler has parsed the response.
        activity.dismissProgressDialog();
    }

    /**
     * 将选中的任务从对应的科目中移除
     */
    public void removeSelectedIndexElement() {

        // All three guards must pass: a selected subject, an index of 0 or more, and an index
        // inside that subject's list. Otherwise nothing is removed.
        if (getSelectedSubject() != null && selectedHomeworkIndex >= 0 &&
                getSelectedSubject().getIndexElementList().size() > selectedHomeworkIndex) {
            // Runs before the removal because requestHomeworkProgress finds the homework through
            // selectedHomeworkIndex, which would point at a different element once this one is
            // removed.
            requestHomeworkProgress();
            IndexElementEntity elementEntity = getSelectedSubject().getIndexElementList().remove(selectedHomeworkIndex);
            // Removing from "all tasks" also removes the match from its class entry; removing from
            // a class also removes the match from "all tasks" at index 0. Elements without a
            // homework entity match nothing in either list.
            if (selectedSubjectPos == 0) {
                removeHomeworkFromClassList(elementEntity);
            } else {
                removeIndexElementByHomework(homeworkModel.getShowSubjectList().
                        get(0).getIndexElementList(), elementEntity.getHomeworkEntity());
            }
            // Keeps the flat homework list in step, so the no-done icon check below sees the
            // reduced count.
            if (elementEntity.getHomeworkEntity() != null) {
                removeHomeworkById(homeworkModel.getHomeworkList(), elementEntity.getHomeworkEntity().getHomeworkID());
            }

            subjectAdapter.refresh();
            homeworkAdapter.notifyDataSetChanged();

            if (homeworkModel.getHomeworkList().size() <= 0) {
                pageView.getParent().setNoDoneIconVisible(false);
            }
        }

    }


    /**
     * 根据作业实体，找出相同的作业在总的IndexElementList中并移除
     *
     * @param elementEntityList
     * @param homeworkEntity
     */
    private void removeIndexElementByHomework(List<IndexElementEntity> elementEntityList,
                                              HomeworkEntity homeworkEntity) {
        if (elementEntityList != null) {
            // Matches by homework ID and removes only the first match. Elements holding no
            // homework are skipped.
            for (int i = 0; i < elementEntityList.size(); i++) {
                HomeworkEntity hk = elementEntityList.get(i).getHomeworkEntity();
                if (hk != null && homeworkEntity != null && hk.getHomeworkID() == homeworkEntity.getHomeworkID()) {
                    elementEntityList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 根据作业ID，在所有作业列表中移除
     *
     * @param helpID
     */
    private void removeHomeworkById(List<HomeworkEntity> homeworkEntityList, int helpID) {
        if (homeworkEntityList != null) {
            for (int i = 0; i < homeworkEntityList.size(); i++) {
                if (homeworkEntityList.get(i).getHomeworkID() == helpID) {
                    homeworkEntityList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 从对应班级科目的任务列表中移除该作业
     *
     * @param entity
     */
    private void removeHomeworkFromClassList(IndexElementEntity entity) {
        // Stops at the first entry whose class ID equals the element's class ID, so only one class
        // list is touched.
        for (int i = 0; i < homeworkModel.getShowSubjectList().size(); i++) {
            if (homeworkModel.getShowSubjectList().get(i).getClassId() == entity.getClassID()) {
                removeIndexElementByHomework(homeworkModel.getShowSubjectList().get(i).getIndexElementList(),
                        entity.getHomeworkEntity());
                break;
            }
        }
    }


    /************************
     * 作业信息显示确认弹窗开始
     ****************************/

    public void initPopupViews() {
        // Every field looked up here stays null until this runs. bindListeners and
        // showHomeworkDetail both dereference these fields.
        homeworkTitleTv = (TextView) confirmView.findViewById(R.id.homework_title_tv);
        teacherNameTv = (TextView) confirmView.findViewById(R.id.teacher_name_tv);
        questionCountTv = (TextView) confirmView.findViewById(R.id.question_count_tv);
        closeWindowBtn = confirmView.findViewById(R.id.close_window_btn);
        difficultyIco = (ImageView) confirmView.findViewById(R.id.difficulty_ico);
        suggestTimeTv = (TextView) confirmView.findViewById(R.id.suggest_time_tv);
        endTimeTv = (TextView) confirmView.findViewById(R.id.homework_end_time_tv);
        startDoingBtn = (TextView) confirmView.findViewById(R.id.start_doing_btn);
        exportHomeworkBtn = (TextView) confirmView.findViewById(R.id.export_homework_btn);
        onePagePhotographBtn = (TextView) confirmView.findViewById(R.id.one_page_photograph);

    }


    /**
     * 显示作业详情
     *
     * @param homeworkEntity
     */
    private void showHomeworkDetail(HomeworkEntity homeworkEntity) {
        // A null entity leaves the popup showing whatever the previous homework set.
        if (homeworkEntity != null) {
            homeworkTitleTv.setText(homeworkEntity.getHomeworkName());
            teacherNameTv.setText(homeworkEntity.getTeacherName());
            questionCountTv.setText(homeworkEntity.getQuestionNum() + "题");

            setDifficultyIcon(difficultyIco, homeworkEntity.getDifficulty());
            suggestTimeTv.setText(homeworkEntity.getSuggestTime() + "分钟");
            // The end time is multiplied as a long, so second counts above about 2.1 million do
            // not overflow int when scaled to milliseconds.
            endTimeTv.setText(DateUtils.formatChineseDateTime(1000L * homeworkEntity.getEndTime()));
        }
    }

    /**
     * 初始化弹窗视图部件的事件监听函数
     */
    public void bindListeners() {
        // List-view taps go to this class's onItemClick, which switches subjects. Cover taps go to
        // subjectItemClickListener, which opens the tapped task.
        pageView.getListView().setOnItemClickListener(this);
        pageView.getCoverFlow().setOnItemClickListener(subjectItemClickListener);
        startDoingBtn.setOnClickListener(this);
        closeWindowBtn.setOnClickListener(this);
        exportHomeworkBtn.setOnClickListener(this);

        onePagePhotographBtn.setOnClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击学科列表的时候
        try {
            // Tapping the subject that is already selected does nothing, so the score-map baseline
            // is not rewritten.
            if (selectedSubjectPos != position) {
                selectedSubjectPos = position;
                subjectAdapter.setSelectedIndex(position);
                subjectAdapter.notifyDataSetChanged();
                reportSubjectSelected();

                ShowSubjectEntity subjectEntity = homeworkModel.getShowSubjectList().get(position);
                homeworkAdapter.setClassId(subjectEntity.getClassId());
                // Position 0 is the "all tasks" entry and passes false. Other entries pass true
                // only for subject IDs 2, 8 and 9, and keep the cover flow where it was.
                if (position == 0) {
                    try {
                        homeworkModel.openMessageList(view.getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    homeworkAdapter.updateData(subjectEntity.getIndexElementList(), false,
                            subjectEntity.getTitle(), homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId());
                    pageView.getCoverFlow().setSelection(0);
                } else {
                    try {
                        homeworkModel.openPromotionDetail(view.getContext(), String.valueOf(subjectAdapter.getItem(position).getSubjectId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean isLastHome = false;
                    if (homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId() == 2
                            || homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId() == 8
                            || homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId() == 9) {
                        isLastHome = true;
                    }
                    homeworkAdapter.updateData(subjectEntity.getIndexElementList(), isLastHome,
                            subjectEntity.getTitle(), homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId());
                }
                homeworkAdapter.notifyDataSetChanged();
                // Records the element count of the subject just viewed as its baseline, so the
                // next new-message pass counts only elements added after this tap.
                homeworkModel.getScoreMap().put(subjectEntity.getClassId(), subjectEntity.getIndexElementList().size());
            }
        } catch (Exception e) {
            logException(getClass(), "error_19", e);
        }
    }

    private void startMockExam() {
        // Builds the launch bundle from the bundled asset questions, with fixed IDs, subject 200
        // and homeworkType 1. The whole list is passed as a Serializable, instead of being read
        // from the local store the way real homework is.
        ArrayList<QuestionsEntity> mockList = (ArrayList) loadMockQuestions();
        Bundle bundle = new Bundle();
        bundle.putString("HomeworkName", "乐学通模拟题");
        bundle.putInt("Size", mockList.size());
        bundle.putString("ClassId", "000000");
        bundle.putString("HomeworkId", "000000");
        bundle.putInt("subjectID", 200);
        bundle.putSerializable("QuestionList", mockList);
        bundle.putInt("homeworkType", 1);
        pageView.setEnabled(true);
        pageView.getBaseActivity().openActivityWithBundle(DoingHomeworkActivity.class, bundle);
    }

    /**
     * 加载本地模拟题
     * @return
     */
    public List<QuestionsEntity> loadMockQuestions() {
        // Reads the question JSON copied from the app's assets and parses it into question
        // entities.
        String jsonData = AppUtils.copyQuestionsFromAssets(activity);
        List<QuestionsEntity> questionsEntityList = JSON.parseArray(jsonData, QuestionsEntity.class);
        return questionsEntityList;
    }

    /**
     * 作业封面列表的点击响应
     */
    private AdapterView.OnItemClickListener subjectItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Any VIP alert still open is closed before the tap is handled. The branches below
            // then split three ways: class entries with subject ID 2, 8 or 9; other class entries;
            // and "all tasks".
            dismissSubjectPopup();
            if (selectedSubjectPos != 0) {

                if (homeworkModel.getShowSubjectList() != null && homeworkModel.getShowSubjectList().size() > selectedSubjectPos
                        && (homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId() == 2
                        || homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId() == 8
                        || homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId() == 9)) {

                    if (position == 0) {
                        try {
                            homeworkModel.openClassSelect(activity, homeworkModel.getShowSubjectList().get(subjectAdapter.getSelectedIndex()).getTitle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Acts only when the tapped position equals the cover flow's selected item
                        // id. A tap on any other cover takes no action.
                        if (pageView.getCoverFlow().getSelectedItemId() == position) {
                            try {
                                // With VIP type above 0, or with hasLoadedData set, the first
                                // cover opens the day-by-day page for the class and subject with
                                // request code 2013, and the method returns.
                                if (getVipSubject(homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId()).getVipType() > 0
                                        || activity.app.hasLoadedData) {

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("classID", homeworkModel.getShowSubjectList().get(selectedSubjectPos).getClassId());
                                    bundle.putInt("SubjectId", homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId());
                                    activity.openActivityForResult(DayDayUpActivity.class, bundle, 2013);
                                    return;
                                }
                                // When VIP prompts are disabled, a reminder dialog is shown
                                // instead, carrying the saved contact text. Its commit button
                                // places a phone call through AppUtils.
                                if (!SettingsStore.getInstance().isShowVip()) {
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("phone", AppConfig.savedText);
                                    String remind = "请联系老师或客服";
                                    DialogUtils.showRemindAllStudentsPopup2(activity, view,
                                            "提示", "抱歉，您学校暂未开通会员" ,
                                            remind + AppConfig.savedText, "确定", "取消", bundle2, new DialogUtils.PopupButtonCallback() {
                                                @Override
                                                public void onCommit(Bundle bundle) {
                                                    AppUtils.callPhone(activity);
                                                }

                                                @Override
                                                public void onCancel3() {

                                                }

                                                @Override
                                                public void onOther() {

                                                }
                                            });
                                    return;
                                }
                                // The remaining case shows the type-1 VIP alert and reports the
                                // subject to the model.
                                vipPopup = DialogUtils.createVipAlertPopup(1, activity, HomeworkListPresenter.this, false);
                                vipPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                                vipPopup.showAtLocation(pageView.getRootView(), 81, 0, 0);

                                try {
                                    homeworkModel.openSubjectDetail(pageView.getBaseActivity(), String.valueOf(subjectAdapter.getItem(subjectAdapter.getSelectedIndex()).getSubjectId()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                AppLogger.getInstance().error2(getClass(), "[Exception]" + e.toString());
                            }
                        }
                    } else if (pageView.getCoverFlow().getSelectedItemId() == position
                            && homeworkModel.getShowSubjectList() != null
                            && homeworkModel.getShowSubjectList().size() > 0
                            && homeworkModel.getShowSubjectList().get(selectedSubjectPos).getIndexElementList() != null
                            && homeworkModel.getShowSubjectList().get(selectedSubjectPos).getIndexElementList().size() > 0
                            && position <= homeworkModel.getShowSubjectList().get(selectedSubjectPos).getIndexElementList().size()) {
                        List<IndexElementEntity> listEntity =
                                homeworkModel.getShowSubjectList().get(selectedSubjectPos).getIndexElementList();
                        IndexElementEntity indexElementEntity =
                                listEntity.get(position - 1);
                        // Types 0 and 3 open the homework detail popup, type 1 opens the knowledge
                        // page for a promotion task, and type 2 goes to handleWrongbookItem. Any
                        // other type is ignored.
                        if (indexElementEntity.getMyType() == 0 ||
                                indexElementEntity.getMyType() == 3) {
                            showHomeworkDetailPopup(position - 1);
                        } else if (indexElementEntity.getMyType() == 1) {//提分任务
                            openKnowledgeDetail(position - 1, indexElementEntity);
                            try {
                                homeworkModel.openHomeworkSetting(activity,indexElementEntity.getTaskEntity().getKnowledgeID());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (indexElementEntity.getMyType() == 2) {
                            handleWrongbookItem(position - 1, indexElementEntity);
                        }
                    }
                } else if (homeworkModel.getShowSubjectList() != null
                        && homeworkModel.getShowSubjectList().size() > selectedSubjectPos
                        && homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId() != 2
                        && homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId() != 8
                        && homeworkModel.getShowSubjectList().get(selectedSubjectPos).getSubjectId() != 9
                        && pageView.getCoverFlow().getSelectedItemId() == position
                        && homeworkModel.getShowSubjectList() != null
                        && homeworkModel.getShowSubjectList().size() > 0
                        && homeworkModel.getShowSubjectList().get(selectedSubjectPos).getIndexElementList() != null
                        && homeworkModel.getShowSubjectList().get(selectedSubjectPos).getIndexElementList().size() > 0
                        && position < homeworkModel.getShowSubjectList().get(selectedSubjectPos).getIndexElementList().size()) {

                    IndexElementEntity indexElementEntity =
                            homeworkModel.getShowSubjectList().get(selectedSubjectPos).getIndexElementList().get(position);
                    if (indexElementEntity.getMyType() == 0 ||
                            indexElementEntity.getMyType() == 3) {
                        showHomeworkDetailPopup(position);
                    } else if (indexElementEntity.getMyType() == 1) {//提分任务
                        openKnowledgeDetail(position, indexElementEntity);
                        try {
                            homeworkModel.openHomeworkSetting(activity,indexElementEntity.getTaskEntity().getKnowledgeID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (indexElementEntity.getMyType() == 2) {
                        handleWrongbookItem(position, indexElementEntity);
                    }
                }
            } else {//选中的是全部任务
                if (pageView.getCoverFlow().getSelectedItemId() == position) {

                    // sInitialized is set by handleHasDoneResult for first-use students. In that
                    // state cover 0 is the mock exam and every later cover shifts down by one.
                    if (MyApplication.sInitialized) {
                        if (position == 0) {
                            startMockExam();
                        } else if (pageView.getCoverFlow().getSelectedItemId() == position) {
                            if (homeworkModel.getShowSubjectList() != null &&
                                    homeworkModel.getShowSubjectList().size() > 0 && homeworkModel.getShowSubjectList().
                                    get(selectedSubjectPos).getIndexElementList() != null &&
                                    homeworkModel.getShowSubjectList().get(selectedSubjectPos).getIndexElementList().size() > 0) {
                                try {
                                    List<IndexElementEntity> listEntity =
                                            homeworkModel.getShowSubjectList().get(selectedSubjectPos).getIndexElementList();
                                    IndexElementEntity indexElementEntity =
                                            listEntity.get(position - 1);
                                    if (indexElementEntity.getMyType() == 0 ||
                                            indexElementEntity.getMyType() == 3) {
                                        showHomeworkDetailPopup(position - 1);
                                    } else if (indexElementEntity.getMyType() == 1) {//提分任务
                                        openKnowledgeDetail(position - 1, indexElementEntity);
                                    } else if (indexElementEntity.getMyType() == 2) {
                                        handleWrongbookItem(position - 1, indexElementEntity);
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    AppLogger.getInstance().error2(getClass(), "[Exception]" + e.toString());
                                }
                            }
                        }
                    } else {
                        // Without the first-use state, positions index the "all tasks" list
                        // directly.
                        if (pageView.getCoverFlow().getSelectedItemId() == position) {
                            if (homeworkModel.getShowSubjectList() != null &&
                                    homeworkModel.getShowSubjectList().size() > 0 && homeworkModel.getShowSubjectList().
                                    get(selectedSubjectPos).getIndexElementList() != null &&
                                    homeworkModel.getShowSubjectList().get(selectedSubjectPos).getIndexElementList().size() > 0) {
                                try {
                                    IndexElementEntity indexElementEntity =
                                            homeworkModel.getShowSubjectList().get(selectedSubjectPos).getIndexElementList().get(position);
                                    if (indexElementEntity.getMyType() == 0 ||
                                            indexElementEntity.getMyType() == 3) {
                                        showHomeworkDetailPopup(position);
                                    } else if (indexElementEntity.getMyType() == 1) {//提分任务
                                        openKnowledgeDetail(position, indexElementEntity);
                                    } else if (indexElementEntity.getMyType() == 2) {
                                        handleWrongbookItem(position, indexElementEntity);
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    AppLogger.getInstance().error2(getClass(), "[Exception]" + e.toString());
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 跳转到知识点详情页面
     *
     * @param index
     * @param indexElementEntity
     */
    private void openKnowledgeDetail(int index, IndexElementEntity indexElementEntity) {
        // Stored so that later calls such as removeSelectedIndexElement act on this task.
        selectedHomeworkIndex = index;
        PromotionTaskEntity taskEntity = indexElementEntity.getTaskEntity();
        StudentKnowledgeEntity knowledgeEntity = new StudentKnowledgeEntity();
        knowledgeEntity.setKnowledgeName(taskEntity.getKnowledgeName());
        knowledgeEntity.setKnowledgeID(taskEntity.getKnowledgeID());
        Bundle bundle = new Bundle();
        bundle.putSerializable("StudentKnowledgeEntity",
                knowledgeEntity);
        bundle.putInt("knowledgeLevel", taskEntity.getKnowledgeLevel());
        bundle.putInt("classID", taskEntity.getClassID());
        // The knowledge page receives a fixed time scope and source marker, along with the task's
        // level, class and subject.
        bundle.putString("timeScope", "4M");
        bundle.putString("From", "MainActivity");
        bundle.putInt("SubjectId", taskEntity.getSubjectID());
        activity.openActivityWithBundle(KnowledgeDetailsActivity.class, bundle);
    }


    @Override
    public void onClick(View v) {
        // Also serves the VIP popup's buttons, because this presenter is passed as the listener to
        // createVipAlertPopup; that is why bottom_button and close_window appear here.
        switch (v.getId()) {
            case R.id.close_window_btn:
                dismissPopups();
                break;
            case R.id.start_doing_btn:
                try {
                    // The homework is read from the current selection, so a null selection makes
                    // startHomework or getHomeworkID throw from this click.
                    homeworkModel.openHomeworkPage(activity, getSelectedHomework().getHomeworkID());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HomeworkEntity homework = getSelectedHomework();
                startHomework(homework);
                int id = homework.getHomeworkID();
                if (pageView.getSelectedIds().contains(id)) {
                    // Boxing to Integer makes a List's remove take the value instead of an index;
                    // passing the int would remove by position.
                    Integer homeworkId = homework.getHomeworkID();
                    pageView.getSelectedIds().remove(homeworkId);
                    pageView.loadMoreData();
                }

                break;

            case R.id.export_homework_btn:
                try {
                    homeworkModel.openHomeworkResult(activity,getSelectedHomework().getHomeworkID());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Export needs a profile email. Without one the student sees a snackbar and no
                // request is sent.
                if (TextUtils.isEmpty(activity.app.getStudent().getProFile().getEmail())) {
                    activity.showSnackbar(activity.getString(R.string.not_email));
                    break;

                }
                exportHomework();
                break;
            case R.id.goto_wrongbook_page:
                if (wrongbookAlertPopup != null && wrongbookAlertPopup.isShowing()) {
                    wrongbookAlertPopup.dismiss();
                }
                activity.openActivity(ExclusiveWrongBookActivity.class);
                break;
            case R.id.one_page_photograph:

                // The same capture intent is built whether the permission is already held or
                // granted later.
                if (PermissionUtils.hasPermission(activity,Manifest.permission.CAMERA)){
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    // The first-use flag is passed and then cleared right after the launch, so
                    // later launches pass false.
                    intent.putExtra("isFirst", SettingsStore.getInstance().isFirstOnePagePhoto());
                    intent.putExtra("url", AppConfig.getApiBaseUrl());
                    intent.putExtra("id", activity.app.getStudent().getStudentID());
                    intent.putExtra("version", UpdateHelper.getVersionName(activity));
                    intent.putExtra("client", "AndroidStudent");
                    intent.putExtra("token", AppConfig.currentText);
                    // The device identifier is the serial number, OS release and model joined by
                    // semicolons.
                    intent.putExtra("udid", Build.SERIAL + ";" + Build.VERSION.RELEASE + ";" + Build.MODEL);
                    intent.putExtra("openType", 1);
                    activity.startActivityForResult(intent, 1157);
                    SettingsStore.getInstance().setFirstOnePagePhoto(false);
                    if (homeworkDetailPopup != null && homeworkDetailPopup.isShowing()) {
                        homeworkDetailPopup.dismiss();
                    }
                } else {
                    PermissionUtils.requestPermission(activity,Manifest.permission.CAMERA,new PermissionUtils.PermissionCallback(){

                        @Override
                        public void onGranted(boolean allTrue) {
                            Intent intent = new Intent(activity, CaptureActivity.class);
                            intent.putExtra("isFirst", SettingsStore.getInstance().isFirstOnePagePhoto());
                            intent.putExtra("url", AppConfig.getApiBaseUrl());
                            intent.putExtra("id", activity.app.getStudent().getStudentID());
                            intent.putExtra("version", UpdateHelper.getVersionName(activity));
                            intent.putExtra("client", "AndroidStudent");
                            intent.putExtra("token", AppConfig.currentText);
                            intent.putExtra("udid", Build.SERIAL + ";" + Build.VERSION.RELEASE + ";" + Build.MODEL);
                            intent.putExtra("openType", 1);
                            activity.startActivityForResult(intent, 1157);
                            SettingsStore.getInstance().setFirstOnePagePhoto(false);
                            if (homeworkDetailPopup != null && homeworkDetailPopup.isShowing()) {
                                homeworkDetailPopup.dismiss();
                            }
                        }

                        @Override
                        public void onDenied(boolean someBantDidit) {
                            DialogUtils.showCommonAlertDialogWithCallback(activity, "提示", "您永久拒绝了乐学通的一项权限请求，将导致您无法使用作业拍照或者其他重要功能，是否立即前往授予权限？",
                                    "前往设置", "取消", "", true, new DialogUtils.DialogButtonCallback() {

                                        @Override
                                        public void onOther(Dialog dialog) {

                                        }

                                        @Override
                                        public void onOk(Dialog dialog, Bundle bundle) {

                                            PermissionUtils.openAppSettings(activity);
                                        }

                                        @Override
                                        public void onCancel2(Dialog dialog) {

                                        }
                                    }
                            );
                        }
                    });
                }
                break;
            // This button and close_window come from the VIP alert popup and close it.
            case R.id.bottom_button:
                dismissSubjectPopup();
                activity.openActivity(VipCenterActivity.class);
                break;
            case R.id.close_wrongbook_alert:
                if (wrongbookAlertPopup != null && wrongbookAlertPopup.isShowing()) {
                    wrongbookAlertPopup.dismiss();
                }
                break;
            case R.id.close_window:
                dismissSubjectPopup();
        }

    }

    /**
     * 执行导出作业请求
     */
    public void exportHomework() {
        try {
            if (checkFragmentNetwork(pageView.getBaseActivity())) {
                pageView.getBaseActivity().showProgressDialog();
                // Uses the selected homework's ID. A null selection throws into the catch after
                // the progress dialog has already appeared.
                homeworkModel.exportHomework(getSelectedHomework().getHomeworkID(), this, 1037);
            }
        } catch (Exception e) {
            logException(getClass(), "error_10", e);
        }
    }

    /**
     * 根据选中的position获取到当前的科目
     *
     * @return
     */
    public ShowSubjectEntity getSelectedSubject() {
        try {

            // Returns null, after logging, whenever selectedSubjectPos is outside the current
            // subject list.
            return homeworkModel.getShowSubjectList().get(selectedSubjectPos);
        } catch (Exception e) {
            logException(getClass(), "error_13", e);
        }
        return null;
    }

    /********************
     * get和set方法区
     ****************************/
    public int getSelectedHomeworkIndex() {
        return selectedHomeworkIndex;
    }

    public HomeworkEntity getSelectedHomework() {
        // Looks up the element twice. Each failed lookup logs separately before returning null.
        return getSelectedIndexElement() != null ? getSelectedIndexElement().getHomeworkEntity() : null;
    }

    public IndexElementEntity getSelectedIndexElement() {
        try {
            // An index of -1 or past the end throws inside the try, so callers receive null
            // instead of an exception.
            return homeworkModel.getShowSubjectList().get(selectedSubjectPos).getIndexElementList().get(selectedHomeworkIndex);
        } catch (Exception e) {
            logException(getClass(), "error_12", e);
        }
        return null;
    }

    public void setSelectedHomeworkIndex(int selectedHomeworkIndex) {
        this.selectedHomeworkIndex = selectedHomeworkIndex;
    }

    public void bindAdapters() {
        // The cover flow is configured before its adapter is attached.
        setupCoverFlow(pageView.getCoverFlow());
        pageView.getListView().setAdapter(subjectAdapter);
        pageView.getCoverFlow().setAdapter(homeworkAdapter);
    }

    /**
     * 根据教辅ID查询教辅封面
     *
     * @param ID
     * @return
     */
    public AssistCoverEntity findAssistById(int ID) {
        // Returns a new empty AssistCoverEntity when no cover matches, so callers get a default
        // object instead of null.
        if (homeworkModel.getAssistCoverList() != null &&
                homeworkModel.getAssistCoverList().size() > 0) {
            for (AssistCoverEntity entity : homeworkModel.getAssistCoverList()) {
                if (entity.getTeachingAssistID() == ID) {
                    return entity;
                }
            }
        }
        return new AssistCoverEntity();
    }

    /*******************
     * 一些工具方法
     ********************/

    /**
     * 设置作业封面的主要部件，FancyCoverFlow的参数信息
     *
     * @param coverFlow
     */
    public void setupCoverFlow(FancyCoverFlow coverFlow) {
        coverFlow.setUnselectedAlpha(0.8f);
        coverFlow.setUnselectedSaturation(0.5f);
        coverFlow.setUnselectedScale(0.3f);
        coverFlow.setSpacing(0);
        coverFlow.setMaxRotation(0);
        coverFlow.setScaleDownGravity(0.5f);
        // Integer.MAX_VALUE is passed as the action distance; with zero rotation and spacing set
        // above, unselected covers change only in alpha, saturation and scale.
        coverFlow.setActionDistance(Integer.MAX_VALUE);
        coverFlow.setSelection(0);
    }

    /**
     * 根据当前位置切换左右翻页按钮的显示
     *
     * @param index
     * @param list
     * @param leftBtn
     * @param rightBtn
     */
    public void updateArrowButtons(int index, List<IndexStatusEntity> list, View leftBtn, View rightBtn) {
        // Example with 6 items: index 0 hides the left arrow, indexes 1 and 2 show both, and index
        // 3 or more hides the right arrow. Lists of 3 or fewer items, or null lists, hide both.
        if (list != null && list.size() > 3) {
            if (index >= list.size() - 3) {
                rightBtn.setVisibility(View.INVISIBLE);
                leftBtn.setVisibility(View.VISIBLE);
            } else if (index >= 1) {
                rightBtn.setVisibility(View.VISIBLE);
                leftBtn.setVisibility(View.VISIBLE);
            } else {
                rightBtn.setVisibility(View.VISIBLE);
                leftBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            leftBtn.setVisibility(View.INVISIBLE);
            rightBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 根据实体中的难度值，显示难度星级图标
     *
     * @param difficultyIco
     * @param difficulty
     */
    public void setDifficultyIcon(ImageView difficultyIco, int difficulty) {
        // A difficulty outside 1 to 4 leaves the icon unchanged, so the reused popup keeps the
        // previous homework's stars.
        switch (difficulty) {
            case 1:
                difficultyIco.setImageResource(R.drawable.new_difficulty_1);
                break;
            case 2:
                difficultyIco.setImageResource(R.drawable.new_difficulty_2);
                break;
            case 3:
                difficultyIco.setImageResource(R.drawable.new_difficulty_3);
                break;
            case 4:
                difficultyIco.setImageResource(R.drawable.new_difficulty_4);
                break;
        }
    }

    /**
     * 关闭会员提示弹窗
     */
    public void dismissSubjectPopup() {
        if (vipPopup != null && vipPopup.isShowing()) {
            vipPopup.dismiss();
        }
    }

    /**
     * 关闭作业详情及会员提示弹窗
     */
    public void dismissPopups() {
        // Each popup is checked for null and visibility separately, so either one can be absent.
        if (homeworkDetailPopup != null && homeworkDetailPopup.isShowing()) {
            homeworkDetailPopup.dismiss();
        }
        if (vipPopup != null && vipPopup.isShowing()) {
            vipPopup.dismiss();
        }
    }

    /**
     * 重置TextView的文本和颜色
     *
     * @param attentionTv
     * @param valueTv
     * @param attentionText
     * @param valueText
     * @param color
     */
    public void setTextsWithColor(TextView attentionTv, TextView valueTv,
                                  String attentionText, String valueText, int color) {
        attentionTv.setText(attentionText);
        valueTv.setText(valueText);
        valueTv.setTextColor(color);
    }

    /**
     * 创建PopupWindow
     *
     * @param view
     * @param windowWidth
     * @return
     */
    public PopupWindow createDetailPopup(View view, int windowWidth) {
        // The width is passed to the constructor and set again, and the height fills the parent.
        // The semi-transparent colour background, together with focus and outside touch, lets a
        // tap outside the content close the popup.
        PopupWindow popup = new PopupWindow(view, windowWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setWidth(windowWidth);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(pageView.getBaseActivity(), R.color.color_80000000));
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        return popup;
    }


    /**
     * Returns 0 both for the first class and for an ID that is not found, so callers cannot tell
     * the two apart.
     */
    public int findClassIndex(int classID) {
        List<ClassEntity> classEntityList = pageView.getBaseActivity().app.getStudent().getMyClass();
        if (classEntityList != null && classEntityList.size() > 0) {
            for (int i = 0; i < classEntityList.size(); i++) {
                if (classEntityList.get(i).getClassID() == classID) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 直接开始指定位置的作业
     *
     * @param clickIndex ，选中的作业在当前科目任务列表中的位置
     */
    public void startHomeworkAt(int clickIndex) {

        // Only the lower bound of clickIndex is checked, so callers must pass an index below the
        // list size, and the element there must wrap a homework entity.
        if (homeworkModel.getShowSubjectList().get(selectedSubjectPos)
                .getIndexElementList().size() > 0 && clickIndex >= 0) {

            selectedHomeworkIndex = clickIndex;
            HomeworkEntity homeworkEntity = homeworkModel.getShowSubjectList().get(selectedSubjectPos)
                    .getIndexElementList().get(clickIndex).getHomeworkEntity();
            if (homeworkEntity.getIsCompleted() == 0) {
                startHomework(homeworkEntity);
            } else {
                activity.showSnackbar("该作业已完成");
            }
        } else {
            activity.showSnackbar("暂无作业");
        }
    }

    /**
     * 显示作业详情页面弹窗
     *
     * @param clickIndex ，选中的作业在当前科目任务列表中的位置
     */
    public void showHomeworkDetailPopup(int clickIndex) {

        // Same preconditions as startHomeworkAt. The popup is created once, sized to the root
        // view's width at that first call, and reused afterwards.
        if (homeworkModel.getShowSubjectList().get(selectedSubjectPos)
                .getIndexElementList().size() > 0 && clickIndex >= 0) {

            selectedHomeworkIndex = clickIndex;
            HomeworkEntity homeworkEntity = homeworkModel.getShowSubjectList().get(selectedSubjectPos)
                    .getIndexElementList().get(clickIndex).getHomeworkEntity();
            // Only unfinished homework opens the popup. Completed homework gets a snackbar
            // instead.
            if (homeworkEntity.getIsCompleted() == 0) {
                if (homeworkDetailPopup == null) {

                    homeworkDetailPopup = createDetailPopup(confirmView, pageView.getRootView().getWidth());
                    homeworkDetailPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                }
                homeworkDetailPopup.showAtLocation(pageView.getRootView(), 81, 0, 0);
                showHomeworkDetail(homeworkEntity);
            } else {
                activity.showSnackbar("该作业已完成");
            }
        } else {
            activity.showSnackbar("暂无作业");
        }
    }

    /**
     * 设置选中的科目位置
     * @param index
     */
    public void setSelectedSubject(int index) {
        // Only sets the index. The adapters are not updated until a refresh or subject tap reads
        // it.
        this.selectedSubjectPos = index;
    }

}
