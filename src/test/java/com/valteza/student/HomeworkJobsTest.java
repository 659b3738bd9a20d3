/*
 * Drives the student app end to end under Robolectric against a local test server. The jobs
 * covered are the home tab's task list and message banner, doing and submitting a homework on the
 * phone, exporting a homework by e-mail, and scanning a printed answer sheet. Each test starts an
 * AppRunner in setUp and stops it in tearDown. Most tests check both the screens and the last
 * request body the server received for a path, found with last(). The static helpers openHomework,
 * last, text, box and sheetPicture are also used by HomeworkRulesTest. sheetPicture draws a
 * synthetic photo of a printed sheet from the layout held in the server's store, so the scanner
 * can read it with real pixels.
 */
package com.valteza.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.homework.HomeworkInfo;
import com.google.zxing.client.homework.QuestionInfo;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valteza.student.activity.DoingHomeworkActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.SubmitHomeworkActivity;
import com.valteza.student.activity.WeeklyBriefingActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.opencv.OpenCvMainActivity;
import com.valteza.student.opencv.ROISelActivity;
import com.valteza.student.util.CameraModeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.AppRunner;
import stubserver.BackendStandIn;

/** Jobs 9-12: today's tasks, doing and submitting homework, exporting it, scanning a printed sheet. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {
    /**
     * Asset page that DoingHomeworkActivity's WebView is told has finished loading; the app only
     * pushes the questions into the page after this event.
     */
    static final String QUESTIONS_PAGE = "file:///android_asset/question_list_blockade.html";
    AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // A fresh runner and server per test, so store changes made by one test (extra class IDs,
        // a changed classID) do not reach the next.
        runner = AppRunner.start();
        // 用户在系统弹窗里允许了相机与存储
        shadowOf(runner.app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** Job 9: the home tab shows the class/subject tabs, homework covers and the message banner; a banner tap marks it read. */
    @Test
    public void todaysTasksOnTheHomeTab() {
        // Logs in as the first seeded student, whose classes have three math homeworks and one
        // English homework in the store.
        MainActivity main = (MainActivity) runner.startLoggedIn("13800000001");
        View home = main.getDoingHomeworkFragment().getView();
        // items() renders each tab as "[label ]", so the four tabs read as all tasks (3), math
        // (3), English (1) and Chinese (0).
        assertEquals("[全部任务(3) ][数学(3) ][英语(1) ][语文(0) ]", items(home.findViewById(R.id.class_list)));
        String covers = items(home.findViewById(R.id.homework_list));
        assertTrue(covers, covers.startsWith("[有理数的加减法练习 ") && covers.contains("[请在本周内订正《数轴与绝对值》的错题 数学错题 "));
        assertTrue(covers, covers.contains("[名词复数小练 "));
        // The cover of homework 801 is resolved to a URL that ends in the server's /files/cover/
        // path.
        assertTrue(main.getDoingHomeworkFragment().getAssistCover(801).getTeachingAssistCover().endsWith("/files/cover/801.jpg"));

        // 点英语页签：只剩英语作业
        AdapterView<?> tabs = home.findViewById(R.id.class_list);
        // Position 2 is the third tab, English; the click goes through the AdapterView so the
        // fragment's item listener runs as for a real tap.
        tabs.performItemClick(tabs.getChildAt(2), 2, 2);
        // Lets the filtered list be rebuilt on the main looper before the covers are read again.
        runner.settle(200);
        assertTrue(items(home.findViewById(R.id.homework_list)).startsWith("[名词复数小练 "));

        // 消息横幅：最新一条是数学周报，点开即标为已读并打开周报
        assertEquals(View.VISIBLE, home.findViewById(R.id.bannerLayout).getVisibility());
        assertTrue(text(home.findViewById(R.id.bannerLayout)).contains("数学周报"));
        assertTrue(runner.click(home.findViewById(R.id.bannerLayout), R.id.banner_item));
        // The banner tap posts the read notice; last() returns the body of the most recent request
        // to that path, or null if none was sent.
        JSONObject read = last(runner, "/message/read_commom_message");
        assertEquals(7005, read.getIntValue("messageID"));
        assertEquals(14, read.getIntValue("messageType"));
        // Locks the store while reading it, so the check does not interleave with other code that
        // synchronizes on the same object.
        synchronized (runner.server.store()) {
            assertTrue(runner.server.store().studentByMobile("13800000001").getJSONArray("readMessages").contains(7005));
        }
        // The banner also starts WeeklyBriefingActivity, carrying the title in a "data" bundle.
        Intent briefing = runner.nextStarted();
        assertEquals(WeeklyBriefingActivity.class.getName(), briefing.getComponent().getClassName());
        assertEquals("数学周报", briefing.getBundleExtra("data").getString("Title"));
    }

    /** Job 9: a new account without any homework is offered the demo homework from assets. */
    @Test
    public void newAccountGetsTheDemoHomework() {
        // Gives the second seeded student a profile and class 201, a class that has no homework,
        // so the home tab has nothing to list.
        synchronized (runner.server.store()) {
            // 刚加入 835201 班（该班还没有布置作业）的新同学
            JSONObject s = runner.server.store().studentByMobile("13800000002");
            s.put("hasProfile", true);
            s.getJSONObject("profile").put("userName", "新同学");
            s.getJSONArray("schoolClassIDs").add(201);
        }
        MainActivity main = (MainActivity) runner.startLoggedIn("13800000002");
        // With no homework the home tab shows a guide popup; tapping its image opens the demo
        // homework.
        PopupWindow guide = runner.latestPopup();
        assertTrue(guide.isShowing());
        assertTrue(runner.click(guide.getContentView(), R.id.image_view));
        Activity doing = runner.follow(5000);
        assertTrue(doing instanceof DoingHomeworkActivity);
        WebView page = doing.findViewById(R.id.doing_webview);
        runner.pageFinished(page, QUESTIONS_PAGE);
        String shown = AppRunner.lastLoaded(page);
        // The demo question set is injected with setQuestionDetail and includes question
        // 900000470.
        assertTrue(shown, shown.contains("setQuestionDetail([") && shown.contains("\"questionID\":900000470"));
        assertEquals("星学堂演示题作业 (1/5)", ((TextView) doing.findViewById(R.id.common_title_tv)).getText().toString());
        // No get_feed_homework request is sent, which shows the demo homework comes from the app's
        // assets rather than from the server.
        assertEquals(0, runner.server.requests().stream().filter(p -> p.path.equals("/student/get_feed_homework")).count());
    }

    /** Job 10: do homework 5001 on the phone (a photo answer from the system camera) and submit it. */
    @Test
    public void doHomeworkOnThePhoneAndSubmit() throws Exception {
        MainActivity main = (MainActivity) runner.startLoggedIn("13800000001");
        // Opens homework 5001, the first cover; the popup text lists title, teacher and question
        // count.
        View popup = openHomework(runner, main);
        assertTrue(text(popup), text(popup).startsWith("有理数的加减法练习 王老师 4题 "));
        runner.click(popup, R.id.start_doing_btn);
        DoingHomeworkActivity doing = (DoingHomeworkActivity) runner.follow(5000);
        assertEquals(5001, last(runner, "/student/get_feed_homework").getIntValue("homeworkID"));
        WebView page = doing.findViewById(R.id.doing_webview);
        runner.pageFinished(page, QUESTIONS_PAGE);
        // onReady is the page's own signal; after it the app loads the questions into the page
        // with setQuestionDetail.
        runner.pageEvent(page, "hybird://onReady");
        assertTrue(AppRunner.lastLoaded(page).startsWith("javascript:setQuestionDetail([{"));

        // Questions 1–3 are choice questions answered B, A and AC; question 2's answer is wrong,
        // which the wrong-book check below relies on.
        answer(page, 0, 90011, "B");
        answer(page, 1, 90012, "A");
        answer(page, 2, 90013, "AC");
        // Moves to index 3, the fourth of four questions, which the title then shows as (4/4).
        runner.pageEvent(page, "hybird://buttonNextQuestion?index=3");
        assertEquals("数学作业 (4/4)", ((TextView) doing.findViewById(R.id.common_title_tv)).getText().toString());
        runner.pageEvent(page, "hybird://takePhoto?index=3&questionID=90014");
        // With the default camera mode the app fires ACTION_IMAGE_CAPTURE; takePicture plays the
        // camera app and writes a plain picture.
        takePicture(doing, runner.nextStarted(), null);
        // The photo's local path is handed back to the page through setStudentAnswer; polling is
        // used because the result is processed asynchronously.
        assertTrue(runner.until(() -> AppRunner.lastLoaded(page).startsWith("javascript:setStudentAnswer('"), 5000));

        // isEnd opens SubmitHomeworkActivity, which first asks the server for this homework's
        // wrong-book questions.
        runner.pageEvent(page, "hybird://isEnd");
        SubmitHomeworkActivity submit = (SubmitHomeworkActivity) runner.follow(5000);
        JSONObject remind = last(runner, "/student/get_homework_wrongBook_questionList");
        assertEquals(5001, remind.getIntValue("homeworkID"));
        View sheet = submit.getWindow().getDecorView();
        assertTrue(runner.click(sheet, R.id.submit_homework_btn));
        // The submit button's text changes to the view-wrong-answers label only after the server
        // accepts the submission.
        assertTrue(runner.until(() -> "查看错题".equals(((TextView) submit.findViewById(R.id.submit_homework_btn)).getText().toString()), 8000));

        JSONObject sent = last(runner, "/student/submit_homework");
        assertEquals(1001, sent.getIntValue("classID"));
        assertEquals(4, sent.getJSONArray("answers").size());
        // The fourth answer is the uploaded photo's URL; it must sit under the server's
        // /files/answer/ and end in .jpg.
        String photo = sent.getJSONArray("answers").getJSONObject(3).getString("answer");
        assertTrue(photo, photo.startsWith(runner.server.baseUrl() + "/files/answer/") && photo.endsWith(".jpg"));
        // substring from "answer/" maps the URL to the file the upload wrote under the temp
        // directory's qiniu-store folder, e.g. .../files/answer/x.jpg becomes
        // qiniu-store/answer/x.jpg.
        assertTrue(new File(System.getProperty("java.io.tmpdir"), "qiniu-store/" + photo.substring(photo.indexOf("answer/"))).isFile());
        synchronized (runner.server.store()) {
            // The server keeps the submission under student 3001 and homework 5001.
            assertNotNull(runner.server.store().submission(3001, 5001));
            // 错选的第 2 题进了错题本
            assertTrue(runner.server.store().all("wrongbook").stream()
                    .anyMatch(w -> w.getIntValue("questionID") == 90012 && w.getIntValue("studentID") == 3001));
        }
        // 本班上一份作业(5002)还有没订正的错题，所以出现“订正错题”
        assertEquals(View.VISIBLE, submit.findViewById(R.id.correct_wrongbook_btn).getVisibility());
    }

    /** Job 10 in camera mode 0: the photo answer comes from the app's OpenCV screens (gallery import, then corner selection). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // OpenCV 读写真实像素
    public void photoAnswerFromTheOpenCvScreens() throws Exception {
        // Mode 0 routes photo answers to the app's OpenCV screens instead of the system camera
        // intent.
        CameraModeHelper.getInstance(runner.app).setCameraMode(0); // 设置页的拍照方式：0 = 应用内相机
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera with the shadow, so the in-app camera screen finds one
        // when it opens.
        ShadowCamera.addCameraInfo(0, back);
        MainActivity main = (MainActivity) runner.startLoggedIn("13800000001");
        runner.click(openHomework(runner, main), R.id.start_doing_btn);
        DoingHomeworkActivity doing = (DoingHomeworkActivity) runner.follow(5000);
        WebView page = doing.findViewById(R.id.doing_webview);
        runner.pageFinished(page, QUESTIONS_PAGE);
        runner.pageEvent(page, "hybird://buttonNextQuestion?index=3");
        runner.pageEvent(page, "hybird://takePhoto?index=3&questionID=90014");
        Activity camera = runner.follow(3000);
        assertTrue(camera instanceof OpenCvMainActivity);
        // 从相册导入一张作业照片（深色矩形为答题区）
        assertTrue(runner.click(camera.getWindow().getDecorView(), R.id.btnOpen));
        Intent gallery = runner.nextStarted();
        File picture = new File(runner.app.getCacheDir(), "page.jpg");
        // A 400x300 white page with a dark grey 280x220 rectangle at (60,40)–(340,260), giving the
        // corner selection a clear region to find.
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.DKGRAY);
        new Canvas(bmp).drawRect(60, 40, 340, 260, ink);
        ResultsJobsTest.writePicture(picture, bmp);
        // Answers the gallery intent with a file Uri; OpenCvMainActivity then opens ROISelActivity
        // on that image.
        shadowOf(camera).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity roi = runner.follow(3000);
        assertTrue(roi instanceof ROISelActivity);
        // Gives ROISelActivity time to load and process the image before its select button is
        // pressed.
        runner.settle(2000);
        assertTrue(runner.click(roi.getWindow().getDecorView(), R.id.btnSelect));
        assertTrue(runner.until(() -> AppRunner.lastLoaded(page).startsWith("javascript:setStudentAnswer('"), 5000));
        // The answer path is the first single-quoted argument of the setStudentAnswer call, so
        // splitting on ' and taking element 1 extracts it.
        String path = AppRunner.lastLoaded(page).split("'")[1];
        // The cropped file's name includes the question ID 90014 and the file is not empty.
        assertTrue(path, path.contains("90014") && new File(path).length() > 0);
        assertTrue(roi.isFinishing());
    }

    /** Job 11: export homework 5001 as a paper to the profile's e-mail. */
    @Test
    public void exportHomeworkPaperByEmail() {
        MainActivity main = (MainActivity) runner.startLoggedIn("13800000001");
        runner.click(openHomework(runner, main), R.id.export_homework_btn);
        // Export shows a confirmation naming the profile's e-mail address; the text is polled
        // because the reply arrives asynchronously.
        assertTrue(runner.until(() -> text(main.getWindow().getDecorView()).contains("作业已导出至xiaoming@example.com"), 5000));
        assertEquals(5001, last(runner, "/student/export_homework_pdf").getIntValue("homeworkID"));
        synchronized (runner.server.store()) {
            // Exactly one export record is created in the server's store.
            assertEquals(1, runner.server.store().list("exports").size());
        }
    }

    /**
     * Job 12: "整页拍照" opens the scanner; the camera hands back a photo of the printed sheet QR-5001
     * (B, D and A+C marked, a stroke in the written answer's box). The scanner reads the QR code and
     * the corner marks, gets the layout from the server and returns the read sheet; question 2 is
     * redone in OneKeyCorrectActivity and the sheet is submitted with the cropped written answer.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // 识别作业单读写真实像素
    public void scanPrintedSheet() throws Exception {
        MainActivity main = (MainActivity) runner.startLoggedIn("13800000001");
        runner.click(openHomework(runner, main), R.id.one_page_photograph);
        Intent scan = runner.nextStarted();
        // openType 1 is the value the scan launch carries from the homework popup.
        assertEquals(1, scan.getIntExtra("openType", 0));
        // Opens the scanner directly from the captured intent, since the test then drives
        // CaptureActivity itself.
        CaptureActivity scanner = (CaptureActivity) runner.open(scan);
        // 第一次使用先看帮助，关掉后拍照
        runner.settle(200);
        // On first use the scanner shows a help dialog fragment, which must be closed before the
        // shoot button is reached.
        android.support.v4.app.DialogFragment helpPage = (android.support.v4.app.DialogFragment)
                scanner.getSupportFragmentManager().findFragmentByTag("CaptureHelpFragment");
        helpPage.getView().findViewById(R.id.iv_close).performClick();
        assertTrue(runner.click(scanner.getWindow().getDecorView(), R.id.capture_shoot_btn));
        // The photo's QR text and layout are both QR-5001, with 90011 marked B, 90012 marked D and
        // 90013 marked A and C.
        takePicture(scanner, runner.nextStarted(), sheetPicture(runner, "QR-5001", "QR-5001", "90011:B", "90012:D", "90013:AC"));
        // Reading the sheet, looking up the QR code on the server and building the result can take
        // several seconds, hence the 20-second wait.
        assertTrue(runner.until(scanner::isFinishing, 20000));
        assertEquals("QR-5001", last(runner, "/common/get_qrcode_client_nocheck").getString("qrID"));
        HomeworkInfo read = (HomeworkInfo) shadowOf(scanner).getResultIntent().getSerializableExtra("homework");
        assertEquals(5001, read.getHomeworkOrWrongBookID());
        List<String> choices = new ArrayList<>();
        for (QuestionInfo q : read.getQuestionList()) {
            choices.add(q.getQI() + ":" + q.getChoiceResultVec());
        }
        // Question 90014 is the written answer, so it has no choices; its box was cropped to a
        // picture instead.
        assertEquals("[90011:[B], 90012:[D], 90013:[A, C], 90014:[]]", choices.toString());
        // The cropped written answer is saved as <picPath>.jpg in the app's temporary image
        // directory.
        assertTrue(new File(AppConfig.TEMP_IMAGE_DIR, read.getQuestionList().get(3).getPicPath() + ".jpg").length() > 0);
        // Hands the scanner's result back to MainActivity the way the framework would, which opens
        // the correction screen.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Activity corrections = runner.follow(5000);
        assertEquals("作业整页拍照", ((TextView) corrections.findViewById(R.id.common_title_tv)).getText().toString());
        WebView page = corrections.findViewById(R.id.wrongbook_webview);
        runner.pageFinished(page, "file:///android_asset/homework_result_list.html");
        assertTrue(runner.until(() -> AppRunner.lastLoaded(page).startsWith("javascript:initDataQuestion("), 5000));
        // The correction screen asks the server for the four scanned questions, in sheet order.
        assertEquals("[90011,90012,90013,90014]", last(runner, "/student/get_teaching_questions").getJSONArray("questionIDs").toJSONString());
        assertEquals("已扫描：4", ((TextView) corrections.findViewById(R.id.question_scaned_tv)).getText().toString());

        // 第 2 题涂错了：点“修改”，改选 C 后提交
        runner.pageEvent(page, "hybird://onLookQuestions?outIndex=0&inIndex=1");
        Activity redo = runner.follow(5000);
        WebView redoPage = redo.findViewById(R.id.onekey_webview);
        runner.pageFinished(redoPage, "file:///android_asset/photo_redo_wrong_book.html");
        assertTrue(AppRunner.lastLoaded(redoPage).contains("\"questionID\":90012"));
        // Submitting C in the redo page returns to the correction screen, which updates item (0,1)
        // in its page.
        runner.pageEvent(redoPage, "hybird://onSubmit?userAnswer=C");
        assertEquals(corrections, runner.follow(5000));
        assertTrue(AppRunner.lastLoaded(page).startsWith("javascript:updataQuestion(0,1,{"));

        assertTrue(runner.click(corrections.getWindow().getDecorView(), R.id.submit_answer_btn));
        // Submitting asks which homework the sheet belongs to; the dialog lists only homework
        // 5001.
        Dialog choose = ShadowDialog.getLatestDialog();
        AdapterView<?> homeworks = choose.findViewById(R.id.homework_list);
        assertEquals("[有理数的加减法练习 ]", items(homeworks));
        homeworks.performItemClick(null, 0, 0);
        choose.findViewById(R.id.ok_btn).performClick();
        assertTrue(runner.until(() -> corrections.findViewById(R.id.submit_rl).getVisibility() == View.VISIBLE, 8000));
        JSONObject sent = last(runner, "/student/submit_homework");
        // fromWhere 1 marks a submission that came from a scanned sheet, and the server stores the
        // same value.
        assertEquals(1, sent.getIntValue("fromWhere"));
        assertEquals(5001, sent.getIntValue("homeworkID"));
        String answers = sent.getJSONArray("answers").toJSONString();
        // The sent answers include B, the corrected C and AC, plus a photo URL for the written
        // answer.
        assertTrue(answers, answers.contains("\"answer\":\"B\"") && answers.contains("\"answer\":\"C\"") && answers.contains("\"answer\":\"AC\""));
        assertTrue(answers.contains(runner.server.baseUrl() + "/files/answer/"));
        assertTrue(AppRunner.lastLoaded(page).startsWith("javascript:confirmDataQuestion("));
        synchronized (runner.server.store()) {
            assertEquals(1, runner.server.store().submission(3001, 5001).getIntValue("fromWhere"));
        }
        // “完成”回到首页
        assertTrue(runner.click(corrections.getWindow().getDecorView(), R.id.submit_ok_btn));
        // The done button leads back to the MainActivity instance that started the flow.
        assertEquals(main, runner.follow(3000));
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the first cover of the all-tasks tab and returns the homework detail popup. */
    static View openHomework(AppRunner runner, MainActivity main) {
        // Uses the selected view with position 0, the first cover of the current tab; callers that
        // switched tabs get that tab's first cover.
        AdapterView<?> covers = main.getDoingHomeworkFragment().getView().findViewById(R.id.homework_list);
        covers.performItemClick(covers.getSelectedView(), 0, 0);
        // The detail popup is shown on the main looper, so it only exists after settling.
        runner.settle(200);
        PopupWindow popup = runner.latestPopup();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Moves the page to the question and then reports the answer, in the order the page raises
     * these events.
     */
    void answer(WebView page, int index, int questionID, String answer) {
        runner.pageEvent(page, "hybird://buttonNextQuestion?index=" + index);
        runner.pageEvent(page, "hybird://onIndexChange?index=" + index + "&questionID=" + questionID + "&userAnswer=" + answer);
    }

    /** The camera app: writes the picture (a plain one for null) to the EXTRA_OUTPUT file and returns OK. */
    void takePicture(Activity caller, Intent camera, Bitmap picture) throws Exception {
        // Fails with the intent's text if the caller started anything other than an image capture.
        assertEquals(String.valueOf(camera), MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The EXTRA_OUTPUT Uri path begins with /external/; that prefix is dropped and the rest is
        // resolved under external storage, where the app looks for the picture.
        ResultsJobsTest.writePicture(new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length())), picture);
        // No data intent is returned; the app reads the picture from the file it asked for.
        shadowOf(caller).receiveResult(camera, Activity.RESULT_OK, null);
        runner.settle(300);
    }

    /**
     * A photo of a printed sheet, drawn from a sheet layout in the stand-in (mm, at the 5.96 pixels a
     * mm that DecodeStringInBarcode reads): the corner marks that CheckSpecialZone looks for (2:2:6:2:2
     * pixels) at the page's top left, bottom left and bottom right, the QR code with its top-right
     * finder at the top right, each option box outlined, the given options ("90013:AC") filled in
     * and a stroke in each written answer's box.
     */
    static Bitmap sheetPicture(AppRunner runner, String qrText, String layoutID, String... filled) throws Exception {
        JSONObject layout;
        synchronized (runner.server.store()) {
            // The layout is read under the store's lock and kept as a reference for drawing;
            // positions are in mm from the page's top-left corner.
            layout = runner.server.store().map("qrcodes").getJSONObject(layoutID);
        }
        // At 5.96 px/mm with a margin of 60 px left and 70 px top, a layout 200 mm wide gives w =
        // 1192 and a bitmap 1352 px wide (w + 2*60 + 40).
        float mm = 5.96f;
        int x0 = 60, y0 = 70;
        int w = (int) (layout.getJSONObject("outter").getFloatValue("r") * mm);
        int h = (int) (layout.getJSONObject("outter").getFloatValue("b") * mm);
        Bitmap photo = Bitmap.createBitmap(w + 2 * x0 + 40, h + 2 * y0, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(photo);
        Paint black = new Paint(), white = new Paint(), outline = new Paint();
        white.setColor(Color.WHITE);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2);
        // Corner marks sit centred on the page's top-left, bottom-left and bottom-right corners.
        // Each is a 14 px black square with a white ring from 2 to 12 and a black core from 4 to
        // 10. A line through the centre therefore reads black 2, white 2, black 6, white 2, black
        // 2.
        for (int[] c : new int[][]{{x0 - 7, y0 - 7}, {x0 - 7, y0 + h - 7}, {x0 + w - 7, y0 + h - 7}}) {
            canvas.drawRect(c[0], c[1], c[0] + 14, c[1] + 14, black);
            canvas.drawRect(c[0] + 2, c[1] + 2, c[0] + 12, c[1] + 12, white);
            canvas.drawRect(c[0] + 4, c[1] + 4, c[0] + 10, c[1] + 10, black);
        }
        // 6 pixels a module: the top-right finder's centre is 3.5 modules in from the code's corner
        BitMatrix qr = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 0, 0,
                Collections.singletonMap(EncodeHintType.MARGIN, 0));
        // The code's right edge is at x0 + w + 21 and its top at y0 - 21, so its top-right finder
        // centre (3.5 modules = 21 px in) lands on (x0 + w, y0). That is the page's fourth corner.
        int left = x0 + w - 6 * qr.getWidth() + 21, top = y0 - 21;
        for (int x = 0; x < qr.getWidth(); x++) {
            for (int y = 0; y < qr.getHeight(); y++) {
                if (qr.get(x, y)) {
                    canvas.drawRect(left + 6 * x, top + 6 * y, left + 6 * x + 6, top + 6 * y + 6, black);
                }
            }
        }
        List<String> marked = Arrays.asList(filled);
        for (int i = 0; i < layout.getJSONArray("questionList").size(); i++) {
            JSONObject q = layout.getJSONArray("questionList").getJSONObject(i);
            JSONArray options = q.getJSONArray("optionList");
            // A question with no option list is a written answer; it gets a 4 px diagonal stroke
            // inset 20 px from its box, and the width is reset for the option outlines.
            if (options == null) {
                RectF box = box(x0, y0, mm, q.getJSONObject("position"));
                outline.setStrokeWidth(4);
                canvas.drawLine(box.left + 20, box.top + 20, box.right - 20, box.bottom - 20, outline);
                outline.setStrokeWidth(2);
                continue;
            }
            for (int o = 0; o < options.size(); o++) {
                String choice = q.getString("questionID") + ":";
                boolean mark = false;
                // An option is filled when an entry starts with "questionID:" and holds the
                // option's letter after the colon. For "90013:AC", option 0 (A) is found at 6 and
                // option 2 (C) at 7, while B returns -1.
                for (String f : marked) {
                    mark |= f.startsWith(choice) && f.indexOf('A' + o, choice.length()) > 0;
                }
                // A filled option is a solid black box; an unmarked one is the 2 px outline.
                canvas.drawRect(box(x0, y0, mm, options.getJSONObject(o)), mark ? black : outline);
            }
        }
        return photo;
    }

    /**
     * Converts a layout rectangle with l, t, r and b in mm to pixels, offset by the page origin;
     * e.g. l = 10 gives x0 + 59.6.
     */
    static RectF box(int x0, int y0, float mm, JSONObject tlbr) {
        return new RectF(x0 + tlbr.getFloatValue("l") * mm, y0 + tlbr.getFloatValue("t") * mm,
                x0 + tlbr.getFloatValue("r") * mm, y0 + tlbr.getFloatValue("b") * mm);
    }

    /**
     * Scans every recorded request so the last match wins; returns null when the path was never
     * posted.
     */
    static JSONObject last(AppRunner runner, String path) {
        JSONObject found = null;
        for (BackendStandIn.Posted p : runner.server.requests()) {
            if (p.path.equals(path)) {
                found = p.body;
            }
        }
        return found;
    }

    /** The texts of an adapter view's items, as the list draws them: "[a b ][c ]". */
    static String items(AdapterView<?> list) {
        // Each item is built fresh through the adapter with no convert view, so the output covers
        // every item, not just those on screen.
        StringBuilder sb = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append('[').append(text(adapter.getView(i, null, list))).append(']');
        }
        return sb.toString();
    }

    /** The visible texts under a view, in order. */
    static String text(View v) {
        // Invisible and gone views, and everything under them, add nothing.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons are TextViews too, so their labels are included; an empty text adds nothing, and
        // any other text adds itself plus a space.
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return t.length() == 0 ? "" : t + " ";
        }
        StringBuilder sb = new StringBuilder();
        // Group children are visited depth-first in child order; leaf views that are not TextViews
        // add nothing.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
