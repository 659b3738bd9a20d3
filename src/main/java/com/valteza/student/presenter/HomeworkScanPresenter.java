/*
 * Drives the homework scanning screen: it takes each scan result, merges the recognised questions
 * into one list, and works out which homeworks have every question answered. It then submits the
 * homeworks the student picks. Scan results go through homeworkManager, whose replies come back
 * through onResult keyed by request code. The reply to the question-detail request fills
 * homeworkMap and questionMap. refreshQuestionList regroups the questions and pushes them to the
 * web view as javascript: strings. Submitting copies the scanned questions into each completed
 * homework, uploads subjective-answer images one by one, and sends the answers once that homework
 * has no uploads pending. All of this state lives in fields shared by the dialog callbacks.
 */
package com.valteza.student.presenter;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.homework.HomeworkInfo;
import com.google.zxing.client.homework.QuestionInfo;
import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.OneKeyCorrectActivity;
import com.valteza.student.adapter.FeedHomeworkAdapter;
import com.valteza.student.api.HomeworkAnswerModel;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.FeedHomeworkInfo;
import com.valteza.student.entity.HomeworkTitleInfo;
import com.valteza.student.entity.SubjectiveAnswerEntity;
import com.valteza.student.entity.UploadCallbackEntity;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.PermissionUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.util.UpdateHelper;
import com.valteza.student.view.WebDetailView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 扫描作业
 * 1.将题目复制到所属作业
 * 2.根据题目所属的作业分批提交答案
 * 3.跳转查看试题解析，答案等
 */
public class HomeworkScanPresenter extends BasePresenter {
    /**
     * Screen that owns the web content, the tab strip and the status text views; javascript:
     * strings are passed to its showMessage.
     */
    private WebDetailView view;
    /**
     * Ticks once per second while scanning; it is null whenever no timer is running.
     */
    private Timer scanTimer;
    /**
     * 答案上传失败次数
     */
    private int uploadRetryCount = 0;
    /**
     * Scanned questions keyed by question ID, in first-seen order. The same map object is handed
     * to the adapter, so changes here show up in the list after updateScanStatusViews.
     */
    private Map<Long, FeedHomeworkInfo> questionMap = new LinkedHashMap<>();
    /**
     * Homeworks reported by the question-detail replies, keyed by homework ID; a later reply for
     * the same ID replaces the entry.
     */
    private Map<Long, HomeworkTitleInfo> homeworkMap = new LinkedHashMap<>(); // 继续识别题目中，新HomeworkInfo

    /**
     * Homeworks the student chose in the submit dialog. Each entry's isSubmit flag is set once the
     * server accepts it, and isAllSubmitted reads those flags.
     */
    private Map<Long, HomeworkTitleInfo> submittedHomeworks = new HashMap<Long, HomeworkTitleInfo>();//提交的作业
    private String scanTag;
    /**
     * Seconds counted by the scan timer, copied into homeworkManager on every tick.
     */
    private int elapsedSeconds = 0;
    /**
     * Holds the scanned HomeworkInfo, the display groups, the per-homework copies of the questions
     * and the per-homework map of pending image uploads.
     */
    private HomeworkAnswerModel homeworkManager;
    private BaseActivity activity;
    private FeedHomeworkAdapter questionAdapter;

    /**
     * The adapter is built over questionMap in mode 1. Clicking an item asks the page to scroll to
     * that question by its ID.
     */
    public HomeworkScanPresenter(final WebDetailView view) {
        this.view = view;
        homeworkManager = new HomeworkAnswerModel();
        activity = this.view.getContext();
        questionAdapter = new FeedHomeworkAdapter(activity, questionMap, 1);
        questionAdapter.setOnItemClickListener(new FeedHomeworkAdapter.OnQuestionClickListener() {
            @Override
            public void onItemClick(int outIndex, int inIndex, FeedHomeworkInfo entity) {
                view.showMessage("javascript:jumpToQuestions(" + entity.getQuestionID() + ")");
            }
        });
    }

