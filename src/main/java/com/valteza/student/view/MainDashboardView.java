package com.valteza.student.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.HorizontalListView;
import com.valteza.student.entity.AnswerDetailEntity;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.ExamKnowledgeEntity;
import com.valteza.student.entity.ExamScoreEntity;
import com.valteza.student.entity.TopStudentsEntity;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The exam report page: the class strip, the exam header with my score and ranking, the class
 * report, the score distribution, top students and the answers grouped by result.
 */
public interface MainDashboardView {

    BaseFragmentActivity getBaseActivity();

    MainActivity getMainActivity();

    BaseFragment getFragment();

    HorizontalListView getListView();

    PullToRefreshScrollView getScrollView();

    /**
     * The view the class/homework popup is anchored to.
     */
    View getContentView();

    TextView getHomeworkNameView();

    TextView getCreateTimeView();

    TextView getMyScoreView();

    TextView getScoreUnitView();

    TextView getLevelSuffixView();

    TextView getRankingView();

    TextView getStudentCountView();

    TextView getAverageScoreView();

    TextView getMaxScoreView();

    TextView getMinScoreView();

    TextView getPassRateView();

    TextView getFineRateView();

    View getStatusHeaderView();

    View getNotCorrectedView();

    View getNotSubmittedView();

    LinearLayout getReportLayout();

    LinearLayout getReportDetailLayout();

    LinearLayout getSummaryLayout();

    LinearLayout getTipLayout();

    /**
     * A homework ID to preselect, or -1.
     */
    int getPageIndex();

    boolean isLoaded();

    void refresh();

    void reload();

    void showEmpty();

    void hideEmpty();

    /**
     * The class and the homework to show change together in one call.
     */
    void updateClass(ClassEntity classEntity, int homeworkId);

    void setRefreshing(boolean isSuccess);

    /**
     * Shows the report of the current homework when its detail was loaded.
     */
    void showAnswerDetails(boolean isSuccess);

    /**
     * A ConcurrentHashMap can be written and read from different threads without extra locking,
     * but it refuses null keys and values.
     */
    void showAnswerMap(ConcurrentHashMap<String, List<AnswerDetailEntity>> answerDetailMap);

    /**
     * Whether scores or levels are shown is set separately through setLoading.
     */
    void showTopStudents(List<TopStudentsEntity> topList);

    /**
     * Whether scores (rather than levels) are shown for the top students.
     */
    void setLoading(boolean isShowScore);

    void showKnowledge(List<ExamKnowledgeEntity> knowledge);

    void showExamScores(List<ExamScoreEntity> scores);
}
