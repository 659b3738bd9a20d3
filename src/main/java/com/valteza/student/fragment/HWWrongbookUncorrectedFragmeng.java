/*
 * Shows the uncorrected wrong-book questions for one class and homework in a WebView page, inside
 * a pull-to-refresh layout with an empty-state view. updateTotal stores the ids and calls
 * loadWebPage. That method loads the bundled list page until the first load finishes, and after
 * that asks WrongbookPresenter for questions directly; onPageFinished sends the first request once
 * the page is ready. Lists delivered through setWrongBookList and addWrongBooks are held in
 * questions and pushed to the page as JavaScript calls via showMessage. Those calls are delayed on
 * a shared Handler, which also stops the refresh spinner. setPageShown lets the owner decide when
 * an empty result may raise a snackbar.
 */
package com.valteza.student.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.presenter.WrongbookPresenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.view.WrongBookFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * 未定正错题页面
 */
public class HWWrongbookUncorrectedFragmeng extends BaseFragment implements WrongBookFragmentView,
        WebViewCallback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * H5加载
     */
    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyListView;
    private TextView emptyTv;
    private ImageView emptyIco;
    private WrongbookPresenter presenter;
    private List<WrongBookQuestionEntity> questions;
    private View topView;
    private TextView selectedTv, showTitleTv;
    /**
     * Filled by updateTotal. A zero classId or homeworkId means there is nothing to request.
     */
    private int classId = 0;
    private int homeworkId = 0;
    private int subjectId = 0;
    /**
     * Set from the first entry of the last non-empty list. The export branch of onClick requires
     * it to be non-zero.
     */
    private int listHomeworkId = 0;
    /**
     * 标记h5加载完成
     */
    private boolean loaded3 = false;
    /**
     * totalPages, pageNum and totalNumber are written together by setScore. totalPages also goes
     * to the page in setWrongBookList.
     */
    private int totalPages = 0;
    private final int pageSize = 20;
    private int pageNum = 1;
    private int totalNumber = 0;
    /**
     * Sent as the fourth argument of initQuestionsForAndroid. The corrected-list fragment passes 1
     * in that position.
     */
    private final int firstPage = 0;
    /**
     * 用于确定 “暂无数据” 提示的显示
     */
    private boolean pageShown = false;

    /**
     * Shared by the delayed page loads and the spinner-stopping runnable.
     */
    private Handler handler = new Handler();
    /**
     * Stops the spinner only while it is still refreshing, so the repeated schedules from
     * updateEmptyState, setDelay and onRefresh are harmless.
     */
    private Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.uncorrected_fragment_layout;
    }

    /**
     * 加载网页
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage() {
        if (!loaded3) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new CustomWebViewClient(this));
            webView.getSettings().setSavePassword(false);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            showMessage("file:///android_asset/wrongBookList.html");
        } else {
            presenter.requestQuestionDetail(classId, homeworkId, 0, 2024);
        }
    }

    @Override
    protected void bindViews(View view) {

        getHostActivity().showProgressDialog();
        refreshLayout = (SwipeRefreshLayout) findView(view, R.id.uncorrected_swipe);
        webView = (WebView) findView(view, R.id.uncorrected_list);
        emptyTv = (TextView) findView(view, R.id.empty_tv);
        emptyIco = (ImageView) findView(view, R.id.empty_ico);
        emptyListView = findView(view, R.id.empty_list_view);
        topView = findView(view, R.id.top_view_ll);
        selectedTv = (TextView) findView(view, R.id.selected_tv);
        showTitleTv = (TextView) findView(view, R.id.show_title_tv);
    }


    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // The list is still empty or null here, so the empty view starts out visible.
        updateEmptyState();
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

    }

    /**
     * The empty view shows when offline or when no questions are held. When offline it uses the
     * no-network text and icon; with a network but an empty list, it shows the all-corrected
     * message and icon. Only a network plus at least one question hides it. Any empty case stops
     * the spinner about 500 ms later.
     */
    public void updateEmptyState() {
        boolean is_eList = true;
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            if (questions != null && questions.size() > 0) {
                is_eList = false;
            } else {
                emptyTv.setText("太棒了！错题已订正完成");
                emptyIco.setImageResource(R.drawable.wrongbook_corrected);
            }
        } else {
            emptyTv.setText("暂无网络");
            emptyIco.setImageResource(R.drawable.no_network_ico);
            handler.postDelayed(hideRefreshRunnable, 500L);
        }
        if (is_eList) {
            emptyListView.setVisibility(View.VISIBLE);
            setDelay(500L);
        } else {
            emptyListView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isEmpty() {
        // Reports whether the fragment is hidden, regardless of how many questions it holds.
        return isHidden();
    }

    @Override
    public void setDelay(long delay) {
        // Delays above zero schedule the spinner stop that many milliseconds later. Zero or
        // negative values post it without delay.
        if (delay > 0) {
            handler.postDelayed(hideRefreshRunnable, delay);
        } else {
            handler.post(hideRefreshRunnable);
        }
    }

    @Override
    protected void initViews() {
        // Of the listeners this class implements, only the refresh listener is registered here.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    protected void initData() {
        // The presenter is bound to this fragment. The questions list is created once and
        // afterwards only cleared and refilled, so getWrongBookList always returns the same
        // object.
        presenter = new WrongbookPresenter(this);
        questions = new ArrayList<>();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Marks the page as ready so later loadWebPage calls request data directly. The first
        // request is sent here only when both ids are non-zero.
        loaded3 = true;
        if (classId != 0 && homeworkId != 0) {
            presenter.requestQuestionDetail(classId, homeworkId,
                    0, 2024);
        }
    }

    @Override
    public int getPageType() {
        // Returns 0, the same value passed as the last argument to checkExportPermission in
        // onClick.
        return 0;
    }

    @Override
    public void updateTotal(int classID, int homeworkID, int subjectID) {
        this.classId = classID;
        this.homeworkId = homeworkID;
        this.subjectId = subjectID;
        if (classID != 0 && homeworkID != 0) {
            setScore(1, 0, 0);
            loadWebPage();
        } else {
            updateEmptyState();
            getBaseActivity().showSnackbar("暂无数据");
        }
    }

    @Override
    public BaseFragmentActivity getHostActivity() {
        return getBaseActivity();
    }

    @Override
    public void showMessage(final String message) {
        // Each URL or script call is loaded 250 ms later. Because every call gets the same delay,
        // calls keep the order they were made in, so a removeAllQuestions posted before an
        // initQuestionsForAndroid runs first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(message);
            }
        }, 250);
        AppLogger.getInstance().info2(getClass(), "[SetDataToH5]" + message);
    }

    @Override
    public View getDropDownAnchor() {
        return topView;
    }

    @Override
    public void onPageStarted(WebView view, String htmlUrl) {
        // Hands every URL that the WebView client reports as starting to load to the presenter.
        presenter.handleWebAction(htmlUrl);
    }

    @Override
    public void setScore(int questionIndex, int pageSize, int pageIndex) {

        // The parameter names do not match the fields: the first value goes to pageNum
        // (getPageSize), the second to totalNumber (getCount) and the third to totalPages
        // (getCurrentPage). setScore(1, 0, 0) means page 1 with both totals at zero.
        this.pageNum = questionIndex;
        this.totalNumber = pageSize;
        this.totalPages = pageIndex;

    }

    @Override
    public void setClass(ClassEntity cle) {

    }

    @Override
    public List<WrongBookQuestionEntity> getWrongBookList() {
        return this.questions;
    }

    @Override
    public int getPageIndex() {
        // Returns the count of held questions, which addWrongBooks increases and loadData resets
        // to zero.
        return questions.size();
    }

    @Override
    public void setWrongBookList(List<WrongBookQuestionEntity> wrongBook) {
        if (wrongBook != null && wrongBook.size() > 0) {
            String title = wrongBook.get(0).getHomeworkName();
            this.listHomeworkId = wrongBook.get(0).getHomeworkID();
            getFragment().setActivityTitle(title);
        }
        questions.clear();
        if (wrongBook != null) {
            this.questions.addAll(wrongBook);
            // With four questions after a reset, the call ends in ,0,4,0,''). The header text then
            // reports 4 uncorrected questions.
            showMessage("javascript:initQuestionsForAndroid(" + JSON.toJSONString(this.questions) + "," + this.totalPages + "," + this.questions.size() + "," + this.firstPage + ",'')");
            showTitleTv.setText("未订正共"+questions.size()+"题");
            // The no-data snackbar needs three things: a non-null empty list, a visible fragment
            // and pageShown set by setPageShown. A null list only clears the held questions before
            // the empty view is updated.
            if (wrongBook.size() <= 0 && !isHidden()&&pageShown) {
                getHostActivity().showSnackbar("暂无数据");
            }
        }
        updateEmptyState();
    }

    @Override
    public void onClick(View v) {
        // Export is possible only after a non-empty list has supplied listHomeworkId; otherwise a
        // no-wrong-questions snackbar is shown. Other views are passed to the presenter.
        if (v.getId() == R.id.right_export_btn) {
            if (listHomeworkId != 0)
                presenter.checkExportPermission(v, subjectId, 1, classId, listHomeworkId, 0);
            else getHostActivity().showSnackbar("暂无错题");
        } else {
            presenter.onClick(v);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //激活fragment
        if (!hidden) {
            // The export list is requested again on every reveal and every resume.
            presenter.requestExportList();
        }
    }

    @Override
    public ClassEntity getCurrentClass() {
        return null;
    }

    @Override
    public void onRefresh() {
        // A pull re-runs updateTotal with the stored ids, and the spinner is forced off after 3
        // seconds even if no data arrives.
        updateTotal(classId, homeworkId, subjectId);
        setDelay(3000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.requestExportList();
    }

    @Override
    public int getCount() {
        return this.totalNumber;
    }

    @Override
    public void addWrongBooks(List<WrongBookQuestionEntity> wrongBooks) {
        // Sends an extra batch to the page and appends it to the held list. Null or empty input
        // does nothing.
        if (wrongBooks != null && wrongBooks.size() > 0) {
            showMessage("javascript:appendQuestionList(" + JSON.toJSONString(wrongBooks) + ")");
            this.questions.addAll(wrongBooks);
        }
    }

    @Override
    public int getIndex() {
        // Always 20, the same as the pageSize field.
        return 20;
    }

    @Override
    public int getPageSize() {
        // Returns pageNum, the first value stored by setScore.
        return this.pageNum;
    }

    @Override
    public int getCurrentPage() {
        return this.totalPages;
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void loadData() {
        // Empties the page and the held list and resets the counters, but keeps the ids and
        // listHomeworkId. The list clears at once, while the page clear follows after the 250 ms
        // delay.
        showMessage("javascript:removeAllQuestions()");
        setScore(1, 0, 0);
        questions.clear();
    }

    @Override
    public HWWrongBookFragment getFragment() {
        // The parent must be an HWWrongBookFragment, or the cast throws ClassCastException; with
        // no parent the result is null.
        return (HWWrongBookFragment) getParentFragment();
    }

    @Override
    public List<WrongBookQuestionEntity> getWrongBooks(int questionIndex) {
        List<WrongBookQuestionEntity> questionList = new ArrayList<>();
        for (WrongBookQuestionEntity entity : this.questions) {
            if (entity.getStatus() == questionIndex) {
                questionList.add(entity);
            }
        }
        return questionList;
    }

    @Override
    public View getPopupParent() {
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public View getEmailParent() {
        return null;
    }

    @Override
    public View getFilterView() {
        return null;
    }

    public WrongbookPresenter getPresenter() {
        // Gives outside callers access to the presenter that this fragment created in initData.
        return presenter;
    }

    @Override
    public BaseFragmentActivity getFragmentActivity() {
        return null;
    }

    public void setPageShown(boolean pageIsShow){
        // Only gates the snackbar shown in setWrongBookList for an empty list; the empty view is
        // not affected.
        this.pageShown =pageIsShow;
    }
}
