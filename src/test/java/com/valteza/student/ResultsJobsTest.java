package com.valteza.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.ShowExamPaperActivity;
import com.valteza.student.activity.WebViewActivity;
import com.valteza.student.util.MusicPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stubserver.AppRunner;
import stubserver.BackendStandIn;

/**
 * Jobs 13-19 (map/jobs.md): graded homework results, exam reports, one homework's wrong questions,
 * the wrong-question book (browse, filter, export, redo) and the one-key scan of a printed sheet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultsJobsTest {
    /**
     * Login of the student used by most tests.
     */
    static final String STUDENT = "13800000001";
    /**
     * Started anew in setUp and stopped in tearDown, so every test begins with its own app and
     * server.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = AppRunner.start();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /**
     * Job 13: after homework 5001 is submitted, "查看错题" shows its wrongly answered choice
     * questions; the student's last homework before it in the class (5002) left wrong questions
     * (one corrected), so "订正错题" shows and the correction screen lists that homework's.
     */
    @Test
    public void oneHomeworksWrongQuestions() throws Exception {
        // With these permissions granted, the camera and storage steps run without a permission
        // prompt.
        shadowOf(runner.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = (MainActivity) runner.startLoggedIn(STUDENT);
        AdapterView<?> covers = main.getDoingHomeworkFragment().getView().findViewById(R.id.homework_list);
        // Opens the first homework cover, at position 0.
        covers.performItemClick(covers.getSelectedView(), 0, 0);
        runner.settle(200);
        runner.click(runner.latestPopup().getContentView(), R.id.start_doing_btn);
        Activity doing = runner.follow(5000);
        WebView page = doing.findViewById(R.id.doing_webview);
        // No page is really loaded; the test reports the finished load and the page's ready event
        // itself.
        runner.pageFinished(page, "file:///android_asset/question_list_blockade.html");
        runner.pageEvent(page, "hybird://onReady");
        String[] answers = {"B", "A", "AC"};
        for (int i = 0; i < answers.length; i++) {
            // Answers the three choice questions in turn: i = 0 sends 90011 with B, i = 1 sends
            // 90012 with A, and i = 2 sends 90013 with AC.
            runner.pageEvent(page, "hybird://buttonNextQuestion?index=" + i);
            runner.pageEvent(page, "hybird://onIndexChange?index=" + i + "&questionID=" + (90011 + i) + "&userAnswer=" + answers[i]);
        }
        runner.pageEvent(page, "hybird://buttonNextQuestion?index=3");
        // The fourth question, 90014, is answered by photo.
        runner.pageEvent(page, "hybird://takePhoto?index=3&questionID=90014");
        Intent camera = runner.nextStarted();
        String out = ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // Writes the photo where the camera intent asked for it: an output path of
        // /external/a/b.jpg becomes a/b.jpg under the external storage directory.
        writePicture(new File(Environment.getExternalStorageDirectory(), out.substring("/external/".length())), null);
        shadowOf(doing).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo is handed to the page as a setStudentAnswer call once the app has handled it.
        assertTrue(runner.until(() -> AppRunner.lastLoaded(page).startsWith("javascript:setStudentAnswer("), 20000));
        runner.pageEvent(page, "hybird://isEnd");
        Activity submit = runner.follow(5000);
        assertTrue(runner.click(submit.getWindow().getDecorView(), R.id.submit_homework_btn));
        // After submitting, the same button turns into the wrong-question button.
        assertTrue(runner.until(() -> "查看错题".equals(text(submit.getWindow().getDecorView(), R.id.submit_homework_btn)), 15000));
        assertEquals(View.VISIBLE, submit.findViewById(R.id.correct_wrongbook_btn).getVisibility());

        runner.click(submit.getWindow().getDecorView(), R.id.submit_homework_btn);
        Activity book = runner.follow(5000);
        WebView list = book.findViewById(R.id.common_webview);
        runner.pageFinished(list, "file:///android_asset/wrong_question_book.html");
        String shown = AppRunner.lastLoaded(list);
        // The wrong list holds question 90012 and leaves out 90011.
        assertTrue(shown, shown.startsWith("javascript:getWrongBookList([{") && shown.contains("\"questionID\":90012"));
        assertFalse(shown, shown.contains("\"questionID\":90011"));

        runner.close(book);
        assertTrue(runner.click(submit.getWindow().getDecorView(), R.id.correct_wrongbook_btn));
        android.support.v4.app.FragmentActivity correct = (android.support.v4.app.FragmentActivity) runner.follow(5000);
        runner.settle(1500); // the activity hands the homework to its tabs once they exist (its retry after 1 s)
        // The uncorrected and revised tabs are child fragments of the fragment tagged "doing".
        android.support.v4.app.FragmentManager tabs = correct.getSupportFragmentManager().findFragmentByTag("doing").getChildFragmentManager();
        View uncorrected = tabs.findFragmentByTag("uncorrected").getView();
        WebView open = uncorrected.findViewById(R.id.uncorrected_list);
        runner.pageFinished(open, "file:///android_asset/wrongBookList.html");
        assertTrue(runner.until(() -> AppRunner.lastLoaded(open).startsWith("javascript:initQuestionsForAndroid("), 15000));
        // The last list request named homework 5001.
        assertEquals(5001, last("/student/get_homework_wrongBook_questionList").getIntValue("homeworkID"));
        assertTrue(AppRunner.lastLoaded(open).contains("\"errorAnswerID\":40001"));
        assertEquals("未订正共1题", text(uncorrected, R.id.show_title_tv));
        assertEquals("数轴与绝对值", text(correct.getWindow().getDecorView(), R.id.common_title_tv));

        runner.click(correct.getWindow().getDecorView(), R.id.revised_btn);
        WebView revised = tabs.findFragmentByTag("revised").getView().findViewById(R.id.revised_webview);
        runner.pageFinished(revised, "file:///android_asset/wrongBookList.html");
        assertTrue(runner.until(() -> AppRunner.lastLoaded(revised).contains("\"errorAnswerID\":40002"), 15000));
        // The revised tab asks for its list with status 1.
        assertEquals(1, last("/student/get_homework_wrongBook_questionList").getIntValue("status"));
    }

    /** Job 14: tab 2 shows the graded homework, its charts, ranking and weak points; the answer card plays the audio. */
    @Test
    public void gradedHomeworkResultsAndAnswerCard() throws Exception {
        MainActivity main = (MainActivity) runner.startLoggedIn(STUDENT);
        // Opens tab 2, then waits for the answer detail request and lets the views fill.
        assertTrue(runner.click(main.getWindow().getDecorView(), R.id.check_btn));
        assertTrue(runner.until(() -> asked("/student/get_answer_detail"), 15000));
        runner.settle(1500);
        View tab = main.getNewQuestionFragment().getView();
        assertEquals("数轴与绝对值", text(tab, R.id.homework_name_tv));
        assertEquals("题量:3题", text(tab, R.id.question_count_tv));
        // centerText is a private field of the pie chart, read by reflection.
        assertEquals("50%", field(tab.findViewById(R.id.right_piechart), "centerText"));
        // the ranking strip is filled (three classmates) but initViews hides it (left as the code has it)
        assertEquals(3, ((ViewGroup) ((ViewGroup) tab.findViewById(R.id.top_list)).getChildAt(0)).getChildCount());
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.homework_list)).getRefreshableView();
        // Scrolls to the last row so the list makes views for its later rows as well, since a
        // ListView only lays out rows in its visible range.
        list.setSelection(list.getCount() - 1);
        runner.settle(300);
        String shown = texts(list);
        assertTrue(shown, shown.contains("绝对值") && shown.contains("第2题") && shown.contains("半对"));
        // find gives the clickable parent of the "第2题" text, so the click reaches the row's
        // listener.
        find(list, "第2题").performClick();
        WebViewActivity card = (WebViewActivity) runner.follow(5000);
        WebView web = card.findViewById(R.id.common_webview);
        assertEquals("file:///android_asset/studentAnswer_card.html", AppRunner.lastLoaded(web));
        runner.pageFinished(web, "file:///android_asset/studentAnswer_card.html");
        assertTrue(AppRunner.lastLoaded(web).startsWith("javascript:getStudentAnswerCard([{"));
        assertTrue(AppRunner.lastLoaded(web).contains("90022.mp3"));

        String audio = runner.server.baseUrl() + "/files/audio/90022.mp3";
        // Registers the audio URL with ShadowMediaPlayer, with a 3000 ms duration and no
        // preparation delay, so the player accepts it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
        runner.pageEvent(web, "hybird://onPlayVideo?audioIndex=0&pageIndex=0");
        // MusicPlayer is a singleton; its private player field is read to check which source the
        // page event set.
        MediaPlayer player = (MediaPlayer) field(MusicPlayer.getInstance(), "player");
        assertEquals(DataSource.toDataSource(audio), shadowOf(player).getDataSource());
    }

    /** Job 15: tab 3 shows the exam report; the answer card and the original paper open from it. */
    @Test
    public void examReportAnswerCardAndPaper() throws Exception {
        MainActivity main = (MainActivity) runner.startLoggedIn(STUDENT);
        // Opens tab 3; the exam image request is the last one to wait for before the report has
        // been filled.
        runner.click(main.getWindow().getDecorView(), R.id.count_btn);
        assertTrue(runner.until(() -> asked("/common/get_exam_origin_image"), 15000));
        runner.settle(1500);
        View tab = main.getNewWeekExamFragment().getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.content_layout).getVisibility());
        assertEquals("七年级数学期中测验", text(tab, R.id.exam_name_tv));
        assertEquals("66", text(tab, R.id.my_total_score_tv));
        assertEquals("3/3", text(tab, R.id.student_count_tv));
        String shown = texts(tab);
        assertEquals("100%", text(tab, R.id.pass_rate_tv));
        assertTrue(shown, shown.contains("60%-70%|2人") && shown.contains("有理数的减法"));
        // choosing the shown class again shows its cached report, still with one header row
        ((AdapterView<?>) tab.findViewById(R.id.class_list)).performItemClick(null, 0, 0);
        runner.settle(500);
        String again = texts(tab);
        // Counts header rows: split with limit -1 keeps empty pieces, so "a|人数|b|" gives two
        // pieces and a count of 1.
        assertEquals(again, 1, again.split("人数\\|", -1).length - 1);

        ViewGroup wrong = tab.findViewById(R.id.wrong_qustions_recyclerview);
        // The first row of the wrong-question list opens that question's answer card.
        wrong.getChildAt(0).findViewById(R.id.class_top_layout).performClick();
        WebViewActivity card = (WebViewActivity) runner.follow(5000);
        WebView web = card.findViewById(R.id.common_webview);
        assertEquals("file:///android_asset/exam_answer_card.html", AppRunner.lastLoaded(web));
        runner.pageFinished(web, "file:///android_asset/exam_answer_card.html");
        assertTrue(AppRunner.lastLoaded(web).contains("\"questionID\":90042"));
        assertEquals("第2题", text(card.getWindow().getDecorView(), R.id.common_title_tv));
        // The card is closed so that the next follow returns the paper screen.
        card.finish();

        runner.click(tab, R.id.check_real_paper);
        Activity paper = runner.follow(5000);
        assertTrue(paper instanceof ShowExamPaperActivity);
        // The paper viewer starts on the first of two pages.
        assertEquals("1/2", text(paper.getWindow().getDecorView(), R.id.num_page_tv));
    }

    /** Job 16: tab 4 lists the uncorrected wrong questions page by page, filters them and switches class. */
    @Test
    public void browseFilterAndPageWrongBook() throws Exception {
        synchronized (runner.server.store()) {
            // Adds 20 uncorrected entries for one question in homework 5002, which makes a list
            // longer than one page.
            for (int i = 0; i < 20; i++) {
                runner.server.store().list("wrongbook").add(wrong(3001, 49000 + i, 90021, 5002, 0));
            }
        }
        MainActivity main = (MainActivity) runner.startLoggedIn(STUDENT);
        assertTrue(runner.click(main.getWindow().getDecorView(), R.id.chart_btn));
        View tab = main.getUncorrectedFragment().getView();
        WebView web = tab.findViewById(R.id.uncorrected_list);
        runner.pageFinished(web, "file:///android_asset/wrongBookList.html");
        runner.settle(2000);
        // The first page ends its script call with the arguments 2, 22, 0 and the subject; the
        // fragment then holds 20 entries.
        assertTrue(runner.until(() -> AppRunner.lastLoaded(web).endsWith(",2,22,0,\"数学\")"), 15000));
        assertEquals(20, main.getUncorrectedFragment().getWrongBookList().size());

        // getMore asks for page 2, which appends the 2 remaining entries and brings the list to
        // 22.
        runner.pageEvent(web, "hybird://getMore");
        assertTrue(runner.until(() -> AppRunner.lastLoaded(web).startsWith("javascript:appendQuestionList("), 15000));
        assertEquals(2, last("/student/get_wrongBook_theme_questions").getIntValue("pageNum"));
        assertEquals(22, main.getUncorrectedFragment().getWrongBookList().size());

        // filter: this month, corrected or not, exam questions, the one exam theme
        runner.click(tab, R.id.reason_select);
        View filter = runner.latestPopup().getContentView();
        runner.click(filter, R.id.this_month);
        runner.click(filter, R.id.all_states);
        runner.click(filter, R.id.exam_wrongbook);
        // The three filter clicks each send a new theme list request; waiting for sourceType 2
        // makes sure the last of them has arrived.
        assertTrue(runner.until(() -> last("/student/get_wrongBook_theme_list").getIntValue("sourceType") == 2, 15000));
        assertEquals(2, last("/student/get_wrongBook_theme_list").getIntValue("timeScope"));
        assertEquals(2, last("/student/get_wrongBook_theme_list").getIntValue("status"));
        ListView themes = filter.findViewById(R.id.theme_listview);
        runner.settle(300);
        // Chooses the theme row at position 1.
        themes.performItemClick(themes.getChildAt(1), 1, 1);
        assertTrue(text(filter, R.id.selected_tv), text(filter, R.id.selected_tv).contains("七年级数学期中测验"));
        runner.click(filter, R.id.ok_btn);
        assertTrue(runner.until(() -> AppRunner.lastLoaded(web).startsWith("javascript:initQuestionsForAndroid(")
                && AppRunner.lastLoaded(web).contains("\"errorAnswerID\":40003"), 15000));
        // The chosen exam theme narrows the questions to homework 6001, so entry 40001 drops out.
        assertEquals("[6001]", last("/student/get_wrongBook_theme_questions").getJSONArray("homeworkIDList").toString());
        assertFalse(AppRunner.lastLoaded(web).contains("\"errorAnswerID\":40001"));

        // another class (英语) has no wrong questions
        ViewGroup classes = tab.findViewById(R.id.class_list);
        ((android.widget.AdapterView<?>) classes).performItemClick(classes.getChildAt(1), 1, 1);
        assertTrue(runner.until(() -> last("/student/get_wrongBook_theme_list").getIntValue("classID") == 1002, 15000));
        runner.settle(1500);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.empty_list_view).getVisibility());
    }

    /** Job 17: export asks a student without an e-mail for one, stores it, then exports by e-mail. */
    @Test
    public void exportWrongBookAsksForEmail() throws Exception {
        synchronized (runner.server.store()) {
            // Gives student 3004, who logs in below, an export entry for subject 2 that ends 30
            // days from now in seconds (86400 × 30 = 2,592,000 s added).
            JSONObject siqi = runner.server.store().student(3004);
            siqi.getJSONArray("exportHomeworkList").add(new JSONObject().fluentPut("subjectID", 2)
                    .fluentPut("endTime", System.currentTimeMillis() / 1000 + 86400 * 30));
        }
        MainActivity main = (MainActivity) runner.startLoggedIn("13800000004");
        runner.click(main.getWindow().getDecorView(), R.id.chart_btn);
        assertTrue(runner.until(() -> asked("/student/get_wrongBook_theme_questions"), 15000));
        View tab = main.getUncorrectedFragment().getView();
        runner.click(tab, R.id.reason_select);
        // This student has no e-mail yet, so export opens the e-mail popup instead of exporting.
        runner.click(runner.latestPopup().getContentView(), R.id.right_export_btn);
        View email = runner.latestPopup().getContentView();
        ((EditText) email.findViewById(R.id.email_edit)).setText("siqi@example.com");
        runner.click(email, R.id.email_edit_ok);
        assertTrue(runner.until(() -> asked("/V3/student/update_profile"), 15000));
        assertEquals("siqi@example.com", last("/V3/student/update_profile").getString("email"));
        // Storing the e-mail does not itself start an export.
        assertFalse(asked("/student/export_wrong_book"));

        runner.click(tab, R.id.reason_select);
        // With the e-mail stored, a second export goes straight to the export request.
        runner.click(runner.latestPopup().getContentView(), R.id.right_export_btn);
        assertTrue(runner.until(() -> asked("/student/export_wrong_book"), 15000));
        JSONObject sent = last("/student/export_wrong_book");
        assertEquals(1, sent.getIntValue("sourceType"));
        runner.settle(500);
        synchronized (runner.server.store()) {
            // The export the server stored carries the e-mail saved above.
            JSONObject export = (JSONObject) runner.server.store().list("exports").get(0);
            assertEquals("siqi@example.com", export.getString("email"));
        }
        assertTrue(texts(main.getWindow().getDecorView()).contains("导出成功"));
    }

    /** Job 18: a wrong question is redone by choice and by photo from the wrong-question book. */
    @Test
    public void redoWrongQuestionByChoiceAndPhoto() throws Exception {
        synchronized (runner.server.store()) {
            // Marks entry 40002 uncorrected, so the list holds three entries, 40002 among them.
            runner.server.store().wrongEntry(3001, 40002).put("status", 0);
        }
        shadowOf(runner.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = (MainActivity) runner.startLoggedIn(STUDENT);
        runner.click(main.getWindow().getDecorView(), R.id.chart_btn);
        assertTrue(runner.until(() -> main.getUncorrectedFragment().getWrongBookList().size() == 3, 15000));
        WebView list = main.getUncorrectedFragment().getView().findViewById(R.id.uncorrected_list);
        // List positions are looked up by errorAnswerID rather than assumed.
        int choice = indexOf(main, 40001), photo = indexOf(main, 40002);
        runner.pageEvent(list, "hybird://onLookQuestions?index=" + choice + "&status=1");
        WebViewActivity redo = (WebViewActivity) runner.follow(5000);
        WebView web = redo.findViewById(R.id.common_webview);
        runner.pageFinished(web, "file:///android_asset/redo_wrong_book.html");
        assertTrue(AppRunner.lastLoaded(web).startsWith("javascript:redoWrongQuestion([{"));

        runner.pageEvent(web, "hybird://onSubmit?questionType=1&index=" + choice + "&questionID=90022&userAnswer=D");
        assertTrue(runner.until(() -> asked("/student/submit_wrongBook_question"), 15000));
        runner.settle(500);
        // After a choice answer is submitted, the page is switched to answer mode.
        assertEquals("javascript:onAnswerMode()", AppRunner.lastLoaded(web));
        synchronized (runner.server.store()) {
            assertEquals(1, runner.server.store().wrongEntry(3001, 40001).getIntValue("status"));
        }

        runner.pageEvent(web, "hybird://onTitle?index=" + photo);
        runner.pageEvent(web, "hybird://takePhoto?index=" + photo + "&questionID=90023");
        Intent camera = runner.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written at the application's capture path before the result is delivered.
        writePicture(new File(((MyApplication) runner.app).getCapturePath()), null);
        shadowOf(redo).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(runner.until(() -> AppRunner.lastLoaded(web).startsWith("javascript:setStudentAnswer("), 20000));
        // Takes the first single-quoted argument: javascript:setStudentAnswer('p',…) gives p,
        // which is sent back as the answer.
        String path = AppRunner.lastLoaded(web).split("'")[1];
        runner.pageEvent(web, "hybird://onSubmit?questionType=3&index=" + photo + "&questionID=90023&userAnswer=" + path);
        // Up to 30 s, since the photo is uploaded before the answer is submitted; myAnswer is then
        // the uploaded file's URL.
        assertTrue(runner.until(() -> last("/student/submit_wrongBook_question").getIntValue("errorAnswerID") == 40002, 30000));
        String answer = last("/student/submit_wrongBook_question").getString("myAnswer");
        assertTrue(answer, answer.startsWith(runner.server.baseUrl() + "/files/answer/") && answer.endsWith(".jpg"));

        // Counts list requests before going back, so that a reload afterwards shows as a higher
        // count.
        int listed = count("/student/get_wrongBook_theme_questions");
        runner.click(redo.getWindow().getDecorView(), R.id.common_back_btn);
        assertTrue(runner.follow(5000) instanceof MainActivity);
        assertTrue(runner.until(() -> count("/student/get_wrongBook_theme_questions") > listed, 15000));
    }

    /**
     * Job 19: the one-key icon on tab 4 opens the scanner; the camera hands back a photo of the
     * printed wrong-book sheet WB3001 (D and A marked, a stroke in the written answer's box). The
     * read questions show on the batch correction page, and 提交 uploads the written answer and
     * corrects them all: the right choice is marked corrected, the wrong one stays uncorrected.
     */
    @Test
    public void scanPrintedWrongBookSheet() throws Exception {
        shadowOf(runner.app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = (MainActivity) runner.startLoggedIn(STUDENT);
        runner.click(main.getWindow().getDecorView(), R.id.chart_btn);
        // The one-key icon on tab 4 starts the scanner, which is opened here from the started
        // intent.
        runner.click(main.getWindow().getDecorView(), R.id.msg_icon_layout);
        Intent scan = runner.nextStarted();
        CaptureActivity scanner = (CaptureActivity) runner.open(scan);
        runner.click(scanner.getWindow().getDecorView(), R.id.capture_shoot_btn);
        Intent camera = runner.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The sheet picture marks D for 90022 and A for 90042.
        writePicture(new File(Environment.getExternalStorageDirectory(), "VDoctor/Student/Image/Temp/capture.jpg"),
                HomeworkJobsTest.sheetPicture(runner, "WB3001", "WB3001", "90022:D", "90042:A"));
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(runner.until(scanner::isFinishing, 20000));
        assertEquals("WB3001", last("/common/get_qrcode_client_nocheck").getString("qrID"));
        // Robolectric does not route activity results, so the scanner's result is handed to the
        // main activity by hand.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Activity batch = runner.follow(5000);
        assertEquals("错题订正", text(batch.getWindow().getDecorView(), R.id.common_title_tv));
        WebView page = batch.findViewById(R.id.wrongbook_webview);
        runner.pageFinished(page, "file:///android_asset/photo_result.html");
        assertTrue(runner.until(() -> AppRunner.lastLoaded(page).startsWith("javascript:initDataQuestion("), 15000));
        // 90023 is listed as well although only two choices were marked.
        assertEquals("[90022,90042,90023]", last("/student/get_wrongbook_questions").getJSONArray("questionIDs").toJSONString());
        assertTrue(AppRunner.lastLoaded(page).contains("\"myAnswer\":\"D\"") && AppRunner.lastLoaded(page).contains("\"myAnswer\":\"A\""));

        runner.click(batch.getWindow().getDecorView(), R.id.submit_answer_btn);
        assertTrue(runner.until(() -> asked("/student/submit_wrongbook_multi"), 30000));
        // The batch submit carries the uploaded written answer's URL.
        assertTrue(last("/student/submit_wrongbook_multi").toJSONString().contains(runner.server.baseUrl() + "/files/answer/"));
        synchronized (runner.server.store()) {
            assertEquals(1, runner.server.store().wrongEntry(3001, 40001).getIntValue("status"));
            // 40001 becomes corrected, while 40003 stays uncorrected.
            assertEquals(0, runner.server.store().wrongEntry(3001, 40003).getIntValue("status"));
        }
    }

    // ---------------------------------------------------------------- helpers

    private boolean asked(String path) {
        // True when the server recorded at least one request to the path.
        return last(path) != null;
    }

    /**
     * Walks all recorded requests in order and keeps the last match, so a repeated request yields
     * its newest body; null when none matches.
     */
    private JSONObject last(String path) {
        JSONObject found = null;
        for (BackendStandIn.Posted p : runner.server.requests()) {
            if (p.path.equals(path)) {
                found = p.body;
            }
        }
        return found;
    }

    /**
     * Number of recorded requests to the path, counting repeats.
     */
    private int count(String path) {
        int n = 0;
        for (BackendStandIn.Posted p : runner.server.requests()) {
            n += p.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /**
     * Builds an uncorrected-list entry in class 1001 with source type 1 and answer B, created
     * 86400 below the store's now.
     */
    private JSONObject wrong(int studentID, int errorAnswerID, int questionID, int homeworkID, int status) {
        return new JSONObject().fluentPut("errorAnswerID", errorAnswerID).fluentPut("studentID", studentID)
                .fluentPut("questionID", questionID).fluentPut("homeworkID", homeworkID).fluentPut("classID", 1001)
                .fluentPut("sourceType", 1).fluentPut("status", status).fluentPut("myAnswer", "B")
                .fluentPut("createTime", runner.server.store().now() - 86400);
    }

    /**
     * Fails the test with the missing ID instead of returning a bad index.
     */
    private static int indexOf(MainActivity main, int errorAnswerID) {
        for (int i = 0; i < main.getUncorrectedFragment().getWrongBookList().size(); i++) {
            if (main.getUncorrectedFragment().getWrongBookList().get(i).getErrorAnswerID() == errorAnswerID) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + errorAnswerID);
    }

    /** What the camera hands back: a photo, of a QR code when one is given. */
    /** The camera's picture file: the given picture, or a plain one for null. */
    static void writePicture(File file, Bitmap picture) throws Exception {
        // A 600 × 600 white image is used when no picture is given.
        if (picture == null) {
            picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.WHITE);
        }
        // Makes the parent folders first, since the camera paths point into folders that may not
        // exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /**
     * Fails with a ClassCastException when the id is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of all shown TextViews under the view. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    /**
     * Depth-first; a view that is not VISIBLE is skipped together with all its children, and each
     * text is followed by '|', so "60%-70%" and "2人" read as "60%-70%|2人|".
     */
    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The shown view with the text, or its nearest clickable parent. */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View c = v;
            // Climbs until a view has a click listener, stopping at the root, so a text with no
            // clickable parent returns the topmost view.
            while (!c.hasOnClickListeners() && c.getParent() instanceof View) {
                c = (View) c.getParent();
            }
            return c;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no visible TextView under v has exactly this text.
        return null;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField only looks at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
