/*
 * Shows a diagnosis answer card in a WebView. The card is built from a map in the intent whose
 * "isRight" and "isWrong" entries hold correct and wrong questions. onViewsReady loads a local
 * HTML asset, and onPageFinished pushes the selected list as JSON into the page's
 * getStudentAnswerCard function. The switch button flips between the two lists only when the other
 * list has items, then reloads the page. Feedback sends a screenshot plus the question at the
 * presenter's current index.
 */
package com.valteza.student.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.presenter.H5Presenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.RefreshableView;

import java.util.List;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class SubmitDiagnosisActivity extends BaseActivity implements View.OnClickListener, WebViewCallback, RefreshableView {
    private TextView titleText;
    private RelativeLayout backButtonLayout;
    private WebView webView;
    private ImageView switchIcon;
    private List<QuestionsEntity> rightQuestions;
    private List<QuestionsEntity> wrongQuestions;
    /**
     * true shows the correct list, false the wrong list; it selects which list onPageFinished
     * serializes.
     */
    private boolean showRight = false;
    private H5Presenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.submit_diagnosis_layout;
    }

    @Override
    protected View getSnackbarView() {
        return titleText;
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public void onRefresh() {
        // Opens on wrong questions when there are any, otherwise on correct ones. With no bundle
        // both lists are null, so the correct view is chosen.
        if (null != wrongQuestions && wrongQuestions.size() > 0) {
            updateSwitchState(false);
        } else {
            updateSwitchState(true);
        }
    }

    /**
     * The icon shows the other list's button, indicating what a tap on switch will display.
     */
    private void updateSwitchState(boolean b) {
        showRight = b;
        if (b) {
            titleText.setText(R.string.diagnosis_right);
            switchIcon.setImageResource(R.drawable.error_btn);
        } else {
            titleText.setText(R.string.diagnosis_wrong);
            switchIcon.setImageResource(R.drawable.right_btn);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Serializes the chosen list with fastjson and calls the page function with it and a
        // second argument of 0.
        String jsonStrTest = JSON.toJSONString(showRight ? rightQuestions : wrongQuestions);
        showMessage("javascript:" + "getStudentAnswerCard(" + jsonStrTest + "," + 0 + ")");
        dismissProgressDialog();
    }

    @Override
    public void onViewsReady() {
        showProgressDialog();
        // Reloading the asset triggers onPageFinished again, which injects whichever list is
        // selected at that moment.
        showMessage("file:///android_asset/studentAnswer_card.html");
    }

    @Override
    protected void initViews() {
        presenter = new H5Presenter(this);
    }

    @Override
    protected void loadData3() {
        titleText = findView(R.id.common_title_tv);
        backButtonLayout = findView(R.id.common_back_btn);
        webView = findView(R.id.web_view);
        switchIcon = findView(R.id.switch_ico);
    }

    @Override
    protected void initData2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (null != bundle) {
            // The map must hold both keys with question lists; a missing key leaves that list
            // null.
            Map<String, List<QuestionsEntity>> map = (Map<String, List<QuestionsEntity>>) bundle.getSerializable("QuestionsEntity");
            rightQuestions = map.get("isRight");
            wrongQuestions = map.get("isWrong");
        }
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        onRefresh();
        backButtonLayout.setVisibility(View.VISIBLE);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this));
        // Turns off password saving and removes these three named JavaScript interfaces from the
        // WebView.
        webView.getSettings().setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void showMessage(final String msg) {
        // loadUrl is posted to the UI thread so callers on other threads can use it. It carries
        // both page URLs and "javascript:" calls.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(msg);
            }
        });
        AppLogger.getInstance().info2(getClass(), "[SetDataToH5]" + msg);
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // Every URL the page starts loading is handed to the presenter for handling.
        presenter.onH5Call(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.switch_btn:
                //切换错题和正题
                if (showRight) {//当前显示正确
                    if (null != wrongQuestions && wrongQuestions.size() > 0) {//看是否有错题
                        //有错记录,显示错题
                    } else {
                        showSnackbar("没有错误的题");
                        return;
                    }
                } else {//当前显示错误
                    if (null != rightQuestions && rightQuestions.size() > 0) {//看是否有正题
                        //有正确记录,显示正确题
                    } else {
                        showSnackbar("没有正确的题");
                        return;
                    }
                }
                updateSwitchState(!showRight);
                onViewsReady();
                break;
            case R.id.feedback_btn:
                Bundle bundle = new Bundle();
                bundle.putString("PhotoUrl", presenter.captureScreenBase64(this));
                // The index comes from the presenter and is range-checked against the shown list;
                // if it is out of range, feedback opens without question IDs.
                int index = presenter.getIndex();
                if (showRight) {
                    if (null != rightQuestions && rightQuestions.size() > index) {
                        bundle.putInt("QuestionId", rightQuestions.get(index).getQuestionID());
                        bundle.putInt("answerID", rightQuestions.get(index).getAnswerID());
                    }
                } else {
                    if (null != wrongQuestions && wrongQuestions.size() > index) {
                        bundle.putInt("QuestionId", wrongQuestions.get(index).getQuestionID());
                        bundle.putInt("answerID", wrongQuestions.get(index).getAnswerID());
                    }
                }
                openActivity(FeedbackActivity.class, bundle);
                break;

        }
    }
}
