/*
 * Shows a list of practice questions inside a WebView page and reports progress to the hosting
 * DayDayUpActivity. The fragment loads a local HTML asset, and the WebViewCallback hooks given to
 * CustomWebViewClient forward page-start URLs to DayDayUpPresenter.onH5Result and page-finish
 * events to requestPromotion. When the presenter answers through showPromotion, each question is
 * reset, serialized with fastjson and pushed into the page as a javascript: URL through
 * showMessage. answerModel sets each question's mode and whether the bottom button bar shows,
 * while noData and questionCount are read by callers through isEmpty and getCount.
 */
package com.valteza.student.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.activity.DayDayUpActivity;
import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.PromotionEntity;
import com.valteza.student.presenter.DayDayUpPresenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.DayDayUpView;

import java.util.List;

/**
 * 每日提升 问题展示
 */
@SuppressLint("SetJavaScriptEnabled")
public class DaydayupFragment extends BaseFragment implements View.OnClickListener, DayDayUpView, WebViewCallback {


    private WebView webView;
    private DayDayUpPresenter presenter;
    /**
     * True until the fragment first becomes visible through onHiddenChanged, so the progress
     * dialog and the extra page load happen only on that first showing.
     */
    private boolean firstShow = true;
    private List<HomeworkAnswerEntity> answers;//原答案
    /**
     * Copied onto every question in showPromotion and read back by getPosition; setAnswerModel
     * ties the value 0 to a visible button bar.
     */
    private int answerModel = 1;//答题模式，0时显示底部按钮
    private LinearLayout btnLayout;
    private Button submitLecturesBtn;
    private Button submitFinishBtn;
    private View noDataLayout;
    /**
     * Starts true and turns false only once showPromotion receives at least one question.
     */
    private boolean noData = true;//是否无数据
    private PromotionEntity promotion;//题目列表数据
    /**
     * Set from the question list size inside showPromotion; stays 0 while there is no data.
     */
    private int questionCount;//题目总数

    private String action;


    @Override
    protected int getLayoutId() {
        return R.layout.daydayup_fragment_layout;
    }

    @Override
    protected void bindViews(View convertView) {
        webView = findView(convertView, R.id.web_view);
        submitLecturesBtn = findView(convertView, R.id.submit_lectures_btn);
        submitFinishBtn = findView(convertView, R.id.submit_finish_btn);
        btnLayout = findView(convertView, R.id.btn_layout);
        noDataLayout = findView(convertView, R.id.no_data_layout);
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        WebSettings webSettings = webView.getSettings();
        // Script must be enabled because questions are delivered by calling setQuestionDetail
        // inside the page.
        webSettings.setJavaScriptEnabled(true);
        // The client receives this fragment as its WebViewCallback, which is how onPageStarted and
        // onPageFinished below are reached.
        webView.setWebViewClient(new CustomWebViewClient(this));
        webSettings.setSavePassword(false);
        // Removes these bridge names in case the platform registered them, so page script cannot
        // call into them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

    }

    @Override
    protected void initData() {
        presenter = new DayDayUpPresenter(this);
    }

