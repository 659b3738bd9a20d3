/*
 * Shows an exam report screen as the view side of HomeworkReportPresenter: it looks up the
 * widgets, exposes them through the MainDashboardView getters, and receives data back through
 * callbacks such as showAnswerMap, showKnowledge and showExamScores. Answered questions are kept
 * in a map of five category lists, and each list feeds its own RecyclerView, adapter and section
 * layout, which refresh and updateQuestionLayoutVisibility keep in step. A viewMode flag switches
 * all six lists between horizontal strips and five-column grids. The code needs initData
 * (presenter, adapters, managers) to run before bindViews and afterViewCreated. Several callbacks
 * only store data that a later call such as refresh, hideEmpty or setLoading pushes into the
 * adapters.
 */
package com.valteza.student.fragment;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.adapter.AnswerDetailAdapter3;
import com.valteza.student.adapter.ExamKnowledgeAdapter;
import com.valteza.student.adapter.ExamScoreAdapter;
import com.valteza.student.adapter.TopStudentsAdapter;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.HorizontalListView;
import com.valteza.student.entity.AnswerDetailEntity;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.ExamKnowledgeEntity;
import com.valteza.student.entity.ExamScoreEntity;
import com.valteza.student.entity.TopStudentsEntity;
import com.valteza.student.presenter.HomeworkReportPresenter;
import com.valteza.student.util.SpaceItemDecoration;
import com.valteza.student.view.MainDashboardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clicks on the title, mode icon, status icon and paper link are registered in initViews with this
 * fragment as listener, and onClick passes every click straight to the presenter, which decides
 * what each view does.
 */
public class NewWeekExamFragment extends BaseFragment implements MainDashboardView, View.OnClickListener {


    /**
     * 顶部刷新控件
     */
    private PullToRefreshScrollView refreshScrollView;
    /**
     * 考试名称的文本控件
     */
    private TextView examNameText;
    /**
     * 显示提交日期的文本控件
     */
    private TextView submitDateText;

    /**
     * 考试标题的父布局，可点击
     */
    private RelativeLayout examTitleLayout;
    /**
     * 顶部背景布局
     */
    private RelativeLayout topBgLayout;
    /**
     * 考试状态图标
     */
    private ImageView examStatusIcon;

    /**
     * 查看纸质版
     */
    private TextView checkPaperText;
    /**
     * 上方的大数据层
     */
    private LinearLayout bigDataLayout;
    /**
     * 班级排名布局
     */
    private LinearLayout classRankingLayout;

    /**
     * 班级数据布局
     */
    private LinearLayout classDetailsLayout;

