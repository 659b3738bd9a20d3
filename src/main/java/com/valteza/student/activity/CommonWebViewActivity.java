/*
 * Hosts a WebView that shows one of several HTML pages, chosen by the "ShowType" extra. The page
 * is either a bundled proficiency page, a bundled answer-detail page, a product introduction URL
 * or a URL passed in. initData2 reads every extra; afterInit then sets up the title bar and
 * WebView, and onViewsReady loads the page. Data is pushed into a page by loading javascript: URLs
 * once it finishes. onPageStarted reads each started URL whose host names a method (onTitle,
 * onPlayVideo, toPay, parentNotice) and acts on its query parameters. classId, knowledgeId and
 * knowledgeLevel reach NameValuePresenter through the interface methods getCount, getSelectedIndex
 * and getIndex.
 */
package com.valteza.student.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.entity.AudiosEntity;
import com.valteza.student.entity.ProductEntity;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.presenter.NameValuePresenter;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.MusicPlayer;
import com.valteza.student.view.WebContentView;

import java.util.List;
import java.util.Map;

public class CommonWebViewActivity extends BaseActivity implements WebViewCallback, View.OnClickListener, WebContentView {
    //展示类型
    public static final int SHOW_TYPE_PROFICIENCY = 0;      //我的熟练度详细页面
    /**
     * Both answer-detail types, like both URL types below, take the same path everywhere in this
     * class.
     */
    public static final int SHOW_TYPE_ANSWER_DETAIL_1 = 1;//回答详情页面
    public static final int SHOW_TYPE_ANSWER_DETAIL_2 = 2;//回答详情页面
    public static final int SHOW_TYPE_PRODUCT = 3;                 //商品界面
    public static final int SHOW_TYPE_URL_1 = 4;                   //直接显示地址
    public static final int SHOW_TYPE_URL_2 = 5;                   //直接显示地址
    private TextView titleTv;
    private RelativeLayout backBtn;
    private RelativeLayout otherBtn;
    private TextView otherTv;
    private ImageView otherIcon;
    private WebView webView;
    private View topLine;

    /**
     * Taken from the "TitleTv" extra; loadData3 turns null into an empty title.
     */
    private String titleText;//标题
    private PopupWindow popupWindow;//弹窗

    private int classId;//班级id
    private int knowledgeId;//知识点id
    private int knowledgeLevel;//知识点等级
    /**
     * Question position handed to the answer-detail page together with the question list.
     */
    private int index;//页面对应提问的序号

    private int showType;//展示类型
    /**
     * Feeds the answer-detail page, the feedback ids in onClick and the audio lookup in
     * updateScore.
     */
    private List<WrongBookQuestionEntity> wrongBookQuestions;//题目对应的数据
    private ProductEntity product;
    private String showUrl;
    /**
     * Moved by the page's onTitle and onPlayVideo calls; chooses which question's ids go into
     * feedback.
     */
    private int currentIndex = 0;//当前页面作答题目序号,

    private NameValuePresenter presenter;


    @Override
    protected int getLayoutId() {
        return R.layout.web_view_activity_layout;
    }


    @Override
    protected View getSnackbarView() {
        return titleTv;
    }

    @Override
    public void onViewsReady() {
        // Every branch of onPageFinished dismisses this dialog except the proficiency one, which
        // calls presenter.loadNames() instead.
        showProgressDialog();
        //根据不同的页面显示，比如显示题目信息，我的熟练度等信息
        switch (showType) {
            case SHOW_TYPE_PROFICIENCY:
                showMessage("file:///android_asset/proficiency_detail.html");
                break;
            case SHOW_TYPE_URL_1:
            case SHOW_TYPE_URL_2:
                // URL pages hide the feedback button that afterInit showed.
                otherBtn.setVisibility(View.GONE);
                showMessage(showUrl);
                break;
            case SHOW_TYPE_PRODUCT:
                // Needs a non-null product, which comes from the "productEntity" extra.
                showMessage(product.getCommodityIntroductionUrl());
                break;
            case SHOW_TYPE_ANSWER_DETAIL_1:
            case SHOW_TYPE_ANSWER_DETAIL_2:
                showMessage("file:///android_asset/getStudentAnswer_dateil.html");
                break;
        }
    }

    @Override
    protected void initViews() {
        // Created here because setListeners, onPageFinished, onPageStarted and onResume all call
        // it.
        presenter = new NameValuePresenter(this);
    }

