/*
 * Shows the wrong-answer questions for the selected class inside a WebView that loads a bundled
 * HTML page, along with a horizontal class picker, a filter control and swipe-to-refresh. A
 * WrongbookPresenter, created in initData, makes the requests, keeps a saved selection per class,
 * and calls back through the WrongBookFragmentView methods here. setScore stores the paging
 * counters, addWrongBooks appends a page, refresh redraws from the class's saved selection, and
 * updateEmptyState toggles the empty panel. Data reaches the page only as javascript: URLs handed
 * to showMessage, which loads them 250 ms later on the fragment's handler. When
 * MyApplication.sInitialized and sEnabled are both set, onPageFinished builds the list from
 * locally stored questions and answers instead; otherwise it asks the presenter for export
 * permission.
 */
package com.valteza.student.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.adapter.SubjectClassAdapter;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.diyview.HorizontalListView;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.entity.WrongbookSelectionEntity;
import com.valteza.student.entity.WrongbookThemeEntity;
import com.valteza.student.presenter.WrongbookPresenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.view.WrongBookFragmentView;

import java.util.ArrayList;
import java.util.List;

public class UncorrectedFragmeng extends BaseFragment implements WrongBookFragmentView, WebViewCallback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private WrongbookPresenter presenter;
    private SwipeRefreshLayout refreshLayout;
    private WebView webView;
    private boolean webLoaded = false;//标记web加载状态
    private TextView selectedText;
    private HorizontalListView classListView;
    private View topLineDivider, bottomView;
    private SubjectClassAdapter classAdapter;
    private ClassEntity currentClass;
    /**
     * Holds the questions currently pushed to the page. refresh and loadData clear it,
     * addWrongBooks and onPageFinished append to it, and getWrongBooks, getWrongBookList and
     * updateEmptyState read it.
     */
    private List<WrongBookQuestionEntity> questions;
    private View topLine;
    private TextView reasonSelect;
    private View emptyListView;
    private TextView emptyText;
    private ImageView emptyIcon;

    @Override
    protected void initData() {
        presenter = new WrongbookPresenter(this);
        questions = new ArrayList<>();
    }

    @Override
    protected void bindViews(View view) {
        refreshLayout = findView(view, R.id.uncorrected_swipe);
        webView = findView(view, R.id.uncorrected_list);
        emptyText = findView(view, R.id.empty_tv);
        emptyIcon = findView(view, R.id.empty_ico);
        emptyListView =findView(view,R.id.empty_list_view);
        topLine=findView(view,R.id.topline);
        reasonSelect=findView(view,R.id.reason_select);
        classListView=findView(view,R.id.class_list);
        topLineDivider=findView(view,R.id.topline);
        bottomView=findView(view,R.id.bottom_view);
        selectedText=findView(view,R.id.selected_tv);
    }
    //处理界面显示
    private void updateSelectedText(){
        // The presenter's saved selection for this class overrides the presenter's global filter
        // values. currentClass must be non-null here.
        WrongbookSelectionEntity selection=presenter.selections.get(currentClass.getClassID());
        int dateRange= presenter.dateRange;
        int correctedState= presenter.correctedState;
        int wrongbookType= presenter.wrongbookType;
        if (selection!=null){
            dateRange=selection.getDateRange();
            correctedState=selection.getCorrectedState();
            wrongbookType=selection.getWrongbookType();
        }
        StringBuilder sb=new StringBuilder();
        sb.append("已选:");
        // A value outside the listed cases adds no label; for example, a dateRange of 0 leaves the
        // date part out of the text.
        switch (dateRange){
            case 1:sb.append("\"本学期\" ");break;
            case 2:sb.append("\"最近一月\" ");break;
            case 3:sb.append("\"最近一周\" ");break;
        }
        switch (correctedState){
            case 1:sb.append("\"全部\" ");break;
            case 2:sb.append("\"未订正\"");break;
            case 3:sb.append("\"已订正\" ");break;
        }
        switch (wrongbookType){
            case 0:sb.append("\"全部来源\" ");break;
            case 1:sb.append("\"作业\" ");break;
            case 2:sb.append("\"测验\" ");break;
        }

        // Index 0 means all wrong questions. Any other index picks that entry of presenter.themes,
        // so it must be within themes' size: index 2 shows the homework name of themes.get(2).
        if (presenter.wrongbookNameIndex==0){
            sb.append("\"全部错题\" ");
        }else {
            List<WrongbookThemeEntity> entities= presenter.themes;
            if (entities!=null&&entities.size()>0){
                String content=presenter.themes.get(presenter.wrongbookNameIndex).getHomeworkName();
                sb.append("\"");
                sb.append(content);
                sb.append("\" ");
            }
        }
        selectedText.setText(sb.toString());
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage() {
        // Only the first call sets up the WebView and loads the bundled page; onPageFinished then
        // sets webLoaded and pushes the data. Later calls leave the page as it is and, unless both
        // app flags are set, request export permission when a class is selected.
        if (!webLoaded) {
            webView.getSettings().setJavaScriptEnabled(true);
            // This fragment is passed to the client as its WebViewCallback; onPageStarted and
            // onPageFinished below are that callback's methods.
            webView.setWebViewClient(new CustomWebViewClient(this));
            // JavaScript stays on because every data push is a javascript: URL. Saved passwords
            // are turned off, and three interface names that older WebView versions may register
            // on their own are removed.
            webView.getSettings().setSavePassword(false);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            showMessage("file:///android_asset/wrongBookList.html");
        } else {
            if (!MyApplication.sInitialized || !MyApplication.sEnabled){
                if (currentClass != null) {
                    presenter.requestExportPermission();
                }
            }
        }

    }
    /**
     * These paging counters are written only by setScore. setScore(1, 0, 0) resets them to page 1
     * with zero totals whenever a class is chosen or the page is cleared.
     */
    private int totalPages = 0;//总页数
    /**
     * Page size reported through getCount.
     */
    private final int pageSize = 20;
    private int currentPage = 1;
    private int totalNumber = 0;//总条目数
    private final int defaultStatus = 0;
    /**
     * Position of the chosen class in the student's class list. selectClass, onItemClick and
     * reloadClassList use it to index that list.
     */
    private int selectedIndex;
    /**
     * Set through setPageShow. The no-data snackbars appear only while this is true and the
     * fragment is not hidden.
     */
    private boolean pageIsShow=false;

    @Override
    public void setDelay(long time) {
        if (time > 0) {
            handler.postDelayed(stopRefreshTask, time);
        } else {
            handler.post(stopRefreshTask);
        }
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        // This flag is set before the class check, so later loadWebPage calls skip the WebView
        // setup even if no class was selected when the page finished.
        webLoaded = true;
        if (currentClass == null) {
            return;
        }
        if (MyApplication.sInitialized && MyApplication.sEnabled){
            // In offline mode, questions and answers are read from local storage and parsed as
            // JSON. If either parse gives null, finalQuestions stays empty and nothing is added.
            List<WrongBookQuestionEntity> offLinequestions=JSON.parseArray(AppUtils.readWrongQuestions(getHostActivity()),WrongBookQuestionEntity.class);
            List<QuestionsEntity> answers=JSON.parseArray(AppUtils.readAnsweredQuestions(),QuestionsEntity.class);
            List<WrongBookQuestionEntity> finalQuestions=new ArrayList<>();
            if (offLinequestions!=null&&answers!=null){
                // Each stored question takes the correctness of every answer with the same
                // question ID, so when one question has several answers, the last one wins. For
                // example, with questions 5 and 7 and answers marking 5 right and 7 wrong, only
                // question 7 is kept.
                for (QuestionsEntity answer:answers){
                    for (WrongBookQuestionEntity offlineQuestion:offLinequestions){
                        if (offlineQuestion.getQuestionID()==answer.getQuestionID()){
                            offlineQuestion.setIs_right(answer.getIsRight());
                        }
                    }
                }
                for (WrongBookQuestionEntity q:offLinequestions){
                    if (!q.getIs_right()){
                        finalQuestions.add(q);
                    }
                }
            }
            // The kept questions are added to whatever questions already holds; nothing is cleared
            // here.
            questions.addAll(finalQuestions);
            String content = JSON.toJSONString(questions);
            // The page function receives the question array, total pages, total count, a literal 0
            // and the subject name as a JSON string. String.valueOf turns a null name into the
            // text null.
            showMessage("javascript:initQuestionsForAndroid(" + content + "," + totalPages + "," + totalNumber+ ","+0+ "," + JSON.toJSONString(String.valueOf(currentClass.getSubjectName())) + ")");
            if (offLinequestions == null || offLinequestions.size() <= 0) {
                if (!isHidden()&&pageIsShow){
                    getHostActivity().showSnackbar("暂无数据");
                }
            }
            // Shows or hides the empty panel based on the list just built and the network state.
            updateEmptyState();
        }else {
            // When the app flags are not both set, the bundled page carries no data of its own;
            // content has to come through the presenter after the permission request.
            presenter.requestExportPermission();
        }
    }

    @Override
    public View getFilterView() {
        return reasonSelect;
    }

    @Override
    public List<WrongBookQuestionEntity> getWrongBooks(int status) {
        // Returns a new list holding only the questions with the given status, or an empty list if
        // none match. questions itself is not changed.
        List<WrongBookQuestionEntity> list = new ArrayList<>();
        for (WrongBookQuestionEntity e : questions) {
            if (e.getStatus() == status) {
                list.add(e);
            }
        }
        return list;
    }

    @Override
    protected void initViews() {
        reasonSelect.setOnClickListener(this);
        //刷新控件
        refreshLayout.setOnRefreshListener(this);
        classListView.setOnItemClickListener(this);

    }

    @Override
    public void setListeners() {
        //手动请求在线导出权限
        presenter.requestExportPermission();
        //设置班级
        classAdapter = new SubjectClassAdapter(((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass(), 0, getContext());
        try {
            currentClass = ((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass().get(selectedIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        classListView.setAdapter(classAdapter);

        // The class picker is hidden when the student has no classes and shown otherwise.
        if (((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass() == null || ((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass().size() == 0) {
            classListView.setVisibility(View.GONE);
        } else {
            classListView.setVisibility(View.VISIBLE);
        }
        //内容显示
        loadWebPage();
    }
    @Override
    public void setClass(ClassEntity cle) {
        // A null class shows the empty state and a no-data snackbar. Otherwise the paging counters
        // reset and loadWebPage either sets up the page or requests permission.
        currentClass = cle;
        if (currentClass != null) {
            setScore(1, 0, 0);
            loadWebPage();
        } else {
            updateEmptyState();
            getBaseActivity().showSnackbar("暂无数据");
        }
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // Runs while questions is still empty, so the empty panel starts visible, with the no-data
        // or no-network text.
        updateEmptyState();

        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                //webView未滚动到顶部时不触发下拉刷新
                return webView.getScrollY() > 0;
            }
        });
    }
    @Override
    public boolean isEmpty() {
        return isHidden();
    }


    public WrongbookPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void loadData() {
        // Clears the page through the delayed javascript call, resets the paging counters and
        // empties the local list. Nothing is requested here.
        showMessage("javascript:removeAllQuestions()");
        //重置
        setScore(1, 0, 0);
        questions.clear();

    }

    public void refreshClassList() {
        if (classAdapter != null) {
            // Builds a class entry with fixed class and subject names and puts it first, ahead of
            // the student's own classes. That entry is then selected as index 0 and becomes
            // currentClass.
            ClassEntity c = new ClassEntity();
            c.setClassName("微博士");
            c.setSubjectName("演示题");
            ArrayList<ClassEntity> temp = new ArrayList<>();
            temp.add(c);
            if (((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass() != null) {
                temp.addAll(((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass());
            }
            classAdapter.setClasses(temp);
            selectedIndex = 0;
            classAdapter.setSelectedIndex(0);
            currentClass = c;
            setScore(1, 0, 0);
            loadWebPage();
        }
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }


    public void reloadClassList() {
        if (classAdapter != null) {
            if (((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass() != null && ((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass().size() > 0) {
                classAdapter.setClasses(((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass());
                if (((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass() == null || ((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass().size() == 0) {
                    classListView.setVisibility(View.GONE);
                } else {
                    // selectedIndex is kept from the earlier choice, so the same position is
                    // selected again; it must still be within the reloaded list.
                    currentClass = ((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass().get(selectedIndex);
                    classListView.setVisibility(View.VISIBLE);
                    setScore(1, 0, 0);
                    loadWebPage();

                }
            }
        }
    }

    @Override
    public void refresh() {
        // Rebuilds the page from the presenter's saved selection for currentClass: first the
        // paging counters, then its stored questions. With no saved selection, only the label is
        // updated and questions stays empty.
        questions.clear();
        updateSelectedText();//刷新选择参数
        if (presenter.selections.containsKey(currentClass.getClassID())) {
            Log.e("DBC", "设置到当前页面currentPageNumber=" + presenter.selections.get(currentClass.getClassID()).getCurrentPageNumber());
            setScore(presenter.selections.get(currentClass.getClassID()).getCurrentPageNumber(), presenter.selections.get(currentClass.getClassID()).getTotalNumber(), presenter.selections.get(currentClass.getClassID()).getTotalPageNumber());
            List<WrongBookQuestionEntity> list = presenter.selections.get(currentClass.getClassID()).getQuestions();
            if (list!=null){
                     questions.addAll(list);
            }
            String content = JSON.toJSONString(questions);
            // Both calls go through showMessage with the same 250 ms delay, so the page is cleared
            // before the new questions are initialised.
            showMessage("javascript:removeAllQuestions()");
            showMessage("javascript:initQuestionsForAndroid(" + content + "," + totalPages + "," + totalNumber + ","+0+"," + JSON.toJSONString(String.valueOf(currentClass.getSubjectName())) + ")");
            if (list == null || list.size() <= 0) {
                if (!isHidden()&&pageIsShow){
                    getHostActivity().showSnackbar("暂无数据");
                }
            }
            updateEmptyState();
        }
    }
    /**
     * Created along with the fragment, so it runs tasks on the looper of the thread that built the
     * fragment. It carries the stop-refresh task and every delayed page call.
     */
    private Handler handler = new Handler();

    public void selectClass(int i) {
        if (classAdapter != null) {
            classAdapter.setClasses(((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass());
            selectedIndex = i;
            classAdapter.setSelectedIndex(i);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The list scroll is applied 150 ms after the adapter is given the new
                    // selection.
                    classListView.setSelection(selectedIndex);
                }
            }, 150);
            // The list is read only after the null and size checks, so a null or too-short list
            // hides the class list.
            if (((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass() == null || ((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass().size() <= selectedIndex) {
                classListView.setVisibility(View.GONE);
            } else {
                currentClass = ((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass().get(selectedIndex);
                classListView.setVisibility(View.VISIBLE);
                setScore(1, 0, 0);
                loadWebPage();

            }
        }
    }

    public void requestNextPage() {
        // Only the presenter's first-page request is made here; paging state is not changed in
        // this method.
        presenter.requestFirstPage();
    }


    public void updateEmptyState() {
        // The empty panel is shown when there is no network, or when there is a network but no
        // questions. In either case the spinner is stopped 500 ms later.
        boolean show = false;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (questions == null || questions.size() <= 0) {
                emptyText.setText("暂无错题");
                emptyIcon.setImageResource(R.drawable.no_data_ico);
                show = true;
            }
        } else {
            emptyText.setText("暂无网络");
            emptyIcon.setImageResource(R.drawable.no_network_ico);
            show = true;
            // With no network, this and the later setDelay(500) both post stopRefreshTask. The
            // second run finds the spinner already stopped and does nothing.
            handler.postDelayed(stopRefreshTask,500);
        }

        if (show) {
            emptyListView.setVisibility(View.VISIBLE);
            setDelay(500);
        } else {
            emptyListView.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseFragmentActivity getHostActivity() {
        return getBaseActivity();
    }

    public void setPageShow(boolean show){
          pageIsShow=show;
    }


    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public void showMessage(final String message) {
        // Every page call is delayed 250 ms and runs in the order it was posted. The log line
        // records the call when it is queued, not when it is loaded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(message);
            }
        }, 250);
        AppLogger.getInstance().info(getClass(), "[SetDataToH5]" + message);
    }

    @Override
    public View getEmailParent() {
        // Assumes the host activity is a MainActivity; the cast fails otherwise.
        return ((MainActivity) getActivity()).getView();
    }

    @Override
    public View getDropDownAnchor() {
        return topLine;
    }

    @Override
    public View getPopupParent() {
        return bottomView;
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // Every URL the WebView starts loading, including the bundled page itself, is handed to
        // the presenter.
        presenter.handleWebAction(url);
    }

    @Override
    public void setScore(int currentPage, int totalNumber, int totalPage) {
        // The parameter order is page, total count, total pages; for example, setScore(1, 0, 0)
        // gives page 1 with no items and no pages.
        this.currentPage = currentPage;
        this.totalNumber = totalNumber;
        this.totalPages = totalPage;
    }

    @Override
    public void updateTotal(int classID, int homeworkID, int subjectID) {
        //无须实现
    }


    @Override
    public List<WrongBookQuestionEntity> getWrongBookList() {
        return questions;
    }


    @Override
    public void setWrongBookList(List<WrongBookQuestionEntity> wrongQuestions) {
        //无须实现
    }

    @Override
    public ClassEntity getCurrentClass() {
        return currentClass;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public HWWrongBookFragment getFragment() {
        return null;
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int i, long id) {
        // Taps are ignored while both app flags are set. Otherwise, if the presenter already holds
        // questions for the tapped class, refresh redraws them without a request; if not, the
        // theme list is requested.
        if (!MyApplication.sInitialized || !MyApplication.sEnabled){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    classListView.setSelection(i);
                }
            }, 150);
            selectedIndex = i;
            // The tapped position indexes the student's class list directly, so the adapter's
            // order must match getMyClass.
            currentClass = ((BaseFragmentActivity) getActivity()).app.getStudent().getMyClass().get(selectedIndex);
            classAdapter.setSelectedIndex(i);
            classAdapter.notifyDataSetChanged();
            if (presenter.selections.containsKey(currentClass.getClassID())&&presenter.selections.get(currentClass.getClassID()).getQuestions()!=null) {
                refresh();
            } else {
                presenter.requestThemeList();
            }
        }

    }


    @Override
    public void onRefresh() {
        if (!MyApplication.sInitialized || !MyApplication.sEnabled){
            reloadClassList();
            presenter.requestExportPermission();
        }
        // This runs on every pull, so the spinner is stopped after 3 s at the latest, even when no
        // request is made.
        setDelay(3000);
    }

    private Runnable stopRefreshTask = new Runnable() {
        @Override
        public void run() {
            // The task can run before views are bound or after the spinner has already stopped, so
            // both cases are checked.
            if (refreshLayout != null) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The export list is requested on every resume, not only the first.
        presenter.requestExportList();
    }

    @Override
    public int getIndex() {
        return totalNumber;
    }

    @Override
    public void addWrongBooks(List<WrongBookQuestionEntity> wrongQuestions) {
        // The paging counters are taken from the saved selection first. The new page then goes to
        // the web page through appendQuestionList and into the local list, so getWrongBooks and
        // updateEmptyState see it. A null or empty page changes only the counters. currentClass
        // must be non-null here.
        if  (presenter.selections.containsKey(currentClass.getClassID())){
            setScore(presenter.selections.get(currentClass.getClassID()).getCurrentPageNumber(),presenter.selections.get(currentClass.getClassID()).getTotalNumber(),presenter.selections.get(currentClass.getClassID()).getTotalPageNumber());
        }
        if (wrongQuestions != null && wrongQuestions.size() > 0) {
            String content = JSON.toJSONString(wrongQuestions);
            showMessage("javascript:appendQuestionList(" + content + ")");
            this.questions.addAll(wrongQuestions);
        }
    }

    @Override
    public BaseFragmentActivity getFragmentActivity() {
        return (MainActivity) getActivity();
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
    protected int getLayoutId() {
        return R.layout.uncorrected_fragment_layout;
    }


}