    /**
     * 我的考试总分数文本控件
     */
    private TextView myTotalScoreText;
    /**
     * 考试总分数单位的文本控件
     */
    private TextView totalScoreUnitText;
    /**
     * 我的考试总分数得分增量的文本控件
     */
    private TextView scorePlusText;
    /**
     * 我的考试排名
     */
    private TextView myRankingText;
    /**
     * 考试班级参与人数的文本控件
     */
    private TextView studentCountText;
    /**
     * 班级平均分
     */
    private TextView avgScoreText;
    /**
     * 班级最高分
     */
    private TextView maxScoreText;
    /**
     * 班级最低分
     */
    private TextView minScoreText;
    /**
     * 考试通过率
     */
    private TextView passRateText;
    /**
     * 考试优秀率
     */
    private TextView fineRateText;
    /**
     * 改变版式
     */
    private ImageView changeLevelIcon;
    /**
     * 做对的题目列表
     */
    private RecyclerView rightQuestionsList;
    /**
     * 做一半的题目列表
     */
    private RecyclerView halfQuestionsList;
    /**
     * 做错的题目列表
     */
    private RecyclerView wrongQuestionsList;
    /**
     * 批改中的题目列表
     */
    private RecyclerView correctingQuestionsList;
    /**
     * 未提交的题目列表
     */
    private RecyclerView noSubmitQuestionsList;
    /**
     * 考试知识点统计列表
     */
    private RecyclerView knowledgeRecyclerView;
    /**
     * 做对的题目列表外层父类布局
     */
    private LinearLayout rightQuestionsLayout;
    /**
     * 做错的题目列表外层父类布局
     */
    private LinearLayout wrongQuestionsLayout;
    /**
     * 做一半的题目列表外层父类布局
     */
    private LinearLayout halfQuestionsLayout;
    /**
     * 批改中的题目列表外层父类布局
     */
    private LinearLayout correctingQuestionsLayout;
    /**
     * 未提交的题目列表外层父类布局
     */
    private LinearLayout noSubmitQuestionsLayout;
    /**
     * 知识点统计列表父布局
     */
    private LinearLayout knowledgesLayout;
    /**
     * 做对的题目数量文本控件
     */
    private TextView rightQuestionsCountText;
    /**
     * 做一半的题目数量文本控件
     */
    private TextView halfQuestionsCountText;
    /**
     * 做错的题目数量文本控件
     */
    private TextView wrongQuestionsCountText;
    /**
     * 批改中的题目数量文本控件
     */
    private TextView correctingQuestionsCountText;
    /**
     * 未提交的题目数量文本控件
     */
    private TextView noSubmitQuestionsCountText;
    /**
     * 列表外层父布局缺省时展示的布局
     */
    private LinearLayout contentLayout,emptyListLayout,detailLayout;
    /**
     * 提示批改中的内容
     */
    private RelativeLayout correctingImage;
    /**
     * Counterpart of correctingImage for the not-submitted state; the presenter reaches it through
     * getNotSubmittedView.
     */
    private RelativeLayout noSubmitImage;
    /**
     * 成绩明细布局
     */
    private LinearLayout scoreDetailsLayout;
    /**
     * Horizontal strip of top-ranked classmates; it gets a LinearLayoutManager and item spacing in
     * afterViewCreated.
     */
    private RecyclerView topStudentListView;
    /**
     * 存放班级同学信息的集合
     */
    private ArrayList<TopStudentsEntity> topStudentEntities = new ArrayList<>();
    /**
     * Knowledge-point statistics last delivered by showKnowledge; hideEmpty pushes this list into
     * knowledgeAdapter and hides knowledgesLayout when it is empty.
     */
    private ArrayList<ExamKnowledgeEntity> knowledgeEntities = new ArrayList<>();
    /**
     * 成绩明细的列表控件
     */
    private RecyclerView scoreDetailList;
    /**
     * 当前页面版式
     */
    private int viewMode = 1;
    /**
     * 存放考试结果信息的集合
     */
    private ConcurrentHashMap<String, List<AnswerDetailEntity>> answerDetailMap = new ConcurrentHashMap<>();
    /**
     * Built in initData over the initial topStudentEntities; setLoading later hands it the current
     * list.
     */
    private TopStudentsAdapter topStudentAdapter;
    /**
     * One LinearLayoutManager per list, because a LayoutManager can be attached to only one
     * RecyclerView at a time; initData sets all of them to horizontal, and they are used when
     * viewMode is 1.
     */
    private LinearLayoutManager rightLinearManager, halfLinearManager,wrongLinearManager,
            correctingLinearManager,noSubmitLinearManager,knowledgeLinearManager;
    /**
     * Five-column grid managers used for every viewMode other than 1, again one instance per
     * RecyclerView so that lists can swap managers independently.
     */
    private GridLayoutManager rightGridManager, halfGridManager,wrongGridManager,
            correctingGridManager,noSubmitGridManager,knowledgeGridManager;

    /**
     * Adapters for the five answer categories, each created in initData over the list stored under
     * its map key; refresh gives them fresh lists after showAnswerMap replaces the map.
     */
    private AnswerDetailAdapter3 rightAnswerAdapter, halfAnswerAdapter,wrongAnswerAdapter,
            correctingAnswerAdapter,noSubmitAnswerAdapter;

    /**
     * Adapter for knowledgeRecyclerView; along with the data it needs the selected class's class
     * ID and subject ID, see hideEmpty.
     */
    private ExamKnowledgeAdapter knowledgeAdapter;

    /**
     * Created in initData and used by most methods here, including bindViews, so initData must run
     * first; otherwise those calls throw NullPointerException.
     */
    private HomeworkReportPresenter presenter;
    /**
     * 班级切换的水平滚动条
     */
    private HorizontalListView classListView;
    /**
     * 班级顶部分割线
     */
    private View topLineView;

