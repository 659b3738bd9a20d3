/*
 * Shows a web page for a message. initData2 reads the title and URL from the intent's data bundle.
 * afterInit sets the title and configures the WebView with JavaScript on, file access off and
 * several bridge objects removed. onViewsReady loads the URL behind a progress dialog that
 * onPageFinished closes. onPageStarted, the WebViewCallback hook given to CustomWebViewClient,
 * turns links with certain hosts into native actions and loads all other links in this WebView.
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

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.presenter.BlankPresenter;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DialogUtils;

/**
 * 消息界面内部打开网页
 */
public class MsgWebViewActivity extends BaseActivity implements WebViewCallback, View.OnClickListener {
    private WebView webView;
    private TextView titleTv;
    private RelativeLayout backBtn;
    private ImageView otherIco;
    private RelativeLayout otherBtn;
    private TextView otherTv;
    private BlankPresenter jsBridge;
    private String titleText;
    private String pageUrl;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        // Password saving and file access are turned off before any page loads.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        // Drops these named JavaScript interfaces so scripts in the loaded page cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new CustomWebViewClient(this));
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        dismissProgressDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.msg_webview_layout;
    }

    @Override
    public void onViewsReady() {
        // With an empty or missing URL nothing loads and no progress dialog is shown.
        if (!TextUtils.isEmpty(pageUrl)){
            showProgressDialog();
            webView.loadUrl(pageUrl);
            AppLogger.getInstance().info2(this.getClass(), "[SetDataToH5]" + pageUrl);
        }
    }

    @Override
    protected void initViews() {
        jsBridge = new BlankPresenter();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        // The data bundle must be present; a missing titleTv makes afterInit fall back to a
        // default title.
        titleText = bundle.getString("titleTv");
        pageUrl = bundle.getString("Url");
    }

    @Override
    protected void loadData3() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIco = (ImageView) findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView) findView(R.id.common_other_tv);
        webView = (WebView) findView(R.id.web_view);
    }

    @Override
    protected View getSnackbarView() {
        return titleTv;
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        titleTv.setText(titleText == null ? "消息" : titleText);
        otherBtn.setVisibility(View.INVISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        otherIco.setVisibility(View.GONE);
        otherTv.setVisibility(View.GONE);
        setupWebView();
    }

    @Override
    public void onPageStarted(WebView webView, String s) {
        // 根据链接中的方法名分发处理，其余链接直接加载
        String host = jsBridge.extractHost(s);
        // Hosts not listed fall to default and load in this WebView.
        switch (host) {
            case "parentNotice":
                AnalyticsEvents.trackMineJiazhangtongKaitong(this);
                String parent_link = "";
                String name = "云课堂";
                try {
                    // If either lookup throws, the exception is printed and the share goes out
                    // with whatever link and name were set before the failure.
                    parent_link = (String) jsBridge.parseUrlParams(s).get("parent_link");
                    name = app.getCurrentStudent().getProFile().getUserName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogUtils.shareToWechat(this, name + "邀请您",
                        "免费开通『云课堂家长通』服务，实时获得作业、测验分析报告。", parent_link, "http://assets.example/school/cover/logo.png");
                break;
            case "onOpenVIP":
                // 打开VIP中心
                openActivityOnly(VipCenterActivity.class);
                break;
            case "onOpenWrongbookService":
                // 打开专属错题本页
                openActivityOnly(ExclusiveWrongBookActivity.class);
                break;
            case "goToOutLink":
                // 打开指定url
                try {
                    // A throwing parameter lookup or open is caught and printed, and the page
                    // stays as it is.
                    AppUtils.openUrl(this, (String) jsBridge.parseUrlParams(s).get("outLink"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                webView.loadUrl(s);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
        }
    }
}
