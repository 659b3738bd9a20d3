/*
 * Runs a homework session in a WebView: a bundled question page is loaded, questions are filled in
 * by script, a timer runs in the header, and answer photos come from the camera or album.
 * HomeworkDoingPresenter does the loading, timing, answer handling and submission, while this
 * activity acts as its QuestionsView, exposing intent values and showing dialogs and popups.
 * initViews must run before loadData3, which reads buttons from the popup layout initViews
 * inflates, and loadData3 must run before setListeners, which wires those buttons. Finishing the
 * page load calls startDoing. Photo results arrive as a broadcast carrying a file path and go to
 * the presenter.
 */
package com.valteza.student.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.presenter.HomeworkDoingPresenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.view.QuestionsView;
import com.valteza.student.message.PageMessageReceiver;

import java.io.File;
import java.util.List;

import org.opencv.android.OpenCVLoader;

/**
 * 做作业
 */

public class DoingHomeworkActivity extends BaseActivity implements View.OnClickListener, QuestionsView, WebViewCallback,
        PageMessageReceiver.PageMessageListener {
    private String homeworkName = "";
    private String homeworkId = "";
    private String classId = "";
    /**
     * Set from remind_wrongbook and reported through isFinished.
     */
    private boolean remindWrongBook;
    private int subjectId;
    private List<QuestionsEntity> questionList;

    private WebView webView;

    private ProgressDialog progressDialog2;

    private TextView titleView;
    //返回按钮
    private RelativeLayout backButton;
    private RelativeLayout otherButton;
    private TextView otherText;
    private HomeworkDoingPresenter presenter;

    private View popupLayout;
    private PopupWindow popupWindow;
    private Button cameraButton, albumButton, cancelButton;
    private View bottomLine;
    private boolean needsRefresh = false;
    /**
     * Expected number of questions. It is -1 until the intent supplies Size, and showQuestions
     * accepts only a list of exactly this size.
     */
    private int questionSize = -1;

    private IntentFilter intentFilter;
    private PageMessageReceiver receiver;
    /**
     * True only once onViewsReady has registered the receiver, so onDestroy unregisters it only in
     * that case.
     */
    private boolean receiverRegistered = false;

    static {
        // OpenCV is initialised once, when the class loads; a failure is only logged and the
        // activity still runs.
        if (!OpenCVLoader.initDebug()) {
            Log.i("Milo", "OpenCV加载失败");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.doing_homework_activity_layout;
    }

    @Override
    protected void initData2() {
        showProgressDialog();
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null) {
            //作业名称
            homeworkName = bundle.getString("HomeworkName");
            //作业id
            homeworkId = bundle.getString("HomeworkId");
            //班级id
            classId = bundle.getString("ClassId");
            //题目总数量
            questionSize = bundle.getInt("Size");
            //是否提醒加入错题本
            remindWrongBook = bundle.getBoolean("remind_wrongbook");
            //学科id
            subjectId = bundle.getInt("subjectID");
            // Defaults to 0 when absent. Value 1 selects the path in startDoing that takes the
            // questions from the intent instead of the presenter.
            homeworkType = bundle.getInt("homeworkType", 0);

        }
    }


    @Override
    protected View getSnackbarView() {
        return titleView;
    }

    @Override
    protected void initViews() {
        //接收图片保存结果
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.valteza.student.DOING_HOMEWORK_CUT_PHOTO");
        // The receiver and filter are built here but registered only in onViewsReady, after the
        // homework id has been checked.
        receiver = new PageMessageReceiver(this);

        this.presenter = new HomeworkDoingPresenter(this);

        // Inflated here because loadData3 reads the camera, album and cancel buttons from it.
        this.popupLayout = View.inflate(this, R.layout.select_photo_window_layout, null);

    }

    @Override
    protected void setListeners() {

        this.cameraButton.setOnClickListener(this);
        this.albumButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

    }

    @Override
    public int getCurrentIndex() {
        // Returns homeworkType, not a question index.
        return homeworkType;
    }

    @Override
    protected void loadData3() {


        this.titleView = (TextView) findView(R.id.common_title_tv);
        //返回按钮
        this.backButton = (RelativeLayout) findView(R.id.common_back_btn);
        //其他按钮
        this.otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        this.otherText = (TextView) findView(R.id.common_other_tv);
        this.webView = (WebView) findView(R.id.doing_webview);

        this.cameraButton = (Button) this.popupLayout.findViewById(R.id.camera_shooting_btn);
        this.albumButton = (Button) this.popupLayout.findViewById(R.id.album_selected_btn);
        this.cancelButton = (Button) this.popupLayout.findViewById(R.id.cancel_btn);
        this.bottomLine = findView(R.id.bottom_line);

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void afterInit() {
        super.afterInit();

        this.presenter.loadClassInfo();

        this.backButton.setVisibility(View.VISIBLE);
        this.otherButton.setVisibility(View.VISIBLE);
        // The other button carries the timer text, so it is visible but disabled; showTitle starts
        // that text at 00:00.
        this.otherButton.setEnabled(false);
        this.otherText.setVisibility(View.VISIBLE);

        showTitle("00:00");

        this.webView.getSettings().setJavaScriptEnabled(true);
        CustomWebViewClient client = new CustomWebViewClient(this);
        this.webView.setWebViewClient(client);
        this.webView.getSettings().setSavePassword(false);
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");


        // Loading this page leads to onPageFinished, which calls startDoing.
        showMessage("file:///android_asset/question_list_blockade.html");
    }

    @Override
    public void onViewsReady() {
        // A null or "-1" homework id sends the user back to MainActivity with the exit action. Any
        // other id registers the photo receiver, then checks disk space and camera permission.
        if (this.homeworkId == null || this.homeworkId.equals("-1")) {
            showSnackbar("获取作业失败.");
            openActivityWithAction(MainActivity.class, "com.valteza.student.EXIT_DOING_HOMEWORK");
        } else {
            registerAppReceiver(receiver, intentFilter);
            receiverRegistered = true;
            this.presenter.checkDiskSpace();
            this.presenter.requestCameraPermission();
        }

    }

    @Override
    public void showMessage(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
        AppLogger.getInstance().info2(getClass(), "[SetDataToH5]" + url);

    }

    @Override
    public void onPageStarted(WebView view, String url) {
        presenter.handleH5Url(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        //设置问题页面数据
        startDoing();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.common_back_btn:
                //返回按钮
                onBackRequested();
                break;
            case R.id.album_selected_btn:
                //从相册获取图片
                this.presenter.pickImage(this, presenter.generateAnswerFileName());
                dismissPopup();
                break;
            case R.id.camera_shooting_btn:
                //从相机获取图片
                this.presenter.captureImage(this, this.presenter.generateAnswerFileName());
                dismissPopup();
                break;
            case R.id.cancel_btn:
                //取消对话框
                dismissPopup();
                break;
        }

    }

    /**
     * 返回事件
     */
    private void onBackRequested() {
        //退出
        boolean isCompleted = this.presenter.isHomeworkCompleted();
        // Completed homework returns to MainActivity as a successful submission without asking.
        // Otherwise the user is asked to confirm, and only OK leaves, with the exit action.
        if (isCompleted) {
            openActivityWithAction(MainActivity.class, "com.valteza.student.SUBMIT_HOMEWORK_SUCCESS");
        } else {
            String title = getString(R.string.common_prompt);
            String message = "\r\n" + getString(R.string.want_to_quit) + "\r\n";
            String cancel = getString(R.string.cancel);
            String ok = DoingHomeworkActivity.this.getString(R.string.alert_ok);

            DialogUtils.showRemindAllStudentsPopup(this, titleView, title, message, ok, cancel, null, new DialogUtils.PopupButtonCallback() {
                @Override
                public void onCommit(Bundle action) {
                    DoingHomeworkActivity.this.openActivityWithAction(MainActivity.class, "com.valteza.student.EXIT_DOING_HOMEWORK");
                }

                @Override
                public void onCancel3() {

                }

                @Override
                public void onOther() {

                }
            });

        }
    }

    /**
     * 关闭对话框
     */
    private void dismissPopup() {
        // Does nothing if the popup was never created or is already hidden.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public String getTitleText() {
        // Returns the homework id.
        return this.homeworkId;
    }


    @Override
    public String getClassId() {
        return this.classId;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void showTitle(String s) {
        // Null hides the timer text; any other value replaces it.
        if (s == null) {
            otherText.setVisibility(View.GONE);
        } else {
            otherText.setText(s);
        }
    }

    @Override
    public String getAnswerText() {
        // Returns the homework name.
        return homeworkName;
    }

    @Override
    public List<QuestionsEntity> getQuestions() {
        return questionList;
    }

    @Override
    public int getTotalCount() {
        return questionSize;
    }

    @Override
    public int getSubjectId() {
        return subjectId;
    }

    @Override
    public void showQuestions(List<QuestionsEntity> questions) {
        // Accepts only a non-empty list whose size matches questionSize. With Size 10, a list of
        // 10 questions is sent as JSON to setQuestionDetail, the timer resumes, and needsRefresh
        // turns on so later onResume calls resume it too. Any other list shows an error and closes
        // the activity.
        if (questions != null && questions.size() > 0 && questions.size() == questionSize) {
            this.questionList = questions;
            showMessage("javascript:setQuestionDetail(" + JSON.toJSONString(questions) + ")");
            this.presenter.resumeTimer();
            this.needsRefresh = true;
        } else {
            showSnackbar("数据有误,请重试..");
            finish();
        }


    }

    private void startDoing() {
        // Type 1 takes the list from the intent's QuestionList, shows it and then opens the first
        // intro popup; every other type asks the presenter to load the questions.
        if (homeworkType == 1) {
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("data");
            questionList = (List<QuestionsEntity>) bundle.getSerializable("QuestionList");

            this.needsRefresh = true;
            showQuestions(questionList);
            showDoHw1Popup(new DialogUtils.ActionCallback() {
                @Override
                public void onConfirm() {
                    try {
                        // On confirm, a fixed answer-change URL goes to the presenter. Any
                        // exception it throws is printed, and the page still advances with
                        // swipToNext.
                        presenter.handleAnswerChange("hybird://onIndexChange?index=0&questionID=900000470&userAnswer=C");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showMessage("javascript:swipToNext()");
                }
            });
        } else {
            presenter.loadQuestions();
        }

    }

    @Override
    public void setLoading(boolean showProgress) {
        // The dialog is created only once, so showProgress takes effect only on the first call;
        // later calls just show it again if it is hidden. showResult dismisses it.
        if (progressDialog2 == null) {
            progressDialog2 = DialogUtils.createProgressDialog(this, "提交中,请稍候", showProgress);
        }
        if (progressDialog2 != null && !progressDialog2.isShowing())
            progressDialog2.show();
    }

    @Override
    public void showResult() {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
    }

    public void showDoHw1Popup(DialogUtils.ActionCallback listener) {
        DialogUtils.createDoHw1Popup(this, listener).showAtLocation(titleView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void setDataModel(DialogUtils.ActionCallback listener) {
        // Shows the second popup, centred over the title.
        DialogUtils.createDoHw2Popup(this, listener).showAtLocation(titleView, Gravity.CENTER, 0, 0);

    }

    @Override
    public boolean isFinished() {
        return this.remindWrongBook;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // showHomework runs on every resume with the same id. The timer resumes only once
        // questions have been shown, and onPause pauses it.
        this.presenter.showHomework(this.homeworkId);
        if (this.needsRefresh) {
            this.presenter.resumeTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.presenter.pauseTimer();
    }

    @Override
    public void submitAnswer() {
        // Built on first use with the bottom line's width at that moment, then reused.
        if (this.popupWindow == null) {
            this.popupWindow = this.presenter.createPopupWindow(this.popupLayout, this.bottomLine.getWidth());
        }
        this.popupWindow.showAtLocation(this.bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Any error from unregistering is logged, so super.onDestroy still runs.
        try {
            if (receiverRegistered) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
        super.onDestroy();
    }

    /**
     * Set in initData2 from homeworkType in the intent.
     */
    private int homeworkType = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to onBackRequested and is not passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents delivered while the activity is running are handled by the presenter.
        this.presenter.handleGotoIntent(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results, such as those from the camera or album requests, are forwarded to the
        // presenter after the superclass has seen them.
        this.presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageMessage(Context context, Intent intent) {
        // abortBroadcast stops an ordered broadcast from reaching lower-priority receivers. After
        // that, only the photo action with a non-null FilePath is passed to the presenter, as a
        // File.
        receiver.abortBroadcast();
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("com.valteza.student.DOING_HOMEWORK_CUT_PHOTO")) {
                String filePath = intent.getStringExtra("FilePath");
                if (filePath != null) {
                    presenter.handleAnswerPhoto(new File(filePath));
                }
            }
        }
    }
}
