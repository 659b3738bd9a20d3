package com.valteza.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valteza.student.activity.CommonWebViewActivity;
import com.valteza.student.activity.CountKDetailsActivity;
import com.valteza.student.activity.DayDayUpActivity;
import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.StudentKnowledgeTreeActivity;
import com.valteza.student.activity.SubmitDaydayupActivity;
import com.valteza.student.activity.SubmitDiagnosisActivity;
import com.valteza.student.activity.SubmitImproveActivity;
import com.valteza.student.adapter.SubjectListAdapter;
import com.valteza.student.diyview.HorizontalListView;
import com.valteza.student.diyview.UniversalVideoView;
import com.valteza.student.entity.CountReportDataEntity;
import com.valteza.student.entity.StudentKnowledgeEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.Predicate;

import stubserver.AppRunner;
import stubserver.BackendStandIn;

/**
 * Jobs 20-24: study statistics on the fifth tab, knowledge-point diagnosis, lecture videos, improve
 * practice and daily practice, each run from the logged-in start against the backend stand-in.
 * The screen is a common phone's (the statistics tab needs room below its cover flow for the lists).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class StudyJobsTest {
    /**
     * Created in setUp and stopped in tearDown; StudyRulesTest reads it through runner() after
     * calling setUp by hand.
     */
    private AppRunner runner;
    /**
     * Read once, by startLoggedIn in loggedIn; changing it after login has no effect on the
     * running session.
     */
    String student = "13800000001";

    @Before
    public void setUp() throws Exception {
        runner = AppRunner.start();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    // 20. 学习统计:第五个标签页,再进入知识点统计详情逐级下钻
    @Test
    public void studyStatisticsAndKnowledgeDrillDown() {
        // countTab returns only after both statistics requests were posted and a second of
        // settling, so the child fragments below already hold data.
        MainActivity main = countTab(this);
        // The fragment itself is kept, not just its view, because the class switch at the end
        // reads the same fragment again.
        Fragment low = main.getCountFragment().getChildFragmentManager().findFragmentByTag("low");
        ListView weak = low.getView().findViewById(R.id.list_count);
        assertEquals("weak and falling groups", 2, weak.getAdapter().getCount());
        assertTrue(shows(low.getView(), "绝对值"));
        // last returns the body of the most recent matching post, so this checks the request for
        // the current class.
        assertEquals(1001, last("/V3/student/get_my_statistics").getIntValue("classID"));
        assertEquals(2, last("/V3/student/get_my_statistics").getIntValue("subjectID"));
        View cover = main.getCountFragment().getView().findViewById(R.id.top_cover_view);
        // The cover is an AdapterView with one item per class, three for this seed student.
        assertEquals("three class statistics", 3, ((AdapterView<?>) cover).getAdapter().getCount());
        assertTrue("the subjects' classes", shows(main.getCountFragment().getView(), "英语"));
        // btn_task switches the child fragment to the one tagged "task", whose view is read right
        // after.
        assertTrue(runner.click(main.getCountFragment().getView(), R.id.btn_task));
        View tasks = main.getCountFragment().getChildFragmentManager().findFragmentByTag("task").getView();
        assertTrue(shows(tasks, main.getString(R.string.not_completed_tv)) && shows(tasks, "绝对值"));

        // Clicking within the cover finds the first shown big_btn in it, which is the cover item
        // laid out first.
        assertTrue(runner.click(cover, R.id.big_btn));
        Activity chart = runner.follow(5000);
        assertTrue(chart instanceof CountKDetailsActivity);
        WebView web = chart.findViewById(R.id.count_view);
        // Signals the end of the asset load and waits until the screen has pushed its javascript:
        // data into the page.
        pageFinished(web);
        assertEquals(1, last("/student/get_myknowledges_compare_analysis").getIntValue("knowledgeLevel"));
        assertTrue(AppRunner.lastLoaded(web).startsWith("javascript:initData([") && AppRunner.lastLoaded(web).contains("有理数"));
        // Kept to compare with the payload after the one-month switch, which must differ.
        String twoWeeks = AppRunner.lastLoaded(web);
        assertTrue(runner.click(chart.getWindow().getDecorView(), R.id.chart_one_month_btn));
        assertNotEquals("the month counts the exam too", twoWeeks, AppRunner.lastLoaded(web));
        // pageEvent hands the URL to the screen's WebViewClient as the page script would; each
        // onNextKnowledge loads one level deeper.
        runner.pageEvent(web, "hybird://onNextKnowledge?dataIndex=0&name=%E6%9C%89%E7%90%86%E6%95%B0");
        assertTrue(AppRunner.lastLoaded(web).contains("数轴与绝对值"));
        runner.pageEvent(web, "hybird://onNextKnowledge?dataIndex=1&name=%E6%95%B0%E8%BD%B4");
        assertTrue(AppRunner.lastLoaded(web).contains("绝对值") && AppRunner.lastLoaded(web).contains("有理数\\u003e数轴"));
        // At the deepest level the event opens the details screen instead of loading another
        // level; the check relies on the entity's knowledgeID, 70202, not on the placeholder name.
        runner.pageEvent(web, "hybird://onNextKnowledge?dataIndex=1&name=x");
        Activity details = runner.follow(5000);
        assertTrue(details instanceof KnowledgeDetailsActivity);
        assertEquals(70202, ((KnowledgeDetailsActivity) details).getKnowledgeEntity().getKnowledgeID());

        // 换到英语班:没有薄弱或下降的知识点,“暂无数据”,上一班的弱项也不再列出
        HorizontalListView classes = main.getCountFragment().getView().findViewById(R.id.class_list);
        // MainActivity is still alive under the details screen, so its class strip can be clicked;
        // position 1 is the second class.
        classes.performItemClick(classes.getChildAt(1), 1, 1);
        // count_sub_bg becoming visible is the empty state; polled for up to 5 s.
        assertTrue(runner.until(() -> low.getView().findViewById(R.id.count_sub_bg).getVisibility() == View.VISIBLE, 5000));
        // The same adapter read at the start now reports 0 rows, so the earlier class's items were
        // removed, not hidden.
        assertEquals(0, weak.getAdapter().getCount());
    }

    // 21. 知识点诊断:诊断页、答题详情、掌握度历史
    @Test
    public void knowledgeDiagnosisWithAnswersAndHistory() {
        // weakPoint has already waited for get_knowledge_hasdone_questions; the message request
        // comes separately.
        KnowledgeDetailsActivity details = weakPoint(this, "绝对值");
        // The extra 500 ms settle below lets the message reply reach the screen before its text is
        // checked.
        assertTrue(runner.until(() -> posted("/message/get_knowledgeID_message"), 5000));
        runner.settle(500);
        JSONObject asked = last("/student/get_knowledge_hasdone_questions");
        assertEquals(70202, asked.getIntValue("knowledgeID"));
        // "4M" is the time scope the details screen asks with when opened from the statistics tab.
        assertEquals("4M", asked.getString("timeScope"));
        View root = details.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.diagnosis_answer_chart).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_task_view).getVisibility());
        assertTrue("the teacher's message", shows(root, "掌握度有所下降"));

        assertTrue(runner.click(root, R.id.question_analysis_tv));
        Activity card = runner.follow(5000);
        assertTrue(card instanceof SubmitDiagnosisActivity);
        WebView web = card.findViewById(R.id.web_view);
        // Before pageFinished the last URL is still the asset file; only afterwards does the
        // screen push its javascript: call.
        assertEquals("file:///android_asset/studentAnswer_card.html", AppRunner.lastLoaded(web));
        pageFinished(web);
        assertTrue(AppRunner.lastLoaded(web).startsWith("javascript:getStudentAnswerCard([{"));
        assertTrue(shows(card.getWindow().getDecorView(), card.getString(R.string.diagnosis_wrong)));

        // Finishing the card keeps follow from pairing later intents with it; the details root is
        // then clicked directly.
        card.finish();
        assertTrue(runner.click(root, R.id.history_analysis_tv));
        Activity history = runner.follow(5000);
        assertTrue(history instanceof CommonWebViewActivity);
        WebView page = history.findViewById(R.id.common_webview);
        assertEquals("file:///android_asset/proficiency_detail.html", AppRunner.lastLoaded(page));
        pageFinished(page);
        assertEquals(70202, last("/student/get_knowledge_proficiency_detail").getIntValue("knowledgeID"));
        // Matched exactly: the two proficiency values stored for this point in the seed.
        assertEquals("javascript:initValues([0.42,0.38])", AppRunner.lastLoaded(page));
    }

    // 21. 知识点树:没有界面打开它,按它的 intent 打开
    @Test
    public void knowledgeTreeOpensByItsIntent() {
        // Logging in sets the token the tree screen's request needs; the main screen itself is not
        // used.
        loggedIn();
        StudentKnowledgeEntity point = new StudentKnowledgeEntity();
        point.setKnowledgeID(70202);
        point.setKnowledgeName("绝对值");
        // The activity reads its arguments from a Bundle under the "data" extra, with these key
        // names.
        Bundle data = new Bundle();
        data.putSerializable("StudentKnowledgeEntity", point);
        data.putInt("ClassID", 1001);
        data.putInt("KnowledgeLevel", 3);
        data.putString("TimeScope", "4M");
        data.putInt("SubjectId", 2);
        Activity tree = runner.launch(StudentKnowledgeTreeActivity.class, new Intent().putExtra("data", data));
        // The point's name appearing means the tree request returned and was rendered.
        assertTrue(runner.until(() -> shows(tree.getWindow().getDecorView(), "绝对值"), 5000));
        View root = tree.getWindow().getDecorView();
        assertTrue(shows(root, "有理数") && shows(root, "数轴与绝对值") && shows(root, "数轴"));
        // The classID put in the Bundle is the one sent to the server.
        assertEquals(1001, last("/student/get_knowledge_tree").getIntValue("classID"));
    }

    // 22. 微课:第二个标签页列出视频、播放,再点一个视频并上报已观看
    @Test
    public void lectureVideosPlayAndReportWatched() {
        KnowledgeDetailsActivity details = weakPoint(this, "绝对值");
        View root = details.getWindow().getDecorView();
        // lectures_btn is the details screen's second tab; the video list request is waited for
        // next.
        assertTrue(runner.click(root, R.id.lectures_btn));
        assertTrue(runner.until(() -> posted("/student/get_knowledge_videos"), 5000));
        runner.settle(500);
        UniversalVideoView video = root.findViewById(R.id.videoView);
        // The first video plays without a tap once the list arrives.
        assertTrue(video.isPlaying());
        assertTrue(shows(root, "有理数的加法"));

        // An always-true check makes shownWith return the first shown view with that id.
        GridView grid = (GridView) shownWith(root, R.id.item_list, v -> true);
        // Tapping the first grid item must report it as watched, with videoID 3.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(runner.until(() -> posted("/student/submit_video_watched"), 5000));
        assertEquals(3, last("/student/submit_video_watched").getIntValue("videoID"));
        synchronized (runner.server.store()) {
            assertTrue(runner.server.store().student(3001).getJSONArray("watchedVideos").contains(3));
        }
    }

    // 23. 专项提升(会员):第三个标签页做题,交卷得到掌握度
    @Test
    public void improvePracticeWithVipSubmitsAnswers() {
        // Set before weakPoint, because the login inside it reads the field.
        student = VIP_STUDENT;
        KnowledgeDetailsActivity details = weakPoint(this, "绝对值");
        View root = details.getWindow().getDecorView();
        assertTrue(runner.click(root, R.id.improve_btn));
        WebView web = (WebView) shownWith(root, R.id.web_view, v -> true);
        assertEquals("file:///android_asset/question_list_blockade.html", AppRunner.lastLoaded(web));
        pageFinished(web);
        // setQuestionDetail is pushed only after the page finished, once the practice set has
        // arrived.
        assertTrue(runner.until(() -> AppRunner.lastLoaded(web).startsWith("javascript:setQuestionDetail("), 5000));
        JSONObject promotion = lastPromotion();
        answerAll(web, promotion, "C");
        // isEnd tells the screen the set is done, which starts the submit screen.
        runner.pageEvent(web, "hybird://isEnd");
        Activity submit = runner.follow(5000);
        assertTrue(submit instanceof SubmitImproveActivity);
        assertTrue(runner.click(submit.getWindow().getDecorView(), R.id.submit_homework_btn));
        assertTrue(runner.until(() -> posted("/student/submit_promotion_task"), 5000));
        runner.settle(500);
        JSONObject sent = last("/student/submit_promotion_task");
        assertEquals(promotion.getIntValue("promotionID"), sent.getIntValue("promotionID"));
        // One answer is sent per question ID handed out.
        assertEquals(promotion.getJSONArray("questionIDs").size(), sent.getJSONArray("answers").size());
        assertTrue("the result popup", runner.latestPopup().isShowing());
        // The result popup's content must contain the wave view.
        assertNotNull(runner.latestPopup().getContentView().findViewById(R.id.wave_wive));
    }

    // 24. 天天练(会员):首页数学封面进入,做题,交卷
    @Test
    public void dailyPracticeWithVipSubmitsAnswers() {
        // Set before openDailyPractice logs in.
        student = VIP_STUDENT;
        Activity daily = openDailyPractice(this);
        assertTrue(daily instanceof DayDayUpActivity);
        WebView web = daily.findViewById(R.id.web_view);
        pageFinished(web);
        assertTrue(runner.until(() -> AppRunner.lastLoaded(web).startsWith("javascript:setQuestionDetail("), 5000));
        // The daily practice request is sent for the seed class 1001.
        assertEquals(1001, last("/student/daydayup").getIntValue("classID"));
        JSONObject promotion = lastPromotion();
        // The expected title is looked up from the store by the set's knowledgeID instead of
        // hard-coded.
        String name = runner.server.store().knowledge(promotion.getIntValue("knowledgeID")).getString("knowledgeName");
        assertTrue(shows(daily.getWindow().getDecorView(), name));
        answerAll(web, promotion, "A");
        runner.pageEvent(web, "hybird://isEnd");
        Activity submit = runner.follow(5000);
        assertTrue(submit instanceof SubmitDaydayupActivity);
        assertTrue(runner.click(submit.getWindow().getDecorView(), R.id.submit_homework_btn));
        assertTrue(runner.until(() -> posted("/student/submit_promotion_task"), 5000));
        runner.settle(500);
        assertEquals(promotion.getIntValue("promotionID"), last("/student/submit_promotion_task").getIntValue("promotionID"));
        assertTrue("the result popup", runner.latestPopup().isShowing());
    }

    //==================== helpers shared with StudyRulesTest ====================

    AppRunner runner() {
        // Exposes the private runner to StudyRulesTest, which holds its own instance of this
        // class.
        return runner;
    }

    /** 刘思琪:种子里有数学的学校会员 */
    static final String VIP_STUDENT = "13800000004";

    /** The trusted login of the seed student up to MainActivity. */
    MainActivity loggedIn() {
        // startLoggedIn follows the trusted login route until MainActivity comes up.
        MainActivity main = (MainActivity) runner.startLoggedIn(student);
        // Drains every intent started so far, so a later follow sees only activities this test
        // triggers.
        while (runner.nextStarted() != null) {
            // the version guide video that MainActivity starts is left unopened
        }
        return main;
    }

    /** Logs the seed student in and opens the fifth tab (statistics), waiting for its replies. */
    static MainActivity countTab(StudyJobsTest t) {
        // Static with the test instance passed in, so StudyRulesTest can use it with its instance.
        MainActivity main = t.loggedIn();
        // me_btn is the fifth tab button.
        assertTrue(t.runner.click(main.getWindow().getDecorView(), R.id.me_btn));
        // Both the task list and the statistics requests must be posted, within 10 s.
        assertTrue(t.runner.until(() -> t.posted("/student/get_my_promotion_tasks")
                && t.posted("/V3/student/get_my_statistics"), 10000));
        t.runner.settle(1000);
        return main;
    }

    /** Opens a weak knowledge point from the statistics tab, as a tap on its wave does. */
    static KnowledgeDetailsActivity weakPoint(StudyJobsTest t, String name) {
        MainActivity main = countTab(t);
        View low = main.getCountFragment().getChildFragmentManager().findFragmentByTag("low").getView();
        // Picks the shown wave whose tag entity has the given knowledge name; the tag is set by
        // the statistics list.
        View wave = shownWith(low, R.id.waveview,
                v -> v.getTag() instanceof CountReportDataEntity && name.equals(((CountReportDataEntity) v.getTag()).getKnowledgeName()));
        wave.performClick();
        Activity details = t.runner.follow(5000);
        // The details screen's first request is waited for so callers find it already loading
        // data.
        assertTrue(t.runner.until(() -> t.posted("/student/get_knowledge_hasdone_questions"), 5000));
        t.runner.settle(500);
        return (KnowledgeDetailsActivity) details;
    }

    /** Home tab: picks 数学 in the subject list, centres its first cover (天天练) and taps it. */
    static Activity openDailyPractice(StudyJobsTest t) {
        MainActivity main = t.loggedIn();
        View root = main.getWindow().getDecorView();
        // On the home tab, class_list is the subject strip; its adapter is a SubjectListAdapter.
        HorizontalListView subjects = (HorizontalListView) shownWith(root, R.id.class_list, v -> true);
        SubjectListAdapter adapter = (SubjectListAdapter) subjects.getAdapter();
        // Stays -1 if no subject has id 2; the loop keeps the last match, e.g. subject ids [1, 2,
        // 3] give math = 1.
        int math = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            math = adapter.getItem(i).getSubjectId() == 2 ? i : math;
        }
        subjects.performItemClick(subjects.getChildAt(math), math, math);
        t.runner.settle(500);
        AdapterView<?> covers = (AdapterView<?>) shownWith(root, R.id.homework_list, v -> true);
        // Selecting item 0 first makes the first cover the centred one before the tap.
        covers.setSelection(0);
        t.runner.settle(200);
        covers.performItemClick(covers.getChildAt(0), 0, covers.getAdapter().getItemId(0));
        // Returns null when nothing starts within 3 s, which StudyRulesTest uses for the non-VIP
        // case.
        return t.runner.follow(3000);
    }

    /** Plays the page's part for each question: the answer, then the index change the page reports. */
    void answerAll(WebView web, JSONObject promotion, String answer) {
        // Emits one onIndexChange per question in order, e.g. questionIDs [11, 12] with "C" give
        // index 0 then index 1, both answered "C".
        for (int i = 0; i < promotion.getJSONArray("questionIDs").size(); i++) {
            runner.pageEvent(web, "hybird://onIndexChange?questionID=" + promotion.getJSONArray("questionIDs").getIntValue(i)
                    + "&index=" + i + "&userAnswer=" + answer);
        }
    }

    /** Ends the asset page's load and waits for the data the screen then pushes into it. */
    void pageFinished(WebView web) {
        // The finished URL passed on is the asset file currently loaded.
        runner.pageFinished(web, AppRunner.lastLoaded(web));
        // Waits up to 5 s for a non-file URL, the screen's javascript: push, but returns either
        // way and leaves the check to the caller.
        runner.until(() -> !AppRunner.lastLoaded(web).startsWith("file:"), 5000);
        runner.settle(300);
    }

    /**
     * True when any recorded request has exactly this path.
     */
    boolean posted(String path) {
        for (BackendStandIn.Posted p : runner.server.requests()) {
            if (p.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    JSONObject last(String path) {
        JSONObject body = null;
        for (BackendStandIn.Posted p : runner.server.requests()) {
            // A later match replaces an earlier one, so with two posts the second body is
            // returned.
            body = p.path.equals(path) ? p.body : body;
        }
        assertNotNull(path + " was posted", body);
        return body;
    }

    /** The practice set the stand-in handed out last (promotionID, knowledgeID, questionIDs). */
    JSONObject lastPromotion() {
        // Locks the store while the list is read.
        synchronized (runner.server.store()) {
            List<JSONObject> all = runner.server.store().all("promotions");
            // The last entry of "promotions" is the newest set; an empty list throws here.
            return all.get(all.size() - 1);
        }
    }

    /**
     * Matches any shown TextView whose text contains the substring.
     */
    static boolean shows(View view, String text) {
        return shownWith(view, View.NO_ID, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }

    /** The first shown view (with the id, unless NO_ID) that passes the check, or null. */
    static View shownWith(View view, int id, Predicate<View> check) {
        // A hidden view prunes its whole subtree, so a view under a GONE parent is never found
        // even if it is itself VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // NO_ID matches every view; otherwise the check runs only on views with that id.
        if ((id == View.NO_ID || view.getId() == id) && check.test(view)) {
            return view;
        }
        // Depth-first in child order, so the first hit in layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownWith(((ViewGroup) view).getChildAt(i), id, check);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
