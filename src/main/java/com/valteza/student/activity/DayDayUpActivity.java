/*
 * Runs a daily practice session in which a DaydayupFragment, kept under the tag "daydayup", shows
 * the questions. The activity supplies a header with today's date, a knowledge-point name and a
 * question counter. initParams reads class and subject ids from the intent, initListeners finds or
 * creates the fragment, and loadData2 attaches and shows it. Later intents jump to a question or
 * restart the session, updating the fragment and the backEnabled flag. That flag decides whether
 * leaving asks for confirmation or opens the fragment's submit page instead. The feedback action
 * passes a screen capture and the current question's ids to FeedbackActivity.
 */
package com.valteza.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.fragment.DaydayupFragment;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.view.FragmentView;

import java.util.Date;
import java.util.List;

/**
 * 天天向上
 */

public class DayDayUpActivity extends BaseFragmentActivity implements FragmentView, View.OnClickListener {
    private TextView titleView, knowledgeNameView, questionCountView;
    private RelativeLayout backButton;          //返回按钮
    private ImageView otherIcon;
    private TextView otherText;
    //其他按钮
    private RelativeLayout otherButton;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private View topLine;

    public int getQuestionCount() {
        return questionCount;
    }

    /**
     * Total number of questions, set only by showQuestion and reused by onNewIntent when it moves
     * to another question.
     */
    private int questionCount;

    public int getClassId() {
        return classId;
    }

    /**
     * classId and subjectId stay 0 when the intent has no "data" bundle, and Bundle.getInt also
     * gives 0 for a missing key.
     */
    private int classId;

    public int getSubjectId() {
        return subjectId;
    }

    private int subjectId;

    private DaydayupFragment daydayupFragment;
    /**
     * Set by showQuestion; the feedback action adds its question and answer ids only when it is
     * non-null.
     */
    private QuestionsEntity currentQuestion;    //当前做的问题

    /**
     * 是否启用返回事件
     */
    public boolean backEnabled = true;

