/*
 * Runs the homework-answering screen. It takes hybrid URL events from the embedded H5 question
 * view, moves the current question index, rebuilds the title, grades and records answers, and
 * carries photo answers from the camera through saving, merging and injection back into the page.
 * The field questionIndex is set by those events and then read by file naming, photo handling and
 * deletion. elapsedTime is advanced once a second by a Handler-posted runnable and is persisted
 * when the timer pauses. The view's current index picks the mode: 0 is real homework, saved record
 * by record through the model, and 1 is a demo set, saved as a whole list through AppUtils. Photo
 * answers take this path: takePhoto event, permission check, capture, onActivityResult, background
 * save, handleAnswerPhoto, then saveAnswerFile.
 */
package com.valteza.student.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valteza.student.R;
import com.valteza.student.activity.SubmitHomeworkActivity;
import com.valteza.student.api.HomeworkModel2;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.opencv.OpenCvMainActivity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.FileUtil;
import com.valteza.student.util.ImageUtils;
import com.valteza.student.util.PermissionUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.QuestionsView;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 组卷做题模块业务层
 */

public class HomeworkDoingPresenter extends BasePresenter {
    /**
     * Model through which homework and question records are queried and saved, and through which
     * the upload token request is sent.
     */
    private HomeworkModel2 dataModel;
    /**
     * Host activity taken from the view at construction; its app object supplies user info, camera
     * mode and capture path.
     */
    private BaseActivity activity;
    //H5控件
    private QuestionsView view;
    //当前题目索引
    private int questionIndex;
    /**
     * Milliseconds spent on this homework. startTimer seeds it, each tick adds 1000, and
     * pauseTimer and the submit bundle read it.
     */
    private long elapsedTime = 0;
    /**
     * Created on the constructing thread and used to run timerRunnable; removing callbacks from it
     * is how pauseTimer stops the clock.
     */
    private Handler handler = new Handler();
    /**
     * Guards startTimer, so a second call while running neither reseeds elapsedTime nor posts a
     * second runnable chain, which would double the tick rate.
     */
    private boolean isRunning = false;
    /**
     * Reused for every title build and emptied at the start of refreshTitle.
     */
    private StringBuilder titleSb;
    /**
     * Assigned only by loadClassInfo when a class with a matching ID is found; while it is null,
     * refreshTitle catches the failure and logs it.
     */
    private ClassEntity classEntity;

    /**
     * Makes the demo prompt callback be handed to the view at most once per presenter; both index
     * handlers set it.
     */
    public boolean isPrompt;
    //是否提交了作业
    private boolean isSummit;

    /**
     * The view's context must be the BaseActivity that hosts it; the presenter keeps that activity
     * for its whole lifetime.
     */
    public HomeworkDoingPresenter(QuestionsView homeworkView) {
        this.view = homeworkView;
        this.activity = homeworkView.getContext();
        dataModel = new HomeworkModel2();
        titleSb = new StringBuilder();
    }

    /**
     * 检查磁盘剩余空间
     */
    public void checkDiskSpace() {
        try {
            // Below 30 MB free, the user gets a reminder popup and the free/total figures are
            // reported through the model, formatted like "25M/32000M".
            if (FileUtil.getAvailableStorageMb() < 30) {
                String title = view.getContext().getString(R.string.disk_size_insufficient);
                String className = view.getContext().getString(R.string.check_disk_size);
                DialogUtils.showRemindAllStudentsPopup(view.getContext(), view.getTitleView(), title, className, "确定", "取消", null, null);
                dataModel.reportDiskSizeInsufficient(view, FileUtil.getAvailableStorageMb() + "M/" + FileUtil.getTotalStorageMb() + "M");
                return;
            }
        } catch (Exception ex) {
            logException(this.getClass(), "error_5", ex);
        }
    }

    /**
     * 开始计时
     */
    private void startTimer(long time) {
        // Only an idle timer is started. For example, startTimer(60000) on a stopped clock shows
        // 61000 ms on the first tick.
        if (!isRunning) {
            elapsedTime = time;
            // post runs the runnable at once, so the first 1000 ms is added immediately rather
            // than after a second.
            handler.post(timerRunnable);
            isRunning = true;
        }
    }


