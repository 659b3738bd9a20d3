/*
 * Shows the answer sheet for a finished homework, submits it, and then lets the student review
 * wrong answers. initData2 reads the questions, name, ids, elapsed time, wrong-book flag and
 * homework type from the intent's "data" bundle. initViews builds a HomeworkSubmitPresenter over
 * this activity and a HomeworkSubmitAdapter over questionGroups, and onViewsReady attaches the
 * adapter to the list. Through the AnswerView methods, submit and finishExam show and hide a
 * progress dialog, loadQuestions marks that a wrong book exists, and showNextQuestion switches
 * answerMode from 1 (answering) to 0 (review). Button clicks, the back key and a rightward fling
 * are all routed by answerMode.
 */
package com.valteza.student.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.adapter.HomeworkSubmitAdapter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.presenter.HomeworkSubmitPresenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.AnswerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * CLASS:考试走完后的交卷页面
 */
public class SubmitHomeworkActivity extends BaseActivity implements View.OnClickListener,
        GestureDetector.OnGestureListener, AnswerView, HomeworkSubmitAdapter.OnQuestionClickListener {
    private RelativeLayout backBtnLayout;//返回按钮
    private RelativeLayout otherBtnLayout;
    private ImageView otherBtnIcon;
    private TextView titleText;//标题
    private ListView answerSheetList;//作业列表
    private Button submitHomeworkBtn;//交卷
    private Button correctWrongbookBtn;//订正错题

    private HomeworkSubmitPresenter presenter;
    private List<List<QuestionsEntity>> questionGroups;
    private List<HomeworkAnswerEntity> homeworkAnswers;
    private List<QuestionsEntity> questions;
    private HomeworkSubmitAdapter answerSheetAdapter;
    private String homeworkName = "";
    private String homeworkId = "";
    private String classId = "";
    private long time = 0;
    /**
     * 1 is the starting answering mode; only showNextQuestion sets it to 0. goBack, the submit
     * button, question clicks and the adapter all branch on this value, and getAnswerCount returns
     * it.
     */
    private int answerMode = 1;//作答模式
    /**
     * Written only by setCurrentIndex and read only by getQuestionCount.
     */
    private int correctCount = 0;
    /**
     * 0 sends the answers through the presenter when the submit button is pressed; any other value
     * only clears the stored done flag and shows a success dialog. Defaults to 0 when the bundle
     * lacks the key.
     */
    private int homeworkType = 0;//作业类型

    /**
     * Set to true only by loadQuestions; after showNextQuestion, the correct-wrong-questions
     * button appears only when this and remindWrongbook are both true.
     */
    private boolean hasWrongbook;
    /**
     * Read from the bundle; gates the wrong-answer request in onViewsReady, the correction button,
     * and is passed on to WrongBookActivity.
     */
    private boolean remindWrongbook;
    private int subjectId;


    private GestureDetector gestureDetector;// 用于右滑返回
    /**
     * Horizontal travel, in the pixel units of MotionEvent.getX, that a fling must exceed before
     * onFling reacts.
     */
    private static final int SWIPE_MIN_DISTANCE = 50;// 滑动最小距离

    /**
     * Used in onFling as the velocity threshold, so any non-zero horizontal velocity passes.
     */
    private static final int DEFAULT_INDEX = 0;
    /**
     * Created lazily by submit and reused afterwards; finishExam and onStop dismiss it.
     */
    private ProgressDialog progressDialog5;


    /**
     * 退出Activity并启动前一个Activity
     */
    private void goBack() {
        // While answering, the student returns to DoingHomeworkActivity; after submission
        // MainActivity is opened with the submit-success action instead.
        if (answerMode == 1) {
            openActivityOnly(DoingHomeworkActivity.class);
        } else {
            openActivityWithAction(MainActivity.class, "com.valteza.student.SUBMIT_HOMEWORK_SUCCESS");
        }
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
    }
    @Override
    public String getAnswerText() {
        return homeworkName;
    }

    @Override
    public List<QuestionsEntity> getCurrentQuestions() {
        return questions;
    }

    @Override
    public void onViewsReady() {
        // The adapter is attached only here; wrong answers are requested only when the bundle
        // asked for a wrong-book reminder.
        answerSheetList.setAdapter(answerSheetAdapter);
        if (remindWrongbook) {
            presenter.requestWrongAnswers();
        }
    }

    @Override
    protected void initViews() {
        presenter = new HomeworkSubmitPresenter(this);
        // Both lists are created before indexQuestions runs, so getQuestionGroups and getAnswers
        // never return null to the presenter.
        questionGroups = new ArrayList<>();
        homeworkAnswers = new ArrayList<>();
        presenter.indexQuestions();
        // The duration label and mode are read from time and answerMode here, so they carry the
        // bundle values only if initData2 has already run.
        answerSheetAdapter = new HomeworkSubmitAdapter(this, questionGroups,
                "用时:" + DateUtils.formatDuration(time).toString());
        answerSheetAdapter.setCurrentAnswerModel(answerMode);
        answerSheetAdapter.setListener(this);
        // dispatchTouchEvent feeds every touch into this detector, so it must exist before the
        // first touch arrives.
        gestureDetector = new GestureDetector(this, this);
    }


    @Override
    protected void setListeners() {
        backBtnLayout.setOnClickListener(this);
        submitHomeworkBtn.setOnClickListener(this);
        correctWrongbookBtn.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.submit_homework_activity_layout;
    }

    @Override
    protected void loadData3() {
        // setListeners, afterInit and getSnackbarView dereference these views, so this lookup must
        // precede them.
        titleText = (TextView) findView(R.id.common_title_tv);
        backBtnLayout = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtnLayout = (RelativeLayout) findView(R.id.common_other_btn);
        otherBtnIcon = (ImageView) findView(R.id.common_other_ico);
        answerSheetList = (ListView) findView(R.id.answer_sheet_list);
        submitHomeworkBtn = (Button) findView(R.id.submit_homework_btn);
        correctWrongbookBtn = (Button) findView(R.id.correct_wrongbook_btn);

    }

    @Override
    public String getSubject() {
        return this.homeworkId;
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        titleText.setText(homeworkName);
        backBtnLayout.setVisibility(View.VISIBLE);
        otherBtnLayout.setVisibility(View.INVISIBLE);
        otherBtnIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public List<List<QuestionsEntity>> getQuestionGroups() {
        return questionGroups;
    }


    @Override
    public void setCurrentIndex(int count) {
        this.correctCount = count;
    }

    @Override
    public int getQuestionCount() {
        return correctCount;
    }

    @Override
    public void showNextQuestion() {
        answerMode = 0;
        // Switching the adapter to review mode and giving it the answer list before
        // notifyDataSetChanged makes the list redraw with results.
        answerSheetAdapter.setCurrentAnswerModel(answerMode);
        answerSheetAdapter.setAnswers(homeworkAnswers);
        answerSheetAdapter.notifyDataSetChanged();
        // From now on answerMode is 0, so the same button opens WrongBookActivity instead of
        // submitting again.
        submitHomeworkBtn.setText("查看错题");
        if (hasWrongbook && remindWrongbook) {
            correctWrongbookBtn.setVisibility(View.VISIBLE);
        } else {
            correctWrongbookBtn.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes the event; super still dispatches it, so the list and buttons
        // keep receiving touches.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public String getHint() {
        return classId;
    }

    @Override
    public void submit() {
        if (this.progressDialog5 == null) {
            this.progressDialog5 = DialogUtils.createProgressDialog(this, "作业提交中,请稍候", false);
        }
        // The isShowing check keeps repeated submit calls from showing the same dialog twice.
        if (this.progressDialog5 != null && !this.progressDialog5.isShowing()) {
            this.progressDialog5.show();
        }
    }

    @Override
    public long getTimeLeft() {
        return time;
    }

    @Override
    public void finishExam() {
        // Does nothing if submit never created the dialog or it is already hidden.
        if (this.progressDialog5 != null && this.progressDialog5.isShowing()) {
            this.progressDialog5.dismiss();
        }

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
                // The screen is captured as a Base64 string and passed to FeedbackActivity under
                // "PhotoUrl".
                feedbackBundle.putString("PhotoUrl", presenter.captureScreenBase64(this));
                openActivity(FeedbackActivity.class, feedbackBundle);
            }
            break;
            case R.id.submit_homework_btn: {//交卷
                if (answerMode == 1) {
                    if (homeworkType == 0) {
                        // A second tap within the fast-click window returns here without
                        // submitting.
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        AppLogger.getInstance().info2(getClass(), "[ClickSubmitHomework] " + homeworkId);
                        // Local files for this homework id are deleted right after the submit call
                        // returns.
                        presenter.submitHomeworkAnswers();
                        presenter.deleteHomeworkFiles(this, homeworkId);
                    } else {
                        // For a non-zero homework type nothing is sent; the dialog's single button
                        // opens MainActivity with the example-wrong-book action.
                        SettingsStore.getInstance().clearHasDoneHomework();
                        DialogUtils.showSingleButtonDialog(this, "提交成功",
                                "作业已经完成了哦，错题会自动归类到错题汇总之中，快去看看刚刚做错的题目吧",
                                "去看看", false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openActivityWithAction(MainActivity.class, "com.valteza.student.SHOW_EXAMPLE_WRONGBOOK");
                                    }
                                });
                    }
                } else {
                    Bundle bundle = new Bundle();
                    // Review mode: answers and questions are handed to WrongBookActivity with the
                    // ids and both wrong-book flags.
                    bundle.putSerializable("HomeworkAnswers", (Serializable) homeworkAnswers);
                    bundle.putSerializable("Homeworks", (Serializable) questions);
                    // classId and homeworkId must hold decimal integers; the "" default left when
                    // the bundle lacks them makes parseInt throw NumberFormatException.
                    bundle.putInt("classID", Integer.parseInt(classId));
                    bundle.putInt("homeworkID", Integer.parseInt(homeworkId));
                    bundle.putInt("subjectID", subjectId);
                    bundle.putBoolean("remind_wrongbook", this.remindWrongbook);
                    bundle.putBoolean("hasWrongbook", this.hasWrongbook);
                    openActivity(WrongBookActivity.class, bundle);
                }

            }
            break;
            case R.id.correct_wrongbook_btn: {//订正错题
                Bundle bundle1 = new Bundle();
                // Same parsing rule as the review branch; opens the correction page for this
                // class, homework and subject.
                bundle1.putInt("classID", Integer.parseInt(classId));
                bundle1.putInt("homeworkID", Integer.parseInt(homeworkId));
                bundle1.putInt("subjectID", subjectId);
                openActivity(CorrectHomeworkWrongbookActivity.class, bundle1);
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
        // Example: a fling from x=300 to x=360 travels 60 > 50 with non-zero velocity, so goBack
        // runs; a leftward fling of any length does nothing.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Math.abs(DEFAULT_INDEX)) {
            // Fling left
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Math.abs(DEFAULT_INDEX)) {
            // Fling right
            goBack();

        }
        // Returning false leaves the fling unconsumed for other handlers.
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
            // goBack starts the previous page, and the key event is still passed to super
            // afterwards.
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the submit dialog whenever the page stops being visible.
        finishExam();
    }

    @Override
    protected View getSnackbarView() {
        return titleText;
    }

    @Override
    public List<HomeworkAnswerEntity> getAnswers() {
        return homeworkAnswers;
    }

    @Override
    public int getAnswerCount() {
        return answerMode;
    }

    @Override
    public void loadQuestions() {
        // The only place hasWrongbook becomes true.
        this.hasWrongbook = true;
    }

    @Override
    public void onQuestionClick(int outIndex, int inIndex) {
        Bundle bundle = new Bundle();
        // outIndex selects the group and inIndex the question within it; only the question id and
        // current mode are sent to DoingHomeworkActivity.
        bundle.putInt("QuestionID", questionGroups.get(outIndex).get(inIndex).getQuestionID());
        bundle.putInt("AnswerModel", answerMode);
        openActivityWithBundleAndAction(DoingHomeworkActivity.class, bundle, "com.valteza.student.GOTO_DOING_QUESTION");
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
    }

    @Override
    public TextView getTimerText() {
        return titleText;
    }

    @Override
    protected void initData2() {
        overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);// Activity转场效果
        // Without a "data" bundle every field keeps its default: empty strings, time 0, mode 1,
        // type 0.
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            questions = (List<QuestionsEntity>) data.getSerializable("Homeworks");
            homeworkName = data.getString("HomeworkName");
            homeworkId = data.getString("HomeworkId");
            classId = data.getString("ClassId");
            time = data.getLong("Time");
            this.remindWrongbook = data.getBoolean("remind_wrongbook");
            this.subjectId = data.getInt("subjectID");
            this.homeworkType = data.getInt("homeworkType", 0);
        }
    }
}
