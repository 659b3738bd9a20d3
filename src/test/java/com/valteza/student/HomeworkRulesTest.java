/*
 * Covers the rules and failure paths behind the homework jobs, reusing HomeworkJobsTest's helpers
 * and the same AppRunner setup. Covered are export without an e-mail on the profile, the
 * wrong-book notice without VIP, submitting with a question left open, a submission the server
 * refuses, and the scanner's handling of unreadable, unknown and partly blank sheets. Each test
 * checks both what the screen shows and whether the server received a request, through last().
 */
package com.valteza.student;

import static com.valteza.student.HomeworkJobsTest.QUESTIONS_PAGE;
import static com.valteza.student.HomeworkJobsTest.last;
import static com.valteza.student.HomeworkJobsTest.openHomework;
import static com.valteza.student.HomeworkJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.homework.HomeworkInfo;
import com.valteza.student.activity.DoingHomeworkActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.SubmitHomeworkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.AppRunner;

/** The rules and failure paths that the homework jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkRulesTest {
    AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // Unlike HomeworkJobsTest, no permissions are granted here; the scanner test grants its
        // own.
        runner = AppRunner.start();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** Export names the profile's e-mail, so a profile without one gets the hint and nothing is sent. */
    @Test
    public void exportNeedsAnEmailOnTheProfile() {
        // The third seeded account's profile has no e-mail address.
        MainActivity main = (MainActivity) runner.startLoggedIn("13800000003");
        runner.click(openHomework(runner, main), R.id.export_homework_btn);
        runner.settle(500);
        assertTrue(text(main.getWindow().getDecorView()).contains(main.getString(R.string.not_email)));
        // The hint appears before anything is sent, so the export endpoint is never called.
        assertNull(last(runner, "/student/export_homework_pdf"));
    }

    /** The wrong-book notice on the home tab is a VIP service: without VIP it shows the VIP popup and is not marked read. */
    @Test
    public void wrongBookNoticeNeedsVip() {
        MainActivity main = (MainActivity) runner.startLoggedIn("13800000001");
        AdapterView<?> covers = main.getDoingHomeworkFragment().getView().findViewById(R.id.homework_list);
        // The first tap only scrolls the wrong-book notice to the middle, so it is selected first
        // and then clicked at position 1.
        covers.setSelection(1); // 第一下把错题提醒转到中间，再点才打开
        runner.settle(100);
        covers.performItemClick(covers.getSelectedView(), 1, 1);
        runner.settle(300);
        PopupWindow vip = runner.latestPopup();
        assertTrue(vip.isShowing());
        assertNotNull(vip.getContentView().findViewById(R.id.bottom_button));
        // No read notice is posted, so the message stays unread.
        assertNull(last(runner, "/message/read_commom_message"));
    }

    /** A sheet with an unanswered question is not submitted. */
    @Test
    public void unansweredHomeworkIsNotSubmitted() {
        // Leaves the second question unanswered.
        SubmitHomeworkActivity submit = answerEnglishHomework("B", null);
        assertTrue(runner.click(submit.getWindow().getDecorView(), R.id.submit_homework_btn));
        runner.settle(500);
        assertTrue(text(submit.getWindow().getDecorView()).contains(submit.getString(R.string.homework_not_completed)));
        assertNull(last(runner, "/student/submit_homework"));
    }

    /** A refused submit keeps the answer sheet, offers a retry and reports the failure from the home screen. */
    @Test
    public void refusedSubmitOffersRetry() {
        SubmitHomeworkActivity submit = answerEnglishHomework("B", "C");
        synchronized (runner.server.store()) {
            // Moving homework 5003 to a class the student is not in makes the server refuse the
            // submission.
            runner.server.store().homework(5003).put("classID", 9999); // 老师已撤回这份作业
        }
        assertTrue(runner.click(submit.getWindow().getDecorView(), R.id.submit_homework_btn));
        assertTrue(runner.until(() -> runner.latestPopup() != null && runner.latestPopup().isShowing(), 5000));
        View retry = runner.latestPopup().getContentView();
        assertTrue(text(retry), text(retry).contains("名词复数小练提交失败,请重试"));
        // The submit button keeps its original label, so the sheet can be submitted again.
        assertEquals("交卷", ((TextView) submit.findViewById(R.id.submit_homework_btn)).getText().toString());
        // The submission was attempted, unlike the unanswered case, where no request is sent.
        assertNotNull(last(runner, "/student/submit_homework"));

        assertTrue(runner.click(retry, R.id.commit_btn));
        Activity home = runner.follow(3000);
        assertTrue(home instanceof MainActivity);
        // After returning home the app reports the failure to the server for homework 5003; the
        // report is sent asynchronously, hence the poll.
        assertTrue(runner.until(() -> last(runner, "/student/submit_failure_information") != null, 5000));
        assertEquals(5003, last(runner, "/student/submit_failure_information").getIntValue("homeworkID"));
    }

    /**
     * The scanner returns only a sheet it can place: a picture with no QR code gets the scanner's
     * tip and asks nothing; a sheet whose QR code the server doesn't know gets its "二维码无效".
     * On a sheet it places, an option left blank (plain paper, its faint box not in the photo)
     * reads as not chosen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannerReturnsOnlyKnownSheets() throws Exception {
        // Camera and storage permissions are needed for the scanner to start and to read the
        // photo.
        shadowOf(runner.app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = (MainActivity) runner.startLoggedIn("13800000001");
        runner.click(openHomework(runner, main), R.id.one_page_photograph);
        CaptureActivity scanner = (CaptureActivity) runner.follow(5000);
        // The fixed capture path the scanner reads after the camera returns; each shot rewrites
        // this file.
        File photo = new File(Environment.getExternalStorageDirectory(), "VDoctor/Student/Image/Temp/capture.jpg");
        runner.click(scanner.getWindow().getDecorView(), R.id.capture_shoot_btn);
        // A plain picture with no QR code produces the scanner's tip and no QR lookup request.
        ResultsJobsTest.writePicture(photo, null);
        shadowOf(scanner).receiveResult(runner.nextStarted(), Activity.RESULT_OK, null);
        runner.settle(300);
        assertEquals("未识别到二维码，请重新拍摄", ResultsJobsTest.text(scanner.getWindow().getDecorView(), R.id.capture_tips_tv));
        assertNull(last(runner, "/common/get_qrcode_client_nocheck"));

        runner.click(scanner.getWindow().getDecorView(), R.id.capture_shoot_btn);
        // QR text QR-9999 drawn on the QR-5001 layout; the marks are readable but the server has
        // no such code.
        ResultsJobsTest.writePicture(photo, HomeworkJobsTest.sheetPicture(runner, "QR-9999", "QR-5001", "90011:B"));
        shadowOf(scanner).receiveResult(runner.nextStarted(), Activity.RESULT_OK, null);
        assertTrue(runner.until(() -> "二维码无效".equals(ResultsJobsTest.text(scanner.getWindow().getDecorView(), R.id.capture_tips_tv)), 15000));
        assertEquals("QR-9999", last(runner, "/common/get_qrcode_client_nocheck").getString("qrID"));
        // After an unknown code the scanner stays open for another shot.
        assertFalse(scanner.isFinishing());

        Bitmap sheet = HomeworkJobsTest.sheetPicture(runner, "QR-5001", "QR-5001", "90011:B");
        JSONArray blank;
        synchronized (runner.server.store()) {
            // Reads the option boxes of the second question, which the next step paints over.
            blank = runner.server.store().map("qrcodes").getJSONObject("QR-5001").getJSONArray("questionList")
                    .getJSONObject(1).getJSONArray("optionList");
        }
        Paint paper = new Paint();
        paper.setColor(Color.WHITE);
        for (int o = 0; o < blank.size(); o++) {
            RectF box = HomeworkJobsTest.box(60, 70, 5.96f, blank.getJSONObject(o));
            // Each box grows by 4 px on every side, so the 2 px outline stroke is fully covered
            // and the options vanish from the photo.
            box.inset(-4, -4);
            new Canvas(sheet).drawRect(box, paper);
        }
        runner.click(scanner.getWindow().getDecorView(), R.id.capture_shoot_btn);
        ResultsJobsTest.writePicture(photo, sheet);
        shadowOf(scanner).receiveResult(runner.nextStarted(), Activity.RESULT_OK, null);
        assertTrue(runner.until(scanner::isFinishing, 20000));
        HomeworkInfo read = (HomeworkInfo) shadowOf(scanner).getResultIntent().getSerializableExtra("homework");
        // Question 1 still reads B, while the painted-over question reads with no choice.
        assertEquals("[B]", read.getQuestionList().get(0).getChoiceResultVec().toString());
        assertEquals("[]", read.getQuestionList().get(1).getChoiceResultVec().toString());
    }

    /** Opens the English homework 5003 from its subject tab and answers its two questions (null = left open). */
    SubmitHomeworkActivity answerEnglishHomework(String first, String second) {
        // Follows the same path a student takes: the English tab (position 2), its first cover,
        // then start.
        MainActivity main = (MainActivity) runner.startLoggedIn("13800000001");
        View home = main.getDoingHomeworkFragment().getView();
        AdapterView<?> tabs = home.findViewById(R.id.class_list);
        tabs.performItemClick(tabs.getChildAt(2), 2, 2);
        runner.settle(200);
        runner.click(openHomework(runner, main), R.id.start_doing_btn);
        DoingHomeworkActivity doing = (DoingHomeworkActivity) runner.follow(5000);
        WebView page = doing.findViewById(R.id.doing_webview);
        runner.pageFinished(page, QUESTIONS_PAGE);
        // The first question is answered without a buttonNextQuestion event, since the page opens
        // at index 0.
        runner.pageEvent(page, "hybird://onIndexChange?index=0&questionID=90031&userAnswer=" + first);
        runner.pageEvent(page, "hybird://buttonNextQuestion?index=1");
        if (second != null) {
            runner.pageEvent(page, "hybird://onIndexChange?index=1&questionID=90032&userAnswer=" + second);
        }
        // isEnd leads to SubmitHomeworkActivity whether or not every question was answered;
        // checking for open questions happens there.
        runner.pageEvent(page, "hybird://isEnd");
        return (SubmitHomeworkActivity) runner.follow(5000);
    }
}
