/*
 * Shows a WebView answer sheet whose page and behaviour depend on the "Type" value in the
 * launching bundle: homework check, answer card, wrong-book redo or exam card. The setup hooks
 * depend on each other. initData2 fills type and the data lists. initViews builds the presenter
 * and the popup views from type. loadData3 looks up views inside those popups, and afterInit loads
 * the local HTML asset for the type. When the page finishes loading, the question list is pushed
 * into it as JSON. Every URL the page starts is handed to WrongBookPresenter.handleJsCall, which
 * calls back into the view methods here.
 */
package com.valteza.student.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.diyview.ZoomImageView;
import com.valteza.student.entity.AnswerDetailEntity;
import com.valteza.student.entity.AudiosEntity;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.view.WrongBookView;
import com.valteza.student.presenter.WrongBookPresenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.MusicPlayer;
import com.valteza.student.message.PageMessageReceiver;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;

public class WebViewActivity extends BaseActivity implements View.OnClickListener, WebViewCallback, WrongBookView, PageMessageReceiver.PageMessageListener {
    static {
        // Runs once when the class is loaded; if OpenCV fails to load, the failure is only logged
        // and the activity still starts.
        boolean result=OpenCVLoader.initDebug();
        if (!result){
            Log.i("Alex","OpenCV加载失败");
        }
    }
    //作业批改的正确错误页面
    public final static int TYPE_CHECK=0;
    //答题卡页面
    public final static int TYPE_ANSWER_CARD=1;
    //重做错题本页
    public final static int TYPE_REDO_WRONG=2;
    //考试中的答题卡
    public final static int TYPE_EXAM=3;
    private WebView webView;
    private TextView titleTv;
    private RelativeLayout backBtnLayout,otherBtnLayout;
    private View topLine,bottomLine;
    private TextView otherTv;
    private ImageView otherIco;
    private List<AnswerDetailEntity> answerDetails;
    private LinearLayout answerImageLayout;
    private IntentFilter intentFilter;
    private PageMessageReceiver pageReceiver;
    private View photoSelectView;
    private List<WrongBookQuestionEntity> wrongBookQuestions;
    private PopupWindow photoPopup, answerPopup;
    private Button cameraBtn, albumBtn, cancelBtn;
    private ZoomImageView zoomImageView;
    /**
     * Position of the question the page opens at, read from "Index"; it is sent to the page with
     * the data and used for the default title.
     */
    private int index = 0;
    private WrongBookPresenter presenter;
    private LayoutInflater inflater;
    private View answerPopupView, answerView;
    /**
     * type stays 0, which is TYPE_CHECK, when no bundle is passed; a wrongbookType of 1 makes the
     * redo back action go to CorrectHomeworkWrongbookActivity.
     */
    private int type,wrongbookType;
    /**
     * Returned by getHomeworkId; it is -1 when the bundle lacks "sectionID" and 0 when there is no
     * bundle at all.
     */
    private long sectionId;
    /**
     * While this popup is showing, onKeyDown leaves the back key unhandled.
     */
    private PopupWindow dialogPopup;
    /**
     * Created once by setLoadingState and closed by refresh; this is separate from the dialog that
     * showProgressDialog opens in afterInit.
     */
    private ProgressDialog progressDialog;
    //重做错题本是否有提交成功标识
    private boolean redoSubmitted=false;
    //提交成功的重做错题本的题的ID列表
    private List<Integer> submittedIds;
    @Override
    protected int getLayoutId() {
        return R.layout.web_view_activity_layout;
    }

