/*
 * Runs the wrong-question correction screen, which has a title bar, scan and submit areas and a
 * WebView showing a bundled HTML page, and hands the screen's logic to WrongBookCorrectPresenter.
 * The presenter gets the views through the TextPairView getters and sends strings into the WebView
 * through showText. When the views are ready, the activity shows a progress dialog, asks for an
 * upload token and loads the page. Each page start passes its URL to the presenter, and each page
 * finish passes the current homework.
 */
package com.valteza.student.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.homework.HomeworkInfo;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.presenter.WrongBookCorrectPresenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.TextPairView;

public class BatchCorrectionsActivity extends BaseActivity implements View.OnClickListener, TextPairView, WebViewCallback {

    private TextView titleView;
    private ImageView otherIcon;
    private TextView otherText, upperLimitText, questionCountText, continueScanButton;
    private RelativeLayout otherButton, backButton;

    /***
     * 扫描内容
     */
    private View scanLayout, submitLayout;

    private WebView webView;
    /***
     * 作业信息
     */
    private HomeworkInfo homework;
    /**
     * Built in initViews with this activity as its view; clicks, the back key, new intents,
     * activity results and page events are all forwarded to it.
     */
    private WrongBookCorrectPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.batch_corrections_layout;
    }

    @Override
    protected View getSnackbarView() {
        return titleView;
    }

    @Override
    protected void initViews() {
        presenter = new WrongBookCorrectPresenter(this);
    }

    @Override
    protected void loadData3() {
        // Binds every view; afterInit and showText use webView, so this has to run before them.
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        otherText = (TextView) findView(R.id.common_other_tv);
        scanLayout = findView(R.id.scan_rl);
        submitLayout = findView(R.id.submit_rl);
        upperLimitText = (TextView) findView(R.id.upper_limit_tv);
        questionCountText = (TextView) findView(R.id.question_count_tv);
        continueScanButton = (TextView) findView(R.id.continue_scan_btn);
        webView = (WebView) findView(R.id.wrongbook_webview);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            // homework stays null when the intent has no "data" bundle, and onPageFinished then
            // passes that null to the presenter.
            homework = (HomeworkInfo) bundle.getSerializable("HomeworkInfo");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void afterInit() {
        super.afterInit();
        titleView.setText("错题订正");
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.VISIBLE);
        otherText.setVisibility(View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);
        // The client gets this activity as its WebViewCallback, which is how onPageStarted and
        // onPageFinished below are reached.
        webView.setWebViewClient(new CustomWebViewClient(this));
        webView.getSettings().setSavePassword(false);
        // Takes these three named JavaScript interfaces off the WebView, so the loaded page has no
        // access to them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");


    }

    @Override
    public void onViewsReady() {
        showProgressDialog();
        presenter.requestUploadToken();
        showText("file:///android_asset/photo_result.html");
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    /**
     * The getters give the presenter its views: TextView1 is the continue-scan button, TextView2
     * the upper-limit text, TextView3 the question count, View1 the submit area and View2 the scan
     * area.
     */
    @Override
    public TextView getTextView1() {
        return continueScanButton;
    }

    @Override
    public TextView getTextView2() {
        return upperLimitText;
    }

    @Override
    public TextView getTextView3() {
        return questionCountText;
    }

    @Override
    public View getView1() {
        return submitLayout;
    }

    @Override
    public View getView2() {
        return scanLayout;
    }

    @Override
    public void showText(final String jsParams) {
        // loadUrl is posted to the UI thread because callers such as the presenter may call this
        // method from another thread. The log line runs on the caller's thread, so it can be
        // written before the load happens.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(jsParams);
            }
        });
        AppLogger.getInstance().info2(getClass(), "[SetDataToH5]" + jsParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1057 is handled. The HomeworkInfo in its "homework"
        // extra replaces the stored one and goes to the presenter straight away, so later page
        // finishes pass this new value.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1057) {
                homework = (HomeworkInfo) data.getSerializableExtra("homework");
                presenter.onHomeworkScanned(homework);
            }
        }

    }

    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // the presenter decides how to leave; the key is not passed on
                presenter.onExit();
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The presenter reads the new intent before super runs; getIntent() is not changed here,
        // so initData2's bundle still comes from the first launch.
        presenter.onRedoResult(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        presenter.onHomeworkScanned(homework);

    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // Every URL the page starts loading goes to the presenter, which lets page navigations
        // serve as requests to the native side.
        presenter.onH5Call(url);
    }
}
