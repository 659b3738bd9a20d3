/*
 * Shows the wrong-answer book for one homework in a WebView: it pairs each question with the
 * student's answer, keeps the wrongly answered ones of allowed types, and passes them to a local
 * HTML page as JSON. initData2 reads the questions, answers, ids and flags from the intent's
 * "data" bundle, and initViews then builds wrongBookList, so initData2 must run first. loadData3
 * binds the views, and afterInit and setListeners rely on those views. afterInit loads the page,
 * and onPageFinished then pushes the list into it through a javascript: URL.
 */
package com.valteza.student.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.presenter.H5Presenter2;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.WrongBookSelectView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述: 错题本
 */
public class WrongBookActivity extends BaseActivity implements WebViewCallback, WrongBookSelectView, View.OnClickListener {
    private TextView titleTv;
    private RelativeLayout backBtn;
    private WebView webView;
    private RelativeLayout otherBtn;
    private ImageView otherIco;
    private TextView otherTv;
    private H5Presenter2 helper;
    private List<WrongBookQuestionEntity> wrongBookList;
    private List<QuestionsEntity> homeworks;
    private List<HomeworkAnswerEntity> homeworkAnswers;
    private Button lastBtn;
    /**
     * Both flags come from the launching bundle and default to false when the bundle is absent;
     * the "add to wrong book" button appears only when both are true.
     */
    private boolean remindWrongbook;//是否提醒添加错题本
    private boolean hasWrongbook;//是否已建立错题本
    /**
     * These ids are passed on unchanged to CorrectHomeworkWrongbookActivity.
     */
    private int classId;
    private int homeworkId;
    private int subjectId;

    @Override
    public void onPageFinished(WebView view, String url) {

        // Runs once the WebView reports the page loaded, so the page's getWrongBookList function
        // exists when called; the second argument is always 1.
        if (wrongBookList != null && wrongBookList.size() > 0) {
            String mDataJson = JSON.toJSONString(wrongBookList);
            showMessage("javascript:getWrongBookList(" + mDataJson + ",1)");

        } else {
            // An empty list, whether no question qualified or the answer and question lists did
            // not line up, gets only a snackbar and is never sent to the page.
            showSnackbar("暂无数据");
        }
        // The progress dialog opened in afterInit is closed in both branches.
        this.dismissProgressDialog();
    }

    @Override
    protected void initViews() {
       helper=new H5Presenter2(this);
        wrongBookList = new ArrayList<>();
        // Questions and answers are matched by position, so the lists must have equal sizes;
        // otherwise the filter is skipped and the wrong book stays empty.
        if(homeworks!=null&&homeworkAnswers!=null&&homeworkAnswers.size()==homeworks.size()) {
            for (int p = 0; p < homeworks.size(); p++) {//筛选出答错且题型符合的题目加入错题本
                // A question is kept only if its answer is wrong and the answer's question type is
                // below 3 or equals 7; for example, a wrong answer of type 2 is kept and a wrong
                // answer of type 3 is dropped. The copied fields come from the question, not the
                // answer.
                if (!homeworkAnswers.get(p).getIs_right()&&
                        (homeworkAnswers.get(p).getQuestionType() < 3||homeworkAnswers.get(p).getQuestionType()==7)) {
                    WrongBookQuestionEntity wbqe = new WrongBookQuestionEntity();
                    wbqe.setAnswerExplain(homeworks.get(p).getAnswerExplain());
                    wbqe.setContent(homeworks.get(p).getContent());
                    wbqe.setDifficulty(homeworks.get(p).getDifficulty());
                    wbqe.setKnowledges(homeworks.get(p).getKnowledges());
                    wbqe.setQuestionID(homeworks.get(p).getQuestionID());
                    wbqe.setQuestionType(homeworks.get(p).getQuestionType());
                    wbqe.setRightAnswer(homeworks.get(p).getRightAnswer());
                    wbqe.setOptionList(homeworks.get(p).getOptionList());
                    wrongBookList.add(wbqe);
                }
            }
        }
    }

    @Override
    protected void setListeners() {
            // lastBtn is assigned in loadData3, so that must run before this.
            lastBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData3() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView) findView(R.id.common_other_tv);
        otherIco = (ImageView) findView(R.id.common_other_ico);
        webView = (WebView) findView(R.id.common_webview);
        lastBtn= (Button) findView(R.id.correct_last_btn);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void afterInit() {
        super.afterInit();
        titleTv.setText(R.string.check_error_list);
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.INVISIBLE);
        otherIco.setVisibility(View.INVISIBLE);
        otherTv.setVisibility(View.GONE);
        // When the condition is false, the button keeps the visibility set in the layout.
        if(hasWrongbook&&remindWrongbook){
            lastBtn.setVisibility(View.VISIBLE);
        }
        // JavaScript must be on, because the data reaches the page as a javascript: URL calling
        // getWrongBookList.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this));
        webView.getSettings().setSavePassword(false);
        // Detaches any objects registered under these three bridge names, so the page cannot call
        // into them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        showProgressDialog();
        // The same loadUrl path serves both the asset page and the later javascript: calls.
        showMessage("file:///android_asset/wrong_question_book.html");
    }

    @Override
    public void showMessage(final String url) {
        // loadUrl is posted to the WebView's message queue, so callers need not be on the UI
        // thread. Each URL, including the full JSON payload, is also logged.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
        AppLogger.getInstance().info2(getClass(), "[SetDataToH5]" + url);
    }

    @Override
    public List<WrongBookQuestionEntity> getWrongBookList2() {
        return wrongBookList;
    }

    /**
     * The back button closes the screen. The other button captures the screen as Base64 through
     * the presenter and opens feedback with it. The last button forwards the three homework ids.
     */
    @Override
    public void onClick(View view) {
        Bundle data=new Bundle();
        switch (view.getId()){
            case R.id.correct_last_btn://前往添加错题本
                data.putInt("classID",classId);
                data.putInt("homeworkID",homeworkId);
                data.putInt("subjectID",subjectId);
                openActivity(CorrectHomeworkWrongbookActivity.class, data);
                break;
            case R.id.common_back_btn://返回
                finish();
                break;
            case R.id.common_other_btn://意见反馈
                data.putString("PhotoUrl", helper.captureScreenBase64(this));
                openActivity(FeedbackActivity.class, data);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData2() {
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            // Unchecked casts: the bundle entries must be serialized lists of the stated element
            // types, or a later get in initViews throws ClassCastException.
            homeworks = (List<QuestionsEntity>) data.getSerializable("Homeworks");
            homeworkAnswers= (List<HomeworkAnswerEntity>) data.getSerializable("HomeworkAnswers");
            classId=data.getInt("classID");
            homeworkId=data.getInt("homeworkID");
            subjectId=data.getInt("subjectID");
            remindWrongbook=data.getBoolean("remind_wrongbook");
            hasWrongbook=data.getBoolean("hasWrongbook");
        }
    }

    @Override
    protected View getSnackbarView() {
        // Snackbars are anchored to the title view.
        return titleTv;
    }

    @Override
    public void onViewsReady() {

    }

    @Override
    public void onPageStarted(WebView view, String url) {

    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_view_activity_layout;
    }
}
