/*
 * Shows a message's question details in a WebView that loads a bundled HTML page. When the page
 * finishes loading, QuestionH5Presenter loads the questions, and showQuestions pushes them into
 * the page as JSON through a javascript: URL. Every URL the page starts loading is passed to the
 * presenter. updateProgress plays the selected audio clip through the MusicPlayer singleton, which
 * is paused in onPause and stopped in onDestroy. The feedback button opens FeedbackActivity with
 * the current question's ID and a base64 screenshot.
 */
package com.valteza.student.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.entity.AudiosEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.presenter.QuestionH5Presenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.MusicPlayer;
import com.valteza.student.view.MessageView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面功能：message详情页面
 */

public class ShowAudioMsgActivity extends BaseActivity implements View.OnClickListener, MessageView2, WebViewCallback {
    private MessageEntity messageEntity;
    private TextView titleView, otherTextView;
    private RelativeLayout backButton, otherButton;
    private WebView webView;
    private QuestionH5Presenter presenter;
    private ImageView otherIcon;//其它按钮控件
    private List<QuestionsEntity> questions;
    /**
     * False until onPageFinished runs. After that, loadQuestionPage asks the presenter for data
     * directly instead of loading the page again.
     */
    private boolean pageLoaded = false;

    @SuppressLint("SetJavaScriptEnabled")
    private void loadQuestionPage() {
        // The dialog is shown on both paths. This method does not dismiss it.
        showProgressDialog();
        if (pageLoaded) {
            presenter.loadQuestions();
        } else {
            // JavaScript must be on, because question data is delivered through javascript: URLs.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new CustomWebViewClient(this));
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setAllowFileAccess(false);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");

            String url = "file:///android_asset/question_detail.html";
            // showMessage is reused to load the page itself, so this load is posted to the UI
            // thread and logged like a data push.
            showMessage(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Set before loadQuestions so that later calls to loadQuestionPage skip setting up the
        // WebView again.
        pageLoaded = true;
        presenter.loadQuestions();
    }

    @Override
    public void onViewsReady() {
        loadQuestionPage();
    }

    @Override
    protected void initViews() {
        presenter = new QuestionH5Presenter(this);
        questions = new ArrayList<>();
    }

    @Override
    protected void loadData3() {
        webView = (WebView) findView(R.id.web_view);
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        otherTextView = (TextView) findView(R.id.common_other_tv);
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        titleView.setText("题目详情");
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherTextView.setVisibility(View.VISIBLE);
        otherTextView.setText(R.string.i_want_to_feedback);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.show_audio_msg_layout;
    }

    @Override
    public MessageEntity getMessage() {
        return messageEntity;
    }

    @Override
    public void showMessage(final String message) {
        // WebView calls must run on the UI thread. runOnUiThread runs the code at once when
        // already on that thread and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(message);
            }
        });

        AppLogger.getInstance().info2(getClass(), "[SetDataToH5]" + message);
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // Passes each URL the page begins to load to the presenter.
        presenter.onH5Message(url);

    }

    @Override
    public void showQuestions(List<QuestionsEntity> questionsList) {
        // A null or empty list keeps the previously shown questions and only shows an error
        // snackbar.
        if (null != questionsList && questionsList.size() > 0) {
            questions.clear();
            questions.addAll(questionsList);

            // The whole list is serialized with fastjson and passed as the argument to the page's
            // setQuestionDetail function.
            showMessage("javascript:setQuestionDetail(" + JSON.toJSONString(questions) + ")");

        } else {
            showSnackbar("获取数据失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.common_other_btn:
                // The presenter's current index must fall inside the list. For example, with 3
                // questions an index of 3 shows "数据异常".
                if (null != questions && questions.size() > presenter.getCurrentIndex()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("QuestionId", questions.get(presenter.getCurrentIndex()).getQuestionID());
                    // The base64 screenshot is sent under the key "PhotoUrl".
                    bundle.putString("PhotoUrl", presenter.captureScreenBase64(this));
                    openActivity(FeedbackActivity.class, bundle);

                } else {
                    showSnackbar("数据异常");
                }
                break;
        }
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the activity is torn down.
        MusicPlayer.getInstance().stop();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused whenever the screen leaves the foreground.
        MusicPlayer.getInstance().pause();
    }

    @Override
    public void updateProgress(int questionIndex, int audioIndex) {
        if (null != questions && questions.size() > 0) {
            QuestionsEntity question = questions.get(questionIndex);
            // Each element of getAudios() is cast to AudiosEntity. The index values come from the
            // caller.
            String audioUrl = ((AudiosEntity) question.getAudios().get(audioIndex)).getSrc();
            if (!TextUtils.isEmpty(audioUrl)) {
                MusicPlayer.getInstance().play(audioUrl);
            } else {
                showSnackbar("播放语音失败!");
            }

        }
    }

    @Override
    protected void initData2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (null != bundle) {
            // Stays null when the intent has no "data" bundle.
            messageEntity = (MessageEntity) bundle.getSerializable("MessageEntity");
        }
    }

    @Override
    protected View getSnackbarView() {
        return titleView;
    }
}
