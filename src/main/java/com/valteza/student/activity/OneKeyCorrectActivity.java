/*
 * Shows a wrong-book question in a bundled HTML page inside a WebView so the student can change
 * the answer with a new photo. initData2 reads the type, the index array and the question from the
 * "data" bundle; onViewsReady then loads the page, and onPageFinished passes the question as JSON
 * to the page's photoRedoWrongQuestion function. Page navigations reach RedoPhotoPresenter through
 * onPageStarted, and the file path of a cut photo arrives as a broadcast that is handed to the
 * presenter. TYPE_NORMAL and TYPE_RETRY run identical code in each branch.
 */
package com.valteza.student.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.presenter.RedoPhotoPresenter;
import com.valteza.student.message.PageMessageReceiver;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.WrongBookDetailView;

import java.io.File;

public class OneKeyCorrectActivity extends BaseActivity implements
        View.OnClickListener,
        WebViewCallback,
        WrongBookDetailView,
        PageMessageReceiver.PageMessageListener
{
    /**
     * Values of the "Type" extra; any other value loads no page, reads no indexes and sends no
     * question.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_RETRY = 1;

    //declare widget
    private TextView titleTv;
    private RelativeLayout backBtn;
    private ImageView otherIco;
    private RelativeLayout otherBtn;
    private TextView otherTv;
    private WebView webView;


    private RedoPhotoPresenter presenter;
    private WrongBookQuestionEntity wrongQuestion;
    private int[] indexes;
    private int type;

    private PageMessageReceiver pageMessageReceiver;
    private IntentFilter intentFilter;

    @Override
    protected void initViews() {
        presenter = new RedoPhotoPresenter(this);
        // The receiver listens only for the photo-cut action, whose intent carries the "FilePath"
        // extra.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.valteza.student.DOING_HOMEWORK_CUT_PHOTO");
        pageMessageReceiver = new PageMessageReceiver(this);
    }

    @Override
    public void onViewsReady() {
        // The progress dialog stays up until onPageFinished dismisses it.
        showProgressDialog();
        registerAppReceiver(pageMessageReceiver,intentFilter);
        if (type == TYPE_NORMAL) {
            showMessage("file:///android_asset/photo_redo_wrong_book.html");
        }else if (type == TYPE_RETRY) {
            showMessage("file:///android_asset/photo_redo_wrong_book.html");
        }
    }

    @Override
    protected void loadData3()
    {
        titleTv = (TextView)findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIco = (ImageView)findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView)findView( R.id.common_other_tv);
        webView = (WebView)findView(R.id.onekey_webview);
    }

    @Override
    protected void setListeners()
    {

    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void afterInit() {
        super.afterInit();
        //设置标题
        titleTv.setText("更改错题答案");
        otherTv.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        otherIco.setVisibility(View.GONE);
        otherTv.setText(R.string.i_want_to_feedback);
        otherBtn.setVisibility(View.VISIBLE);

        // JavaScript must be enabled because the question is delivered through javascript: URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this));
        // Turning off password saving and file access and removing the three built-in JavaScript
        // interfaces below limits what page script can reach.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");


    }

    @Override
    protected void initData2()
    {
        Bundle bundle = getIntent().getBundleExtra("data"); //获取传递过来的数据包裹
        if(bundle != null){
            // getInt returns 0 when "Type" is absent, so a missing key is treated as TYPE_NORMAL.
            type = bundle.getInt("Type");
            if(type ==TYPE_NORMAL){
                indexes = bundle.getIntArray("indexs");
                wrongQuestion = (WrongBookQuestionEntity) bundle.getSerializable("WrongBookQuestionEntity");
            }else if(type == TYPE_RETRY){
                indexes = bundle.getIntArray("indexs");
                wrongQuestion = (WrongBookQuestionEntity) bundle.getSerializable("WrongBookQuestionEntity");
            }
        }
    }

    @Override
    protected View getSnackbarView()
    {
        return titleTv;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.onekey_correct_layout;
    }

    @Override
    public void onClick(View view)
    {
        // Every click is handed to the presenter.
        presenter.onClick(view);

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pageMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to the presenter after the base class has handled them.
        presenter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public BaseActivity getContext()
    {
        return this;
    }

    @Override
    public void onPageMessage(final Context context,Intent intent)
    {
        // Aborted first, so lower-priority receivers never see this broadcast.
        pageMessageReceiver.abortBroadcast();
        String msgAction = intent.getAction();
        if (msgAction != null){
            if (msgAction.equals("com.valteza.student.DOING_HOMEWORK_CUT_PHOTO")){
                String path = intent.getStringExtra("FilePath");
                // A broadcast without a "FilePath" extra is ignored.
                if (path != null) {
                    presenter.onPhotoReady(new File(path));
                }
            }
        }
    }

    @Override
    public void showMessage(final String jsMethod) {
        // loadUrl is posted to the UI thread so that the presenter can call showMessage from any
        // thread; the log line runs on the caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(jsMethod);
            }
        });
        AppLogger.getInstance().debug(getClass(), "[SetDataToH5]" + jsMethod);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        if(type == TYPE_NORMAL){
            // Serializes the question with fastjson and calls the page function with it once the
            // page has loaded, so the function exists when it is called.
            showMessage("javascript:photoRedoWrongQuestion(" + JSON.toJSONString(wrongQuestion) + ")");
        }else if(type == TYPE_RETRY){
            showMessage("javascript:photoRedoWrongQuestion(" + JSON.toJSONString(wrongQuestion) + ")");
        }
        dismissProgressDialog();
    }

    @Override
    public void onPageStarted(WebView view, String url)
    {
        // Each page start passes its URL to the presenter, which decides on any action.
        presenter.handleH5Action(url);
    }

    @Override
    public WrongBookQuestionEntity getQuestion()
    {
        return wrongQuestion;
    }

    @Override
    public int[] getIndexes()
    {
        return indexes;
    }

    @Override
    public int getType()
    {
        return type;
    }
}
