/*
 * Runs a topic-practice session in a WebView. The first time the fragment becomes visible, it
 * loads the bundled blockade question page, and each finished page load calls
 * HomeworkH5Presenter.loadHomework. Questions come back through setPromotion, which resets their
 * answer fields and sends them to the page, while each page URL is passed to the presenter's
 * onH5Message. onResume requests the knowledge item of the host KnowledgeDetailsActivity.
 * setAction, setAnswerModel and setAnswers supply values that are read back through the
 * PromotionView getters.
 */
package com.valteza.student.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.PromotionEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.presenter.HomeworkH5Presenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.PromotionView;

import java.util.List;

/**
 * 专题强化
 */
@SuppressLint("SetJavaScriptEnabled")
public class ImproveFragment extends BaseFragment implements View.OnClickListener,
        PromotionView, WebViewCallback {

    private WebView webView;
    private PromotionEntity promotion;
    private HomeworkH5Presenter presenter;

    /**
     * 答题模式
     */
    private int answerModel = 1;
    /**
     * 是第一次加载标记
     */
    private boolean firstLoad = true;

    private List<HomeworkAnswerEntity> answers;

    private String action;


    @Override
    protected int getLayoutId() {
        return R.layout.knowledge_improve_fragment_layout;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        presenter = new HomeworkH5Presenter(this);
    }

    @Override
    public void setListeners() {

    }

    @Override
    protected void bindViews(View view) {
        webView = (WebView) findView(view, R.id.web_view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        presenter.loadHomework();
    }

    @Override
    public void setPromotion(PromotionEntity data) {
        this.promotion = data;
        // With at least one question, it turns on doing mode in the host and prepares each
        // question before sending the list. The user answer and assistant name are cleared, the
        // answer model is set to answerModel, and codes are numbered from 1, so three questions
        // get codes 1, 2 and 3. An empty promotion turns doing mode off and shows a no-questions
        // snackbar; data is stored in either case.
        if (data != null && data.getQuestionList().size() > 0) {
            getDetailsActivity().setDoingMode(true);
            //初始化相关属性
            for (int i = 0; i < promotion.getQuestionList().size(); i++) {
                ((QuestionsEntity) promotion.getQuestionList().get(i)).setUserAnswer("");
                ((QuestionsEntity) promotion.getQuestionList().get(i)).setAnswerModel(answerModel);
                ((QuestionsEntity) promotion.getQuestionList().get(i)).setCode((i + 1) + "");
                ((QuestionsEntity) promotion.getQuestionList().get(i)).setTeachingAssistName("");
            }
            showMessage("javascript:setQuestionDetail(" + JSON.toJSONString(promotion.getQuestionList()) + ")");
            getBaseActivity().dismissProgressDialog();
        } else {
            getDetailsActivity().setDoingMode(false);
            getBaseActivity().showSnackbar("暂无题目");
        }
    }

    @Override
    public String getPromotionCode() {
        return this.action;
    }

    @Override
    public List<HomeworkAnswerEntity> getAnswers() {
        return this.answers;
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // This setup runs once per view creation and before loadBlockade can load anything, so
        // JavaScript is already on when the question page runs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this));
        webView.getSettings().setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void onClick(View view) {

    }

    public HomeworkH5Presenter getPresenter() {
        return this.presenter;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAnswerModel(int answerModel) {
        this.answerModel = answerModel;
    }

    public void setAnswers(List<HomeworkAnswerEntity> answers) {
        this.answers = answers;
    }

    @Override
    public int getSelectedIndex() {
        return answerModel;
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        // Casts the fragment's context, so the host has to be a BaseFragmentActivity.
        return (BaseFragmentActivity) getContext();
    }

    @Override
    public void showMessage(final String message) {
        // loadUrl is run on the UI thread, at once if the caller is already on it, so calls from
        // other threads still reach the WebView. Unlike the wrong-book fragments, there is no
        // delay here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(message);
            }
        });
        AppLogger.getInstance().info2(getClass(), "[SetDataToH5]" + message);
    }

    @Override
    public KnowledgeDetailsActivity getDetailsActivity() {
        return (KnowledgeDetailsActivity) getActivity();
    }

    @Override
    public void onPageStarted(WebView view, String htmlUrl) {
        presenter.onH5Message(htmlUrl);
    }


    public void loadBlockade() {
        showMessage("file:///android_asset/question_list_blockade.html");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //激活fragment
        if (!hidden && firstLoad) {
            getBaseActivity().showProgressDialog();
            firstLoad = false;
            //加载h5
            loadBlockade();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from the lookup or the request is printed and ignored. Examples are a host
        // that is not a KnowledgeDetailsActivity or a missing knowledge entity.
        try {
            presenter.requestKnowledge(getDetailsActivity().getKnowledgeEntity().getKnowledgeID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PromotionEntity getPromotion() {
        return this.promotion;
    }

}