    //定时任务
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling happens before the update, so the one-second chain continues until
            // pauseTimer removes it.
            handler.postDelayed(this, 1000);
            elapsedTime = elapsedTime + 1000;
            view.showTitle(DateUtils.formatDuration(elapsedTime).toString());
        }
    };

    /**
     * 刷新做题界面顶部标题
     */
    public void refreshTitle() {
        if (titleSb.length() > 0) {
            titleSb.delete(0, titleSb.length());
        }
        // Index 0 is the real homework and takes the subject name of classEntity as the title
        // prefix; any other index uses a fixed demo prefix.
        if (view.getCurrentIndex() == 0) {
            try {
                titleSb.append(classEntity.getSubjectName());
            } catch (Exception ex) {
                logException(this.getClass(), "error_8", ex);
            }
        } else {
            titleSb.append("星学堂演示题");
        }
        titleSb.append("作业 ");
        // The shown position is one-based: questionIndex 2 of 10 questions gives "(3/10)".
        titleSb.append("(").append((questionIndex + 1));
        titleSb.append("/").append(view.getTotalCount());
        titleSb.append(")");
        view.getTitleView().setText(titleSb.toString());
    }

    /**
     * 处理H5传来的URL
     */
    public void handleH5Url(String url) {
        try {
            Log.e("Rowan", "url:" + url);
            String event = extractHost(url);
            if (event != null && event.length() > 0) {
                if (event.equals("takePhoto")) {//答案拍照
                    //定义动态申请权限字符串数组，申请成功后执行相关代码。
                    String[] permissionStrings = {
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // If all three permissions are already held, capture starts here; otherwise
                    // the same steps run from onGranted after the request is answered.
                    if (PermissionUtils.hasPermissions(view.getContext(), permissionStrings)) {
                        // Capture goes ahead only if the upload mode check passes; otherwise the
                        // tap has no effect.
                        if (AppUtils.checkUploadMode(activity)) {
                            // A failed index update is logged and does not stop capture, so the
                            // photo is then named after the previous questionIndex.
                            try {
                                updateQuestionIndex(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppLogger.getInstance().info2(getClass(), "[H5Result]" + url);
                            }
                            // Camera mode 0 opens the OpenCV capture activity with a generated
                            // file name, mode 1 goes through captureImage, and any other value
                            // does nothing.
                            if (activity.app.getCameraMode() == 0) {
                                String fileName = generateAnswerFileName();
                                Bundle bundle = new Bundle();
                                bundle.putString("FileName", fileName);
                                view.getContext().openActivity(OpenCvMainActivity.class, bundle);
                            } else if (activity.app.getCameraMode() == 1) {
                                captureImage(view.getContext(), generateAnswerFileName());
                            }
                        }
                    } else {
                        PermissionUtils.requestPermissions(view.getContext(), permissionStrings,
                                new PermissionUtils.PermissionCallback() {
                                    @Override
                                    public void onGranted(boolean allGranted) {
                                        // Only a full grant proceeds; a partial grant leaves the
                                        // tap without effect.
                                        if (allGranted) {
                                            if (AppUtils.checkUploadMode(activity)) {
                                                try {
                                                    updateQuestionIndex(url);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    AppLogger.getInstance().info2(getClass(), "[H5Result]" + url);
                                                }
                                                if (activity.app.getCameraMode() == 0) {
                                                    String fileName = generateAnswerFileName();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("FileName", fileName);
                                                    view.getContext().openActivity(OpenCvMainActivity.class, bundle);
                                                } else if (activity.app.getCameraMode() == 1) {
                                                    captureImage(view.getContext(), generateAnswerFileName());
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDenied(boolean showNeverAsk) {
                                        // The settings dialog appears only when the user chose
                                        // never to be asked again; an ordinary denial shows
                                        // nothing.
                                        if (showNeverAsk) {
                                            DialogUtils.showCommonAlertDialogWithCallback(view.getContext(),
                                                    "提示", "您永久拒绝了星学堂一项权限请求，将导致您无法使用作业拍照、错题订正等重要功能，是否立即前往授予权限？",
                                                    "前往设置", "取消", "", true,
                                                    new DialogUtils.DialogButtonCallback() {
                                                        @Override
                                                        public void onOk(Dialog dialog, Bundle resultInfo) {
                                                            PermissionUtils.openAppSettings(view.getContext());
                                                        }

                                                        @Override
                                                        public void onCancel2(Dialog dialog) {
                                                        }

                                                        @Override
                                                        public void onOther(Dialog dialog) {
                                                        }
                                                    });
                                        }
                                    }
                                });
                    }

                } else if (event.equals("onTitle")) {
                    // onTitle and buttonNextQuestion both only move the index and rebuild the
                    // title.
                    updateQuestionIndex(url);
                } else if (event.equals("onIndexChange")) {
                    handleAnswerChange(url);
                } else if (event.equals("buttonNextQuestion")) {
                    updateQuestionIndex(url);
                } else if (event.equals("onReady")) {
                    // onReady means the H5 page has loaded, so the loading dialog opened for it is
                    // closed.
                    view.getContext().dismissProgressDialog();
                } else if (event.equals("isEnd")) {
                    openSubmitPage();
                } else if (event.equals("deletePhoto")) {
                    deletePhotoAnswer();
                }
            }
            // Every URL is logged after dispatch, including events that match no branch.
            AppLogger.getInstance().info2(getClass(), "[H5Result]" + url);
        } catch (Exception e) {
            // Any failure, such as a missing or non-numeric index parameter, is caught here so an
            // H5 event never crashes the activity.
            logException(this.getClass(), "error_1", e);
            e.printStackTrace();
        }
    }

    /**
     * 生成拍照答案文件名称
     */
    public String generateAnswerFileName() {
        // The name joins user ID, class ID, homework ID text, question ID and a random 0-99
        // suffix. Because it contains the question ID, checkAnswerFile later accepts the file.
        StringBuilder sb = new StringBuilder();
        sb.append(view.getContext().app.getUserInfo().getUserID());
        sb.append(view.getClassId());
        sb.append(view.getTitleText());
        sb.append(((QuestionsEntity) view.getQuestions().get(questionIndex)).getQuestionID());
        sb.append(new Random().nextInt(100)).append(".jpg");
        return sb.toString();
    }


    /**
     * 处理问题索引改变
     */
    private void updateQuestionIndex(String url) throws Exception {
        // A null URL resets the position to the first question.
        if (url != null) {
            Map<String, String> params = parseUrlParams(url);
            // A missing or non-numeric index throws, and the exception propagates to handleH5Url.
            questionIndex = Integer.parseInt(params.get("index"));
        } else {
            questionIndex = 0;
        }
        // In the demo set, first reaching index 4 gives the view a callback that re-enters
        // handleH5Url with a takePhoto URL, which drives the photo flow for that question.
        if (questionIndex == 4 && view.getCurrentIndex() == 1 && !isPrompt) {
            isPrompt = true;
            DialogUtils.ActionCallback actionCallback = new DialogUtils.ActionCallback() {
                @Override
                public void onConfirm() {
                    handleH5Url("hybird://takePhoto?index=4&questionID=901019689");
                }
            };
            view.setDataModel(actionCallback);

        }
        refreshTitle();
    }


    /***
     * 作业作答索引变化
     */
    public void handleAnswerChange(String url) throws Exception {

        Map<String, String> temp = parseUrlParams(url);
        // The reported question ID is kept so the event can be checked against the question that
        // actually sits at the reported index.
        int questionID = Integer.parseInt(temp.get("questionID"));
        questionIndex = Integer.parseInt(temp.get("index"));
        // Same once-only demo prompt as in updateQuestionIndex, but triggered here at index 3.
        if (questionIndex == 3 && view.getCurrentIndex() == 1 && !isPrompt) {
            isPrompt = true;
            DialogUtils.ActionCallback actionCallback = new DialogUtils.ActionCallback() {
                @Override
                public void onConfirm() {
                    handleH5Url("hybird://takePhoto?index=4&questionID=901019689");
                }
            };
            view.setDataModel(actionCallback);

        }
        refreshTitle();
        String userAnswer = temp.get("userAnswer");
        // Photo answers, which arrive as http links or .jpg paths, are not graded here;
        // saveAnswerFile stores them instead.
        if (userAnswer.contains("http:") || userAnswer.contains(".jpg")) {//答案不合法
            return;
        }
        // An answer is recorded only when the question at that index has the reported ID;
        // mismatched events are dropped.
        if (view.getQuestions().get(questionIndex).getQuestionID() == questionID) {
            view.getQuestions().get(questionIndex).setIsRight(checkAnswer(view.getQuestions().get(questionIndex).getRightAnswer(), userAnswer, view.getQuestions().get(questionIndex).getQuestionType()));
            view.getQuestions().get(questionIndex).setUserAnswer(userAnswer);
            // Real homework is saved per question, keyed by user, class and homework ID; the demo
            // set is saved as a whole list.
            if (view.getCurrentIndex() == 0) {
                dataModel.saveQuestionRecord(view.getQuestions().get(questionIndex), view.getContext().app.getUserInfo().getUserID(), view.getClassId(), view.getTitleText());
            } else {
                AppUtils.saveQuestions((ArrayList<QuestionsEntity>) view.getQuestions());
            }
        }
    }

    /**
     * 加载题目列表
     */
    public void loadQuestions() {
        List<QuestionsEntity> questionList;
        // The user ID is turned into a string for the question query, while queryHomeworkMap gets
        // the raw ID.
        String userID = "" + view.getContext().app.getUserInfo().getUserID();
        String classID = view.getClassId();
        String homeworkID = view.getTitleText();
        questionList = dataModel.queryHomeworkQuestions(userID, classID, homeworkID);
        Map<String, Object> map = dataModel.queryHomeworkMap(view.getContext().app.getUserInfo().getUserID(), homeworkID, classID);
        // The first opening creates a homework record with completion flag "0" and the current
        // elapsedTime, which is 0 for a new presenter.
        if (map.size() <= 0) {
            dataModel.saveHomeworkRecord(userID, homeworkID, classID, "0", elapsedTime + "");
        }
        view.showQuestions(questionList);
    }

    /**
     * 处理文件回传方法
     */
    public void handleAnswerPhoto(final File file) {
        try {
            // A photo is accepted only if the file exists, is not empty and its path contains the
            // current question's ID.
            if (checkAnswerFile(file, view.getQuestions().get(questionIndex).getQuestionID())) {
                String path = view.getQuestions().get(questionIndex).getUserAnswer();
                // With no earlier answer the file is stored as is; otherwise the earlier image and
                // the new one are stacked vertically into one new file, so several photos of one
                // question become a single image.
                if (TextUtils.isEmpty(path)) {
                    saveAnswerFile(file);
                } else {
                    Bitmap mainBitmap = ImageUtils.loadBitmapFromPath(path);
                    Bitmap seconedBitmap = ImageUtils.loadBitmapFromPath(file.getAbsolutePath());
                    Bitmap bitmap = ImageUtils.mergeVertically(mainBitmap, seconedBitmap);
                    // The merged image gets a freshly generated name, and the earlier file is not
                    // touched here.
                    File newFile = ImageUtils.saveBitmapWithName(bitmap, generateAnswerFileName());
                    saveAnswerFile(newFile);
                }
                AppLogger.getInstance().info2(this.getClass(), "[DoingSuccess:] " + file.getName() + " length:" + file.length());
            } else {
                if (file != null) {
                    AppLogger.getInstance().error2(this.getClass(), "[DoingFail:]" + file.getName() + " length:" + file.length());
                }
            }
            // showResult runs whether the file was accepted or rejected.
            view.showResult();
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    /**
     * 保留文件
     */
    private void saveAnswerFile(File file) {
        // The path is pushed into the page through setStudentAnswer so the image shows, then
        // stored on the question and persisted as in handleAnswerChange.
        view.showMessage("javascript:setStudentAnswer('" + file.getAbsolutePath() + "')");
        view.getQuestions().get(questionIndex).setUserAnswer(file.getAbsolutePath());
        if (view.getCurrentIndex() == 0) {
            dataModel.saveQuestionRecord(view.getQuestions().get(questionIndex), activity.app.getUserInfo().getUserID(), view.getClassId(), view.getTitleText());
        } else {
            AppUtils.saveQuestions((ArrayList<QuestionsEntity>) view.getQuestions());
        }
    }


    /**
     * 生成PopupWindow
     */
    public PopupWindow createPopupWindow(View customView, int width) {
        // The height fills the parent and the width is the given value.
        PopupWindow pw = new PopupWindow(customView, width, ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setWidth(width);
        // A translucent background together with focusable and outside-touchable lets a tap
        // outside the popup dismiss it.
        pw.setBackgroundDrawable(customView.getContext().getResources().getDrawable(R.color.color_80000000));
        pw.setFocusable(true);
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        return pw;
    }


    /**
     * 判断文件是否存在，图片合格
     */
    private boolean checkAnswerFile(File file, int questionID) {
        // Rejects null, directories, missing files and empty files, with a snackbar for each.
        if (file == null || !file.isFile() || !file.exists() || file.length() <= 0) {
            view.getContext().showSnackbar("答题失败,请重试.");
            return false;
        }
        String name = file.getAbsolutePath();
        // This is a substring test on the whole absolute path, so for question 57 any path
        // containing "57" passes.
        if (!name.contains(questionID + "")) {
            view.getContext().showSnackbar("提交答案失败");
            return false;
        }
        return true;
    }

    /**
     * 查询整套作业完成状态
     */
    public boolean isHomeworkCompleted() {
        Map<String, Object> result = dataModel.queryHomeworkMap(view.getContext().app.getUserInfo().getUserID(), view.getTitleText(), view.getClassId());
        if (result.size() > 0) {
            // The cast assumes isCompleted is stored as an integer; a missing record means not
            // completed.
            int isCompleted = (int) result.get("isCompleted");
            if (isCompleted == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查询整套作业是否作答完成
     */
    public boolean areAllQuestionsAnswered() {
        // An empty question list counts as fully answered.
        for (QuestionsEntity question : view.getQuestions()) {
            if (TextUtils.isEmpty(question.getUserAnswer())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取上传Token
     */
    public void requestCameraPermission() {
        // Only requests an upload token, and only when the network check passes; the response
        // comes back through onResult with code 1007.
        try {
            if (checkNetwork(view.getContext())) {
                dataModel.requestUploadToken(this, 1007);
            }
        } catch (Exception ex) {
            logException(this.getClass(), "error_6", ex);
        }
    }


    /**
     * 接收请求结果
     */
    @Override
    public void onResult(Object... params) {
        // params[0] is the event code and params[1] the raw response text; codes other than 1007
        // are ignored.
        int eventCode = (int) params[0];
        String response = (String) params[1];
        if (eventCode == 1007) {//获取上传Token
            handleUploadToken(response, eventCode);
        }
    }

    /**
     * 处理上传Token
     */
    public void handleUploadToken(String response, int eventType) {
        try {
            JSONObject object = new JSONObject(response);
            // When the response header check fails, nothing is stored.
            if (!checkResponseHeader(object, view.getContext(), eventType)) {
                return;
            }
            // optString returns "" for a missing key, so an absent root still produces a base path
            // of "/".
            String uploadToken = object.optString("uploadToken");
            String uploadRoot = object.optString("uploadurlRoot");
            // The token and base path are kept both in AppConfig memory and in SettingsStore,
            // together with the formatted time of this fetch.
            AppConfig.setImageBasePath(uploadRoot + "/");
            AppConfig.setUploadToken(uploadToken);
            SettingsStore.getInstance().setImgBasePath(AppConfig.getImageBasePath());
            SettingsStore.getInstance().setUploadToken(uploadToken);
            SettingsStore.getInstance().setLastUploadTokenData(DateUtils.formatDate(System.currentTimeMillis()));
        } catch (Exception e) {
            logException(this.getClass(), "error_7", e);
        }
    }

    /**
     * 打开组卷详情
     */
    public void showHomework(String homeworkId) {
        dataModel.openHomeworkDetail(activity, homeworkId);
    }

    /**
     * 加载班级信息
     */
    public void loadClassInfo() {
        if (view.getCurrentIndex() == 1) {
            ClassEntity entity = new ClassEntity();
            entity.setSubjectName("星学堂模拟");
            entity.setGradeName("星学堂");
            entity.setClassName("星学堂智慧班");
        } else {
            // With no class list or no class ID, the title is rebuilt with classEntity unchanged.
            if (activity.app.getUserInfo().getMyClass() == null || TextUtils.isEmpty(view.getClassId())) {
                refreshTitle();
                return;
            }
            for (ClassEntity item : activity.app.getUserInfo().getMyClass()) {
                // The class ID string is parsed as an integer for comparison, and the first
                // matching class wins.
                if (item.getClassID() == Integer.parseInt(view.getClassId())) {
                    classEntity = item;
                    break;
                }
            }
        }
        refreshTitle();
    }

    /**
     * 恢复计时
     */
    public void resumeTimer() {
        try {
            Map<String, Object> result = dataModel.queryHomeworkMap(view.getContext().app.getUserInfo().getUserID(), view.getTitleText(), view.getClassId());
            // The timer resumes only for an existing, unfinished record. The stored "times" seeds
            // it when present; otherwise it continues from elapsedTime.
            if (result.size() > 0 && (int) result.get("isCompleted") == 0) {//作业未完成，恢复计时
                if (result.containsKey("times")) {
                    // The cast requires "times" to be stored as a Long.
                    startTimer((Long) result.get("times"));
                } else {
                    startTimer(elapsedTime);
                }
            }
        } catch (Exception ex) {
            logException(this.getClass(), "error_4", ex);
        }
    }

    /**
     * 暂停计时器
     */
    public void pauseTimer() {
        try {
            if (isRunning) {
                // Removing the callback ends the tick chain before the time is saved.
                handler.removeCallbacks(timerRunnable);
                isRunning = false;
                Map<String, Object> map = dataModel.queryHomeworkMap(view.getContext().app.getUserInfo().getUserID(), view.getTitleText(), view.getClassId());
                // This assumes the record exists; a missing one fails the cast and is caught
                // below.
                if ((int) map.get("isCompleted") == 0) {
                    // The elapsed time is written back as a string, with completion flag "0".
                    dataModel.updateHomeworkState(view.getContext().app.getUserInfo().getUserID(), view.getTitleText(), view.getClassId(), "0", elapsedTime + "");
                }
            }
        } catch (Exception ex) {
            logException(this.getClass(), "error_3", ex);
        }
    }

    /**
     * 组卷做题跳转处理功能
     */
    public void handleGotoIntent(Intent data) {
        // Each arriving intent restarts the clock, which does nothing if it is already running,
        // and clears isSummit so the submit page can open again.
        startTimer(elapsedTime);
        isSummit = false;
        String action = data.getAction();
        if (action != null && action.equals("com.valteza.student.GOTO_DOING_QUESTION")) {
            Bundle bundle = data.getBundleExtra("data");
            if (bundle != null) {
                // This local variable hides the field, so questionIndex itself is not changed
                // here.
                int questionIndex = bundle.getInt("QuestionID");
                int answerModel = bundle.getInt("AnswerModel");
                if (answerModel == 0) {
                    view.showTitle(null);
                }
                // For example, QuestionID 2 with AnswerModel 1 sends
                // javascript:swipeToIndex('2',1) to the page.
                view.showMessage("javascript:swipeToIndex('" + questionIndex + "'," + answerModel + ")");
            }
        }
    }


    /**
     * 是否提交作业
     */
    private void openSubmitPage() {
        // For real homework the submit page opens only while the record is unfinished, and
        // isSummit blocks repeat isEnd events until handleGotoIntent clears it.
        if (view.getCurrentIndex() == 0) {
            Map<String, Object> map = dataModel.queryHomeworkMap(view.getContext().app.getUserInfo().getUserID(), view.getTitleText(), view.getClassId());
            if ((int) map.get("isCompleted") == 0) {
                if (isSummit) {
                    return;
                }
                isSummit = true;
                Bundle bundle = new Bundle();
                bundle.putSerializable("Homeworks", (Serializable) view.getQuestions());
                bundle.putString("HomeworkName", view.getAnswerText());
                bundle.putString("HomeworkId", view.getTitleText());
                bundle.putString("ClassId", view.getClassId());
                bundle.putLong("Time", elapsedTime);
                bundle.putBoolean("remind_wrongbook", view.isFinished());
                bundle.putInt("subjectID", view.getSubjectId());
                view.getContext().openActivity(SubmitHomeworkActivity.class, bundle);
            }
        } else {
            // The demo set requires every question to be answered; otherwise a reminder dialog is
            // shown instead.
            boolean finished = areAllQuestionsAnswered();
            if (finished) {
                isSummit = true;
                Bundle bundle = new Bundle();
                bundle.putSerializable("Homeworks", (Serializable) view.getQuestions());
                bundle.putString("HomeworkName", view.getAnswerText());
                bundle.putString("HomeworkId", view.getTitleText());
                bundle.putString("ClassId", view.getClassId());
                bundle.putLong("Time", elapsedTime);
                bundle.putBoolean("remind_wrongbook", view.isFinished());
                bundle.putInt("subjectID", view.getSubjectId());
                // Only the demo bundle carries homeworkType.
                bundle.putInt("homeworkType", view.getCurrentIndex());
                view.getContext().openActivity(SubmitHomeworkActivity.class, bundle);
            } else {
                DialogUtils.showSingleButtonDialog(view.getContext(), "温馨提示", "前面还有题目没有做完哦,右滑可以回到上一题，再仔细检查一下吧", "知道了", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        }
    }

    /**
     * 删除拍照答案
     */
    private void deletePhotoAnswer() {
        // The stored answer is treated as a file path; the record is then saved through the model
        // whatever the current index.
        File file = new File(view.getQuestions().get(questionIndex).getUserAnswer());
        if (file.exists()) {
            file.delete();
        }
        view.getQuestions().get(questionIndex).setUserAnswer("");
        dataModel.saveQuestionRecord(view.getQuestions().get(questionIndex), view.getContext().app.getUserInfo().getUserID(), view.getClassId(), view.getTitleText());
    }


    /*
    *
    * 处理拍照成功回调
    * */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Result 1023 passes the returned Uri on to cropping; result 1021 with OK reads the
            // crop temp file, using a FileProvider Uri from Android N onward and a file Uri
            // before.
            if (requestCode == 1023) {
                Uri uri = data.getData();
                cropImage(view.getContext(), uri);
            } else if (requestCode == 1021 && resultCode == Activity.RESULT_OK) {
                view.getContext().showProgressDialog();
                File file = new File(AppConfig.TEMP_IMAGE_DIR, AppConfig.CROP_TEMP_FILE_NAME);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(activity, "com.valteza.student.fileProvider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                Bitmap filePath = decodeSampledBitmap(view.getContext(), uri);
                if (filePath != null) {
                    saveBitmapAsAnswer(filePath);
                }
            }
        }
        //判断要存储拍照照片的路径是否存在获取的图片以便压缩
        if (requestCode == 1020) {
            File captureFile = new File(view.getContext().app.getCapturePath());
            if (captureFile.exists()) {
                view.setLoading(false);
                Uri uri = FileProvider.getUriForFile(activity, "com.valteza.student.fileProvider", captureFile);
                Bitmap filePath = decodeSampledBitmap(view.getContext(), uri);
                // The capture file is deleted once decoded, before the save thread writes the
                // same path again.
                captureFile.delete();
                saveBitmapAsAnswer(filePath);
            }
        }
    }

    /*
     * 对bitmap进行保存，填入答案
     * */
    private void saveBitmapAsAnswer(final Bitmap filePath) {
        // A null bitmap is ignored. Otherwise the save, and the call to handleAnswerPhoto, run on
        // a new background thread.
        if (filePath != null) {
            //在后台线程保存bitmap
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SoftReference<Bitmap> bitmap = new SoftReference<>(filePath);
                    String captureFileName = activity.app.getCapturePath();
                    // The bitmap is written under the capture path name, and the resulting file is
                    // validated and attached by handleAnswerPhoto.
                    File file = ImageUtils.saveBitmapWithName(bitmap.get(), captureFileName);
                    handleAnswerPhoto(file);
                    // The bitmap is recycled once the save and answer handling have finished,
                    // releasing its pixel memory.
                    if (bitmap.get() != null) {
                        bitmap.get().recycle();
                    }

                }
            }).start();
        }
    }

}