    /**
     * JavaScript is enabled because data reaches the asset pages through javascript: URLs. Saved
     * passwords are turned off, and the three named JavaScript interfaces are removed so the page
     * cannot call them. Only check and answer-card pages report page start through the presenter.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void afterInit() {
        super.afterInit();
        setSubject(null);
        backBtnLayout.setVisibility(View.VISIBLE);
        otherBtnLayout.setVisibility(View.VISIBLE);
        otherIco.setVisibility(View.GONE);
        otherTv.setVisibility(View.VISIBLE);
        otherTv.setText(R.string.i_want_to_feedback);
        answerView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this));
        webView.getSettings().setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        showProgressDialog();
        // A type outside the four constants loads no page, so onPageFinished never pushes data.
        switch (type){
            case TYPE_CHECK:
            case TYPE_ANSWER_CARD:
                presenter.reportPageStart();
                showMessage("file:///android_asset/studentAnswer_card.html");
                break;
            case TYPE_REDO_WRONG:
                showMessage("file:///android_asset/redo_wrong_book.html");
                break;
            case TYPE_EXAM:
                showMessage("file:///android_asset/exam_answer_card.html");
                break;
        }
    }
    /**
     * Answer-card and exam pages use the given title; when it is null they use the presenter's
     * title for the current index, which is what afterInit's null call produces. Check and redo
     * pages ignore the argument and show fixed strings.
     */
    @Override
    public void setSubject(String title){
        switch (type){
            case TYPE_CHECK:
                titleTv.setText(getString(R.string.check_no_correcting));
                break;
            case TYPE_ANSWER_CARD:
            case TYPE_EXAM:
                if(title==null){
                    titleTv.setText(presenter.getQuestionIndexTitle(index));
                }else {
                    titleTv.setText(title);
                }
                break;
            case TYPE_REDO_WRONG:
                titleTv.setText(getString(R.string.error_list));
                break;
        }
    }
    /**
     * Plays recording j of answer i, but only on answer-card and exam pages. For example, (2, 0)
     * plays the first audio of the third answer; an empty source shows an error snackbar instead.
     */
    @Override
    public void updateCount(int i, int j) {
        if(type==TYPE_ANSWER_CARD||type==TYPE_EXAM) {
            String voiceUrl = ((AudiosEntity) answerDetails.get(i).getAudios().get(j)).getSrc();
            if (!TextUtils.isEmpty(voiceUrl)) {
                MusicPlayer.getInstance().play(voiceUrl);
            } else {
                showSnackbar("播放语音失败!");
            }
        }
    }