    @Override
    protected void setListeners() {
        otherBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData3() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView) findView(R.id.common_other_tv);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        webView = (WebView) findView(R.id.common_webview);
        topLine = findView(R.id.top_line);
        // titleText comes from initData2 and stays null when no "TitleTv" extra was given.
        if (titleText == null) {
            titleText = "";
        }
        titleTv.setText(titleText);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void afterInit() {
        super.afterInit();

        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherTv.setVisibility(View.VISIBLE);
        otherTv.setText(R.string.i_want_to_feedback);
        // Required because data goes into the pages through javascript: URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this));
        webView.getSettings().setSavePassword(false);

        //移除系统注入的js接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        //根据不同的页面显示，比如显示题目信息，我的熟练度等信息
        switch (showType) {
            case SHOW_TYPE_PROFICIENCY:
                backBtn.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the button's space in the title bar while hiding it.
                otherBtn.setVisibility(View.INVISIBLE);
                otherIcon.setVisibility(View.INVISIBLE);
                otherTv.setVisibility(View.GONE);
                break;
            case SHOW_TYPE_PRODUCT:
                backBtn.setVisibility(View.VISIBLE);
                otherBtn.setVisibility(View.VISIBLE);
                otherIcon.setVisibility(View.VISIBLE);
                // Product pages show an order icon, and onClick sends that button to the order
                // list instead of feedback.
                otherIcon.setImageResource(R.drawable.order_manage_icon);
                otherTv.setVisibility(View.GONE);
                titleTv.setText(product.getCommodity());
                break;
        }

    }

    @Override
    public int getSelectedIndex() {
        // Returns knowledgeId under the interface's getSelectedIndex name.
        return knowledgeId;
    }

