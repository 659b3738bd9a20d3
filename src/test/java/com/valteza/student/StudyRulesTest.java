/*
 * Checks the rules behind the study flows: non-members get the VIP popup on both practices and no
 * practice request, the answer sheets refuse incomplete or empty cases, and the statistics tab
 * empties on a class change until shown again. Each test drives a StudyJobsTest instance whose
 * setUp and tearDown are called by hand, and reuses its helpers. Almost every test also asserts
 * that a gated request was never posted.
 */
package com.valteza.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.SubmitDiagnosisActivity;
import com.valteza.student.activity.SubmitImproveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.AppRunner;

/**
 * The rules the study jobs rest on: the VIP gate of both practices, the answer-sheet checks and
 * the statistics tab's reset on a class change. Screens are reached as in StudyJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class StudyRulesTest {
    /**
     * JUnit builds a new instance of this class per test, so each test gets its own StudyJobsTest
     * and runner.
     */
    private final StudyJobsTest t = new StudyJobsTest();
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // The runner only exists after t.setUp, so it is fetched afterwards.
        t.setUp();
        runner = t.runner();
    }

    @After
    public void tearDown() {
        t.tearDown();
    }

    //==================== VIP gate ====================

    @Test
    public void improveTabWithoutVipShowsVipPopup() {
        KnowledgeDetailsActivity details = StudyJobsTest.weakPoint(t, "绝对值");
        assertTrue(runner.click(details.getWindow().getDecorView(), R.id.improve_btn));
        // The popup is checked against the details activity's strings.
        assertVipPopup(details);
        // The "improve" fragment exists but must not be visible.
        assertFalse("the practice stays closed", details.getSupportFragmentManager().findFragmentByTag("improve").isVisible());
        assertFalse(t.posted("/student/get_knowledge_promotion_questions"));
    }

    @Test
    public void dailyPracticeWithoutVipShowsVipPopup() {
        // openDailyPractice returns null when no activity starts within its 3 s wait.
        assertNull("no practice screen", StudyJobsTest.openDailyPractice(t));
        assertVipPopup(runner.app);
        assertFalse(t.posted("/student/daydayup"));
    }

    //==================== answer sheets ====================

    @Test
    public void improveSubmitRefusesAnUnansweredQuestion() {
        // The VIP account is needed so the gate lets the practice open.
        t.student = StudyJobsTest.VIP_STUDENT;
        KnowledgeDetailsActivity details = StudyJobsTest.weakPoint(t, "绝对值");
        assertTrue(runner.click(details.getWindow().getDecorView(), R.id.improve_btn));
        WebView web = (WebView) StudyJobsTest.shownWith(details.getWindow().getDecorView(), R.id.web_view, v -> true);
        t.pageFinished(web);
        JSONObject promotion = t.lastPromotion();
        // Only the first question gets an answer; the rest stay unanswered.
        runner.pageEvent(web, "hybird://onIndexChange?questionID=" + promotion.getJSONArray("questionIDs").getIntValue(0)
                + "&index=0&userAnswer=C");
        runner.pageEvent(web, "hybird://isEnd");
        Activity submit = runner.follow(5000);
        assertTrue(submit instanceof SubmitImproveActivity);
        assertTrue(runner.click(submit.getWindow().getDecorView(), R.id.submit_homework_btn));
        runner.settle(500);
        // The not-completed message must appear and nothing may be submitted.
        assertTrue(StudyJobsTest.shows(submit.getWindow().getDecorView(), submit.getString(R.string.homework_not_completed)));
        assertFalse(t.posted("/student/submit_promotion_task"));
    }

    @Test
    public void answerCardDoesNotSwitchToAnEmptyList() {
        KnowledgeDetailsActivity details = StudyJobsTest.weakPoint(t, "绝对值");
        assertTrue(runner.click(details.getWindow().getDecorView(), R.id.question_analysis_tv));
        Activity card = runner.follow(5000);
        assertTrue(card instanceof SubmitDiagnosisActivity);
        // Every answer on this point was wrong, so switching to the correct list shows the empty
        // message and the title keeps the wrong-answers text.
        assertTrue(runner.click(card.getWindow().getDecorView(), R.id.switch_btn));
        runner.settle(500);
        View root = card.getWindow().getDecorView();
        assertTrue("every answer on this point was wrong", StudyJobsTest.shows(root, "没有正确的题"));
        assertEquals(card.getString(R.string.diagnosis_wrong), ((TextView) card.findViewById(R.id.common_title_tv)).getText().toString());
    }

    //==================== statistics tab ====================

    @Test
    public void classChangeEmptiesTheTabsUntilShownAgain() {
        MainActivity main = StudyJobsTest.countTab(t);
        View low = main.getCountFragment().getChildFragmentManager().findFragmentByTag("low").getView();
        // GONE here means the tab has data for the seed class.
        assertEquals(View.GONE, low.findViewById(R.id.count_sub_bg).getVisibility());
        // Baseline of subject requests, to check that returning to the tab asks exactly once more.
        int asked = count("/common/get_knowledge_subject");

        // open hands the intent to the live MainActivity through onNewIntent when its launch mode
        // is single-task, and launches a new one otherwise.
        runner.open(new Intent(runner.app, MainActivity.class).setAction("com.valteza.student.JOIN_OR_EXIT_CLASS"));
        assertTrue(runner.until(() -> low.findViewById(R.id.count_sub_bg).getVisibility() == View.VISIBLE, 5000));

        // Leaving for another tab and coming back is what makes the statistics tab load again.
        assertTrue(runner.click(main.getWindow().getDecorView(), R.id.doing_btn));
        assertTrue(runner.click(main.getWindow().getDecorView(), R.id.me_btn));
        // The empty state going away means the tab reloaded its data.
        assertTrue(runner.until(() -> low.findViewById(R.id.count_sub_bg).getVisibility() == View.GONE, 10000));
        assertEquals(asked + 1, count("/common/get_knowledge_subject"));
    }

    /**
     * Counts recorded requests whose path matches exactly.
     */
    private int count(String path) {
        int n = 0;
        for (stubserver.BackendStandIn.Posted p : runner.server.requests()) {
            n += p.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /**
     * The popup title is resolved through the given context so it matches the app's string
     * resource.
     */
    private void assertVipPopup(android.content.Context context) {
        PopupWindow popup = runner.latestPopup();
        assertTrue(popup != null && popup.isShowing());
        TextView title = popup.getContentView().findViewById(R.id.vip_des_tv);
        assertEquals(context.getString(R.string.vip_promote_title), title.getText().toString());
    }
}
