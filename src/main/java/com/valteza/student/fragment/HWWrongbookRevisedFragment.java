/*
 * Shows the corrected wrong-book questions for one class and homework in a WebView page, inside a
 * pull-to-refresh layout with an empty-state view. updateTotal stores the class, homework and
 * subject ids and calls loadWebPage. Until the page has finished loading, loadWebPage sets up the
 * WebView and loads the bundled list page, and onPageFinished then asks WrongbookPresenter for the
 * questions; after that, loadWebPage asks the presenter directly. Lists that arrive through
 * setWrongBookList and addWrongBooks are kept in the questions list and sent to the page as
 * JavaScript calls through showMessage. One shared Handler delays those loads and stops the
 * refresh spinner through hideRefreshRunnable.
 */
package com.valteza.student.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class HWWrongbookRevisedFragment extends BaseFragment implements WrongBookFragmentView,
        WebViewCallback, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {


    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyListView;
    private TextView emptyTv;
    private ImageView emptyIco;
    private WrongbookPresenter presenter;
    private List<WrongBookQuestionEntity> questions;
    private View topView;
    private LinearLayout leftSelectedLayout;
    private TextView selectedTv,showTitleTv;
    private TextView rightExportBtn,onekeyBtn;
    /**
     * Set by updateTotal. A zero classId or homeworkId means nothing is selected, so no question
     * request is made.
     */
    private int classId = 0;
    private int homeworkId = 0;
    private int subjectId = 0;
    /**
     * Taken from the first entry of the last non-empty list. onClick needs it to be non-zero
     * before it starts an export.
     */
    private int listHomeworkId = 0;
    /**
     * Becomes true in onPageFinished and never goes back to false, so loadWebPage sets up and
     * loads the page only until the first load completes.
     */
    private boolean loaded2 = false;
    /**
     * totalPages, pageNum and totalNumber are always written together by setScore. totalPages is
     * also sent to the page in setWrongBookList.
     */
    private int totalPages = 0;
    private final int pageSize = 20;
    private int pageNum = 1;
    private int totalNumber = 0;
    private final int firstPage = 1;
    /**
     * Both the delayed page loads and the spinner hiding are posted to this one handler.
     */
    private Handler handler = new Handler();
    /**
     * Turns the refresh spinner off only if it is still spinning, so extra runs scheduled by
     * updateEmptyState, setDelay and onRefresh do nothing more.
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
        return R.layout.revised_fragment_layout;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage() {
        if (!loaded2) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new CustomWebViewClient(this));
            webView.getSettings().setSavePassword(false);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            showMessage("file:///android_asset/wrongBookList.html");
        } else {
            presenter.requestQuestionDetail(classId, homeworkId, 1, 2023);
        }
    }

    @Override
    protected void bindViews(View view) {
        getHostActivity().showProgressDialog();
        refreshLayout = (SwipeRefreshLayout) findView(view, R.id.revised_refresh);
        webView = (WebView) findView(view, R.id.revised_webview);
        emptyTv = (TextView) findView(view, R.id.empty_tv);
        emptyIco = (ImageView) findView(view, R.id.empty_ico);
        emptyListView = findView(view, R.id.empty_list_view);
        topView = findView(view, R.id.top_view_ll);
        selectedTv = (TextView) findView(view, R.id.selected_tv);
        showTitleTv = (TextView) findView(view, R.id.show_title_tv);
        leftSelectedLayout = (LinearLayout) findView(view, R.id.left_selected_ll);
        rightExportBtn = (TextView) findView(view, R.id.right_export_btn);
        onekeyBtn = (TextView) findView(view, R.id.onekey_btn);
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // questions is still null or empty at this point, so the empty view shows until data
        // arrives. The left selection layout is hidden for this tab.
        updateEmptyState();
        leftSelectedLayout.setVisibility(View.GONE);

        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Shows the empty view whenever the device is offline or no questions are held. Offline it
     * picks the no-network message and icon; otherwise it uses the no-corrected-questions text and
     * the no-data icon. With a network and at least one question, the view is hidden. In both
     * empty cases the spinner is stopped about 500 ms later.
     */
    public void updateEmptyState() {
        boolean is_eList = true;
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            if (questions != null && questions.size() > 0) {
                is_eList = false;
            } else {
                emptyTv.setText("暂无已订正错题");
                emptyIco.setImageResource(R.drawable.no_data_ico);
            }
        } else {
            emptyTv.setText("暂无网络");
            emptyIco.setImageResource(R.drawable.no_network_ico);
            handler.postDelayed(hideRefreshRunnable, 500L);
        }
        if (is_eList) {
            setDelay(500L);
            emptyListView.setVisibility(View.VISIBLE);
        } else {
            emptyListView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isEmpty() {
        // Returns the fragment's hidden state; the question count plays no part.
        return isHidden();
    }

    @Override
    public void setDelay(long delay) {
        // A positive delay schedules hideRefreshRunnable that many milliseconds ahead. A delay of
        // zero or less posts it to run when the handler next reaches it.
        if (delay > 0) {
            handler.postDelayed(hideRefreshRunnable, delay);
        } else {
            handler.post(hideRefreshRunnable);
        }

    }

    @Override
    protected void initViews() {

        // Clicks on the selection layout, the export button and the one-key button all go to
        // onClick. onClick handles export itself and hands the rest to the presenter.
        leftSelectedLayout.setOnClickListener(this);
        rightExportBtn.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        onekeyBtn.setOnClickListener(this);
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    protected void initData() {
        // The presenter gets this fragment as its view. The list is later cleared and refilled in
        // place, so the reference returned by getWrongBookList stays current.
        presenter = new WrongbookPresenter(this);
        questions = new ArrayList<>();
    }

    /**
     * webview初始化加载完成
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // From here on, loadWebPage skips page setup. The first question request waits until now
        // so that the page is loaded before any data is sent to it. If either id is zero, nothing
        // is requested.
        loaded2 = true;
        if (classId != 0 && homeworkId != 0) {
            presenter.requestQuestionDetail(classId, homeworkId, 1, 2023);
        }
    }

    @Override
    public int getPageType() {
        // Returns 1, matching the 1 passed to requestQuestionDetail and checkExportPermission in
        // this class.
        return 1;
    }

    @Override
    public void updateTotal(int classID, int homeworkID, int subjectID) {
        this.classId = classID;

        this.homeworkId = homeworkID;
        this.subjectId = subjectID;
        if (homeworkID != 0 && classID != 0) {
            setScore(1, 0, 0);
            loadWebPage();
        } else {
            updateEmptyState();
        }
    }

    @Override
    public BaseFragmentActivity getHostActivity() {
        return getBaseActivity();
    }

    @Override
    public void showMessage(final String message) {
        // Every URL or javascript: call is loaded 500 ms later on the shared handler. Because each
        // call uses the same delay, calls reach the WebView in the order they were made, so
        // removeAllQuestions from loadData runs before a later initQuestionsForAndroid. The log
        // line is written at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(message);
            }
        }, 500);
        AppLogger.getInstance().info2(getClass(), "[SetDataToH5]" + message);
    }

    @Override
    public View getDropDownAnchor() {
        return topView;
    }

    @Override
    public void onPageStarted(WebView view, String htmlUrl) {
        // Each URL that the WebView client reports as starting to load is passed to the
        // presenter's handleWebAction.
        presenter.handleWebAction(htmlUrl);
    }

    @Override
    public void setScore(int questionIndex, int pageSize, int pageIndex) {
        // Stores the three values under other names: the first becomes pageNum (read by
        // getPageSize), the second totalNumber (getCount) and the third totalPages (getCurrentPage
        // and the page's init call). So setScore(1, 0, 0) resets to page number 1 with both totals
        // at zero.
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
        // Gives the number of questions held. It grows as addWrongBooks appends and falls to zero
        // in loadData.
        return questions.size();
    }

    @Override
    public void setWrongBookList(List<WrongBookQuestionEntity> wrongBook) {
        // Replaces the held questions with the given list and rebuilds the page from it. A
        // non-empty list also sets listHomeworkId and the parent's title from its first entry; an
        // empty list keeps the earlier listHomeworkId.
        if (wrongBook != null && wrongBook.size() > 0) {
            String title = wrongBook.get(0).getHomeworkName();
            this.listHomeworkId = wrongBook.get(0).getHomeworkID();
            getFragment().setActivityTitle(title);
        }
        questions.clear();
        if (wrongBook != null) {
            this.questions.addAll(wrongBook);
            // The page receives the question JSON, totalPages, the count, a fixed 1 and an empty
            // string. After updateTotal's reset, with three questions, the call ends in
            // ,0,3,1,''), and the header then shows a count of 3.
            showMessage("javascript:initQuestionsForAndroid(" + JSON.toJSONString(this.questions) + "," + this.totalPages + "," + this.questions.size() + ",1,'')");
            showTitleTv.setText("已订正共"+questions.size()+"题");
            // A non-null empty list shows the no-data snackbar only while the fragment is visible.
            // A null list skips the page update and the snackbar, but the held questions are still
            // cleared and the empty view is updated.
            if (!isHidden() && wrongBook.size() <= 0) {
                getHostActivity().showSnackbar(getHostActivity().getString(R.string.not_data));
            }
        }
        updateEmptyState();
    }

    @Override
    public void onClick(View v) {
        // The export button needs a homework id from a loaded list; without one, a snackbar says
        // there are no wrong questions. Any other clicked view goes to the presenter.
        if (v.getId() == R.id.right_export_btn) {
            if (listHomeworkId != 0)
                presenter.checkExportPermission(v, subjectId, 1, classId, listHomeworkId, 1);
            else getHostActivity().showSnackbar("暂无错题");
        } else {
            presenter.onClick(v);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The export list is requested again each time the fragment becomes visible, and on
            // every resume as well.
            presenter.requestExportList();
        }
    }

    @Override
    public ClassEntity getCurrentClass() {
        return null;
    }

    @Override
    public void onRefresh() {
        // A pull repeats updateTotal with the stored ids, so data is requested again once the page
        // is ready. The spinner is stopped after 3 seconds even if no data has come back.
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
        // Appends a further batch of questions both on the page and in the held list. Null or
        // empty input changes nothing, and the header count is not updated here.
        if (wrongBooks != null && wrongBooks.size() > 0) {
            showMessage("javascript:appendQuestionList(" + JSON.toJSONString(wrongBooks) + ")");
            this.questions.addAll(wrongBooks);
        }
    }

    @Override
    public int getIndex() {
        // Always returns 20, the same value as the pageSize field.
        return 20;
    }

    @Override
    public int getPageSize() {
        // Returns pageNum, which is the first argument given to setScore.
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
        // Clears the page and the held list and resets the counters; the ids and listHomeworkId
        // are kept. The list is emptied at once, while the page clear follows 500 ms later.
        showMessage("javascript:removeAllQuestions()");
        setScore(1, 0, 0);
        questions.clear();
    }

    @Override
    public HWWrongBookFragment  getFragment() {
        // Casts the parent fragment. A parent of another type throws ClassCastException, and a
        // null parent yields null.
        return (HWWrongBookFragment) getParentFragment();
    }

    @Override
    public List<WrongBookQuestionEntity> getWrongBooks(int questionIndex) {
        // Returns the whole held list, whatever the argument.
        return this.questions;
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

    @Override
    public BaseFragmentActivity getFragmentActivity() {
        return null;
    }
}