    @Override
    protected int getLayoutId() {
        return R.layout.daydayup_layout;
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null) {
            classId = bundle.getInt("classID");
            subjectId = bundle.getInt("SubjectId");
        }
    }

    @Override
    protected View getSnackbarView() {
        return titleView;
    }

    @Override
    protected void initView() {
        topLine = findViewById(R.id.top_line);
        //标题
        titleView = (TextView) findViewById(R.id.common_title_tv);
        //返回
        backButton = (RelativeLayout) findViewById(R.id.common_back_btn);
        //知识点名称
        knowledgeNameView = (TextView) findViewById(R.id.knowledge_name_tv);
        //问题个数
        questionCountView = (TextView) findViewById(R.id.question_count_tv);
        //其他icon
        otherIcon = (ImageView) findViewById(R.id.common_other_ico);
        //其他
        otherButton = (RelativeLayout) findViewById(R.id.common_other_btn);
        //其他text
        otherText = (TextView) findViewById(R.id.common_other_tv);


        //设置其他按钮
        otherButton.setVisibility(View.VISIBLE);
        otherText.setVisibility(View.VISIBLE);
        // The other button shows the feedback text and no icon.
        otherText.setText(R.string.i_want_to_feedback);
        otherIcon.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        // The title is today's date in DateUtils.chineseMonthDayFormat, followed by the daydayup
        // string.
        StringBuilder stringBuilder = new StringBuilder(DateUtils.chineseMonthDayFormat.format(new Date(System.currentTimeMillis())))
                .append(getString(R.string.daydayup));
        titleView.setText(stringBuilder.toString());
    }

    @Override
    protected void initListeners() {
        fragmentManager = getSupportFragmentManager();

        // Reuses a fragment already registered under the tag, such as one the fragment manager
        // restored after the activity was recreated, so a second copy is not made.
        daydayupFragment = (DaydayupFragment) fragmentManager.findFragmentByTag("daydayup");
        if (daydayupFragment == null)
            daydayupFragment = new DaydayupFragment();
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void loadData2() {
        transaction = fragmentManager.beginTransaction();
        // Adds the fragment once, under the same tag initListeners searches for, then shows it.
        // commitAllowingStateLoss lets the commit run even after the activity state has been
        // saved, at the cost that this change may be lost on restore.
        if (!daydayupFragment.isAdded())
            transaction.add(R.id.dayday_up_content, daydayupFragment, "daydayup");
        transaction.show(daydayupFragment).commitAllowingStateLoss();
    }

    /**
     * 获取fragment对应的Activity
     *
     * @return 对应的Activity
     */
    @Override
    public BaseFragmentActivity getActivity() {
        return DayDayUpActivity.this;
    }

    @Override
    public View getRootView() {
        return topLine;
    }

    @Override
    public void onBackPressed() {
        // With backEnabled on, a session that has content asks for confirmation before finishing,
        // and an empty one finishes at once. With it off, back opens the fragment's submit page
        // and the activity stays open.
        if (backEnabled) {
            if (!daydayupFragment.isEmpty()) {
                String title = getActivity().getString(R.string.common_prompt);
                String message = "\r\n" + getActivity().getString(R.string.want_to_quit_daydayup) + "\r\n";
                String cancel = getActivity().getString(R.string.cancel);
                String ok = getActivity().getString(R.string.alert_ok);

                // Only OK acts; cancel and the other button leave the activity open.
                DialogUtils.showRemindAllStudentsPopup(this, topLine, title, message, ok, cancel, null, new DialogUtils.PopupButtonCallback() {
                    @Override
                    public void onCommit(Bundle action) {
                        finish();
                    }

                    @Override
                    public void onCancel3() {

                    }

                    @Override
                    public void onOther() {

                    }
                });
            } else {
                finish();
            }
        } else {
            // onNewIntent turns backEnabled off for answer model 0, so this is the path for that
            // mode.
            daydayupFragment.getPresenter().openSubmitPage();
        }

    }


    /**
     * 设置知识点名称
     *
     * @param knowledgeName 知识点名称
     */
    public void setKnowledgeName(String knowledgeName) {
        knowledgeNameView.setText(knowledgeName);
    }

    /**
     * 跳转到某一题
     *
     * @param currnetIndex  将要做的题目下标
     * @param questionCount 总的问题数量
     */
    public void showQuestion(int currnetIndex, int questionCount) {
        // currnetIndex is 1-based: showQuestion(3, 10) takes list element 2 as currentQuestion and
        // shows (3/10) with the 3 in green. An index outside the list is caught and leaves
        // currentQuestion unchanged.
        if (daydayupFragment.getPromotion() != null && daydayupFragment.getPromotion().getQuestionList() != null) {
            try {
                currentQuestion = daydayupFragment.getPromotion().getQuestionList().get(currnetIndex - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.questionCount = questionCount;
        // The question_count string is used as a prefix to the format, and Html.fromHtml turns the
        // font tag into the colour.
        String text = String.format(getString(R.string.question_count) + "(<font color='#86C166'>%d</font>/%d)", currnetIndex, questionCount);
        questionCountView.setText(Html.fromHtml(text));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                // Applies the same rules as onBackPressed.
                if (backEnabled) {
                    if (!daydayupFragment.isEmpty()) {
                        String title = getActivity().getString(R.string.common_prompt);
                        String message = "\r\n" + getActivity().getString(R.string.want_to_quit_daydayup) + "\r\n";
                        String cancel = getActivity().getString(R.string.cancel);
                        String ok = getActivity().getString(R.string.alert_ok);

                        DialogUtils.showRemindAllStudentsPopup(this, topLine, title, message, ok, cancel, null, new DialogUtils.PopupButtonCallback() {
                            @Override
                            public void onCommit(Bundle action) {
                                finish();
                            }

                            @Override
                            public void onCancel3() {

                            }

                            @Override
                            public void onOther() {

                            }
                        });
                    } else {
                        finish();
                    }
                } else {
                    daydayupFragment.getPresenter().openSubmitPage();
                }


                break;
            case R.id.common_other_btn:
                //意见反馈
                Bundle bundle = new Bundle();
                // The presenter's capture result is passed to FeedbackActivity under the key
                // PhotoUrl.
                String filePath = daydayupFragment.getPresenter().captureFragmentScreenBase64(this);
                bundle.putString("PhotoUrl", filePath);
                if (currentQuestion != null) {
                    bundle.putInt("QuestionId", currentQuestion.getQuestionID());
                    bundle.putInt("answerID", currentQuestion.getAnswerID());
                }

                openActivityWithBundle(FeedbackActivity.class, bundle);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Actions other than the two below are ignored.
        if (action != null) {
            if ("com.valteza.student.GOTO_DOING_QUESTION".equals(action)) {
                Bundle bundle = intent.getBundleExtra("data");
                if (bundle != null) {
                    int questionId = bundle.getInt("QuestionID");
                    int answerModel = bundle.getInt("AnswerModel");
                    String promotionAction = bundle.getString("Action");
                    // inIndex is 0-based and showQuestion is 1-based, so inIndex 4 shows question
                    // 5. The total stays the questionCount stored by the last showQuestion call.
                    int index = bundle.getInt("inIndex") + 1;
                    //设置进度
                    showQuestion(index, questionCount);
                    List answers = (List) bundle.getSerializable("HomeworkAnswerEntity");
                    // Answer model 0 turns back into opening the submit page; any other value
                    // restores normal leaving.
                    if (answerModel == 0) {
                        backEnabled = false;
                    } else {
                        backEnabled = true;
                    }
                    // Answer model, answers and action reach the fragment before the script call.
                    // For questionId 12 and answerModel 0, the script sent is
                    // javascript:swipeToIndex('12',0).
                    daydayupFragment.setAnswerModel(answerModel);
                    daydayupFragment.setAnswers(answers);
                    daydayupFragment.setAction(promotionAction);
                    daydayupFragment.showMessage("javascript:swipeToIndex('" + questionId + "'," + answerModel + ")");
                }
            } else if ("com.valteza.student.CONTINUE_TO_IMPROVE".equals(action)) {
                // Restarting the session uses answer model 1, re-enables normal back handling and
                // reloads the blockade page.
                daydayupFragment.setAnswerModel(1);
                backEnabled = true;
                daydayupFragment.loadBlockadePage();
            }
        }
    }

}
