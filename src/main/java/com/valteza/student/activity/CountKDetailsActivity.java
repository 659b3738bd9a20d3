/*
 * Shows a class's knowledge-point statistics as a chart in a WebView that loads a bundled HTML
 * page, with a header, a row of period radio buttons and a pull-down control. A
 * KnowledgeChartPresenter, created in initViews, owns the behaviour: this activity finds its
 * views, hands every click to it and exposes views and the ClassEntity through ClassInfoView. When
 * onViewsReady runs, the activity shows a progress dialog and loads the statistics page. The
 * WebView client reports each started URL to handleH5Url and, once the page finishes, the activity
 * asks the presenter for chart data.
 */
package com.valteza.student.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.presenter.KnowledgeChartPresenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.ClassInfoView;

/**
 * 知识点统计详情页
 */

public class CountKDetailsActivity extends BaseActivity implements ClassInfoView, View.OnClickListener, WebViewCallback {


    /**
     * Created in initViews; both setListeners and loadData3 call it, so initViews has to run
     * before either of them.
     */
    private KnowledgeChartPresenter presenter;
    private LinearLayout backLayout;
    private TextView titleView;
    private RelativeLayout backButton, otherButton;
    private TextView otherText;
    private ImageView otherIcon;
    private WebView webView;
    private View bottomLine, pullDownView;
    /**
     * Read from the launching intent in initData2 and stays null when the intent has no "data"
     * bundle; afterInit reads its subject name for the title.
     */
    private ClassEntity classEntity;
    private RadioGroup monthRadioGroup;
    private RadioButton twoWeekButton, oneMonthButton, halfSemesterButton, allSemesterButton;


    @Override
    public void onPageStarted(WebView view, String url) {
        // Called by the CustomWebViewClient that afterInit attaches with this activity as its
        // callback.
        presenter.handleH5Url(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        //设置知识点数据
        presenter.requestChartData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.count_k_details_layout;
    }

    @Override
    protected void initViews() {
        presenter = new KnowledgeChartPresenter(this);

    }

    @Override
    protected void setListeners() {
        // Every view registered here is looked up in loadData3, so loadData3 must run before this
        // method. Every click ends up in presenter.onClick.
        backLayout.setOnClickListener(this);
        pullDownView.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        twoWeekButton.setOnClickListener(this);
        oneMonthButton.setOnClickListener(this);
        allSemesterButton.setOnClickListener(this);
        halfSemesterButton.setOnClickListener(this);

        presenter.bindListeners();
    }

    @Override
    protected void loadData3() {
        webView = (WebView) findView(R.id.count_view);
        //标题
        titleView = (TextView) findView(R.id.common_title_tv);
        //返回
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        //其他
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        //其他text
        otherText = (TextView) findView(R.id.common_other_tv);
        //其他icon
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        //周期时间
        monthRadioGroup = (RadioGroup) findView(R.id.chart_month_rg);
        twoWeekButton = (RadioButton) findView(R.id.chart_two_week_btn);
        oneMonthButton = (RadioButton) findView(R.id.chart_one_month_btn);
        halfSemesterButton = (RadioButton) findView(R.id.chart_half_semester_btn);
        allSemesterButton = (RadioButton) findView(R.id.chart_all_semester_btn);
        //bottomline
        bottomLine = findView(R.id.bottom_line);
        //返回按钮
        backLayout = (LinearLayout) findView(R.id.count_back_btn);
        //下拉点击
        pullDownView = findView(R.id.chart_pull_down);

        // Runs last, once every field above has been assigned.
        presenter.bindViews();
    }

    @Override
    protected void initData2() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null) {
            classEntity = (ClassEntity) bundle.getSerializable("ClassEntity");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void afterInit() {
        super.afterInit();

        // Two weeks is the period selected when the page opens.
        monthRadioGroup.check(R.id.chart_two_week_btn);
        titleView.setText(classEntity.getSubjectName() + "知识点");
        // The other button shows only the change-level icon; its text is hidden.
        otherText.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.VISIBLE);
        otherIcon.setImageResource(R.drawable.change_level_ico);

        // JavaScript is enabled for the loaded page, while file access is off and the three named
        // JavaScript interfaces are removed, so the page cannot reach them.
        webView.getSettings().setJavaScriptEnabled(true);
        CustomWebViewClient client = new CustomWebViewClient(this);
        webView.setWebViewClient(client);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        presenter.hideClassWheel();
    }

    @Override
    protected View getSnackbarView() {
        return titleView;
    }


    @Override
    public void onViewsReady() {
        //加载数据
        showProgressDialog();
        // Its finish callback, onPageFinished, is what triggers requestChartData.
        showMessage("file:///android_asset/statistical_analysis.html");
    }

    @Override
    public void showMessage(final String url) {
        // loadUrl is posted to the UI thread, so showMessage may be called from any thread; the
        // URL is logged at once, before the load actually runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
        AppLogger.getInstance().info2(getClass(), "[SetDataToH5]" + url);
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }


    @Override
    public ClassEntity getClass2() {
        // Null when no ClassEntity was passed in the intent.
        return classEntity;
    }

    @Override
    public BaseActivity getContext() {
        return CountKDetailsActivity.this;
    }

    @Override
    public LinearLayout getLayout() {
        // getLayout returns the back layout and getView returns the bottom line, both exposed
        // through ClassInfoView.
        return backLayout;
    }

    @Override
    public View getView() {
        return bottomLine;
    }
}