    /**
     * Receives new scores directly in showExamScores, unlike the top-student and knowledge
     * adapters, which are updated by separate later calls.
     */
    private ExamScoreAdapter scoreAdapter;
    /**
     * Replaced by the list passed to showExamScores.
     */
    private ArrayList<ExamScoreEntity> scoreList = new ArrayList<>();

    /**
     * Stays -1 until updateClass stores the homework ID passed with the chosen class; getPageIndex
     * reports it.
     */
    private int homeworkId=-1;
    /**
     * The getters below expose this layout's widgets to the presenter under the roles of
     * MainDashboardView. Several roles map to differently named widgets: the content view is the
     * top divider line, the tip layout is classRankingLayout, the level suffix is scorePlusText
     * and the summary layout is scoreDetailsLayout. Change the layout and these mappings together.
     */
    @Override
    public View getNotCorrectedView() {
        return correctingImage;
    }

    @Override
    public View getContentView() {
        return topLineView;
    }

    @Override
    public View getNotSubmittedView() {
        return noSubmitImage;
    }

    @Override
    public View getStatusHeaderView() {
        return topBgLayout;
    }

    @Override
    public TextView getMinScoreView() {
        return minScoreText;
    }

    @Override
    public TextView getCreateTimeView() {
        return submitDateText;
    }

    @Override
    public TextView getStudentCountView() {
        return studentCountText;
    }

    @Override
    public TextView getPassRateView() {
        return passRateText;
    }

    @Override
    public TextView getHomeworkNameView() {
        return examNameText;
    }


    @Override
    public TextView getScoreUnitView() {
        return totalScoreUnitText;
    }

    @Override
    public LinearLayout getSummaryLayout() {
        return scoreDetailsLayout;
    }

    @Override
    public LinearLayout getReportLayout() {
        return bigDataLayout;
    }

    @Override
    public LinearLayout getTipLayout() {
        return classRankingLayout;
    }

    @Override
    public LinearLayout getReportDetailLayout() {
        return classDetailsLayout;
    }

    @Override
    public TextView getMyScoreView() {
        return myTotalScoreText;
    }

    @Override
    public TextView getFineRateView() {
        return fineRateText;
    }

    @Override
    public TextView getMaxScoreView() {
        return maxScoreText;
    }

    @Override
    public TextView getRankingView() {
        return myRankingText;
    }

    @Override
    public TextView getLevelSuffixView() {
        return scorePlusText;
    }

    @Override
    public TextView getAverageScoreView() {
        return avgScoreText;
    }

    @Override
    public HorizontalListView getListView() {
        return classListView;
    }

    /**
     * Casts the host activity, so it throws ClassCastException when the fragment sits in another
     * activity, and it returns null while the fragment is not attached.
     */
    @Override
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return super.getBaseActivity();
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Override
    public PullToRefreshScrollView getScrollView() {
        return refreshScrollView;
    }

