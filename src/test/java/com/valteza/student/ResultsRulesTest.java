/*
 * Robolectric tests that drive MainActivity against a stub backend and check both the shown views
 * and the requests the backend recorded. Each test gets a runner started in setUp and stopped in
 * tearDown. Most tests reach the wrong-book tab through wrongBookTab, then trigger a button, popup
 * or page event. The helpers asked, last and count scan runner.server.requests() in order to
 * decide what was or was not posted. Store reads and edits are done while holding the store's
 * monitor.
 */
package com.valteza.student;

import static com.valteza.student.ResultsJobsTest.field;
import static com.valteza.student.ResultsJobsTest.text;
import static com.valteza.student.ResultsJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.adapter.SubjectClassAdapter;
import com.valteza.student.adapter.SubjectListAdapter;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.ShowSubjectEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AppRunner;
import stubserver.BackendStandIn;

/** Rules the result and wrong-book jobs rest on: the export right, the e-mail check, paging, marking, ungraded answers. */
@RunWith(RobolectricTestRunner.class)
public class ResultsRulesTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = AppRunner.start();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** Without an export right the filter's export button shows the code's refusal and nothing is exported. */
    @Test
    public void exportIsRefusedWithoutTheExportRight() {
        MainActivity main = wrongBookTab("13800000001");
        runner.click(main.getUncorrectedFragment().getView(), R.id.reason_select);
        runner.click(runner.latestPopup().getContentView(), R.id.right_export_btn);
        // Keeps the last dialog that is still showing and has a tip_tv view, since later matches
        // overwrite earlier ones; if none matches, refusal stays null and the next assertion fails
        // with a NullPointerException.
        Dialog refusal = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            refusal = d.isShowing() && d.findViewById(R.id.tip_tv) != null ? d : refusal;
        }
        assertEquals("您暂时没有[数学]错题导出权限！", text(refusal.getWindow().getDecorView(), R.id.tip_tv));
        // Gives any export request time to reach the backend before asserting that none was made.
        runner.settle(500);
        assertFalse(asked("/student/export_wrong_book"));
    }

    /** A malformed e-mail is refused by the code's check and not sent to the profile. */
    @Test
    public void malformedEmailIsNotSent() {
        // Grants student 3004 an export right for subject 2 ending one day from now (seconds: now
        // / 1000 + 86400), so the export button opens the e-mail popup rather than a refusal.
        synchronized (runner.server.store()) {
            runner.server.store().student(3004).getJSONArray("exportHomeworkList").add(new JSONObject()
                    .fluentPut("subjectID", 2).fluentPut("endTime", System.currentTimeMillis() / 1000 + 86400));
        }
        MainActivity main = wrongBookTab("13800000004");
        runner.click(main.getUncorrectedFragment().getView(), R.id.reason_select);
        runner.click(runner.latestPopup().getContentView(), R.id.right_export_btn);
        View email = runner.latestPopup().getContentView();
        ((EditText) email.findViewById(R.id.email_edit)).setText("siqi.example.com");
        runner.click(email, R.id.email_edit_ok);
        // Polls the window's texts for up to 2000 before giving up.
        assertTrue(runner.until(() -> texts(main.getWindow().getDecorView()).contains("邮箱地址不合法"), 2000));
        assertFalse(asked("/V3/student/update_profile"));
        assertFalse(asked("/student/export_wrong_book"));
    }

    /** "getMore" on the last page shows the code's notice and asks the server for nothing. */
    @Test
    public void noMorePagesAfterTheLastOne() {
        MainActivity main = wrongBookTab("13800000001");
        // Baseline taken after the tab has settled; equality at the end shows getMore fetched
        // nothing more.
        int listed = count("/student/get_wrongBook_theme_questions");
        WebView web = main.getUncorrectedFragment().getView().findViewById(R.id.uncorrected_list);
        runner.pageEvent(web, "hybird://getMore");
        assertTrue(runner.until(() -> texts(main.getWindow().getDecorView()).contains("没有更多数据了"), 2000));
        assertEquals(listed, count("/student/get_wrongBook_theme_questions"));
    }

    /** A wrong choice in a redo is sent as wrong with score 0, and the question stays uncorrected. */
    @Test
    public void wrongRedoChoiceStaysUncorrected() {
        MainActivity main = wrongBookTab("13800000001");
        WebView list = main.getUncorrectedFragment().getView().findViewById(R.id.uncorrected_list);
        // Finds the list position of wrong entry 40001, assuming it is first or second.
        int index = main.getUncorrectedFragment().getWrongBookList().get(0).getErrorAnswerID() == 40001 ? 0 : 1;
        runner.pageEvent(list, "hybird://onLookQuestions?index=" + index + "&status=1");
        // The look-questions event opens another activity; follow returns it, and pageFinished
        // loads the redo page so the submit event is handled there.
        WebView web = runner.follow(5000).findViewById(R.id.common_webview);
        runner.pageFinished(web, "file:///android_asset/redo_wrong_book.html");
        runner.pageEvent(web, "hybird://onSubmit?questionType=1&index=" + index + "&questionID=90022&userAnswer=A");
        assertTrue(runner.until(() -> asked("/student/submit_wrongBook_question"), 15000));
        JSONObject sent = last("/student/submit_wrongBook_question");
        assertFalse(sent.getBooleanValue("is_right"));
        assertEquals(0, sent.getIntValue("score"));
        // Lets the backend apply the submission before reading the stored status, where 0 means
        // still uncorrected.
        runner.settle(300);
        synchronized (runner.server.store()) {
            assertEquals(0, runner.server.store().wrongEntry(3001, 40001).getIntValue("status"));
        }
    }

    /** An answer still to be graded leaves the right-rate chart at "-%" and is listed as 待批改. */
    @Test
    public void ungradedAnswerShowsNoRate() throws Exception {
        MainActivity main = (MainActivity) runner.startLoggedIn("13800000004");
        assertTrue(runner.click(main.getWindow().getDecorView(), R.id.check_btn));
        assertTrue(runner.until(() -> asked("/student/get_answer_detail"), 15000));
        runner.settle(1500);
        View tab = main.getNewQuestionFragment().getView();
        assertEquals("-%", field(tab.findViewById(R.id.right_piechart), "centerText"));
        ListView answers = ((PullToRefreshListView) tab.findViewById(R.id.homework_list)).getRefreshableView();
        // Scrolls to the final row so the ungraded answer's row is among the list's views when
        // texts is read.
        answers.setSelection(answers.getCount() - 1);
        runner.settle(300);
        assertTrue(texts(answers).contains("待批改"));
    }

    /** A reused tab row takes the width of the new tab count: class tabs (wrong book, results) and subject tabs. */
    @Test
    public void reusedTabRowsTakeTheWidthOfTheNewCount() {
        // Each tab adapter first builds a row for one count, then reuses it after the count grows,
        // so the width must be recomputed on reuse.
        int screen = runner.app.getResources().getDisplayMetrics().widthPixels;
        List<ClassEntity> classes = new ArrayList<>(Arrays.asList(new ClassEntity(101, "一班"), new ClassEntity(102, "二班")));
        SubjectClassAdapter classTabs = new SubjectClassAdapter(classes, 0, runner.app);
        View classRow = classTabs.getView(0, null, null);
        classes.addAll(Arrays.asList(new ClassEntity(103, "三班"), new ClassEntity(104, "四班"), new ClassEntity(105, "五班")));
        classTabs.setClasses(classes);
        // Five classes give screen / 3.5, e.g. a 1080 px screen gives (int) 308.57 = 308.
        assertEquals((int) (screen / 3.5), classTabs.getView(0, classRow, null).findViewById(R.id.big_ll).getLayoutParams().width);

        List<ShowSubjectEntity> subjects = new ArrayList<>(Arrays.asList(new ShowSubjectEntity("数学", 101)));
        SubjectListAdapter subjectTabs = new SubjectListAdapter(subjects, 0, runner.app);
        View subjectRow = subjectTabs.getView(0, null, null);
        subjects.add(new ShowSubjectEntity("语文", 102));
        subjectTabs.refresh();
        // Two subjects give half the screen, e.g. 540 on a 1080 px screen.
        assertEquals(screen / 2, subjectTabs.getView(0, subjectRow, null).findViewById(R.id.big_ll).getLayoutParams().width);
    }

    /**
     * Logs in, opens the wrong-book tab and waits up to 15000 for its question list request, then
     * settles 2000 so the list is rendered before the test acts.
     */
    private MainActivity wrongBookTab(String mobile) {
        MainActivity main = (MainActivity) runner.startLoggedIn(mobile);
        runner.click(main.getWindow().getDecorView(), R.id.chart_btn);
        assertTrue(runner.until(() -> asked("/student/get_wrongBook_theme_questions"), 15000));
        runner.settle(2000);
        return main;
    }

    private boolean asked(String path) {
        return last(path) != null;
    }

    /**
     * Returns the body of the most recent request to the path, or null if there was none; asked
     * relies on that null.
     */
    private JSONObject last(String path) {
        JSONObject found = null;
        for (BackendStandIn.Posted p : runner.server.requests()) {
            found = p.path.equals(path) ? p.body : found;
        }
        return found;
    }

    /**
     * Counts every recorded request whose path matches exactly.
     */
    private int count(String path) {
        int n = 0;
        for (BackendStandIn.Posted p : runner.server.requests()) {
            n += p.path.equals(path) ? 1 : 0;
        }
        return n;
    }
}
