/*
 * Shows one class's wrong-answer book for one subject in a WebView that loads a page from the
 * app's assets, with WrongBookPresenter2 doing the loading. loadClassSubject asks the presenter
 * for the first page if the web page has finished loading, and otherwise loads the web page, whose
 * onPageFinished then makes the same request. The presenter returns results through
 * setWrongBookList and addWrongBooks, which keep questionList in step with the page by calling its
 * JavaScript functions. It returns paging counts through updateScore, which updates the parent's
 * title while this fragment is visible. Every WebView call goes through showMessage, which posts
 * it to the UI thread.
 */
package com.valteza.student.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.SubjectEntity;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.presenter.WrongBookPresenter2;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.CheckHomeworkChildView;

import java.util.ArrayList;
import java.util.List;

public class WrongBookFragment extends BaseFragment implements CheckHomeworkChildView, WebViewCallback {
    private ClassEntity classEntity;
    private WrongBookPresenter2 presenter;
    private WebView webView;
    private int currentPage;
    private final int pageSize = 50;
    private List<WrongBookQuestionEntity> questionList;
    private SubjectEntity subject;
    /**
     * Question count reported by the presenter, lowered locally by removeQuestions and shown in
     * the title.
     */
    private int totalCount = 0;
    private int totalPages = 0;
    /**
     * Tracks onHiddenChanged and starts false, so updateScore leaves the title alone until that
     * callback reports the fragment as shown.
     */
    private boolean isVisible = false;
    /**
     * Set once the asset page has loaded; until then, loadClassSubject loads the page instead of
     * asking for data.
     */
    private boolean isLoaded = false;

    public WrongBookFragment() {
        currentPage = 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.check_wrongbook_fragment_layout;
    }

    /**
     * Runs on the UI thread because it may be called from other threads. For example, a subject
     * named Math with 12 questions gives "Math(12题)". If the class or the subject is missing, both
     * title parts are cleared.
     */
    private void updateTitle(){
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (classEntity != null && subject != null) {
                    getParent().showResult(subject.getSubjectName() + "(" + totalCount + "题)", subject.getSubjectName());
                }else{
                    getParent().showResult("","");
                }
            }
        });
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // JavaScript must be enabled for the javascript: URLs that showMessage sends. The three
        // removed names are interfaces that older Android WebViews add by themselves, so the page
        // sees only what the app gives it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this));
        webView.getSettings().setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Loading this page leads to onPageFinished, which asks for the first page of questions.
        showMessage("file:///android_asset/wrong_question_book.html");

    }

    @Override
    protected void bindViews(View view) {
        webView = (WebView) findView(view, R.id.web_view);
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
    }

    @Override
    protected void initViews() {
    }

    /**
     * Resets paging to page 1 with zero counts and empties both the list and the page.
     */
    public void clearQuestions() {
        classEntity = null;
        updateScore(1, 0, 0);
        questionList.clear();
        showMessage("javascript:removeAllQuestions()");
    }

    /**
     * A null class clears everything. The subject is set before the class, so the presenter sees
     * both values when it loads.
     */
    public void loadClassSubject(ClassEntity classEntity, SubjectEntity subject) {
        if (classEntity != null) {
            setSubject(subject);
            this.classEntity = classEntity;
            if (isLoaded) {
                presenter.loadFirstPage();
            } else {
                initWebView();
            }
        } else {
            clearQuestions();
        }

    }

    /**
     * 删除
     */
    public void removeQuestions(List<Integer> indexes) {
        // The indexes are positions in questionList. The entities are collected before any removal
        // so that removing one does not shift the others; for example, removing 0 and 2 from
        // [a,b,c] leaves [b]. The page is then cleared and rebuilt from the whole remaining list.
        if (indexes != null && indexes.size() > 0) {
            List<WrongBookQuestionEntity> entities = new ArrayList<>();
            //删除题目
            for (int index : indexes) {
                entities.add(questionList.get(index));
            }
            questionList.removeAll(entities);
            // The count drops by the number of indexes passed in.
            totalCount -= indexes.size();
            updateTitle();
            showMessage("javascript:removeAllQuestions()");
            showMessage("javascript:getWrongBookList(" + JSON.toJSONString(questionList) + "," + totalPages + ")");
        }
    }

    public void setSubject(SubjectEntity subject) {
        this.subject = subject;
    }

    @Override
    public void setListeners() {
    }

    @Override
    protected void initData() {
        presenter = new WrongBookPresenter2(this);
        questionList = new ArrayList<>();
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return super.getBaseActivity();
    }

    @Override
    public void showMessage(final String message) {
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(message);
            }
        });
        AppLogger.getInstance().info2(getClass(), "[SetDataToH5]" + message);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Once the page is ready, later calls to loadClassSubject go straight to the presenter.
        isLoaded = true;
        presenter.loadFirstPage();
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // Every URL the page starts to load is passed to the presenter to handle.
        presenter.handleH5Url(url);
    }

    @Override
    public CheckHomeworkFragment getParent() {
        return (CheckHomeworkFragment) getParentFragment();
    }

    @Override
    public int getPageIndex() {
        // Returns the class ID and throws NullPointerException when no class is set, for example
        // after clearQuestions.
        return classEntity.getClassID();
    }

    @Override
    public void updateScore(int pageIndex, int totalCount, int totalPageCount) {
        currentPage = pageIndex;
        this.totalCount = totalCount;
        this.totalPages = totalPageCount;
        if (isVisible) {
            updateTitle();
        }
    }

    @Override
    public List<WrongBookQuestionEntity> getWrongBookList3() {
        return questionList;
    }

    @Override
    public ClassEntity getClass5() {
        return classEntity;
    }

    @Override
    public void setWrongBookList(List<WrongBookQuestionEntity> questionList) {
        // Refills the same list object, so references obtained from getWrongBookList3 stay valid.
        // An empty result clears the list and shows the no-data snackbar without sending anything
        // to the page.
        this.questionList.clear();
        if (questionList != null && questionList.size() > 0) {
            this.questionList.addAll(questionList);
            showMessage("javascript:getWrongBookList(" + JSON.toJSONString(this.questionList) + "," + totalPages + ")");
        } else {
            getBaseActivity().showSnackbar(getBaseActivity().getString(R.string.not_data));
        }
        // Dismisses the progress dialog that loadData showed, whether or not data arrived.
        refresh();
    }

    @Override
    public void loadData() {
        if (getBaseActivity() != null) {
            getBaseActivity().showProgressDialog();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible, the parent's title is rewritten from this fragment's
        // subject and count.
        isVisible = !hidden;
        if (isVisible) {
            updateTitle();
        }
    }

    @Override
    public void refresh() {
        if (getBaseActivity() != null) {
            getBaseActivity().dismissProgressDialog();
        }
    }

    @Override
    public int getIndex() {
        return totalCount;
    }

    @Override
    public void addWrongBooks(List<WrongBookQuestionEntity> questions) {
        // Questions go to the page first and then to the list, so both keep the same order.
        if (questions != null && questions.size() > 0) {
            showMessage("javascript:appendQuestionList(" + JSON.toJSONString(questions) + ")");
            this.questionList.addAll(questions);
        }
    }

    @Override
    public SubjectEntity getSubject() {
        return subject;
    }

    @Override
    public int getPageSize() {
        return currentPage;
    }

    @Override
    public int getCurrentPage() {
        return totalPages;
    }

    @Override
    public int getTotalCount() {
        return 50;
    }
}
