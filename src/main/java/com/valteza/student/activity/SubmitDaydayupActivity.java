/*
 * Shows the answer sheet for a daily practice session, sends the answers, and then switches to a
 * reviewed state with a result popup. The activity serves as the ImproveView of an
 * ImprovePresenter built in initViews, which can read the questions, answer-sheet groups and
 * answers through the getters below. showImprove handles a submission result: it flips answerMode
 * from 1 to 0, refreshes the AnswerSheetAdapter and opens a wave-progress popup. answerMode is
 * shared state that decides which buttons are visible, how the adapter renders, and where leaving
 * the page goes. Left-to-right swipes and the back key both leave through exitPage.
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
import com.valteza.student.presenter.ImprovePresenter;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.view.ImproveView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubmitDaydayupActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener, ImproveView, AnswerSheetAdapter.OnQuestionClickListener {
    private TextView titleText;
    private RelativeLayout backButtonLayout;
    private RelativeLayout otherButtonLayout;
    private ImageView otherIcon;
    private ListView answerSheetList;
    private Button submitHomeworkButton, submitFinishButton, submitLecturesButton;
    private WaveView waveView;
    private LinearLayout waveBackground;
    private TextView progressText, correctCountText, correctRateText, descriptionText;
    private View bottomLine;
    private TextView knowledgeNameText;
    private TextView questionCountText;
    private ImageView arrowIcon;
    private PopupWindow popupWindow;
    private View improveView;
    private Handler handler;
    /**
     * Created on the first call to refresh and reused after that; loadData dismisses it.
     */
    private ProgressDialog progressDialog4;

    private StudentKnowledgeEntity knowledgeEntity;
    private int classId;
    private int promotionId;
    /**
     * subjectId is only forwarded to KnowledgeDetailsActivity, and questionCount is only displayed
     * as text.
     */
    private int subjectId, questionCount;

    // 1: 答题中, 0: 已提交
    private int answerMode = 1;
    /**
     * Comes from the "Homeworks" bundle entry and is handed out through getQuestions.
     */
    private List<QuestionsEntity> questions;
    private ImprovePresenter presenter;
    /**
     * Indexed first by group and then by question, as onQuestionClick does with groupPosition and
     * questionIndex.
     */
    private List<List<QuestionsEntity>> answerSheetGroups;
    private List<HomeworkAnswerEntity> homeworkAnswers;
    private AnswerSheetAdapter answerSheetAdapter;
    /**
     * Minimum horizontal travel in pixels between the start and end of a fling. With a start at
     * x=100, a left-to-right fling must end beyond x=150 to count.
     */
    private static final int SWIPE_DISTANCE = 50;
    private GestureDetector gestureDetector;

    @Override
    protected int getLayoutId() {
        return R.layout.submit_daydayup_activity_layout;
    }

    @Override
    protected View getSnackbarView() {
        return answerSheetList;
    }

    @Override
    protected void setListeners() {
        submitHomeworkButton.setOnClickListener(this);
        submitFinishButton.setOnClickListener(this);
        submitLecturesButton.setOnClickListener(this);
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public CountTaskEntity getTask() {
        return null;
    }

    @Override
    public int getCount2() {
        return 1;
    }

    @Override
    public void refresh() {
        // Builds the dialog once, then shows it only if it is not already visible, so repeated
        // calls never stack dialogs.
        if (progressDialog4 == null) {
            progressDialog4 = DialogUtils.createProgressDialog(this, "作业提交中,请稍候", false);
        }
        if (null != progressDialog4 && !progressDialog4.isShowing()) {
            progressDialog4.show();
        }
    }

    @Override
    public void loadData() {
        // Closes the submission dialog opened by refresh; does nothing if refresh never ran.
        if (null != progressDialog4 && progressDialog4.isShowing()) {
            progressDialog4.dismiss();
        }
    }

    @Override
    public List<QuestionsEntity> getQuestions() {
        return questions;
    }

    @Override
    public List<List<QuestionsEntity>> getQuestionGroups() {
        return answerSheetGroups;
    }

    @Override
    public List<HomeworkAnswerEntity> getHomeworkAnswers() {
        return homeworkAnswers;
    }

    @Override
    public void onViewsReady() {
        answerSheetList.setAdapter(answerSheetAdapter);
    }

    @Override
    protected void initViews() {
        // Creates an empty list only when none has been assigned, so an answer list already taken
        // from the intent is kept. The adapter and getHomeworkAnswers share this same instance.
        if (null == homeworkAnswers) {
            homeworkAnswers = new ArrayList<HomeworkAnswerEntity>();
        }
        presenter = new ImprovePresenter(this);
        answerSheetGroups = new ArrayList<>();
        // Runs after answerSheetGroups exists, because getQuestionGroups exposes that list.
        presenter.collectQuestionList();
        answerSheetAdapter = new AnswerSheetAdapter(this, answerSheetGroups);
        answerSheetAdapter.setCurrentAnswerModel(answerMode);
        handler = new Handler();
        answerSheetAdapter.setAnswers(homeworkAnswers);
        answerSheetAdapter.setListener(this);
        gestureDetector = new GestureDetector(this, this);
        // Inflated here because loadData3 looks up the popup's views inside it; loadData3 would
        // hit a null improveView if it ran first.
        improveView = View.inflate(this, R.layout.improve_over_window_layout, null);
    }

    @Override
    protected void loadData3() {
        titleText = findView(R.id.common_title_tv);
        backButtonLayout = findView(R.id.common_back_btn);
        otherButtonLayout = findView(R.id.common_other_btn);
        otherIcon = findView(R.id.common_other_ico);
        answerSheetList = findView(R.id.answer_sheet_list);
        submitHomeworkButton = findView(R.id.submit_homework_btn);
        submitFinishButton = findView(R.id.submit_finish_btn);
        submitLecturesButton = findView(R.id.submit_lectures_btn);
        bottomLine = findView(R.id.bottom_line);

        // These views belong to the popup layout, not to the activity, so they are looked up on
        // improveView.
        waveBackground = improveView.findViewById(R.id.ll_bg);
        waveView = improveView.findViewById(R.id.wave_wive);
        progressText = improveView.findViewById(R.id.progress_text);
        arrowIcon = improveView.findViewById(R.id.arrow_ico);
        correctCountText = improveView.findViewById(R.id.correct_tv);
        correctRateText = improveView.findViewById(R.id.correct_tv_1);
        descriptionText = improveView.findViewById(R.id.description_tv);
        knowledgeNameText = findViewById(R.id.knowledge_name_tv);
        questionCountText = findViewById(R.id.question_count_tv);
    }

    @Override
    protected void initData2() {
        overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
        // If there is no "data" bundle, every field keeps its default, so answerMode stays 1
        // (answering).
        Bundle bundle = getIntent().getBundleExtra("data");
        if (null != bundle) {
            classId = bundle.getInt("classID");
            promotionId = bundle.getInt("promotionID");
            answerMode = bundle.getInt("AnswerMode");
            // Unchecked casts: the bundle entries must hold lists of these entity types.
            questions = (List<QuestionsEntity>) bundle.getSerializable("Homeworks");
            homeworkAnswers = (List<HomeworkAnswerEntity>) bundle.getSerializable("HomeworkAnswerEntity");
            knowledgeEntity = (StudentKnowledgeEntity) bundle.getSerializable("StudentKnowledgeEntity");
            subjectId = bundle.getInt("SubjectId");
            questionCount = bundle.getInt("questionCount");
        }
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        backButtonLayout.setVisibility(View.VISIBLE);
        otherButtonLayout.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.i_want_to_feedback);
        // Button visibility follows the mode that came in, so a page opened already submitted
        // shows the review buttons at once.
        updateSubmitButtons(answerMode);
        // Fills the knowledge name into a formatted string resource; knowledgeEntity must have
        // been supplied in the bundle.
        submitFinishButton.setText(String.format(getString(R.string.speciel_promotion), knowledgeEntity.getKnowledgeName()));
        knowledgeNameText.setText(knowledgeEntity.getKnowledgeName());
        // Replaces the title set above with today's month-day plus the practice label.
        titleText.setText(DateUtils.chineseMonthDayFormat.format(new Date()) + "天天练");
        questionCountText.setText("练习题量：" + questionCount);
    }

    @Override
    public void onBackPressed() {
        // Same routing as exitPage: finish while answering, otherwise return to MainActivity with
        // the refresh action.
        if (answerMode == 1) {
            finish();
        } else {
            openActivityWithAction(MainActivity.class, "com.valteza.student.REFRESH_KNOWLEDGE_PAGE");
        }
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
    }

    @Override
    public int getIndex() {
        // Through the view contract, the presenter receives promotionId as the index and classId
        // as the position.
        return promotionId;
    }

    @Override
    public int getPosition() {
        return classId;
    }

    @Override
    public Button getButton() {
        return submitLecturesButton;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 隐藏浮动Popupwindow窗口
     */
    private void dismissPopupWindow() {
        // Safe to call when the popup was never created or is already hidden.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 修改提交按钮状态
     */
    private void updateSubmitButtons(int model) {
        // Mode 0 (submitted) hides the submit button and shows the finish and lectures buttons.
        // Any other value, for example 1, does the reverse.
        if (model == 0) {
            submitHomeworkButton.setVisibility(View.GONE);
            submitFinishButton.setVisibility(View.VISIBLE);
            submitLecturesButton.setVisibility(View.VISIBLE);
        } else {
            submitHomeworkButton.setVisibility(View.VISIBLE);
            submitFinishButton.setVisibility(View.GONE);
            submitLecturesButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示提升结果
     */
    private void showImproveResult(final ImproveDataEntity improveDataEntity) {
        // New and previous proficiency; the pair drives both the wave level and the comparison
        // line.
        final float progressInt = improveDataEntity.getProficiency();
        final float progressOldInt = improveDataEntity.getProficiencyOld();

        // Starts the wave animation 20 ms later with the new proficiency and a colour the
        // presenter picks for that value.
        handler.postDelayed(new WaveProgressRunnable(this, progressInt, waveView, progressText, null, presenter.resolveWaveColor(progressInt, waveView), ""), 20);
        //更改状态颜色
        presenter.updateStatusColor(progressInt, progressOldInt, improveDataEntity, correctCountText, correctRateText, descriptionText, arrowIcon, submitFinishButton, waveBackground);
        // A comparison line is drawn only when proficiency changed. With old 40 and new 55 it runs
        // from 40 to 55; equal values draw nothing.
        waveView.setDrawLineListener(new WaveView.DrawLineListener() {
            @Override
            public void onDrawLine(int circleCenterY) {
                if (progressInt != progressOldInt) {
                    waveView.myDrawLine(progressOldInt, progressInt, circleCenterY);
                }
            }
        });
        // The popup is built once, sized to bottomLine's width, and reused for later results.
        if (null == popupWindow) {
            popupWindow = presenter.createMatchPopupWindow(this, improveView, bottomLine.getWidth());
            popupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
        }
        // Anchored to bottomLine and shown centred at the bottom of the window.
        popupWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    private void exitPage() {
        // While answering (mode 1) the page simply finishes. After submission it opens
        // MainActivity with the refresh-knowledge action instead.
        if (answerMode == 1) {
            finish();
        } else {
            openActivityWithAction(MainActivity.class, "com.valteza.student.REFRESH_KNOWLEDGE_PAGE");
        }
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
    }

    @Override
    public void showImprove(ImproveDataEntity improveDataEntity) {
        // A null result is treated as a failed submission: the user is told, and DayDayUpActivity
        // is reopened to continue.
        if (null == improveDataEntity) {
            showSnackbar("提交失败,请重试!");
            openActivityWithAction(DayDayUpActivity.class, "com.valteza.student.CONTINUE_TO_IMPROVE");
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
        } else {
            // The mode is set before the adapter is updated so the sheet redraws in submitted
            // form, then the result popup opens.
            answerMode = 0;
            updateSubmitButtons(answerMode);
            answerSheetAdapter.setCurrentAnswerModel(answerMode);
            answerSheetAdapter.setAnswers(homeworkAnswers);
            answerSheetAdapter.notifyDataSetChanged();
            showImproveResult(improveDataEntity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.common_back_btn:
                exitPage();
                break;
            case R.id.common_other_btn:
                Bundle bundle = new Bundle();
                bundle.putString("PhotoUrl", presenter.captureScreenBase64(this));
                openActivity(FeedbackActivity.class, bundle);
                break;
            case R.id.submit_homework_btn://提交作业
                // Submission only happens in answering mode, so taps after submission do nothing.
                if (answerMode == 1) {
                    presenter.submitAnswers();
                    // Marking the knowledge point as read is wrapped in a catch so that any
                    // exception there is only printed and never undoes the submission.
                    try {
                        presenter.markKnowledgeRead(knowledgeEntity.getKnowledgeID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case R.id.submit_finish_btn:
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("StudentKnowledgeEntity", knowledgeEntity);
                bundle2.putInt("classID", classId);
                bundle2.putInt("knowledgeLevel", knowledgeEntity.getKnowledgeLevel());
                bundle2.putString("From", "DaydayupActivity");
                bundle2.putInt("SubjectId", subjectId);
                bundle2.putString("timeScope", "4M");//几个月天天练
                // Opens knowledge details with the context in bundle2, then asks the presenter to
                // load that knowledge point; exceptions from the load are only printed.
                openActivityWithBundleAndAction(KnowledgeDetailsActivity.class, bundle2, "com.valteza.student.CONTINUE_TO_IMPROVE");
                try {
                    presenter.loadKnowledgeDetail(knowledgeEntity.getKnowledgeID());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.submit_lectures_btn:
                // Resets to answering mode and passes it as "isSubmit" so DayDayUpActivity starts
                // a fresh round.
                answerMode = 1;
                Bundle quxiao = new Bundle();
                quxiao.putInt("isSubmit", answerMode);
                openActivityWithBundleAndAction(DayDayUpActivity.class, quxiao, "com.valteza.student.CONTINUE_TO_IMPROVE");
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
                try {
                    presenter.openKnowledge(knowledgeEntity.getKnowledgeID());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.window_close_btn:
            // Both close controls only hide the result popup.
            case R.id.close_window:
                dismissPopupWindow();
                break;
        }
    }

    @Override
    public void onQuestionClick(int groupPosition, int questionIndex) {
        Bundle bundle = new Bundle();
        // Resolves the tapped cell through the grouped list to obtain its question ID.
        bundle.putInt("QuestionID", answerSheetGroups.get(groupPosition).get(questionIndex).getQuestionID());
        bundle.putInt("AnswerModel", answerMode);
        bundle.putSerializable("HomeworkAnswerEntity", (Serializable) homeworkAnswers);
        // The finish button's tag must be a String or null; a null tag passes a null "Action".
        bundle.putString("Action", (String) submitFinishButton.getTag());
        bundle.putInt("inIndex", questionIndex);
        // inIndex is the position within the group, not across the whole sheet.
        openActivityWithBundleAndAction(DayDayUpActivity.class, bundle, "com.valteza.student.GOTO_DOING_QUESTION");
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeds every touch to the gesture detector before normal dispatch, so swipes are seen
        // even over the list. Returning super's result keeps taps and scrolls working for child
        // views.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        //从右往左滑动
        if (motionEvent.getX() - motionEvent1.getX() > SWIPE_DISTANCE
                && Math.abs(v) > 0) {

        }
        //从左往右滑动
        else if (motionEvent1.getX() - motionEvent.getX() > SWIPE_DISTANCE
                && Math.abs(v) > 0) {
            // Reached when the finger moved right by more than SWIPE_DISTANCE, for example x from
            // 100 to 180 (80 > 50).
            exitPage();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leaves through exitPage, and the event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }
}
