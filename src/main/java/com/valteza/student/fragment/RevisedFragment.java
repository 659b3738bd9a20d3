/*
 * Shows one class's revised wrong-book questions inside a WebView that renders a local HTML page.
 * The first class selection configures the WebView and loads wrongBookList.html; when the page
 * finishes, the presenter is asked for page pageNum of 20 questions. Once the page has loaded,
 * later selections ask the presenter directly. Results come back through setScore and
 * setWrongBookList or addWrongBooks, which keep a local copy and push the questions into the page
 * through its JavaScript functions. updateEmptyState toggles an overlay for no data or no network,
 * and pull-to-refresh reapplies the current class while a handler stops the spinner after a delay.
 */
package com.valteza.student.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebSettings;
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

public class RevisedFragment extends BaseFragment implements WrongBookFragmentView, WebViewCallback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     *  webview
     */
    private WebView webView;
    /**
     *  空白界面
     */
    private View emptyView;
    /**
     *  空白文字提示
     */
    private TextView emptyTextView;
    /**
     *  空白图标提示
     */
    private ImageView emptyIcon;
    /**
     *  错题本页面对应的presenter
     */
    private WrongbookPresenter presenter;
    /**
     * 当前选择的班级
     */
    private ClassEntity classEntity;
    /**
     * 存放已订正的dataList
     */
    private List<WrongBookQuestionEntity> questionList;
    /**
     *  是否已经初始化页面
     */
    private boolean loaded4 = false;
    /**
     *  tab 按钮界面
     */
    private View topView;
    /**
     *  点击按钮左边
     */
    private LinearLayout leftSelectedLayout;
    /**
     *  标签
     */
    private TextView selectedTextView;
    /**
     *  标题显示
     */
    private TextView titleTextView;
    /**
     *  下拉刷新界面
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * 每页显示的题目数量
     */
    private final int pageSize = 20;
    /**
     * 当前页码
     */
    private int pageNum = 1;
    /**
     * 数据总条数
     */
    private int totalNumber = 0;
    /**
     * 题目总页数
     */
    private int totalPages = 0;
    /**
     * 排序类型
     */
    private final int sortType = 1;
    private TextView exportButton;
    private TextView oneKeyButton;
    // 定时器
    private Handler handler = new Handler();

    /**
     * Clears the spinner only when it exists and is running, so posting this several times, or
     * before views are bound, is harmless.
     */
    private Runnable stopRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };
    @Override
    protected void bindViews(View rootView)
    {
        refreshLayout = (SwipeRefreshLayout) findView(rootView, R.id.revised_refresh);
        webView = (WebView) findView(rootView, R.id.revised_webview);
        emptyTextView = (TextView) findView(rootView, R.id.empty_tv);
        emptyIcon = (ImageView) findView(rootView, R.id.empty_ico);
        emptyView = (View) findView(rootView, R.id.empty_list_view);
        topView = (View) findView(rootView, R.id.top_view_ll);
        selectedTextView = (TextView) findView(rootView, R.id.selected_tv);
        titleTextView = (TextView) findView(rootView, R.id.show_title_tv);
        leftSelectedLayout = (LinearLayout) findView(rootView, R.id.left_selected_ll);
        exportButton = (TextView) findView(rootView, R.id.right_export_btn);
        oneKeyButton = (TextView) findView(rootView, R.id.onekey_btn);

    }
    /**
     * init Data
     */
    @Override
    protected void initData(){
        presenter = new WrongbookPresenter(this);
        questionList = new ArrayList<>();
    }
    /**
     * init View
     */
    @Override
    protected void initViews(){
        leftSelectedLayout.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        oneKeyButton.setOnClickListener(this);
    }
    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        updateEmptyState();
        this.refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }
    /**
     * set Listeners
     */
    @Override
    public void setListeners(){

    }
    /**
     *  更新空白状态
     */
    public void updateEmptyState() {
        // flag true means the empty overlay is shown. Online with questions it is hidden. Online
        // without questions it shows the no-data text and icon. Offline it shows the no-network
        // text and icon and stops the spinner after 500 ms.
        boolean flag = true;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (questionList != null && questionList.size() > 0) {
                //有数据 无需加载
                flag = false;
            }else{
                emptyTextView.setText("暂无已订正题");
                emptyIcon.setImageResource(R.drawable.no_data_ico);
            }
        } else {
            emptyTextView.setText("暂无网络");
            emptyIcon.setImageResource(R.drawable.no_network_ico);
            handler.postDelayed(stopRefreshRunnable, 500L);
        }

        if(flag)
        {
            // Whenever the overlay shows, the spinner is also stopped after 500 ms, so the offline
            // case posts the stop twice.
            setDelay(500L);
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }

    }
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage(){
        // The first call sets up the WebView and loads the local page, and the list is then
        // requested from onPageFinished. Once loaded4 is set, calls request the list straight
        // away. classEntity must be non-null here, which setClass ensures.
        if(!loaded4) {
            WebSettings ws= webView.getSettings();
            //  启用js
            ws.setJavaScriptEnabled(true);
            webView.setWebViewClient(new CustomWebViewClient(this));
            webView.getSettings().setSavePassword(false);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            showMessage("file:///android_asset/wrongBookList.html");
        }else {
            presenter.requestWrongbookList(pageNum, pageSize, sortType, classEntity.getClassID(), 0);
        }
    }

    @Override
    public boolean isEmpty() {
        // Reports whether this fragment is hidden, not whether the list is empty.
        return isHidden();
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public BaseFragmentActivity getHostActivity() {
        return getBaseActivity();
    }

    @Override
    public void setDelay(long delay){
        // A positive delay stops the spinner after that many milliseconds; zero or negative stops
        // it on the next handler turn.
        if(delay > 0L) {
            handler.postDelayed(stopRefreshRunnable, delay);
        }else {
            handler.post(stopRefreshRunnable);
        }
    }

    @Override
    public void showMessage(final String url) {
        // Every URL, including javascript: calls, is loaded 500 ms later; since each call waits
        // the same time, the calls run in the order they were made.
        handler.postDelayed(new Runnable() {
            public void run() {
                webView.loadUrl(url);
            }
        }, 500L);
        AppLogger.getInstance().info2(this.getClass(), "[SetDataToH5]" + url);
    }

    @Override
    public View getDropDownAnchor() {
        return topView;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        // Set on every finished load, so later setClass calls skip reloading the page; a class
        // chosen before the page was ready is loaded here.
        loaded4 = true;
        if(classEntity != null) {
            presenter.requestWrongbookList(pageNum, pageSize, sortType, classEntity.getClassID(), 0);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s) {
        // Each URL the WebView starts to load is handed to the presenter to act on.
        presenter.handleWebAction(s);

    }

    @Override
    public void setScore(int currentPage, int totalNumber, int totalPage) {
        // Stores the paging for the list; setWrongBookList reads totalPages and totalNumber from
        // here, so they must be set before it.
        pageNum = currentPage;
        this.totalNumber = totalNumber;
        this.totalPages = totalPage;
    }

    @Override
    public List<WrongBookQuestionEntity> getWrongBookList() {
        return questionList;
    }

    @Override
    public List<WrongBookQuestionEntity> getWrongBooks(int status) {
        // The status argument is ignored, and the same list is returned.
        return questionList;
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public ClassEntity getCurrentClass() {
        return classEntity;
    }

    @Override
    public void setWrongBookList(List<WrongBookQuestionEntity> questionList) {
        // The local list is cleared and refilled as a copy instead of keeping the caller's list
        // object.
        this.questionList.clear();
        if (questionList != null)
        {
            this.questionList.addAll(questionList);
            // Pushes the list into the page with the totals from setScore, a fixed 1 and the
            // subject name as a JSON string literal; a null name becomes the text null. For
            // example, three questions on one page give
            // initQuestionsForAndroid([...],1,3,1,"<name>").
            showMessage("javascript:initQuestionsForAndroid(" + JSON.toJSONString(this.questionList) + "," + totalPages + "," + totalNumber + "," + 1 + "," + JSON.toJSONString(String.valueOf(classEntity.getSubjectName())) + ")");
            titleTextView.setText("已订正共" + totalNumber + "题");
            // The no-data snackbar appears only while this page is visible and the returned list
            // is empty. A null list skips the page update and the title and only refreshes the
            // empty state.
            if(!isHidden() && questionList.size() <= 0) {
                getHostActivity().showSnackbar(getHostActivity().getString(R.string.not_data));
            }
        }
        updateEmptyState();
    }

    @Override
    public void addWrongBooks(List<WrongBookQuestionEntity> questionList) {
        // Appends to both the page and the local list; a null or empty page of results is ignored.
        if(questionList != null && questionList.size() > 0){
            showMessage("javascript:appendQuestionList(" + JSON.toJSONString(questionList) + ")");
            this.questionList.addAll(questionList);
        }
    }


    @Override
    public void onClick(View v) {
        presenter.onClick(v);

    }

    @Override
    public void setClass(ClassEntity classEntity) {
        this.classEntity = classEntity;
        // A new class restarts at page 1 with zero totals before loading. A null class only
        // refreshes the empty state, and the list is emptied by loadData, which
        // NewWrongBookFragment.clearData calls.
        if(classEntity != null) {
            setScore(1, 0, 0);
            loadWebPage();
        }else{
            updateEmptyState();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            // The export list is requested every time this page becomes visible, and again in
            // onResume.
            presenter.requestExportList();
        }
    }

    @Override
    public void onRefresh() {
        // Reapplies the current class, restarting from page 1, and forces the spinner off after 3
        // s if nothing stops it earlier.
        setClass(classEntity);
        setDelay(3000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.requestExportList();
    }

    @Override
    public int getCurrentPage() {
        // Accessor-to-field mapping: getCurrentPage returns totalNumber, getPageSize returns
        // pageNum, getCount returns the fixed 20 and getPageIndex returns totalPages.
        return totalNumber;
    }

    @Override
    public int getPageSize() {
        return pageNum;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public int getPageIndex() {
        return totalPages;
    }

    @Override
    public HWWrongBookFragment getFragment() {
        // These hooks return null for this page; getHostActivity, not getFragmentActivity, is the
        // one that returns the base activity.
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

    @Override
    public View getEmailParent() {
        return null;
    }

    @Override
    public View getPopupParent() {
        return null;
    }

    @Override
    public void refresh() {

    }
    /**
     *  清空已订正题目
     */
    @Override
    public void loadData() {
        // Empties the page and the local list and resets paging to page 1 with zero totals; the
        // JavaScript call runs 500 ms later through showMessage.
        showMessage("javascript:removeAllQuestions()");
        setScore(1, 0, 0);
        questionList.clear();
    }

    @Override
    public int getPageType() {
        return 1;
    }

    @Override
    public void updateTotal(int classID, int homeworkID, int subjectID) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.revised_fragment_layout;
    }
}