    @Override
    public void showMessage(final String message) {

        // loadUrl has to run on the UI thread, so callers on any thread can use this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(message);
            }
        });
        //记录调用日志，方便跟踪调试
        AppLogger.getInstance().info2(getClass(), "[SetDataToH5]" + message);
    }

    @Override
    public View getView() {
        return topLine;
    }

    @Override
    public int getCount() {
        // Returns classId under the interface's getCount name.
        return classId;
    }

    @Override
    public void loadInitValues(String data) {
        // Null or empty data is dropped. Otherwise the text is inserted raw as the function
        // argument, so "{"a":1}" becomes javascript:initValues({"a":1}).
        if (data != null && data.length() > 0) {
            showMessage("javascript:initValues(" + data + ")");
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Each page type gets its own data once loading ends.
        if (showType == SHOW_TYPE_PROFICIENCY) {
            presenter.loadNames();
        } else if (showType == SHOW_TYPE_ANSWER_DETAIL_1 || showType == SHOW_TYPE_ANSWER_DETAIL_2) {
            //页面加载完成后给页面传参
            showMessage("javascript:getStudentAnswer_dateil(" + JSON.toJSONString(wrongBookQuestions) + "," + index + ")");
            // The question list goes in as JSON followed by the index; with index 2 the call reads
            // getStudentAnswer_dateil([...],2).
            dismissProgressDialog();
        } else if (showType == SHOW_TYPE_PRODUCT || showType == SHOW_TYPE_URL_1 || showType == SHOW_TYPE_URL_2) {
            if (showType == SHOW_TYPE_PRODUCT) {
                // The commodity ID goes in as a bare value before the service dictionary as JSON,
                // e.g. initData(12,{...}).
                showMessage("javascript:initData(" + product.getCommodityID() + "," + JSON.toJSONString(product.getServiceDict()) + ")");
            }
            dismissProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url) {
        try {
            Log.i("DBC", "url = " + url);
            // Defaults to 0 and is replaced only by an onPlayVideo call.
            int audioIndex = 0;//音频序号
            //根据页面请求的方法名分别处理
            String method = presenter.extractHost(url);
            Map<String, String> map = presenter.parseUrlParams(url);
            // URLs with no host only get logged.
            if (method != null && method.length() > 0) {
                if (method.equals("onTitle")) {
                    // A missing or non-numeric "index" makes parseInt throw, and the outer catch
                    // logs it.
                    currentIndex = Integer.parseInt(map.get("index"));
                } else if (method.equals("onPlayVideo")) {
                    audioIndex = Integer.parseInt(map.get("audioIndex"));
                    // Plays the requested clip for the given page, which also becomes the current
                    // question.
                    currentIndex = Integer.parseInt(map.get("pageIndex"));
                    updateScore(currentIndex, audioIndex);
                } else if (method.equals("toPay")) {
                    // Opens checkout with the same product shown on this page.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("productEntity", product);
                    openActivity(CheckProductActivity.class, bundle);
                } else if (method.equals("parentNotice")) {
                    AnalyticsEvents.trackMineJiazhangtongKaitong(this);
                    // The user name falls back to the fixed default whenever any step of the user
                    // info chain throws.
                    String parentLink = presenter.parseUrlParams(url).get("parent_link");
                    String userName = "微博士";
                    try {
                        userName = app.getUserInfo().getProFile().getUserName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Opens the share dialog with the parent link from the URL and a fixed title,
                    // description and cover image.
                    DialogUtils.shareToWechat(this, userName + "邀请您", "免费开通『微博士家长通』服务，实时获得作业、测验分析报告。", parentLink, "http://assets.appcdn.example/school/cover/app_cover.png");
                }
            }
            //记录调用日志，方便跟踪调试
            AppLogger.getInstance().info2(getClass(), "[H5Result]" + url);
        } catch (Exception e) {
            // Parse and lookup failures end up here and are logged, so a bad URL never ends the
            // activity.
            logException(getClass(), "error_1", e);
        }

    }

    @Override
    public int getIndex() {
        // Returns knowledgeLevel under the interface's getIndex name.
        return knowledgeLevel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.common_other_btn:
                // Product pages open the order list. Every other type opens feedback with the ids
                // of the question at currentIndex, when there are any, plus a Base64 screenshot.
                if (showType == SHOW_TYPE_PRODUCT) {
                    openActivityOnly(OrderManagerActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    if (wrongBookQuestions != null && wrongBookQuestions.size() > 0) {
                        bundle.putInt("QuestionId", wrongBookQuestions.get(currentIndex).getQuestionID());
                        bundle.putInt("errorAnswerID", wrongBookQuestions.get(currentIndex).getErrorAnswerID());
                        bundle.putInt("answerID", wrongBookQuestions.get(currentIndex).getErrorAnswerID());
                    }
                    bundle.putString("PhotoUrl", presenter.captureScreenBase64(this));
                    openActivity(FeedbackActivity.class, bundle);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Audio stops here and pauses in onPause, so playback never outlives the page.
        MusicPlayer.getInstance().stop();//停止音频播放器
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果回退键在弹窗未销毁时按下，则不予销毁页面
        if (popupWindow != null && popupWindow.isShowing()) {
            // While the popup shows, the key is reported as not handled and the base activity
            // never sees it.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MusicPlayer.getInstance().pause();//暂停音频播放器播放
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Answer-detail pages upload through the presenter on every resume, not just the first.
        if (showType == SHOW_TYPE_ANSWER_DETAIL_1 || showType == SHOW_TYPE_ANSWER_DETAIL_2) {
            presenter.uploadNames();
        }
    }

    //播放语音
    @Override
    public void updateScore(int pageIndex, int audioIndex) {
        // pageIndex and audioIndex index the lists directly; an index out of range throws, and
        // onPageStarted's catch logs it.
        if (wrongBookQuestions != null && wrongBookQuestions.size() > 0) {
            String url = ((AudiosEntity) wrongBookQuestions.get(pageIndex).getAudios().get(audioIndex)).getSrc();
            if (!TextUtils.isEmpty(url)) {
                MusicPlayer.getInstance().play(url);
            } else {
                showSnackbar("播放语音失败!");
            }
        }
    }

    @Override
    protected void initData2() {
        // Missing keys read as 0 or null, so with no "ShowType" the activity opens the proficiency
        // page.
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            showType = data.getInt("ShowType");
            classId = data.getInt("classId");
            knowledgeId = data.getInt("knowledgeId");
            knowledgeLevel = data.getInt("knowledgeLevel");
            index = data.getInt("Index");
            titleText = data.getString("TitleTv");
            wrongBookQuestions = (List<WrongBookQuestionEntity>) data.getSerializable("WrongBookQuestionEntity");
            product = (ProductEntity) data.getSerializable("productEntity");
            showUrl = data.getString("showUrl");
        }
    }

    @Override
    public BaseActivity getContext() {
        // Gives the presenter this activity as its context.
        return this;
    }
}
