/*
 * Hosts a whole-page homework photo screen built around a WebView, while HomeworkScanPresenter
 * does the work. The activity hands its views to the presenter through the WebDetailView getters
 * and forwards clicks, Back and new intents to it. It also passes WebView page events on: a page
 * start gives the URL to handleH5Result, and a page finish gives the current HomeworkInfo to
 * handleScanResult. homeworkInfo first comes from the launching intent and is replaced when a
 * screen returns a result with request code 1057. The presenter sends pages and script calls into
 * the WebView through showMessage.
 */
package com.valteza.student.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.homework.HomeworkInfo;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.diyview.MyNewHorizontalScrollView;
import com.valteza.student.presenter.HomeworkScanPresenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.WebDetailView;

public class HomeworkCorrectionsActivity extends BaseActivity implements
        View.OnClickListener, WebDetailView, WebViewCallback {

    private TextView titleText, scannedCountText, noScanText, continueScanButton;
    private TextView questionCountText, submitButton;
    private RelativeLayout backButton, otherButton;
    private ImageView otherIcon;
    private TextView otherText;
    private WebView webView;
    private MyNewHorizontalScrollView stateScrollView;
    private HomeworkInfo homeworkInfo;
    private View submitLayout, scanLayout;

    /**
     * Created in initViews, which also starts its scan timer; every handler below dereferences it.
     */
    private HomeworkScanPresenter presenter;

    @Override
    public void onViewsReady() {
        // Shows a progress dialog while the presenter loads homework data, then loads the bundled
        // result-list page; when that page finishes loading, handleScanResult runs.
        showProgressDialog();
        presenter.loadHomeworkData();
        showMessage("file:///android_asset/homework_result_list.html");
    }

    @Override
    protected void initViews() {
        presenter = new HomeworkScanPresenter(this);
        presenter.startScanTimer();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData2() {
        // Without a "data" bundle homeworkInfo stays null, and onPageFinished then hands that null
        // to the presenter.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            homeworkInfo = (HomeworkInfo) bundle
                    .getSerializable("HomeworkInfo");
        }
    }

    @Override
    protected View getSnackbarView() {
        return titleText;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.homework_corrections_layout;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    protected void loadData3() {
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        otherText = (TextView) findView(R.id.common_other_tv);

        scanLayout = findView(R.id.scan_rl);
        submitLayout = findView(R.id.submit_rl);

        scannedCountText = (TextView) findView(R.id.question_scaned_tv);
        noScanText = (TextView) findView(R.id.question_no_scan);
        continueScanButton = (TextView) findView(R.id.continue_scan_btn);

        webView = (WebView) findView(R.id.wrongbook_webview);
        stateScrollView = (MyNewHorizontalScrollView) findView(R.id.ques_state_layout);
        questionCountText = (TextView) findView(R.id.question_list_size);

        submitButton = (TextView) findView(R.id.submit_answer_btn);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void afterInit() {
        super.afterInit();
        // Copies a stored flag into the shared application object each time this screen is set up.
        app.showOnekeyHomeworkList = SettingsStore.getInstance().isTagEnabled("show_onekey_homeowrk_list_key");
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.VISIBLE);
        otherText.setVisibility(View.GONE);

        titleText.setText("作业整页拍照");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this));
        settings.setSavePassword(false);

        // Removes these three named JavaScript interfaces from the WebView so pages loaded in it
        // cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * The getter names come from the view contract and do not match the widgets. The total text is
     * the question count, the time text is the no-scan label, the status text is the scanned count
     * and the subtitle is the continue-scan button.
     */
    @Override
    public TextView getTotalText() {
        return questionCountText;
    }

    @Override
    public TextView getTimeText() {
        return noScanText;
    }

    @Override
    public TextView getStatusText() {
        return scannedCountText;
    }

    @Override
    public MyNewHorizontalScrollView getTabScroll() {
        return stateScrollView;
    }

    @Override
    public TextView getSubtitleText() {
        return continueScanButton;
    }

    /**
     * Accepts either a URL or a javascript: call from any thread. The load is posted to the UI
     * thread, but the log line runs on the caller's thread and may come before the load.
     */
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
    public View getContentView() {
        // The content view is the submit area and the bottom view is the scan area, and below the
        // original-price text is the submit button; the presenter reaches them under these
        // contract names.
        return submitLayout;
    }

    @Override
    public View getBottomView() {
        return scanLayout;
    }

    @Override
    public TextView getOriginalPriceText() {
        return submitButton;
    }

    @Override
    public TextView getLabelText() {
        return titleText;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the presenter, which either leaves or submits. super.onKeyDown is not
        // called for this key, so the default Back handling does not start from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.exitOrSubmit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        presenter.handleH5Result(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        presenter.handleScanResult(homeworkInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1057 replaces homeworkInfo, and the new value
        // goes straight to the presenter.
        if (resultCode == RESULT_OK && requestCode == 1057) {
            homeworkInfo = (HomeworkInfo) data.getSerializableExtra("homework");
            presenter.handleScanResult(homeworkInfo);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The presenter sees the new intent before super runs; getIntent() still returns the
        // launching intent because setIntent is not called.
        presenter.handleRedoIntent(intent);
        super.onNewIntent(intent);
    }
}