    @Override
    public void onResult(Object... obj) {
        // obj[0] is the request code given when the request was started and obj[1] is the reply
        // text. For submit and upload replies the last element is the homework the request was
        // for.
        int methodID = (int) obj[0];
        String result = (String) obj[1];
        switch (methodID) {
            // Code used by loadHomeworkData; the reply carries the upload token and image root.
            case 1007:
                handleUploadTokenResult(result, methodID);
                break;
            // Code used by handleScanResult for question details. The progress dialog shown before
            // scanning is closed here, after the reply has been handled.
            case 2014:
                handleHomeworkListResult(result, methodID);
                activity.dismissProgressDialog();
                break;
            // Code used by submitIfEmpty. The progress dialog stays up until every selected
            // homework has been accepted, so it covers submits still in flight.
            case 1160:
                handleSubmitResult(result, methodID, (HomeworkTitleInfo) obj[obj.length - 1]);
                if (isAllSubmitted()) {
                    activity.dismissProgressDialog();
                }
                break;
            // Code used for each image upload. A reply that starts with http and has no "error"
            // counts as the uploaded image address; anything else counts as a failure.
            case 1013:
                HomeworkTitleInfo homeworkTitleInfo = (HomeworkTitleInfo) obj[obj.length - 1];
                final String dataResult = result;
                if (dataResult.startsWith("http") && !dataResult.contains("error")) {
                    // The pending map for the homework is keyed by the remote path of each image.
                    // Removing the returned address marks that image as done; once the map is
                    // empty, submitIfEmpty sends the answers.
                    if (homeworkManager.getAnswerCounts().get(homeworkTitleInfo.getHomeworkID()).containsKey(dataResult)) {
                        homeworkManager.getAnswerCounts().get(homeworkTitleInfo.getHomeworkID()).remove(dataResult);
                    }
                    submitIfEmpty(homeworkTitleInfo);
                } else {
                    // On failure obj[2] carries the file path and name, so the same image can be
                    // uploaded again.
                    UploadCallbackEntity uploadCallbackEntity = (UploadCallbackEntity) obj[2];
                    uploadRetryCount++;
                    // State codes -5 and -6 set the counter to the limit, so the next check gives
                    // up at once instead of retrying.
                    if (uploadCallbackEntity.getStateCode() == -5 || uploadCallbackEntity.getStateCode() == -6) {
                        uploadRetryCount = 10;
                    }
                    // Any failure raises the counter, whichever homework it came from. Starting
                    // from 0, the first nine failures each trigger a re-upload, and the tenth
                    // closes the screen.
                    if (uploadRetryCount < 10) {//不结束
                        if (homeworkTitleInfo != null) {
                            homeworkManager.exportHomework(homeworkTitleInfo, new File(uploadCallbackEntity.getFilePath()), uploadCallbackEntity.getFileName(), this, methodID);
                        }
                    } else {
                        activity.showSnackbar("提交作业失败,请重新尝试");
                        cancelScanTimer();
                        activity.finish();//结束页面
                    }
                }
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                exitOrSubmit();
                break;
            // New scans are refused only when more than 50 questions are already held, so a list
            // of exactly 50 can still grow.
            case R.id.continue_scan_btn:
                if (questionMap.size() > 50) {
                    activity.showSnackbar("单次扫描题目数量已达上限！");
                    return;
                }
                // Both branches start the scanner with the same extras and request code 1057: API
                // base URL, student ID, app version, client name, token, a device string made of
                // serial, OS release and model, and openType 1.
                if (PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    intent.putExtra("isFirst", false);
                    intent.putExtra("url", AppConfig.getApiBaseUrl());
                    intent.putExtra("id", activity.app.getUserInfo().getStudentID());
                    intent.putExtra("version", UpdateHelper.getVersionName(activity));
                    intent.putExtra("client", "AndroidStudent");
                    intent.putExtra("token", AppConfig.currentText);
                    intent.putExtra("udid", Build.SERIAL + ";" + Build.VERSION.RELEASE + ";" + Build.MODEL);
                    intent.putExtra("openType", 1);
                    activity.startActivityForResult(intent, 1057);
                } else {
                    PermissionUtils.requestPermission(activity, Manifest.permission.CAMERA, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted(boolean alwaysDenied) {
                            Intent intent = new Intent(activity, CaptureActivity.class);
                            intent.putExtra("isFirst", false);
                            intent.putExtra("url", AppConfig.getApiBaseUrl());
                            intent.putExtra("id", activity.app.getUserInfo().getStudentID());
                            intent.putExtra("version", UpdateHelper.getVersionName(activity));
                            intent.putExtra("client", "AndroidStudent");
                            intent.putExtra("token", AppConfig.currentText);
                            intent.putExtra("udid", Build.SERIAL + ";" + Build.VERSION.RELEASE + ";" + Build.MODEL);
                            intent.putExtra("openType", 1);
                            activity.startActivityForResult(intent, 1057);
                        }

                        @Override
                        public void onDenied(boolean neverAsk) {
                            DialogUtils.showCommonAlertDialogWithCallback(activity,
                                    "提示",
                                    "您永久拒绝了微博士的一项权限请求，将导致您无法使用作业拍照或者其他重要功能，是否立即前往授予权限？",
                                    "前往设置", "取消", "",
                                    true, new DialogUtils.DialogButtonCallback() {
                                        @Override
                                        public void onOk(Dialog dialog, Bundle data) {
                                                PermissionUtils.openAppSettings(activity);
                                        }
                                        @Override
                                        public void onCancel2(Dialog dialog) {
                                        }
                                        @Override
                                        public void onOther(Dialog dialog) {
                                        }
                                    });
                        }
                    });

                }
                break;
            case R.id.submit_answer_btn:
                //判断提交之前 答案是否识别完成
                if (copyQuestionsToHomeworks()) {
                    //弹窗选择提交作业
                    List<HomeworkTitleInfo> homeworkList = getCompletedHomeworks();
                    DialogUtils.showSubmitHomeworkDialog(activity, "提交作业",
                            "请选择您要提交的作业",
                            "确定",
                            "取消", homeworkList, new DialogUtils.HomeworkSelectCallback() {
                                @Override
                                public void onCancel5() {

                                }

                                @Override
                                public void onSubmit(List<HomeworkTitleInfo> homeworkTitleInfos) {
                                    if (homeworkTitleInfos == null || homeworkTitleInfos.size() == 0) {
                                        activity.showSnackbar("您还没有选中任何作业！");
                                    } else {
                                        // Every chosen homework is registered before any upload
                                        // starts, so isAllSubmitted never sees a partial set while
                                        // replies are arriving.
                                        for (HomeworkTitleInfo homeworkTitleInfo : homeworkTitleInfos) {
                                            submittedHomeworks.put(homeworkTitleInfo.getHomeworkID(), homeworkTitleInfo);
                                        }
                                        //更新答案 上传图片 发起结果
                                        for (HomeworkTitleInfo homeworkTitleInfo : homeworkTitleInfos) {
                                            uploadAnswers(homeworkTitleInfo);
                                        }
                                    }
                                }
                            });
                } else {
                    activity.showSnackbar("您的作业还未完成");
                }
                break;
            case R.id.submit_ok_btn:
                exitOrSubmit();
                break;
        }
    }

    /**
     * A homework counts as complete when each of its question IDs is in the adapter's answered
     * map. A homework with an empty ID array counts as complete.
     */
    public boolean isAllQuestionsScanned(HomeworkTitleInfo homeworkInfo) {
        long[] questionIDs = homeworkInfo.getQuestionIDs();
        for (Long questionID : questionIDs) {
            if (!questionAdapter.getAnsweredMap().containsKey(questionID)) {
                return false;
            }
        }
        return true;
    }

    public boolean isAllSubmitted() {
        // An empty selection returns false, so having nothing selected is never treated as fully
        // submitted.
        if (null == submittedHomeworks || submittedHomeworks.size() == 0) {
            return false;
        } else {
            for (HomeworkTitleInfo info : submittedHomeworks.values()) {
                if (!info.isSubmit()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Also sets the complete flag on each homework it returns, so calling it changes state as well
     * as reading it.
     */
    public List<HomeworkTitleInfo> getCompletedHomeworks() {
        List<HomeworkTitleInfo> homeworkInfos = new ArrayList<>();
        for (HomeworkTitleInfo homeworkTitleInfo : homeworkMap.values()) {
            if (isAllQuestionsScanned(homeworkTitleInfo)) {
                homeworkTitleInfo.setComplete(true);//标记已完成
                homeworkInfos.add(homeworkTitleInfo);
            }
        }
        return homeworkInfos;
    }

    public void showUnsubmittedDialog(DialogUtils.PopupButtonCallback callback) {
        String titleStr = activity.getString(R.string.common_prompt);
        // The label read from R.string.alert_ok is passed in the slot before the one read from
        // R.string.cancel.
        String contentStr = "\r\n" + activity.getString(R.string.homework_not_submit) + "\r\n";
        String confirmStr = activity.getString(R.string.cancel);
        String cancelStr = activity.getString(R.string.alert_ok);
        DialogUtils.showRemindAllStudentsPopup(activity, view.getStatusText(), titleStr, contentStr, cancelStr, confirmStr, null, callback);
    }

    /**
     * Handles one result from the scanner. Each path that does not start the detail request closes
     * the progress dialog here; on the request path the dialog is closed when code 2014 is
     * answered.
     */
    public void handleScanResult(HomeworkInfo homeworkInfo) {
        try {
            if (checkNetwork(activity)) {
                if (homeworkInfo != null) {
                    homeworkManager.setHomework(homeworkInfo);
                    // An empty question list means nothing new was recognised on this page.
                    if (homeworkManager.getHomeworkInfo().getQuestionList().size() > 0) {
                        homeworkManager.requestQuestionDetails(this, 2014);
                        // Questions scanned on earlier pages are shown again right away, before
                        // the detail reply arrives.
                        if (null != questionMap && questionMap.size() > 0) {
                            refreshQuestionList();//更新已经扫描过的题
                        }
                    } else {
                        activity.dismissProgressDialog();
                        activity.showSnackbar("重复扫描或未识别");
                    }
                } else {
                    activity.dismissProgressDialog();
                    activity.showSnackbar("请确保提交的是同一份作业");
                }
            } else {
                activity.dismissProgressDialog();
            }
        } catch (Exception e) {
            activity.dismissProgressDialog();
            logException(getClass(), "error_9", e);
        }
    }

    /**
     * Starts the request whose reply, under code 1007, is stored by handleUploadTokenResult as the
     * upload token and image root.
     */
    public void loadHomeworkData() {
        try {
            homeworkManager.requestHomeworkData(this, 1007);
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    /**
     * Gives each completed homework its own new FeedHomeworkInfo objects, built with the copy
     * constructor from every question in every display group. Answer IDs and paths set later for
     * one homework therefore go on separate objects from the display entries and from other
     * homeworks. Example: with two completed homeworks and five displayed questions, each homework
     * gets a list of five copies. It returns true if at least one homework was completed.
     */
    private boolean copyQuestionsToHomeworks() {
        // Lists from an earlier submit attempt are dropped first, so pressing submit again starts
        // from the current answers.
        homeworkManager.getFeedsByHomework().clear();
        homeworkManager.getFeeds().clear();
        boolean result = false;
        if (getCompletedHomeworks() != null && getCompletedHomeworks().size() > 0) {
            for (HomeworkTitleInfo homeworkTitleInfo : getCompletedHomeworks()) {
                //Copy the templates
                List<List<FeedHomeworkInfo>> feedGroupInfos = new ArrayList<>();
                for (int i = 0; i < homeworkManager.getFeedGroups().size(); i++) {
                    List<FeedHomeworkInfo> feedHomeworkInfos = new ArrayList<>();
                    for (FeedHomeworkInfo entity : homeworkManager.getFeedGroups().get(i)) {
                        feedHomeworkInfos.add(new FeedHomeworkInfo(entity));
                    }
                    feedGroupInfos.add(feedHomeworkInfos);
                }
                if (feedGroupInfos.size() > 0) {
                    for (List<FeedHomeworkInfo> feedHomeworkInfoList : feedGroupInfos) {
                        for (FeedHomeworkInfo feedHomeworkInfo : feedHomeworkInfoList) {
                            if (homeworkManager.getFeedsByHomework().get(homeworkTitleInfo.getHomeworkID()) == null) {
                                homeworkManager.getFeedsByHomework().put(homeworkTitleInfo.getHomeworkID(), new ArrayList<>());
                            }
                            homeworkManager.getFeedsByHomework().get(homeworkTitleInfo.getHomeworkID()).add(feedHomeworkInfo);
                        }
                    }
                }
                result = true;
            }
        }
        return result;
    }
    /**
     * Parses the question-detail reply. Its homework list goes into homeworkMap and its question
     * list into questionMap, then the display is rebuilt.
     */
    private void handleHomeworkListResult(String result, int method) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (checkResponseHeader(jsonObject, activity, method)) {
                JSONArray jsonArray = jsonObject.optJSONArray("homeworkList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<HomeworkTitleInfo> homeworkInfos = JSON.parseArray(jsonObject.optJSONArray("homeworkList").toString(), HomeworkTitleInfo.class);
                    if (null != homeworkInfos && homeworkInfos.size() > 0) {
                        for (HomeworkTitleInfo homeworkTitleInfo : homeworkInfos) {
                            homeworkMap.put(homeworkTitleInfo.getHomeworkID(), homeworkTitleInfo);
                        }
                    }
                } else {
                    activity.showSnackbar("扫描内容有误或作业已提交");
                    if (questionMap == null || questionMap.size() == 0) {
                        activity.finish();
                    }
                }
                List<FeedHomeworkInfo> questionList = JSON.parseArray(jsonObject.optJSONArray("questionList").toString(), FeedHomeworkInfo.class);
                if (null != questionList) {
                    for (FeedHomeworkInfo feedHomeworkInfo : questionList) {
                        // The int ID is cast to long so that the boxed key is a Long and matches
                        // the map's keys. A question seen before keeps its earlier entry and
                        // answer.
                        if (!questionMap.containsKey((long) feedHomeworkInfo.getQuestionID())) {
                            questionMap.put((long) feedHomeworkInfo.getQuestionID(), feedHomeworkInfo);
                        }
                    }
                }
                if (null != questionMap && questionMap.size() > 0) {
                    refreshQuestionList();//更新已经扫描过的题
                } else {
                    activity.showSnackbar("作业信息获取失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_7", e);
        }
    }

    /**
     * On success this marks the homework as accepted. When the last selected homework is accepted,
     * the list is cut down to the submitted questions and the result view is shown.
     */
    private void handleSubmitResult(String result, int method, final HomeworkTitleInfo homeworkInfo) {
        try {
            if (checkResponseHeader(new JSONObject(result), activity, method)) {
                if (submittedHomeworks.get(homeworkInfo.getHomeworkID()) != null) {
                    submittedHomeworks.get(homeworkInfo.getHomeworkID()).setSubmit(true);
                }
                if (isAllSubmitted()) {
                    confirmSubmittedQuestions();
                    switchToResultView();
                    activity.showSnackbar("提交成功");
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSubmitFailedDialog(homeworkInfo);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSubmitFailedDialog(homeworkInfo);
                }
            });
            logException(getClass(), "error_5", e);
        }
    }

    /**
     * Fills the scanned questions with the recognised answers and stores them as one group under
     * the current homework or wrong-book ID in feedsByKey. It then rebuilds feedGroups from every
     * stored group and sends them to the page.
     */
    public void refreshQuestionList() {
        List<FeedHomeworkInfo> answerInfos = new ArrayList<>();
        for (FeedHomeworkInfo feedHomeworkInfo : questionMap.values()) {
            answerInfos.add(feedHomeworkInfo);
        }
        for (FeedHomeworkInfo feedHomeworkInfo : answerInfos) {
            // A missing answer becomes an empty string, so later code reading getMyAnswer gets an
            // empty answer rather than a missing one.
            if (TextUtils.isEmpty(feedHomeworkInfo.getMyAnswer())) {
                feedHomeworkInfo.setMyAnswer("");
            }
            feedHomeworkInfo.setClassID((int) homeworkManager.getHomeworkInfo().getClassID());
            feedHomeworkInfo.setHomeworkID((int) homeworkManager.getHomeworkInfo().getHomeworkOrWrongBookID());
            // The index is the entry's position in this list, in questionMap order.
            feedHomeworkInfo.setMyIndex(answerInfos.indexOf(feedHomeworkInfo));
            QuestionInfo questionInfo = homeworkManager.getQuestion(feedHomeworkInfo.getQuestionID());
            if (questionInfo != null) {
                // For choice types 1, 2 and 7 the recognised marks are joined into a string.
                // Example: marks A and C give "AC". A type-2 question keeps "AC" and is graded,
                // while a type 1 or 7 question is left unanswered.
                if (questionInfo.getQT() == 1 ||
                        questionInfo.getQT() == 2 ||
                        questionInfo.getQT() == 7) {
                    StringBuilder choiceBuilder = new StringBuilder();
                    for (Character c : questionInfo.getChoiceResultVec()) {
                        choiceBuilder.append(c);
                    }
                    if (choiceBuilder.length() > 1 && (questionInfo.getQT() == 1 || questionInfo.getQT() == 7)) {
                        //这两类题只能有一个答案
                        feedHomeworkInfo.setMyAnswer("");
                    } else {
                        feedHomeworkInfo.setMyAnswer(choiceBuilder.toString());
                        feedHomeworkInfo.setIs_right(checkAnswer(feedHomeworkInfo.getRightAnswer(), choiceBuilder.toString(), feedHomeworkInfo.getQuestionType()));
                    }
                } else {
                    // Other question types use the scanned crop image path, built as
                    // TEMP_IMAGE_DIR/picPath.jpg.
                    if (feedHomeworkInfo.getQuestionType() >= 3 && feedHomeworkInfo.getQuestionType() != 7) {
                        feedHomeworkInfo.setMyAnswer(AppConfig.TEMP_IMAGE_DIR + File.separator + questionInfo.getPicPath() + ".jpg");
                    }
                }
            }
        }
        // The current scan's list replaces any earlier list under the same key.
        homeworkManager.getFeedsByKey().put(String.valueOf(homeworkManager.getHomeworkInfo().getHomeworkOrWrongBookID()), answerInfos);
        homeworkManager.getFeedGroups().clear();
        // Each group is inserted at index 0, so feedGroups ends up in the reverse of the key
        // iteration order.
        for (String key : homeworkManager.getFeedsByKey().keySet()) {
            homeworkManager.getFeedGroups().add(0, homeworkManager.getFeedsByKey().get(key));
        }
        //标记最新扫描的题 H5使用
        for (int i = 0; i < homeworkManager.getFeedGroups().size(); i++) {
            for (FeedHomeworkInfo feedHomeworkInfo : homeworkManager.getFeedGroups().get(i)) {
                if (i == 0) {
                    feedHomeworkInfo.setNewScan(true);
                } else {
                    feedHomeworkInfo.setNewScan(false);
                }
            }
        }
        //加载Web显示新扫描过的解析
        view.showMessage("javascript:initDataQuestion(" + JSON.toJSONString(homeworkManager.getFeedGroups()) + ")");
        // The views are updated through runOnUiThread, whichever thread calls this method.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                updateScanStatusViews();
            }
        });
    }

    /**
     * Writes an edited answer back into the scanner's QuestionInfo and into questionMap. For
     * choice types each character becomes one mark, so "AB" gives marks A and B and "" gives none.
     * For other types the answer is stored as the image path.
     */
    public void updateAnswer(FeedHomeworkInfo feedHomeworkInfo, String answer) {
        if (feedHomeworkInfo.getQuestionType() == 1 ||
                feedHomeworkInfo.getQuestionType() == 2 ||
                feedHomeworkInfo.getQuestionType() == 7) {
            Vector<Character> choiceResultVec = new Vector<>();
            if (answer.length() > 0) {
                for (int i = 0; i < answer.length(); i++) {
                    char c = answer.charAt(i);
                    choiceResultVec.add(c);
                }
            }
            homeworkManager.getQuestion(feedHomeworkInfo.getQuestionID()).setChoiceResultVec(choiceResultVec);
        } else {
            homeworkManager.getQuestion(feedHomeworkInfo.getQuestionID()).setPicPath(answer);
        }
        if (questionMap.get((long) feedHomeworkInfo.getQuestionID()) != null) {
            questionMap.get((long) feedHomeworkInfo.getQuestionID()).setMyAnswer(answer);
        }
    }

    public boolean hasAnySubmitted() {
        for (HomeworkTitleInfo title : submittedHomeworks.values()) {
            if (title.isSubmit()) return true;
        }
        return false;
    }

    /**
     * Once all selected homeworks are accepted, this returns to MainActivity with the success
     * action and a SubmitSuccess list holding 1. Otherwise it asks first, and closes the screen
     * only if the user confirms.
     */
    public void exitOrSubmit() {
        if (isAllSubmitted()) {
            //结束识别
            Bundle bundle = new Bundle();
            ArrayList<Integer> state = new ArrayList<>();
            state.add(1);
            bundle.putIntegerArrayList("SubmitSuccess", state);
            cancelScanTimer();
            activity.openActivityWithBundleAndAction(MainActivity.class, bundle, "com.valteza.student.SUBMIT_HOMEWORK_SUCCESS");
        } else {
            showUnsubmittedDialog(new DialogUtils.PopupButtonCallback() {
                @Override
                public void onCancel3() {

                }

                @Override
                public void onOther() {

                }

                @Override
                public void onCommit(Bundle data) {
                    cancelScanTimer();
                    activity.finish();
                }
            });
        }
    }

    /**
     * 只保留已提交作业的题目，并刷新结果
     */
    public void confirmSubmittedQuestions() {
        List<FeedHomeworkInfo> submittedQuestions = new ArrayList<>();
        // A question is kept if any accepted homework lists its ID. Questions that belong only to
        // abandoned or rejected homeworks are dropped.
        for (FeedHomeworkInfo feedHomeworkInfo : questionMap.values()) {
            for (HomeworkTitleInfo homeworkTitleInfo : submittedHomeworks.values()) {
                if (homeworkTitleInfo.isSubmit()) {
                    long[] questionIDs = homeworkTitleInfo.getQuestionIDs();
                    for (long questionID : questionIDs) {
                        if (feedHomeworkInfo.getQuestionID() == questionID) {
                            submittedQuestions.add(feedHomeworkInfo);
                        }
                    }
                }
            }
        }
        // When nothing matches, questionMap is left unchanged and the page is not told.
        if (submittedQuestions.size() > 0) {
            questionMap.clear();
            for (FeedHomeworkInfo feedHomeworkInfo : submittedQuestions) {
                // Only choice types are graded again, using the answer now stored on each entry.
                if (feedHomeworkInfo.getQuestionType() == 1 || feedHomeworkInfo.getQuestionType() == 2 || feedHomeworkInfo.getQuestionType() == 7) {
                    feedHomeworkInfo.setIs_right(checkAnswer(feedHomeworkInfo.getRightAnswer(), feedHomeworkInfo.getMyAnswer(), feedHomeworkInfo.getQuestionType()));
                }
                questionMap.put((long) feedHomeworkInfo.getQuestionID(), feedHomeworkInfo);
            }
            refreshQuestionList();
            view.showMessage("javascript:confirmDataQuestion(" + JSON.toJSONString(submittedQuestions) + ")");
        }
    }

    /**
     * Clears one answer in the homework's own copy, then in the first display entry with the same
     * question ID. The isExists flag stops the search after that first match, so the same question
     * in a later group keeps its answer.
     */
    private void clearAnswerAt(HomeworkTitleInfo homeworkInfo, int index) {
        //针对当前作业清空本题
        int questionID = homeworkManager.getFeedsByHomework().get(homeworkInfo.getHomeworkID()).get(index).getQuestionID();
        homeworkManager.getFeedsByHomework().get(homeworkInfo.getHomeworkID()).get(index).setMyAnswer("");
        //左侧题目列表重置
        boolean isExists = false;
        for (List<FeedHomeworkInfo> feedHomeworkInfoList : homeworkManager.getFeedGroups()) {
            if (!isExists) {
                for (FeedHomeworkInfo feedHomeworkInfo : feedHomeworkInfoList) {
                    if (feedHomeworkInfo.getQuestionID() == questionID) {
                        feedHomeworkInfo.setMyAnswer("");
                        isExists = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Synchronized so that the pending-count check and the submit call run one at a time on this
     * presenter. The answers for a homework are sent only when its pending-upload map is empty.
     */
    private synchronized void submitIfEmpty(HomeworkTitleInfo homeworkInfo) {
        try {
            if (homeworkManager.getFeedsByHomework().size() > 0) {
                if (homeworkManager.getAnswerCounts().get(homeworkInfo.getHomeworkID()).size() == 0) {
                    homeworkManager.submitAnswers(this, 1160, homeworkInfo);
                }
            } else {
                activity.dismissProgressDialog();
                activity.showSnackbar("没有作业");
            }
        } catch (Exception e) {
            activity.dismissProgressDialog();
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * Resets the elapsed count only when a timer was running.
     */
    private void cancelScanTimer() {
        if (null != scanTimer) {
            scanTimer.cancel();
            scanTimer = null;
            elapsedSeconds = 0;
        }
    }

    /**
     * Checks each subjective image before upload. A missing or empty file clears that answer, and
     * an empty file is also deleted. Once any file is bad, no more uploads are started for this
     * homework, though uploads already started continue. The page is then refreshed and told the
     * submit failed.
     */
    private void uploadAnswers(HomeworkTitleInfo homeworkInfo) {
        try {
            if (checkNetwork(activity)) {
                activity.showProgressDialog();
                boolean imageMissed = false;
                List<SubjectiveAnswerEntity> fileNames = buildSubjectiveAnswers(homeworkInfo);
                if (fileNames != null && fileNames.size() > 0) {
                    for (SubjectiveAnswerEntity entity : fileNames) {
                        File fileUpload = new File(entity.getFilePath());
                        if (!fileUpload.exists() || fileUpload.length() <= 0L) {
                            imageMissed = true;
                            if (fileUpload.exists()) {
                                AppLogger.getInstance().error2(getClass(), "[FileError] " + fileUpload.getAbsolutePath() + " Length:" + fileUpload.length());
                                fileUpload.delete();
                            } else {
                                AppLogger.getInstance().error2(getClass(), "[FileNotExists] " + fileUpload.getAbsolutePath());
                            }
                            //清空答案
                            clearAnswerAt(homeworkInfo, entity.getIndex());
                        } else {
                            if (!imageMissed) {
                                homeworkManager.exportHomework(homeworkInfo, fileUpload, entity.getFileName(), this, 1013);
                            }
                        }
                    }
                    if (imageMissed) {
                        view.showMessage("javascript:initDataQuestion(" + JSON.toJSONString(homeworkManager.getFeedGroups()) + ")");
                        activity.showSnackbar("答案丢失,请修改未识别的题目.");
                        activity.dismissProgressDialog();
                        view.showMessage("javascript:wrongSubmit()");
                    }
                } else {
                    submitIfEmpty(homeworkInfo);
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }

    /**
     * 生成需要上传的主观题图片
     */
    private List<SubjectiveAnswerEntity> buildSubjectiveAnswers(HomeworkTitleInfo homeworkTitleInfo) {
        if (homeworkManager.getAnswerCounts().get(homeworkTitleInfo.getHomeworkID()) != null) {
            homeworkManager.getAnswerCounts().get(homeworkTitleInfo.getHomeworkID()).clear();
        }
        List<SubjectiveAnswerEntity> filesList = new ArrayList<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (int i = 0; i < homeworkManager.getFeedsByHomework().get(homeworkTitleInfo.getHomeworkID()).size(); i++) {
            // Only questions for which applyAnswerId returns true are considered.
            if (homeworkManager.applyAnswerId(homeworkManager.getFeedsByHomework().get(homeworkTitleInfo.getHomeworkID()).get(i), homeworkTitleInfo)) {
                if (homeworkManager.getFeedsByHomework().get(homeworkTitleInfo.getHomeworkID()).get(i).getQuestionType() == 3 || homeworkManager.getFeedsByHomework().get(homeworkTitleInfo.getHomeworkID()).get(i).getQuestionType() == 4) {
                    String answer = homeworkManager.getFeedsByHomework().get(homeworkTitleInfo.getHomeworkID()).get(i).getMyAnswer();
                    // Only type 3 and 4 answers are images. An answer that already starts with
                    // http is taken as uploaded and skipped.
                    if (!answer.startsWith("http")) {
                        String fileName = buildFileName( "answer/", homeworkManager.getFeedsByHomework().get(homeworkTitleInfo.getHomeworkID()).get(i).getAnswerID(), ".jpg");
                        // Keeps the index so that a failed image can clear the right question
                        // through clearAnswerAt.
                        SubjectiveAnswerEntity subjectiveAnswer = new SubjectiveAnswerEntity(i, answer, fileName);
                        filesList.add(subjectiveAnswer);
                        //重置本地Path
                        homeworkManager.getFeedsByHomework().get(homeworkTitleInfo.getHomeworkID()).get(i).setMyAnswer(AppConfig.getImageBasePath() + fileName);
                        // The pending map's key is the rewritten remote path. The upload reply
                        // must equal this key for the entry to be removed in onResult.
                        counts.put(homeworkManager.getFeedsByHomework().get(homeworkTitleInfo.getHomeworkID()).get(i).getMyAnswer(), i);
                    }
                }
            }
        }
        homeworkManager.getAnswerCounts().put(homeworkTitleInfo.getHomeworkID(), counts);
        return filesList;
    }

    /**
     * Handles a URL posted from the page. For onLookQuestions it opens the correction screen with
     * the question and its two indexes into feedGroups; handleRedoIntent later uses those indexes
     * to write the result back.
     */
    public void handleH5Result(String postData) {
        try {
            String path = extractHost(postData);
            Map<String, String> getParams = parseUrlParams(postData);
            if (path.equals("onLookQuestions")) {
                int outIndex = Integer.parseInt(getParams.get("outIndex"));
                int inIndex = Integer.parseInt(getParams.get("inIndex"));
                FeedHomeworkInfo questionInfo = homeworkManager.getFeedGroups().get(outIndex).get(inIndex);
                WrongBookQuestionEntity wrongBookQuestionEntity = new WrongBookQuestionEntity(questionInfo);
                Bundle bundle = new Bundle();
                bundle.putInt("Type", 0);
                bundle.putSerializable("WrongBookQuestionEntity", wrongBookQuestionEntity);
                int[] index = new int[]{outIndex, inIndex};
                bundle.putIntArray("indexs", index);
                activity.openActivity(OneKeyCorrectActivity.class, bundle);
            }
            AppLogger.getInstance().info2(getClass(), "[H5Result]" + postData);
        } catch (Exception e) {
            logException(getClass(), "error_8", e);
        }
    }

    /**
     * Handles the result of the correction screen. It writes the new answer into the group entry
     * at the stored indexes and into the scanner model. It grades the answer again only for types
     * 1 and 2, then tells the page to update that one question.
     */
    public void handleRedoIntent(Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
        String action = intent.getAction();
        Bundle data = intent.getBundleExtra("data");
        if (action.equals("com.valteza.student.REDO_QUESTION")) {
            if (data != null) {
                int[] indexs = data.getIntArray("indexs");
                WrongBookQuestionEntity wrongBookQuestionEntity = (WrongBookQuestionEntity) data.getSerializable("WrongBookQuestionEntity");
                homeworkManager.getFeedGroups().get(indexs[0]).get(indexs[1]).setMyAnswer(wrongBookQuestionEntity.getMyAnswer());
                updateAnswer(homeworkManager.getFeedGroups().get(indexs[0]).get(indexs[1]), wrongBookQuestionEntity.getMyAnswer());
                int qt = wrongBookQuestionEntity.getQuestionType();
                if (qt == 1 || qt == 2) {
                    homeworkManager.getFeedGroups().get(indexs[0]).get(indexs[1]).setIs_right(checkAnswer(wrongBookQuestionEntity.getRightAnswer(), wrongBookQuestionEntity.getMyAnswer(), qt));
                }
                view.showMessage("javascript:updataQuestion(" + indexs[0] + "," + indexs[1] + "," + JSON.toJSONString(wrongBookQuestionEntity) + ")");
            }
            updateScanStatusViews();
        }
    }

    /**
     * Saves the upload token and the image root, with "/" appended, in AppConfig for this run and
     * in SettingsStore along with the formatted time of the save.
     */
    public void handleUploadTokenResult(String result, int method) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (checkResponseHeader(jsonObject, view.getContext(), method)) {
                String tokenStr = jsonObject.optString("uploadToken");
                String baseUrl = jsonObject.optString("uploadurlRoot");
                AppConfig.setImageBasePath((baseUrl + "/"));
                AppConfig.setUploadToken(tokenStr);
                SettingsStore.getInstance().setImgBasePath(AppConfig.getImageBasePath());
                //保存上传token
                SettingsStore.getInstance().setUploadToken(tokenStr);
                SettingsStore.getInstance().setLastUploadTokenData(DateUtils.formatDate(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            logException(getClass(), "error_6", e);
        }
    }

    /**
     * Updates the counters from the adapter. Example: 12 questions with 9 answered show 12, 9
     * scanned and 3 unfinished. The extra text view is shown only while at least one homework is
     * complete.
     */
    public void updateScanStatusViews() {
        questionAdapter.updateItems(questionMap);
        questionAdapter.notifyDataSetChanged();
        view.getTabScroll().initDatas(questionAdapter);
        view.getTotalText().setText(questionMap.size()+"题");
        view.getStatusText().setText("已扫描：" + questionAdapter.countAnswered());
        int nosubmit = questionMap.size() - questionAdapter.countAnswered();
        view.getTimeText().setText("未完成：" + nosubmit);
        if (getCompletedHomeworks() != null && getCompletedHomeworks().size() > 0) {
            view.getOriginalPriceText().setVisibility(View.VISIBLE);
        } else {
            view.getOriginalPriceText().setVisibility(View.GONE);
        }
    }

    /**
     * 提交作业失败弹窗
     */
    public void showSubmitFailedDialog(final HomeworkTitleInfo homeworkInfo) {
        // Retrying runs uploadAnswers again for this homework only. Abandoning removes it from the
        // selection, closes the progress dialog if nothing remains or the rest are accepted, and
        // shows the results if any homework was accepted.
        String titleStr = "提示";
        String homeworkName = homeworkInfo.getHomeworkName() + "提交失败了";
        DialogUtils.showCommonAlertDialog(activity,
                titleStr,
                homeworkName,
                "重新提交", "放弃提交", "",
                true, new DialogUtils.PopupButtonCallback() {
                    @Override
                    public void onCancel3() {
                        //放弃提交该作业
                        submittedHomeworks.remove(homeworkInfo.getHomeworkID());
                        if (submittedHomeworks.isEmpty() || isAllSubmitted()) {
                            activity.dismissProgressDialog();
                        }
                        if (hasAnySubmitted()) {
                            confirmSubmittedQuestions();
                            //提交成功切换到结果界面
                            switchToResultView();
                        }
                    }

                    @Override
                    public void onOther() {

                    }

                    @Override
                    public void onCommit(Bundle data) {
                        uploadAnswers(homeworkInfo);
                    }
                });
    }

    /**
     * Replaces the scanning adapter with one in mode 0 over the same questionMap. The click
     * listener is attached again because the new adapter has none.
     */
    public void switchToResultView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.getBottomView().setVisibility(View.GONE);
                view.getContentView().setVisibility(View.VISIBLE);
                questionAdapter = new FeedHomeworkAdapter(activity, questionMap, 0);
                view.getTabScroll().initDatas(questionAdapter);
                questionAdapter.setOnItemClickListener(new FeedHomeworkAdapter.OnQuestionClickListener() {
                    @Override
                    public void onItemClick(int outIndex, int inIndex, FeedHomeworkInfo entity) {
                        view.showMessage("javascript:jumpToQuestions(" + entity.getQuestionID() + ")");
                    }
                });
            }
        });
    }

    /**
     * Any running timer is cancelled first, so only one timer ever ticks. The first tick comes
     * after one second, and each tick runs on the Timer's own thread.
     */
    public void startScanTimer() {
        elapsedSeconds = 0;
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        scanTimer = new Timer();
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                homeworkManager.setConsumingTime(elapsedSeconds);
            }
        }, 1000, 1000);
    }
}