    @Override
    protected void initViews() {
        submitFinishBtn.setOnClickListener(this);
        submitLecturesBtn.setOnClickListener(this);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public DayDayUpActivity getDayDayUpActivity() {
        return (DayDayUpActivity) getActivity();
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return (BaseFragmentActivity) getContext();
    }

    /**
     * 向H5发送数据
     *
     * @param message
     */
    @Override
    public void showMessage(final String message) {
        // WebView must be driven from the UI thread; message is either a page URL or a javascript:
        // URL that runs script in the loaded page.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(message);
            }
        });

        // Logged when the load is posted, which may be before it actually runs.
        AppLogger.getInstance().log(this.getClass(), "[SetDataToH5]" + message);
    }

    /**
     * 获取控制类对象
     *
     * @return 控制类对象
     */
    public DayDayUpPresenter getPresenter() {
        return presenter;
    }

    /**
     * 判断有没有题目
     *
     * @return true:没有题目，false:有题目
     */
    public boolean isEmpty() {
        return noData;
    }

    @Override
    public int getCount() {
        return questionCount;
    }

    /**
     * 当前题目序号
     */
    private int currentIndex = 1;

    /**
     * 加载题目列表页面
     */
    public void loadBlockadePage() {
        // Loading this asset restarts the page cycle, and its finish reaches
        // presenter.requestPromotion through onPageFinished.
        showMessage("file:///android_asset/question_list_blockade.html");
    }

    @Override
    public void showPromotion(final PromotionEntity promotion) {
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DaydayupFragment.this.promotion = promotion;
                // A null promotion and an empty question list both take the no-data branch below.
                if (DaydayupFragment.this.promotion != null && DaydayupFragment.this.promotion.getQuestionList().size() > 0) {
                    noData = false;
                    noDataLayout.setVisibility(View.GONE);
                    // Resets each question before sending: empty user answer and teaching
                    // assistant name, the current answer mode, and a 1-based code; with three
                    // questions the codes become "1", "2" and "3".
                    for (int i = 0; i < DaydayupFragment.this.promotion.getQuestionList().size(); i++) {
                        DaydayupFragment.this.promotion.getQuestionList().get(i).setUserAnswer("");
                        DaydayupFragment.this.promotion.getQuestionList().get(i).setAnswerModel(answerModel);
                        DaydayupFragment.this.promotion.getQuestionList().get(i).setCode((i + 1) + "");
                        DaydayupFragment.this.promotion.getQuestionList().get(i).setTeachingAssistName("");
                    }
                    String json = JSON.toJSONString(DaydayupFragment.this.promotion.getQuestionList());
                    // The JSON array is inlined as the argument of the page's setQuestionDetail
                    // function, so it must be valid script literal text.
                    showMessage("javascript:setQuestionDetail(" + json + ")");
                    getBaseActivity().dismissProgressDialog();
                    // Button text, knowledge name and counter are set in this second UI-thread
                    // step; with three questions questionCount becomes 3 and the activity gets
                    // showQuestion(1, 3).
                    getDayDayUpActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submitFinishBtn.setText(String.format(getString(R.string.speciel_promotion), DaydayupFragment.this.promotion.getKnowledgeName()));
                            getDayDayUpActivity().setKnowledgeName(DaydayupFragment.this.promotion.getKnowledgeName());
                            questionCount = DaydayupFragment.this.promotion.getQuestionList().size();
                            getDayDayUpActivity().showQuestion(currentIndex, questionCount);
                        }
                    });

                } else {
                    // With noData true, isEmpty reports no questions, and the activity title shows
                    // a placeholder knowledge name.
                    noData = true;
                    noDataLayout.setVisibility(View.VISIBLE);
                    getBaseActivity().dismissProgressDialog();
                    getDayDayUpActivity().setKnowledgeName("暂无");
                }

            }
        });
    }

    @Override
    public PromotionEntity getPromotion() {
        return promotion;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_lectures_btn://继续做题
                // Switching to mode 1 hides the bottom button bar before a new DayDayUpActivity is
                // opened with the continue action.
                answerModel = 1;
                setAnswerModel(1);
                getDayDayUpActivity().openActivityWithAction(DayDayUpActivity.class, "com.valteza.student.CONTINUE_TO_IMPROVE");
                getDayDayUpActivity().overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_xml);
                presenter.openKnowledgePage();
                break;
            case R.id.submit_finish_btn://查看知识点详情
                Bundle bundle = new Bundle();
                // presenter.getCurrentKnowledge() supplies both the serialized entity and its
                // level; the time scope is passed as a fixed value.
                bundle.putSerializable("StudentKnowledgeEntity", presenter.getCurrentKnowledge());
                bundle.putInt("classID", getDayDayUpActivity().getClassId());
                bundle.putInt("knowledgeLevel", presenter.getCurrentKnowledge().getKnowledgeLevel());
                bundle.putString("From", "DaydayupActivity");
                bundle.putInt("SubjectId", getDayDayUpActivity().getSubjectId());
                bundle.putString("timeScope", "4M");//跳到知识点页面，把已选择的时间直接传过去
                getDayDayUpActivity().openActivityWithBundleAndAction(KnowledgeDetailsActivity.class, bundle, "com.valteza.student.CONTINUE_TO_IMPROVE");
                // Practice is stopped after the knowledge details screen is requested.
                presenter.stopPractice();
                break;
        }
    }


    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the first showing shows the progress dialog and reloads the question page; later
        // showings keep the current page.
        if (!hidden) {//该段代码判断该fragment是否显示到界面上
            if (firstShow) {
                getBaseActivity().showProgressDialog();
                firstShow = false;
                loadBlockadePage();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the presenter is asked to load the promotion each time the
        // fragment returns to the foreground.
        presenter.loadStudentPromotion();
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // Every URL the WebView starts loading is handed to the presenter to interpret.
        presenter.onH5Result(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The asset loaded in onActivityCreated and again on first showing each leads here, asking
        // the presenter for questions.
        presenter.requestPromotion();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The question page is loaded as soon as the activity exists, before the fragment is first
        // shown.
        loadBlockadePage();
    }

    public void setAnswers(List<HomeworkAnswerEntity> answers) {
        this.answers = answers;
    }

    public void setAnswerModel(int answerModel) {
        this.answerModel = answerModel;
        // 0 shows the bottom button bar and any other value hides it; the new mode reaches the
        // questions only on the next showPromotion.
        if (answerModel == 0) {
            btnLayout.setVisibility(View.VISIBLE);
        } else {
            btnLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getPosition() {
        // Reports the current answer mode through the interface's position accessor.
        return answerModel;
    }

    @Override
    public List<HomeworkAnswerEntity> getAnswers() {
        return answers;
    }

    @Override
    public String getTitle() {
        // Returns whatever action string setAction stored; null until it is called.
        return action;
    }
}