    /**
     * Looks up every widget by ID in the inflated root view; casts must match the widget types
     * declared in new_exam_layout or a ClassCastException follows.
     */
    @Override
    protected void bindViews(View rootView) {
        refreshScrollView = (PullToRefreshScrollView) findView(rootView, R.id.refresh_view);
        topStudentListView = (RecyclerView) findView(rootView, R.id.top_student_list_view);
        examNameText = (TextView) findView(rootView, R.id.exam_name_tv);
        submitDateText = (TextView) findView(rootView, R.id.submit_date_tv);
        examTitleLayout = (RelativeLayout) findView(rootView, R.id.exam_title_layout);
        examStatusIcon = (ImageView) findView(rootView, R.id.exam_status_tv);

        checkPaperText = (TextView) findView(rootView, R.id.check_real_paper);
        bigDataLayout = (LinearLayout) findView(rootView, R.id.big_data_layout);
        topBgLayout = (RelativeLayout) findView(rootView, R.id.top_bg_layout);
        classRankingLayout = (LinearLayout) findView(rootView, R.id.class_ranking_layout);
        classDetailsLayout = (LinearLayout) findView(rootView, R.id.class_details_layout);
        myTotalScoreText = (TextView) findView(rootView, R.id.my_total_score_tv);
        totalScoreUnitText = (TextView) findView(rootView, R.id.total_score_unit);
        scorePlusText = (TextView) findView(rootView, R.id.score_plus_tv);
        myRankingText = (TextView) findView(rootView, R.id.my_ranking_tv);
        studentCountText = (TextView) findView(rootView, R.id.student_count_tv);
        avgScoreText = (TextView) findView(rootView, R.id.avg_score_tv);
        maxScoreText = (TextView) findView(rootView, R.id.max_score_tv);
        minScoreText = (TextView) findView(rootView, R.id.min_score_tv);
        passRateText = (TextView) findView(rootView, R.id.pass_rate_tv);
        fineRateText = (TextView) findView(rootView, R.id.fine_rate_tv);
        changeLevelIcon = (ImageView) findView(rootView, R.id.change_level_icon);
        rightQuestionsList = (RecyclerView) findView(rootView, R.id.right_qustions_recyclerview);
        halfQuestionsList = (RecyclerView) findView(rootView, R.id.half_qustions_recyclerview);
        wrongQuestionsList = (RecyclerView) findView(rootView, R.id.wrong_qustions_recyclerview);
        correctingQuestionsList = (RecyclerView) findView(rootView, R.id.correcting_qustions_recyclerview);
        noSubmitQuestionsList = (RecyclerView) findView(rootView, R.id.no_submit_qustions_recyclerview);
        knowledgeRecyclerView = (RecyclerView) findView(rootView, R.id.knowledges_recyclerview);

        rightQuestionsLayout = (LinearLayout) findView(rootView, R.id.right_questions_layout);
        wrongQuestionsLayout = (LinearLayout) findView(rootView, R.id.wrong_questions_layout);
        halfQuestionsLayout = (LinearLayout) findView(rootView, R.id.half_questions_layout);
        correctingQuestionsLayout = (LinearLayout) findView(rootView, R.id.correcting_questions_layout);
        noSubmitQuestionsLayout = (LinearLayout) findView(rootView, R.id.no_submit_questions_layout);
        knowledgesLayout = (LinearLayout) findView(rootView, R.id.knowledges_layout);

        rightQuestionsCountText = (TextView) findView(rootView, R.id.right_questions_count_tv);
        halfQuestionsCountText = (TextView) findView(rootView, R.id.half_questions_count_tv);
        wrongQuestionsCountText = (TextView) findView(rootView, R.id.wrong_questions_count_tv);
        correctingQuestionsCountText = (TextView) findView(rootView, R.id.correcting_questions_count_tv);
        noSubmitQuestionsCountText = (TextView) findView(rootView, R.id.no_submit_questions_count_tv);

        contentLayout = (LinearLayout) findView(rootView, R.id.content_layout);
        emptyListLayout = (LinearLayout) findView(rootView, R.id.empty_list_view);
        detailLayout = (LinearLayout) findView(rootView, R.id.detail_layout);


        correctingImage = (RelativeLayout) findView(rootView, R.id.correcting_img);
        noSubmitImage = (RelativeLayout) findView(rootView, R.id.nosubmit_img);

        scoreDetailsLayout = (LinearLayout) findView(rootView, R.id.score_details_layout);
        scoreDetailList = (RecyclerView) findView(rootView, R.id.score_detail_listview);
        topLineView = findView(rootView, R.id.topline);
        classListView = (HorizontalListView) findView(rootView, R.id.class_list);

        // Runs last because the presenter reaches widgets through the getters above, which return
        // null until these lookups have run.
        presenter.initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void showAnswerDetails(boolean isSuccess) {
        if(isSuccess){
            detailLayout.setVisibility(View.VISIBLE);
            bigDataLayout.setVisibility(View.VISIBLE);
            presenter.showScoreSummary();
            presenter.showScoreList();
            presenter.showTopStudents();
            presenter.showReport();
            presenter.showKnowledge();
            presenter.showAnswerMap();
            presenter.updateExamStatusUi();
            // Reads the presenter's current homework, so one must be set by the time a success
            // result arrives or getHomeworkID is called on whatever getCurrentHomework returns.
            presenter.requestOriginPaper(presenter.getCurrentHomework().getHomeworkID());

        }
        else{
            detailLayout.setVisibility(View.GONE);
            bigDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing on this screen is hidden or shown here; the empty case is passed to MainActivity to
     * refresh its lists.
     */
    @Override
    public void showEmpty() {
        getMainActivity().refreshDoingLists();
    }

    /**
     * This binds the knowledge data: the section is shown only for a non-empty list, and the
     * adapter gets the list plus the IDs of the class at presenter.selectedClassIndex. That index
     * must be valid for the class list, or get throws IndexOutOfBoundsException.
     */
    @Override
    public void hideEmpty() {
        if(knowledgeEntities.size()==0){
            knowledgesLayout.setVisibility(View.GONE);
        }
        else{
            knowledgesLayout.setVisibility(View.VISIBLE);
        }
        knowledgeAdapter.setData(knowledgeEntities,presenter.getClassList().get(presenter.selectedClassIndex).getClassID(),
                presenter.getClassList().get(presenter.selectedClassIndex).getSubjectID());
        knowledgeAdapter.notifyDataSetChanged();
    }

    /**
     * Selects the class whose ID matches classEntity, stores the homework ID and reloads; a null
     * class takes the failure path of setRefreshing instead, showing the empty layout.
     */
    @Override
    public void updateClass(ClassEntity classEntity, int homeowrkId) {
        if(classEntity!=null){
            // The loop does not break, so with repeated class IDs the last match wins, and with no
            // match selectedClassIndex keeps its old value. Example: IDs [7, 9, 7] and class 7
            // select index 2.
            for (int i = 0; i < presenter.getClassList().size(); i++) {
                if(classEntity.getClassID()==presenter.getClassList().get(i).getClassID()){
                    presenter.selectedClassIndex = i;
                }
            }
            presenter.refreshClassAdapter();
            homeworkId = homeowrkId;
            loadData();
        }
        else{
            setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    /**
     * Used here by updateClass; it only asks the presenter for the homework list, whose results
     * come back through the view callbacks.
     */
    public void loadData() {
        presenter.requestHomeworkList();
    }

    /**
     * Counts the fragment as loaded whenever it is not hidden, whether or not any data has
     * arrived.
     */
    @Override
    public boolean isLoaded() {
        return !isHidden();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_exam_layout;
    }

    /**
     * Reports the homework ID stored in updateClass rather than a page number; it is -1 before any
     * class was chosen.
     */
    @Override
    public int getPageIndex() {
        return homeworkId;
    }

    /**
     * Needs the adapters and managers from initData and the widgets from bindViews. The
     * presenter's listeners are set first, then each list gets its layout manager, spacing and
     * adapter.
     */
    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        presenter.setListeners();
        //班级排名靠前的同学
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseActivity());
        topStudentListView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // This one spacing decoration (dimension x3) is shared by the top-student strip and the
        // six answer and knowledge lists below, so changing it changes all seven.
        SpaceItemDecoration horizontalDecoration = new SpaceItemDecoration(getBaseActivity().getResources().getDimensionPixelOffset(R.dimen.x3));
        topStudentListView.addItemDecoration(horizontalDecoration);
        topStudentListView.setAdapter(topStudentAdapter);


        //成绩明细
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
        scoreDetailList.setLayoutManager(linearLayoutManager2);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Score details use zero spacing between items.
        SpaceItemDecoration horizontalDecoration2 = new SpaceItemDecoration(0);
        scoreDetailList.addItemDecoration(horizontalDecoration2);
        scoreDetailList.setAdapter(scoreAdapter);


        rightQuestionsList.addItemDecoration(horizontalDecoration);
        halfQuestionsList.addItemDecoration(horizontalDecoration);
        wrongQuestionsList.addItemDecoration(horizontalDecoration);
        correctingQuestionsList.addItemDecoration(horizontalDecoration);
        noSubmitQuestionsList.addItemDecoration(horizontalDecoration);
        knowledgeRecyclerView.addItemDecoration(horizontalDecoration);
        // Managers are attached according to the current viewMode before the adapters are set.
        updateLayoutManagers();
        rightQuestionsList.setAdapter(rightAnswerAdapter);
        halfQuestionsList.setAdapter(halfAnswerAdapter);
        wrongQuestionsList.setAdapter(wrongAnswerAdapter);
        correctingQuestionsList.setAdapter(correctingAnswerAdapter);
        noSubmitQuestionsList.setAdapter(noSubmitAnswerAdapter);
        knowledgeRecyclerView.setAdapter(knowledgeAdapter);
    }

    /**
     * First shows or hides each category section by whether its key exists, then walks the current
     * map. Each known key hands its list to the matching adapter and hides the section when the
     * list is empty, otherwise shows it with a count. Example: "isWrong" with 4 entries shows
     * wrongQuestionsLayout with 共4题; "isHalf" with 0 entries hides halfQuestionsLayout and leaves
     * its old count text.
     */
    @Override
    public void refresh() {
        updateQuestionLayoutVisibility();
        // A missing key leaves its section hidden by the step above and its adapter untouched;
        // keys other than the five known ones are ignored.
        for (Map.Entry<String, List<AnswerDetailEntity>> map :
                answerDetailMap.entrySet()) {
            switch (map.getKey()) {
                case "isRight":
                    rightAnswerAdapter.setData(map.getValue(), presenter.getSectionId());
                    if (map.getValue().size() == 0) {
                        rightQuestionsLayout.setVisibility(View.GONE);
                    } else {
                        rightQuestionsLayout.setVisibility(View.VISIBLE);
                        rightQuestionsCountText.setText("共" + map.getValue().size() + "题");
                    }
                    break;
                case "isHalf":
                    halfAnswerAdapter.setData(map.getValue(), presenter.getSectionId());
                    if (map.getValue().size() == 0) {
                        halfQuestionsLayout.setVisibility(View.GONE);
                    } else {
                        halfQuestionsLayout.setVisibility(View.VISIBLE);
                        halfQuestionsCountText.setText("共" + map.getValue().size() + "题");
                    }
                    break;
                case "isWrong":
                    wrongAnswerAdapter.setData(map.getValue(), presenter.getSectionId());
                    if (map.getValue().size() == 0) {
                        wrongQuestionsLayout.setVisibility(View.GONE);
                    } else {
                        wrongQuestionsLayout.setVisibility(View.VISIBLE);
                        wrongQuestionsCountText.setText("共" + map.getValue().size() + "题");
                    }
                    break;
                case "noCorr":
                    correctingAnswerAdapter.setData(map.getValue(), presenter.getSectionId());
                    if (map.getValue().size() == 0) {
                        correctingQuestionsLayout.setVisibility(View.GONE);
                    } else {
                        correctingQuestionsLayout.setVisibility(View.VISIBLE);
                        correctingQuestionsCountText.setText("共" + map.getValue().size() + "题");
                    }
                    break;
                case "noSubmit":
                    noSubmitAnswerAdapter.setData(map.getValue(), presenter.getSectionId());
                    if (map.getValue().size() == 0) {
                        noSubmitQuestionsLayout.setVisibility(View.GONE);
                    } else {
                        noSubmitQuestionsLayout.setVisibility(View.VISIBLE);
                        noSubmitQuestionsCountText.setText("共" + map.getValue().size() + "题");
                    }
                    break;
                default:
                    break;
            }
            // These notifications sit inside the loop, so they run once per map entry and each
            // adapter is notified after every key, not only its own.
            rightAnswerAdapter.notifyDataSetChanged();
            halfAnswerAdapter.notifyDataSetChanged();
            wrongAnswerAdapter.notifyDataSetChanged();
            correctingAnswerAdapter.notifyDataSetChanged();
            noSubmitAnswerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新Presenter中的班级列表适配器
     */
    public void refreshPresenter() {
        // Does nothing while the presenter is null, so callers may invoke it before initData has
        // run.
        if (presenter != null) {
            presenter.refreshClassAdapter();
        }
    }

    /**
     * viewMode 1 attaches the horizontal linear managers and the show_mode_bg icon; any other
     * value attaches the five-column grids and show_mode_2_bg. Each list swaps only between its
     * own two manager instances.
     */
    public void updateLayoutManagers() {
        if (viewMode == 1) {
            changeLevelIcon.setImageResource(R.drawable.show_mode_bg);
            rightQuestionsList.setLayoutManager(rightLinearManager);
            halfQuestionsList.setLayoutManager(halfLinearManager);
            wrongQuestionsList.setLayoutManager(wrongLinearManager);
            correctingQuestionsList.setLayoutManager(correctingLinearManager);
            noSubmitQuestionsList.setLayoutManager(noSubmitLinearManager);
            knowledgeRecyclerView.setLayoutManager(knowledgeLinearManager);
        } else {
            changeLevelIcon.setImageResource(R.drawable.show_mode_2_bg);
            rightQuestionsList.setLayoutManager(rightGridManager);
            halfQuestionsList.setLayoutManager(halfGridManager);
            wrongQuestionsList.setLayoutManager(wrongGridManager);
            correctingQuestionsList.setLayoutManager(correctingGridManager);
            noSubmitQuestionsList.setLayoutManager(noSubmitGridManager);
            knowledgeRecyclerView.setLayoutManager(knowledgeGridManager);
        }
    }

    /**
     * Visibility here depends only on whether a key exists; refresh afterwards hides sections
     * whose lists are empty. The map built in initData has all five keys, so only a map passed to
     * showAnswerMap can leave some out.
     */
    public void updateQuestionLayoutVisibility() {
        if (!answerDetailMap.containsKey("isRight")) {
            rightQuestionsLayout.setVisibility(View.GONE);
        } else {
            rightQuestionsLayout.setVisibility(View.VISIBLE);
        }
        if (!answerDetailMap.containsKey("isHalf")) {
            halfQuestionsLayout.setVisibility(View.GONE);
        } else {
            halfQuestionsLayout.setVisibility(View.VISIBLE);
        }
        if (!answerDetailMap.containsKey("isWrong")) {
            wrongQuestionsLayout.setVisibility(View.GONE);
        } else {
            wrongQuestionsLayout.setVisibility(View.VISIBLE);
        }
        if (!answerDetailMap.containsKey("noCorr")) {
            correctingQuestionsLayout.setVisibility(View.GONE);
        } else {
            correctingQuestionsLayout.setVisibility(View.VISIBLE);
        }
        if (!answerDetailMap.containsKey("noSubmit")) {
            noSubmitQuestionsLayout.setVisibility(View.GONE);
        } else {
            noSubmitQuestionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles viewMode between 1 and 2, with any value other than 1 becoming 1, and reapplies the
     * layout managers; the data is not reloaded, only laid out again.
     */
    @Override
    public void reload() {
        if (viewMode == 1) {
            viewMode = 2;
        } else {
            viewMode = 1;
        }
        updateLayoutManagers();
    }

    /**
     * Runs the setup the other methods depend on: the presenter, adapters bound to the field
     * lists, the answer map with five empty lists, and two layout managers per list.
     */
    @Override
    protected void initData() {
        presenter = new HomeworkReportPresenter(this);


        topStudentAdapter = new TopStudentsAdapter(getBaseActivity(), R.layout.top_student_item, topStudentEntities);

        knowledgeAdapter = new ExamKnowledgeAdapter(getBaseActivity(),R.layout.chart_imageview_layout,knowledgeEntities);

        scoreAdapter = new ExamScoreAdapter(getBaseActivity(),R.layout.score_list_item,scoreList);

        // These five keys are the category names that refresh and updateQuestionLayoutVisibility
        // switch on; each adapter starts with the empty list stored under its key.
        answerDetailMap.put("isRight", new ArrayList<>());
        answerDetailMap.put("isHalf", new ArrayList<>());
        answerDetailMap.put("isWrong", new ArrayList<>());
        answerDetailMap.put("noCorr", new ArrayList<>());
        answerDetailMap.put("noSubmit", new ArrayList<>());
        // ConcurrentHashMap iteration order is unspecified, so adapters are matched to lists by
        // key rather than by position.
        for (Map.Entry<String, List<AnswerDetailEntity>> map :
                answerDetailMap.entrySet()) {
            switch (map.getKey()) {
                case "isRight":
                    rightAnswerAdapter = new AnswerDetailAdapter3(getBaseActivity(), R.layout.top_student_item, map.getValue());
                    break;
                case "isHalf":
                    halfAnswerAdapter = new AnswerDetailAdapter3(getBaseActivity(), R.layout.top_student_item, map.getValue());
                    break;
                case "isWrong":
                    wrongAnswerAdapter = new AnswerDetailAdapter3(getBaseActivity(), R.layout.top_student_item, map.getValue());
                    break;
                case "noCorr":
                    correctingAnswerAdapter = new AnswerDetailAdapter3(getBaseActivity(), R.layout.top_student_item, map.getValue());
                    break;
                case "noSubmit":
                    noSubmitAnswerAdapter = new AnswerDetailAdapter3(getBaseActivity(), R.layout.top_student_item, map.getValue());
                    break;
                default:
                    break;
            }
        }

        rightLinearManager = new LinearLayoutManager(getBaseActivity());
        rightLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        halfLinearManager = new LinearLayoutManager(getBaseActivity());
        halfLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        wrongLinearManager = new LinearLayoutManager(getBaseActivity());
        wrongLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        correctingLinearManager = new LinearLayoutManager(getBaseActivity());
        correctingLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        noSubmitLinearManager = new LinearLayoutManager(getBaseActivity());
        noSubmitLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        knowledgeLinearManager = new LinearLayoutManager(getBaseActivity());
        knowledgeLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // 5 is the column count used whenever viewMode is not 1.
        rightGridManager = new GridLayoutManager(getBaseActivity(), 5);
        halfGridManager = new GridLayoutManager(getBaseActivity(), 5);
        wrongGridManager = new GridLayoutManager(getBaseActivity(), 5);
        correctingGridManager = new GridLayoutManager(getBaseActivity(), 5);
        noSubmitGridManager = new GridLayoutManager(getBaseActivity(), 5);
        knowledgeGridManager = new GridLayoutManager(getBaseActivity(), 5);
    }

    /**
     * On success the content and class strip are shown and the presenter refreshes the homework
     * info; on failure the empty layout replaces the content while the class strip keeps its
     * current visibility.
     */
    @Override
    public void setRefreshing(boolean isSuccess) {
        if (isSuccess) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyListLayout.setVisibility(View.GONE);
            classListView.setVisibility(View.VISIBLE);
            presenter.refreshHomeworkInfo();
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the list, and the cast throws ClassCastException unless the presenter passes an
     * ArrayList; the adapter receives the list when setLoading runs.
     */
    @Override
    public void showTopStudents(List<TopStudentsEntity> topList) {
        this.topStudentEntities = (ArrayList<TopStudentsEntity>) topList;
    }

    /**
     * Same pattern as above: the list is stored here and pushed into knowledgeAdapter by
     * hideEmpty.
     */
    @Override
    public void showKnowledge(List<ExamKnowledgeEntity> knowledge) {
        this.knowledgeEntities = (ArrayList<ExamKnowledgeEntity>) knowledge;
    }

    /**
     * Unlike the two methods above, this pushes the scores into the adapter and redraws at once.
     */
    @Override
    public void showExamScores(List<ExamScoreEntity> scores) {
        scoreList = (ArrayList<ExamScoreEntity>) scores;
        scoreAdapter.setScores(scoreList);
        scoreAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the whole map, so the adapters still hold the lists from initData until refresh
     * passes them the new ones.
     */
    @Override
    public void showAnswerMap(ConcurrentHashMap<String, List<AnswerDetailEntity>> answerDetailMap) {
        this.answerDetailMap = answerDetailMap;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setListeners() {
        presenter.initRefresh();
        presenter.requestHomeworkList();
    }

    /**
     * Registers this fragment as click listener on the four tappable views so their clicks reach
     * presenter.onClick; the presenter's list listener is set up first.
     */
    @Override
    protected void initViews() {
        presenter.initListListener();
        examTitleLayout.setOnClickListener(this);
        changeLevelIcon.setOnClickListener(this);
        examStatusIcon.setOnClickListener(this);
        checkPaperText.setOnClickListener(this);
    }

    /**
     * Pushes the last list stored by showTopStudents into the adapter; isShowScore is passed on
     * for the adapter to use with that list.
     */
    @Override
    public void setLoading(boolean isShowScore) {
        topStudentAdapter.setData(topStudentEntities, isShowScore);
        topStudentAdapter.notifyDataSetChanged();
    }

    /**
     * Every resume asks the presenter for the classes again, so returning to the fragment queries
     * again even when data is already shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.requestStudentClasses();
    }
}