    /**
     * Builds a fresh answer popup through the presenter on each call, sized to the bottom line's
     * width. The image layout is cleared first, so it holds only one item. The image stays hidden
     * until Glide delivers the bitmap, and a null bitmap leaves it hidden.
     */
    @Override
    public void setPosition(int position) {
        answerPopup = presenter.createMatchPopupWindow(this, answerPopupView, bottomLine.getWidth());
        answerImageLayout.removeAllViews();
        View imageView = inflater.inflate(R.layout.zoom_image_item_layout, answerImageLayout, false);
        zoomImageView = (ZoomImageView) imageView.findViewById(R.id.user_answer_img);
        zoomImageView.setVisibility(View.GONE);
        answerImageLayout.addView(imageView);
        // load the answer image as a screen-sized bitmap
        Glide.with(this)
                .load(answerDetails.get(position).getMyAnswer())
                .asBitmap()
                .dontAnimate()
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(app.screenWidth, app.screenHeight) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (bitmap != null){
                            zoomImageView.setImageBitmap(bitmap);
                            zoomImageView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        answerPopup.showAtLocation(bottomLine, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
    }

    /**
     * Only stores whether a redo submission succeeded; handleBack reads this flag to choose where
     * to go.
     */
    @Override
    public void setVisible(boolean visible) {
        redoSubmitted=visible;
    }

    /**
     * Every URL the page starts loading is passed to the presenter, which reads page calls out of
     * it.
     */
    @Override
    public void onPageStarted(WebView view, String url) {
        presenter.handleJsCall(url);
    }

    /**
     * The photo popup is built once, sized to the bottom line's width, and shown at the bottom on
     * each call. Its view is inflated only for redo pages in initViews.
     */
    @Override
    public void onLoadComplete() {
        if(photoPopup==null){
            photoPopup=presenter.createPopupWindow(photoSelectView,bottomLine.getWidth());
        }
        photoPopup.showAtLocation(bottomLine, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM,0,0);
    }
    /**
     * Non-redo pages just finish. A redo page with wrongbookType 1 always opens
     * CorrectHomeworkWrongbookActivity with the submitted IDs. Other redo pages finish when
     * nothing was submitted, and otherwise open MainActivity with the IDs and the redo action.
     */
    public void handleBack(){
        if(type!=TYPE_REDO_WRONG){
            finish();
        }else {
           if(wrongbookType!=1){
              if(!redoSubmitted){
                  finish();
              }else {
                  //  步骤判断是否有提交成功
                  Bundle bundle = new Bundle();
                  bundle.putIntegerArrayList("SubmitSuccess", (ArrayList<Integer>) submittedIds);
                  openActivityWithBundleAndAction(MainActivity.class, bundle, "com.valteza.student.REDO_WRONG_BOOK");
              }
        }else {
            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("SubmitSuccess", (ArrayList<Integer>) submittedIds);
            openActivityWithBundleAndAction(CorrectHomeworkWrongbookActivity.class, bundle, "com.valteza.student.REDO_WRONG_BOOK");
        }
        }
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.common_back_btn:
                handleBack();
                break;
            // The feedback button sends a base64 screen capture and the current question's IDs to
            // FeedbackActivity; questionId stays 0 for an unknown type.
            case R.id.common_other_btn:
                int questionId=0;
                bundle = new Bundle();
                String base64 = presenter.captureScreenBase64(this);
                bundle.putString("PhotoUrl", base64);
                switch (type){
                    case TYPE_ANSWER_CARD:
                    case TYPE_EXAM:
                        questionId= answerDetails.get(presenter.getCurrentIndex()).getQuestionID();
                        int answerID = answerDetails.get(presenter.getCurrentIndex()).getAnswerID();
                        bundle.putInt("status",answerDetails.get(presenter.getCurrentIndex()).getStatus());
                        bundle.putInt("answerID", answerID);
                        break;
                    case TYPE_CHECK:
                        questionId= answerDetails.get(presenter.getCurrentIndex()).getQuestionID();
                        answerID = answerDetails.get(presenter.getCurrentIndex()).getAnswerID();
                        bundle.putInt("status",answerDetails.get(presenter.getCurrentIndex()).getStatus());
                        bundle.putInt("answerID", answerID);
                        break;
                    // On redo pages the wrong question's error answer ID is stored under both
                    // "errorAnswerID" and "answerID", and no status is added.
                    case TYPE_REDO_WRONG:
                        questionId=wrongBookQuestions.get(presenter.getCurrentIndex()).getQuestionID();
                        answerID = wrongBookQuestions.get(presenter.getCurrentIndex()).getErrorAnswerID();
                        bundle.putInt("errorAnswerID", answerID);
                        bundle.putInt("answerID", answerID);
                        break;
                }

                bundle.putInt("QuestionId", questionId);
                openActivity(FeedbackActivity.class, bundle);
                break;
            // Each photo button closes the popup after starting the capture or pick; the file name
            // comes from presenter.createImageName.
            case R.id.camera_shooting_btn:
                presenter.captureImage(this, presenter.createImageName());
                dismissPhotoPopup();
                break;
            case R.id.album_selected_btn:
                presenter.pickImage(this, presenter.createImageName());
                dismissPhotoPopup();
                break;
            case R.id.cancel_btn:
                dismissPhotoPopup();
                break;
        }
    }

    /**
     * The null check lets cancel work even before onLoadComplete has built the popup.
     */
    private void dismissPhotoPopup() {
        if (photoPopup != null && photoPopup.isShowing()) {
            photoPopup.dismiss();
        }
    }

    /**
     * Sends the data list and start index to the page's JavaScript. For example, with index 2 an
     * answer-card page loads "javascript:getStudentAnswerCard([...],2)".
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        switch (type){
            case TYPE_CHECK:
            case TYPE_ANSWER_CARD:
            case TYPE_EXAM:
                showMessage("javascript:getStudentAnswerCard(" + JSON.toJSONString(answerDetails) + "," + index + ")");
                break;
            case TYPE_REDO_WRONG:
                showMessage("javascript:redoWrongQuestion(" + JSON.toJSONString(wrongBookQuestions) + "," + index + ")");
                break;
        }
    }
    @Override
    public int getType() {
        return type;
    }
    @Override
    public List<AnswerDetailEntity> getAnswerDetails() {
        return answerDetails;
    }
    @Override
    public List<WrongBookQuestionEntity> getWrongQuestions() {
        return wrongBookQuestions;
    }
    @Override
    public int getCurrentIndex() {
        return index;
    }

    /**
     * Posting puts loadUrl on the WebView's message queue, so it runs on the UI thread after
     * pending work. The URL is logged immediately, before the load happens.
     */
    @Override
    public void showMessage(final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
        AppLogger.getInstance().info2(getClass(),"[SetDataToH5]"+url);
    }
    /**
     * Registers the cut-photo receiver once the views exist; onDestroy unregisters it.
     */
    @Override
    public void onViewsReady() {
        registerAppReceiver(pageReceiver, intentFilter);
    }

    /**
     * Only redo pages handle the message. They abort the broadcast, then upload the cropped image
     * at "FilePath" through the presenter when that extra is present.
     */
    @Override
    public void onPageMessage(Context context, Intent intent) {
        if(TYPE_REDO_WRONG==type){
            pageReceiver.abortBroadcast();
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.valteza.student.DOING_HOMEWORK_CUT_PHOTO")) {
                    String imagePath = intent.getStringExtra("FilePath");
                    if (imagePath != null) {
                        presenter.uploadAnswerFile(imagePath);
                    }
                }
            }
        }
    }
    @Override
    public List<Integer> getIdList() {
        return submittedIds;
    }

    /**
     * Without a "data" bundle every field keeps its default: null lists, index 0 and type
     * TYPE_CHECK.
     */
    @Override
    protected void initData2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            answerDetails = (List<AnswerDetailEntity>) bundle.getSerializable("AnswerDetailEntity");
            wrongBookQuestions = (List<WrongBookQuestionEntity>) bundle.getSerializable("WrongBookQuestionEntity");
            index = bundle.getInt("Index");
            type = bundle.getInt("Type");
            wrongbookType=bundle.getInt("WrongbookType");
            sectionId=bundle.getLong("sectionID",-1);
        }
    }

    /**
     * Reads type, so initData2 must run first. The photo selection view is inflated only for redo
     * pages, and the photo buttons are null on every other page.
     */
    @Override
    protected void initViews() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.valteza.student.DOING_HOMEWORK_CUT_PHOTO");
        pageReceiver = new PageMessageReceiver(this);
        presenter = new WrongBookPresenter(this);
        submittedIds=new ArrayList<Integer>();
        if (type == TYPE_REDO_WRONG) {
            photoSelectView = View.inflate(this, R.layout.select_photo_window_layout, null);
        }
        inflater = LayoutInflater.from(this);
        answerPopupView = View.inflate(this, R.layout.user_answer_popwindow_layout, null);
    }

    /**
     * answerImageLayout and answerView are looked up inside answerPopupView, so initViews must run
     * before this; the photo buttons are found only when the photo view exists.
     */
    @Override
    protected void loadData3() {
        titleTv = (TextView) getViewById(R.id.common_title_tv);
        backBtnLayout = (RelativeLayout) getViewById(R.id.common_back_btn);
        otherBtnLayout = (RelativeLayout) getViewById(R.id.common_other_btn);
        otherTv = (TextView) getViewById(R.id.common_other_tv);
        otherIco = (ImageView) getViewById(R.id.common_other_ico);
        webView = (WebView) getViewById(R.id.common_webview);
        topLine = getViewById(R.id.top_line);
        bottomLine = getViewById(R.id.bottom_line);
        answerImageLayout = (LinearLayout) answerPopupView.findViewById(R.id.ll_answer_img);
        answerView = answerPopupView.findViewById(R.id.popuwindow_answer);
        if (photoSelectView != null) {
            cameraBtn = (Button) photoSelectView.findViewById(R.id.camera_shooting_btn);
            albumBtn = (Button) photoSelectView.findViewById(R.id.album_selected_btn);
            cancelBtn = (Button) photoSelectView.findViewById(R.id.cancel_btn);
        }
    }

    @Override
    protected void setListeners() {
        if (photoSelectView != null) {
            cameraBtn.setOnClickListener(this);
            albumBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
        }
    }

    @Override
    protected View getSnackbarView() {
        return titleTv;
    }

    /**
     * Passes camera and album results started from onClick on to the presenter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The cancel flag only takes effect when the dialog is first created; later calls just show
     * the existing dialog if it is hidden.
     */
    @Override
    public void setLoadingState(boolean cancel) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(this, "请稍候...", cancel);
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    @Override
    public long getHomeworkId() {
        return sectionId;
    }
    /**
     * Only closes the dialog opened by setLoadingState.
     */
    @Override
    public void refresh() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Unregisters the receiver that onViewsReady registered and stops any voice playback that
     * updateCount started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pageReceiver);
        MusicPlayer.getInstance().stop();
    }
    @Override
    protected void onPause() {
        super.onPause();
        MusicPlayer.getInstance().pause();
    }
    /**
     * Only redo pages call presenter.reportPageEnd, and they do so on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(type==TYPE_REDO_WRONG){
            presenter.reportPageEnd();
        }
    }
    @Override
    public BaseActivity getContext() {
        return this;
    }
    /**
     * While dialogPopup is showing, back returns false. Otherwise handleBack runs and the key
     * still goes on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(dialogPopup!=null&&dialogPopup.isShowing()){
                return false;
            }else {
                handleBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
