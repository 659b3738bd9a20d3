/*
 * Shows one agreement page in a WebView. initData2 reads the title and address from the intent's
 * "data" bundle and falls back to the privacy address when none is given. loadData3 looks up the
 * views, afterInit fills the title bar and configures the WebView, and onViewsReady starts loading
 * behind a progress dialog that onPageFinished dismisses. The view fields stay null until
 * loadData3 has run, so afterInit, setListeners and onViewsReady depend on it running first.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.config.AppConfig;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.util.AppLogger;

/**
 * 用户协议/隐私协议页面
 */
public class AgreementWebviewActivity extends BaseActivity implements WebViewCallback, View.OnClickListener {
    /**
     * Shows the agreement or privacy page given by the "Url" and "Title" keys of the "data"
     * bundle; it may open before login, so it reads nothing of the current user.
     */
    private WebView webView;
    private TextView titleTv;
    private RelativeLayout backBtn;
    private RelativeLayout otherBtn;
    /**
     * Stays null when the bundle or its "Title" key is missing; afterInit then shows a fixed
     * default title.
     */
    private String titleText;
    private String pageUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.agreement_webview_layout;
    }

    @Override
    protected void initData2() {
        // With no bundle both fields stay null, so the page falls back to the privacy address and
        // the default title.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            titleText = bundle.getString("Title");
            pageUrl = bundle.getString("Url");
        }
        // 未指定地址时显示隐私协议
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrl = AppConfig.PRIVACY_URL;
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData3() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        webView = (WebView) findView(R.id.agreement_web_view);
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // Only null falls back to the default; an empty "Title" string is shown as an empty title.
        titleTv.setText(titleText == null ? "用户隐私保护协议" : titleText);
        backBtn.setVisibility(View.VISIBLE);
        // INVISIBLE hides the right-hand button but keeps its space in the title bar.
        otherBtn.setVisibility(View.INVISIBLE);
        // 协议页面只需展示,不开放文件访问
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        // Removes any JavaScript interfaces registered under these three names, so the loaded page
        // cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // The client is given this activity, which implements WebViewCallback.
        webView.setWebViewClient(new CustomWebViewClient(this));
    }

    @Override
    protected void setListeners() {
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onViewsReady() {
        // The dialog stays up until onPageFinished dismisses it.
        showProgressDialog();
        webView.loadUrl(pageUrl);
        AppLogger.getInstance().info2(getClass(), "[SetDataToH5]" + pageUrl);
    }

    @Override
    public void onPageStarted(WebView webView, String url) {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        dismissProgressDialog();
    }

    @Override
    protected View getSnackbarView() {
        // Snackbars shown by the base class are anchored to the title text view.
        return titleTv;
    }

    @Override
    public void onClick(View v) {
        // Only the back button has a listener here; any other id is ignored.
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
        }
    }
}
