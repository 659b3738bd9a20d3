/*
 * Shows the answer sheet for an improvement exercise on one knowledge point, submits it, and then
 * shows the result in a bottom popup with a wave progress view. initData2 reads the ids,
 * answerMode, action, knowledge point, questions, answers and task from the intent's "data"
 * bundle; initViews creates the ImprovePresenter2 and AnswerSheetAdapter and inflates the popup
 * layout, and loadData3 looks up both page and popup views. showImprove, given a non-null result,
 * switches answerMode from 1 to 0, swaps the bottom buttons and shows the popup; a null result
 * reports failure and returns to KnowledgeDetailsActivity. The action string is stored as
 * submitFinishBtn's tag and later decides where that button and question clicks lead.
 */
package com.valteza.student.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.adapter.AnswerSheetAdapter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.diyview.WaveProgressRunnable;
import com.valteza.student.diyview.WaveView;
import com.valteza.student.entity.CountTaskEntity;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.ImproveDataEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.presenter.ImprovePresenter2;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.view.ImproveView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * CLASS:提升练习的交卷页面
 */
public class SubmitImproveActivity extends BaseActivity implements View.OnClickListener,
        GestureDetector.OnGestureListener, ImproveView, AnswerSheetAdapter.OnQuestionClickListener {
    private RelativeLayout backBtnLayout;//返回按钮
    private RelativeLayout otherBtnLayout;
    private ImageView otherBtnIcon;
    private TextView titleText;//标题
    private ListView answerSheetList;//作业列表
    private Button submitHomeworkBtn;//交卷
    private Button submitFinishBtn;//完成作业提升
    private Button submitLecturesBtn;//返回知识点详情
    private View bottomLine;
    /*提升结果*/
    private View popupContentView;
    /**
     * Background layout inside the popup; the presenter restyles it along with the result texts.
     */
    private LinearLayout popupBgLayout;
    private WaveView waveView;
    private TextView progressText;
    private ImageView arrowIcon;
    private TextView correctText;
    private TextView correctText1;
    private TextView descriptionText;
    /**
     * Created in initViews and used to post the wave animation after a 20 ms delay.
     */
    private Handler handler;
    /**
     * Built once on the first result and reused on later ones; dismissPopup hides it.
     */
    private PopupWindow popupWindow;//提升结果弹框

    private ImprovePresenter2 presenter;
    private List<List<QuestionsEntity>> questionGroups;
    private List<HomeworkAnswerEntity> homeworkAnswers;
    private List<QuestionsEntity> questions;
    private AnswerSheetAdapter answerSheetAdapter;
    /**
     * 1 is answering, 0 is review after a result; goBack, setButtonMode, the adapter, question
     * clicks and several buttons branch on it.
     */
    private int answerMode = 1;//作答模式
    private int classId;
    private int promotionId;//提升id
    /**
     * Name of the page that opened this one; showImprove compares it with fixed strings to decide
     * which page to close.
     */
    private String fromPage;
    /**
     * When set, it is copied into submitFinishBtn's tag in afterInit; the WEIKE action turns that
     * button into a lectures link.
     */
    private String action;
    private StudentKnowledgeEntity knowledgeEntity;
    private CountTaskEntity countTaskEntity;


    private GestureDetector gestureDetector;// 用于右滑返回
    private static final int SWIPE_MIN_DISTANCE = 50;// 滑动最小距离

    /**
     * Velocity threshold in onFling, so any non-zero horizontal velocity passes.
     */
    private static final int DEFAULT_INDEX = 0;

    /**
     * Created lazily by refresh and dismissed by loadData.
     */
    private ProgressDialog progressDialog6;

    /**
     * 隐藏结果弹框
     */
    private void dismissPopup() {
        // Does nothing when the popup was never created or is already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 退出Activity并启动前一个Activity
     */
    private void goBack() {
        // While answering, the page just finishes; in review MainActivity is opened with the
        // refresh-knowledge action.
        if (answerMode == 1) {
            this.finish();
        } else {
            openActivityWithAction(MainActivity.class, "com.valteza.student.REFRESH_KNOWLEDGE_PAGE");
        }
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
    }

    @Override
    public List<QuestionsEntity> getQuestions() {
        return questions;
    }

    @Override
    public void onViewsReady() {
        answerSheetList.setAdapter(answerSheetAdapter);
    }

    @Override
    protected void initViews() {
        // The bundle may carry no answer list, so an empty one is made here to keep the adapter
        // and getHomeworkAnswers from getting null.
        if(homeworkAnswers == null){
            homeworkAnswers = new ArrayList<>();
        }
        presenter = new ImprovePresenter2(this);
        // questionGroups exists before collectQuestions runs, so getQuestionGroups never returns
        // null to the presenter.
        questionGroups = new ArrayList<>();
        presenter.collectQuestions();
        answerSheetAdapter = new AnswerSheetAdapter(this, questionGroups);
        answerSheetAdapter.setCurrentAnswerModel(answerMode);
        handler = new Handler();
        answerSheetAdapter.setAnswers(homeworkAnswers);
        answerSheetAdapter.setListener(this);

        gestureDetector = new GestureDetector(this, this);
        // loadData3 looks up the popup's views inside this inflated layout, so this must run
        // before loadData3.
        popupContentView = View.inflate(this, R.layout.improve_over_window_layout, null);
    }


    @Override
    protected void setListeners() {
        submitHomeworkBtn.setOnClickListener(this);
        submitFinishBtn.setOnClickListener(this);
        submitLecturesBtn.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.submit_improve_activity_layout;
    }

    @Override
    protected void loadData3() {
        titleText = (TextView) findView(R.id.common_title_tv);
        backBtnLayout = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtnLayout = (RelativeLayout) findView(R.id.common_other_btn);
        otherBtnIcon = (ImageView) findView(R.id.common_other_ico);
        answerSheetList = (ListView) findView(R.id.answer_sheet_list);
        submitHomeworkBtn = (Button) findView(R.id.submit_homework_btn);
        submitFinishBtn = (Button) findView(R.id.submit_finish_btn);
        submitLecturesBtn = (Button) findView(R.id.submit_lectures_btn);
        bottomLine = findView(R.id.bottom_line);
        /*初始化结果弹框*/
        popupBgLayout = (LinearLayout) popupContentView.findViewById(R.id.ll_bg);
        waveView = (WaveView) popupContentView.findViewById(R.id.wave_wive);
        progressText = (TextView) popupContentView.findViewById(R.id.progress_text);
        arrowIcon = (ImageView) popupContentView.findViewById(R.id.arrow_ico);
        correctText = (TextView) popupContentView.findViewById(R.id.correct_tv);
        correctText1 = (TextView) popupContentView.findViewById(R.id.correct_tv_1);
        descriptionText = (TextView) popupContentView.findViewById(R.id.description_tv);

    }


    @Override
    public int getIndex() {
        return this.promotionId;
    }

    @Override
    public Button getButton() {
        return this.submitLecturesBtn;
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // knowledgeEntity comes only from the bundle, so a missing "StudentKnowledgeEntity" makes
        // this throw NullPointerException.
        titleText.setText(knowledgeEntity.getKnowledgeName());
        backBtnLayout.setVisibility(View.VISIBLE);
        otherBtnLayout.setVisibility(View.INVISIBLE);
        otherBtnIcon.setVisibility(View.INVISIBLE);
        // Shows the submit button in answering mode, or the finish and lectures buttons in review
        // mode.
        setButtonMode(answerMode);
        // With a null or empty action the tag stays unset, and the finish button later falls back
        // to goBack.
        if (this.action != null && this.action.length() > 0) {
            submitFinishBtn.setTag(action);
            if ("com.valteza.student.GOTO_WEIKE_PAGE".equals(action)) {
                submitFinishBtn.setText(R.string.lectures_tv);
            } else {
                submitFinishBtn.setText(R.string.finish_work);
                // For any action other than WEIKE, this hides the lectures button even if
                // setButtonMode just showed it.
                submitLecturesBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showImprove(ImproveDataEntity improveDataEntity) {
        if (improveDataEntity != null) {
            // A result switches to review: the mode, buttons and adapter are updated before the
            // popup is shown.
            answerMode = 0;
            setButtonMode(0);
            answerSheetAdapter.setCurrentAnswerModel(answerMode);
            answerSheetAdapter.setAnswers(homeworkAnswers);
            answerSheetAdapter.notifyDataSetChanged();
            showImproveResult(improveDataEntity);
            // fromPage must be non-null here; the matching page is closed through the presenter.
            if (this.fromPage.equals("StudentKnowledgeTreeActivity")) {
                presenter.finishActivity(StudentKnowledgeTreeActivity.class);
            } else if (this.fromPage.equals("MessageListActivity")) {
                presenter.finishActivity(MessageListActivity.class);
            } else if (this.fromPage.equals("NewMsgListActivity")) {
                presenter.finishActivity(NewMsgListActivity.class);
            } else if (this.fromPage.equals("CountFragment")) {

            }
        } else {
            // On failure the page leaves for KnowledgeDetailsActivity with the continue-to-improve
            // action so the exercise can be retried.
            showSnackbar("提升失败,请重试!");
            openActivityWithAction(KnowledgeDetailsActivity.class, "com.valteza.student.CONTINUE_TO_IMPROVE");
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
        }
    }

    @Override
    public List<List<QuestionsEntity>> getQuestionGroups() {
        return questionGroups;
    }


    @Override
    public CountTaskEntity getTask() {
        return this.countTaskEntity;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public int getPosition() {
        return this.classId;
    }

    @Override
    public void refresh() {
        if (this.progressDialog6 == null) {
            // Lazy creation; the isShowing check keeps repeated calls from showing the dialog
            // twice.
            this.progressDialog6 = DialogUtils.createProgressDialog(this, "作业提交中,请稍候", false);
        }
        if (this.progressDialog6 != null && !this.progressDialog6.isShowing()) {
            this.progressDialog6.show();
        }
    }

    @Override
    public void loadData() {
        // Hides the dialog that refresh showed; harmless if it was never created.
        if (this.progressDialog6 != null && this.progressDialog6.isShowing()) {
            this.progressDialog6.dismiss();
        }
    }

    @Override
    public int getCount2() {
        // Always returns the constant 2.
        return 2;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn: {//返回
                goBack();
            }
            break;
            case R.id.common_other_btn: {//反馈
                Bundle feedbackBundle = new Bundle();
                feedbackBundle.putString("PhotoUrl", presenter.captureScreenBase64(this));
                openActivity(FeedbackActivity.class, feedbackBundle);
            }
            break;
            case R.id.improve_btn: {//返回
                // The next three buttons act only while answerMode is non-zero and are ignored in
                // review.
                if (answerMode != 0) {
                    goBack();
                }
            }
            break;
            case R.id.diagnosis_btn: {//前往诊断
                if (answerMode != 0) {
                    openActivityWithAction(KnowledgeDetailsActivity.class, "DIAGNOSIS_BTN");
                    overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
                }
            }
            break;
            case R.id.lectures_btn: {//讲义
                if (answerMode != 0) {
                    openActivityWithAction(KnowledgeDetailsActivity.class, "LECTURES_BTN");
                    overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
                }
            }
            break;
            case R.id.submit_homework_btn: {//交卷
                if (answerMode == 1) {
                    // Submission is started only in answering mode; a tap in review does nothing.
                    presenter.submitHomework();
                }
            }
            break;
            case R.id.submit_finish_btn: {
                // The tag set in afterInit; when it is null or any action other than WEIKE, the
                // button simply goes back.
                String action = (String) view.getTag();
                if ("com.valteza.student.GOTO_WEIKE_PAGE".equals(action)) {
                    openActivityWithAction(KnowledgeDetailsActivity.class, action);
                    overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
                } else {
                    goBack();
                }
            }
            break;
            case R.id.submit_lectures_btn: {
                openActivityWithAction(KnowledgeDetailsActivity.class, "com.valteza.student.CONTINUE_TO_IMPROVE");
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
            }
            break;
            // Both close buttons share dismissPopup.
            case R.id.window_close_btn: {//关闭窗口
                dismissPopup();
            }
            break;
            case R.id.close_window: {//关闭窗口
                dismissPopup();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Example: a fling from x=100 to x=170 travels 70 > 50 with non-zero velocity and calls
        // goBack; leftward flings do nothing.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Math.abs(DEFAULT_INDEX)) {
            // Fling left
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Math.abs(DEFAULT_INDEX)) {
            // Fling right
            goBack();

        }
        // Returning false leaves the fling unconsumed.
        return false;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }


    /***
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // goBack runs first, then the key is still passed to super.
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected View getSnackbarView() {
        return titleText;
    }

    @Override
    public List<HomeworkAnswerEntity> getHomeworkAnswers() {
        return this.homeworkAnswers;
    }

    private void showImproveResult(ImproveDataEntity improveDataEntity) {
        // Proficiency after and before this exercise; both feed the wave, the texts and the change
        // line.
        float value = improveDataEntity.getProficiency();
        float oldValue = improveDataEntity.getProficiencyOld();
        // The wave animation starts 20 ms later, colored by the presenter from the new
        // proficiency.
        handler.postDelayed(new WaveProgressRunnable(this, value, waveView, progressText, null, presenter.getRateColor(value, waveView), ""), 20);
        presenter.updateImproveView(value, oldValue, improveDataEntity, correctText, correctText1, descriptionText, arrowIcon, submitFinishBtn, popupBgLayout);
        waveView.setDrawLineListener(new WaveView.DrawLineListener() {
            @Override
            public void onDrawLine(int maxHeight) {
                // A change line is drawn only when proficiency moved; for example, 0.4 to 0.6
                // draws a line, 0.5 to 0.5 draws none.
                if (value != oldValue) {
                    waveView.myDrawLine(oldValue, value, maxHeight);
                }
            }
        });

        if (popupWindow == null) {
            // The popup width is taken from bottomLine the first time only; later results reuse
            // this window and width.
            popupWindow = presenter.createMatchPopupWindow(this, popupContentView, bottomLine.getWidth());
            popupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);  //设置动画
        }
        // Anchored to bottomLine at the bottom center of the window, with no offset.
        popupWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onQuestionClick(int outIndex, int inIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("QuestionID", questionGroups.get(outIndex).get(inIndex).getQuestionID());
        bundle.putInt("AnswerModel", answerMode);
        // The answers and the action tag travel with the question so the details page can keep the
        // same exit path; the tag may be null.
        bundle.putSerializable("HomeworkAnswerEntity", (Serializable) homeworkAnswers);
        bundle.putString("Action", (String) submitFinishBtn.getTag());
        // isSubmit is false in review mode and true otherwise.
        if (answerMode == 0) {
            bundle.putBoolean("isSubmit", false);
        } else {
            bundle.putBoolean("isSubmit", true);
        }
        openActivityWithBundleAndAction(KnowledgeDetailsActivity.class, bundle, "com.valteza.student.GOTO_DOING_QUESTION");
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
    }

    @Override
    protected void initData2() {
        overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);// Activity转场效果
        // Without a "data" bundle, knowledgeEntity and fromPage stay null, and afterInit and
        // showImprove dereference them.
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            fromPage = data.getString("From");
            classId = data.getInt("classID");
            promotionId = data.getInt("promotionID");
            // getInt yields 0 when "AnswerMode" is missing, so such a bundle starts the page in
            // review mode.
            answerMode = data.getInt("AnswerMode");
            action = data.getString("Action");
            knowledgeEntity = (StudentKnowledgeEntity) data.getSerializable("StudentKnowledgeEntity");
            questions = (List<QuestionsEntity>) data.getSerializable("Homeworks");
            // May be null; initViews then replaces it with an empty list.
            homeworkAnswers = (List<HomeworkAnswerEntity>) data.getSerializable("HomeworkAnswerEntity");
            countTaskEntity = (CountTaskEntity) data.getSerializable("CountTaskEntity");
        }
    }

    /**
     * 答题或者交卷模式时，底部按钮切换
     */
    private void setButtonMode(int mode) {
        // 0 shows the finish and lectures buttons; any other value shows only the submit button.
        if (mode == 0) {
            submitHomeworkBtn.setVisibility(View.GONE);
            submitFinishBtn.setVisibility(View.VISIBLE);
            submitLecturesBtn.setVisibility(View.VISIBLE);
        } else {
            submitHomeworkBtn.setVisibility(View.VISIBLE);
            submitFinishBtn.setVisibility(View.GONE);
            submitLecturesBtn.setVisibility(View.GONE);
        }
    }
}
