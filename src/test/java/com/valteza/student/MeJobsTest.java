/*
 * Drives the student app's "Me" features end to end under Robolectric: each test gets a fresh
 * AppRunner, acts on real activities, and checks both the screen and what reached the local server
 * behind runner.server. Most tests start with home(), which logs in and drains the screens the app
 * opens on top, or with fromMe(), which walks from MainActivity to the Me page and on to one of
 * its screens. Interaction goes through tap, popup, clickPopup and row, each of which fails the
 * test as soon as its target is absent. Results are read back through posted(), which filters the
 * server's recorded requests by path, and student(), which reads the server's stored data under
 * its lock.
 */
package com.valteza.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.activity.ChangeProfileActivity;
import com.valteza.student.activity.CommonWebViewActivity;
import com.valteza.student.activity.FeedbackActivity;
import com.valteza.student.activity.NewClassManagerActivity;
import com.valteza.student.activity.ShowFunctionActivity;
import com.valteza.student.activity.TestActivity;
import com.valteza.student.activity.VideoPlayActivity;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.ProfileDataEntity;
import com.valteza.student.presenter.GuidePagerPresenter;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;
import io.sigpipe.jbsdiff.Diff;
import stubserver.AppRunner;

/** Jobs 32-39: profile, classes, invite parents, feedback, about and update, intro videos, log upload, rest reminder. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    /**
     * Shared by every helper below; holds the running app, its looper control and the server for
     * the current test.
     */
    AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // Started before each test so no test sees another test's login, requests or stored
        // changes.
        runner = AppRunner.start();
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next one starts from a fresh runner.
        runner.stop();
    }

    // ---------------- 32. profile ----------------

    @Test
    public void profileEditsNameSexAndBirthday() {
        // Reaches the profile screen by its Me button, so the whole login and navigation path runs
        // first.
        Activity info = fromMe(R.id.user_details_btn);
        row(info, "name");
        ((EditText) popup(R.id.me_edit_information)).setText("林晓明");
        clickPopup(R.id.me_name_edit_ok);
        row(info, "gender");
        ((RadioGroup) popup(R.id.me_information_rgp)).check(R.id.me_information_women);
        clickPopup(R.id.me_sex_edit_ok);
        row(info, "birthday");
        ((DatePicker) popup(R.id.me_edit_birthday)).updateDate(2009, 4, 12);
        clickPopup(R.id.me_birthday_edit_ok);
        // One update_profile request per edit, so three edits must give three posts; the wait
        // covers their asynchronous sending.
        assertTrue(runner.until(() -> posted("/V3/student/update_profile").size() == 3, 5000));
        // Checks the server's stored copy, proving the edits were applied and not only shown.
        JSONObject profile = student("13800000001").getJSONObject("profile");
        assertEquals("林晓明", profile.getString("userName"));
        // The women radio button maps to sexID 2 in the request the app sends.
        assertEquals(2, profile.getIntValue("sexID"));
        assertEquals(20090512, profile.getIntValue("birthday"));
        assertTrue(shows(info, "修改成功"));

        // the e-mail must match the hidden AppConfig.pendingText: any address is refused there
        row(info, "email");
        ((EditText) popup(R.id.email_edit)).setText("lin@school.example");
        clickPopup(R.id.email_edit_ok);
        assertTrue(shows(info, "邮箱地址不合法"));
        // Still three posts: the refused address produced no request at all.
        assertEquals(3, posted("/V3/student/update_profile").size());
    }

    @Test
    public void changePasswordStopsAtTheHiddenPhonePattern() {
        Activity info = fromMe(R.id.user_details_btn);
        row(info, "change_pwd");
        // The change_pwd row opens a new activity, which follow returns.
        Activity pwd = runner.follow(3000);
        // The phone field arrives filled with the logged-in student's number.
        assertEquals("13800000001", ((EditText) pwd.findViewById(R.id.phone_edit)).getText().toString());
        tap(pwd, R.id.get_code_btn);
        // the phone must match the hidden AppConfig.tokenText: the code is never requested
        assertTrue(shows(pwd, pwd.getString(R.string.please_enter_right_phone)));
        assertTrue(posted("/user/send_verifycode").isEmpty());
    }

    @Test
    public void changeProfileOpensByItsIntentAndSaves() {
        home();
        Bundle data = new Bundle();
        data.putString("From", "MeFragment");
        // ChangeProfileActivity reads its extras from a Bundle under the key "data"; "From" tells
        // it which page opened it.
        Activity page = runner.launch(ChangeProfileActivity.class, new Intent().putExtra("data", data));
        assertEquals("林小明", ((TextView) page.findViewById(R.id.person_information_name)).getText().toString());
        tap(page, R.id.person_information_name);
        ((EditText) popup(R.id.me_edit_information)).setText("林小明明");
        clickPopup(R.id.me_name_edit_ok);
        // The top-bar button saves and closes the page; the wait returns once finishing is set.
        tap(page, R.id.common_other_btn);
        assertTrue(runner.until(page::isFinishing, 5000));
        JSONObject body = posted("/V3/student/update_profile").get(0);
        assertEquals("林小明明", body.getString("userName"));
        assertEquals("林小明明", student("13800000001").getJSONObject("profile").getString("userName"));
    }

    // ---------------- 33. classes ----------------

    @Test
    public void classesJoinByCodeInviteAndLeave() {
        // Passing class_list makes fromMe click the first class row instead of a button.
        NewClassManagerActivity classes = (NewClassManagerActivity) fromMe(R.id.class_list);
        ListView list = ((PullToRefreshListView) classes.findViewById(R.id.class_list)).getRefreshableView();
        // The logged-in student starts with one class.
        assertTrue(runner.until(() -> rows(list) == 1, 5000));

        tap(classes, R.id.class_join_btn);
        Activity query = runner.follow(3000);
        ((EditText) query.findViewById(R.id.common_edit)).setText("835201");
        // The entered code triggers a lookup; the class name field filling in shows the server
        // answered.
        assertTrue(runner.until(() -> !((TextView) query.findViewById(R.id.sc_name_tv)).getText().toString().isEmpty(), 5000));
        tap(query, R.id.common_ok);
        // Confirming returns to the same class manager instance, whose list then grows to two
        // rows.
        assertEquals(classes, runner.follow(3000));
        assertTrue(runner.until(() -> rows(list) == 2, 5000));
        assertEquals("835201", posted("/V3/student/apply_class").get(0).getString("classCode"));

        // OnekeyShare.SHARED records each share call, so the size before the tap is the baseline
        // for one new entry.
        int before = OnekeyShare.SHARED.size();
        rowView(list, 0).findViewById(R.id.invitation_btn).performClick();
        assertEquals(before + 1, OnekeyShare.SHARED.size());
        assertTrue(OnekeyShare.SHARED.get(before).get("url").contains("class_code="));

        // Leaving asks for the password in a popup; the server then gets it in the leave_class
        // body.
        rowView(list, 0).findViewById(R.id.right_btn).performClick();
        ((EditText) popup(R.id.login_pwd)).setText("123456");
        clickPopup(R.id.me_delete_ok);
        assertTrue(runner.until(() -> rows(list) == 1, 5000));
        assertEquals("123456", posted("/V3/student/leave_class").get(0).getString("password"));

        tap(classes, R.id.common_back_btn);
        // Going back sends an intent with a fixed action so other screens can refresh their class
        // data.
        Intent back = runner.nextStarted();
        assertEquals("com.valteza.student.JOIN_OR_EXIT_CLASS", back.getAction());
    }

    @Test
    public void classGuideOverlayOpensWhenTheIntentComesFromMain() {
        home();
        Bundle data = new Bundle();
        data.putString("fromPage", "MainActivity");
        // fromPage "MainActivity" is what makes the class manager start its guide overlay.
        runner.launch(NewClassManagerActivity.class, new Intent().putExtra("data", data));
        Activity guide = runner.follow(3000);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.bottom_view).getVisibility());
        tap(guide, R.id.close_forever_btn);
        assertTrue(guide.isFinishing());
        // Closing forever clears this tag in SettingsStore, so the overlay is not offered again.
        assertFalse(SettingsStore.getInstance().isTagEnabled("my_class_guide_key"));
    }

    // ---------------- 34. invite parents ----------------

    @Test
    public void inviteParentsSharesTheLinkThroughWechat() {
        Activity web = fromMe(R.id.wechat_share_ll);
        assertTrue(web instanceof CommonWebViewActivity);
        WebView webView = web.findViewById(R.id.common_webview);
        // The web page loaded is the app's configured invitation address.
        assertEquals(AppConfig.getInvitationUrl(), AppRunner.lastLoaded(webView));
        int before = OnekeyShare.SHARED.size();
        // Simulates the page firing its custom-scheme link; the app reads parent_link and shares
        // it.
        runner.pageEvent(webView, "hybird://parentNotice?parent_link=https://parent.example/join/3001");
        assertEquals(before + 1, OnekeyShare.SHARED.size());
        assertEquals("Wechat", OnekeyShare.SHARED.get(before).get("platform"));
        assertEquals("https://parent.example/join/3001", OnekeyShare.SHARED.get(before).get("url"));
        assertEquals("林小明邀请您", OnekeyShare.SHARED.get(before).get("title"));
    }

    // ---------------- 35. feedback ----------------

    @Test
    public void feedbackSendsTextPhotoAndVoice() throws Exception {
        // Camera, microphone and storage permissions are granted up front so no permission prompt
        // stops the flow.
        shadowOf(runner.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reports storage as mounted, since attachments are written under AppConfig directories.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity feedback = fromMe(R.id.me_feedback_btn);
        ((EditText) feedback.findViewById(R.id.me_feedback_edit_text)).setText("错题本打不开");
        tap(feedback, R.id.type_1);

        tap(feedback, R.id.append_voice_icon);
        clickPopup(R.id.me_feedback_photo_album);
        File photo = file(new File(AppConfig.IMAGE_DIR, "album.jpg"), "jpeg bytes");
        // Feeds the photo file back as the result of the picker the app just started.
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        tap(feedback, R.id.append_voice_icon);
        clickPopup(R.id.me_feedback_record);
        View talk = popup(R.id.me_feedback_talking);
        // Loops, sleeping half a second at a time, while DateUtils.getSecondOfTime of now is above
        // 55, so the press below, about 1.1 s long, starts no later than second 55.
        while (DateUtils.getSecondOfTime(System.currentTimeMillis()) > 55) {
            Thread.sleep(500);
        }
        // A down event, then a long click, starts recording; the up event after the sleep stops
        // it.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        talk.performLongClick();
        file(new File(AppConfig.RECORD_DIR, "record.mp3"), "aac bytes"); // what the microphone records
        Thread.sleep(1100);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        runner.settle(100);
        // removing the photo keeps the recording; the photo is then added again
        ListView files = feedback.findViewById(R.id.me_feedback_add_photo_lv);
        // The photo was added first, so row 0 is the photo; removing it must not delete the
        // recording.
        rowView(files, 0).findViewById(R.id.me_feedback_cancel).performClick();
        assertTrue(new File(AppConfig.RECORD_DIR, "record.mp3").exists());
        tap(feedback, R.id.append_voice_icon);
        clickPopup(R.id.me_feedback_photo_album);
        // The photo is picked again so the submission carries both attachments.
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        tap(feedback, R.id.me_feedback_sumbit);
        assertTrue(runner.until(feedback::isFinishing, 10000));
        JSONObject body = posted("/common/feedback").get(0);
        assertEquals("错题本打不开", body.getString("content"));
        // The picture field holds an uploaded file address under /files/feedback/ ending in .jpg.
        assertTrue(body.getString("picture").contains("/files/feedback/") && body.getString("picture").contains(".jpg"));
        assertTrue(body.getString("audio").trim().endsWith(".mp3"));
        // The first theme sent is the label of the tapped type_1 button.
        assertEquals(((TextView) feedback.findViewById(R.id.type_1)).getText().toString(),
                body.getJSONArray("theme").getString(0));
    }

    @Test
    public void feedbackUploadsTheScreenshotAScreenPassesIn() {
        Activity main = home();
        // what the answer screens pass as PhotoUrl: their screen captured by the app's presenter helper
        Bundle data = new Bundle();
        // Captures MainActivity's screen as Base64 with the same presenter helper the answer
        // screens use.
        data.putString("PhotoUrl", new GuidePagerPresenter().captureFragmentScreenBase64((BaseFragmentActivity) main));
        data.putInt("QuestionId", 90022);
        Activity feedback = runner.launch(FeedbackActivity.class, new Intent().putExtra("data", data));
        // The passed screenshot appears as the single attachment row.
        assertEquals(1, ((ListView) feedback.findViewById(R.id.me_feedback_add_photo_lv)).getAdapter().getCount());
        tap(feedback, R.id.me_feedback_sumbit);
        assertTrue(runner.until(feedback::isFinishing, 10000));
        JSONObject body = posted("/common/feedback").get(0);
        assertEquals(90022, body.getIntValue("questionID"));
        String picture = body.getString("picture");
        // Strips everything up to and including "/files/" (7 characters) from the address, e.g.
        // ".../files/feedback/a.jpg" becomes "feedback/a.jpg", and checks that file exists in the
        // upload store directory, taken from qiniu.store.dir or else tmpdir/qiniu-store.
        assertTrue(picture, new File(System.getProperty("qiniu.store.dir", new File(System.getProperty("java.io.tmpdir"),
                "qiniu-store").getPath()), picture.substring(picture.indexOf("/files/") + 7)).isFile());
    }

    // ---------------- 36. about and update ----------------

    @Test
    public void aboutFindsAnUpdateAndBuildsItFromThePatch() throws Exception {
        shadowOf(runner.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity about = fromMe(R.id.me_about_btn);
        // The running package is the old side of the patch; if its file does not exist, empty
        // bytes are used instead.
        File oldApk = new File(runner.app.getPackageResourcePath());
        byte[] newApk = "the new apk".getBytes(StandardCharsets.UTF_8);
        File patch = new File(System.getProperty("qiniu.store.dir",
                new File(System.getProperty("java.io.tmpdir"), "qiniu-store").getPath()), "version/student.patch");
        patch.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(patch)) {
            // Writes a jbsdiff patch that turns the old package bytes into the new bytes.
            Diff.diff(oldApk.exists() ? Files.readAllBytes(oldApk.toPath()) : new byte[0], newApk, out);
        }
        // Locks the store while editing it, as student() does when reading it.
        synchronized (runner.server.store()) {
            JSONObject version = runner.server.store().data.getJSONObject("version");
            version.put("versionCode", 321);
            version.put("version", "3.2.1");
            // The server path /files/version/student.patch maps to version/student.patch inside
            // the store directory, where the patch was just written.
            version.put("patchUrl", runner.server.baseUrl() + "/files/version/student.patch");
        }
        tap(about, R.id.me_weidoctor);
        // The version check runs in the background, so the test waits for the offer dialog.
        assertTrue(runner.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(shows(offer.getWindow().getDecorView(), "发现新版本"));
        offer.getWindow().getDecorView().findViewById(R.id.ok_btn).performClick();
        // the patch is downloaded and merged (BigNews); the merged package is not signed like the app
        assertTrue(runner.until(() -> "安装包校验失败，请重新下载".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void aboutOpensHelpPrivacyClearsCacheAndDialsService() throws Exception {
        Activity about = fromMe(R.id.me_about_btn);
        tap(about, R.id.software_des);
        Activity describe = runner.follow(3000);
        tap(describe, R.id.doing_homework_btn);
        Activity pages = runner.follow(3000);
        assertEquals(pages.getString(R.string.doing_homework), ((TextView) pages.findViewById(R.id.software_title_tv)).getText().toString());

        tap(about, R.id.privacy_protocol);
        Activity privacy = runner.follow(3000);
        assertEquals("https://assets.app.example/html/privacy_protocol.html",
                AppRunner.lastLoaded(privacy.findViewById(R.id.agreement_web_view)));

        // A file placed in the cache directory must be gone after clearing.
        File cached = file(new File(about.getCacheDir(), "img.cache"), "cached");
        tap(about, R.id.clear_cache);
        runner.latestPopup().getContentView().findViewById(R.id.commit_btn).performClick();
        assertFalse(cached.exists());
        // The size label must equal a fresh size computation after clearing.
        assertEquals(AppUtils.getCacheSize(about), ((TextView) about.findViewById(R.id.cache_size_tv)).getText().toString());

        tap(about, R.id.service_phone);
        assertTrue(shows(runner.latestPopup().getContentView(), "400-800-6000"));
        runner.latestPopup().getContentView().findViewById(R.id.commit_btn).performClick();
        // Confirming the number starts a dial intent, not a direct call.
        Intent dial = runner.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-6000", dial.getDataString());
    }

    @Test
    public void helperJoinClassPagesEndOnTheMePage() {
        Activity helper = fromMe(R.id.me_helper_ll);
        tap(helper, R.id.join_class_helper_btn);
        Activity pages = runner.follow(3000);
        ViewPager pager = pages.findViewById(R.id.show_software_page);
        // The join-class helper has five pages; the last one (index 4) ends the tour.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4, false);
        // ViewPager only keeps nearby pages as children, so after jumping to page 4 the looper
        // runs to let that page's view exist before page() searches for it.
        runner.settle(100);
        page(pager, v -> Integer.valueOf(4).equals(v.findViewById(R.id.show_software_item).getTag()))
                .findViewById(R.id.show_software_item).performClick();
        // The last page opens NewMeActivity and closes the helper.
        assertEquals("com.valteza.student.activity.NewMeActivity", runner.nextStarted().getComponent().getClassName());
        assertTrue(pages.isFinishing());
    }

    @Test
    public void showFunctionOpensByItsIntentAndEntersMain() {
        home();
        Activity function = runner.launch(ShowFunctionActivity.class, new Intent());
        ViewPager pager = function.findViewById(R.id.content_view);
        // Four pages; page() picks the one whose goto_use_tv is visible, without assuming which
        // index that is.
        assertEquals(4, pager.getAdapter().getCount());
        page(pager, v -> v.findViewById(R.id.goto_use_tv).getVisibility() == View.VISIBLE)
                .findViewById(R.id.goto_use_tv).performClick();
        Intent main = runner.nextStarted();
        assertEquals("com.valteza.student.USER_REGIST_SUCCESS", main.getAction());
        // The intent into MainActivity carries gotoPage 4 in its "data" bundle.
        assertEquals(4, main.getBundleExtra("data").getInt("gotoPage"));
        assertTrue(function.isFinishing());
    }

    @Test
    public void testActivityOpensByItsIntentAndStacksTwoImages() throws Exception {
        home();
        // Two images of width 40 and heights 30 and 50 in the temp image directory.
        saveImage("123.jpg", 40, 30);
        saveImage("456.jpg", 40, 50);
        Activity test = runner.launch(TestActivity.class, new Intent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) test.findViewById(R.id.img_ico)).getDrawable()).getBitmap();
        // The shown bitmap is the two images stacked: 30 + 50 = 80 pixels high.
        assertEquals(80, shown.getHeight());
        tap(test, R.id.select_photo);
        assertEquals(Intent.ACTION_PICK, shadowOf(test).getNextStartedActivityForResult().intent.getAction());
    }

    // ---------------- 37. intro videos ----------------

    @Test
    public void introVideosPlayOneByOneAfterAnUpdate() {
        // Every media source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        runner.startLoggedIn("13800000001");
        Activity video = runner.follow(3000);
        assertTrue(video instanceof VideoPlayActivity);
        SurfaceView surface = video.findViewById(R.id.surfaceview);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric never creates a real surface, so each registered callback is told about the
        // surface by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Four clips: each waits 1100 ms of looper time, past a clip's 1000 ms length, then a tap
        // moves on; only after the fourth does the activity finish.
        for (int clip = 1; clip <= 4; clip++) {
            assertFalse("clip " + clip + " plays", video.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            surface.performClick();
        }
        assertTrue(video.isFinishing());
        // After the videos play, the key for this screen reads as disabled in SettingsStore.
        assertFalse(SettingsStore.getInstance().isKeyEnabled(video));
    }

    // ---------------- 38. daily log upload ----------------

    @Test
    public void dailyLogUploadZipsEarlierLogsAndSubmitsTheirAddress() throws Exception {
        // A log with an earlier date in its name, written before login so the upload finds it.
        File old = file(new File(AppConfig.LOG_DIR, "log-20200101.txt"), "2020-01-01 08:00:00 [INFO] x: started\n");
        home();
        assertTrue(runner.until(() -> !posted("/common/submit_log").isEmpty(), 10000));
        String content = posted("/common/submit_log").get(0).getString("content");
        // The earlier log is zipped and its uploaded address is sent as content.
        assertTrue(content, content.endsWith("/files/log/student/log-20200101.zip"));
        // The source text file is removed once uploaded.
        assertFalse(old.exists());
        // The stored upload date becomes today's compact date.
        assertEquals(DateUtils.compactDateFormat.format(new Date()), SettingsStore.getInstance().getUploadLogDate());
        // today's log (AppLogger's current file) stays for a later day
        assertTrue(new File(AppConfig.LOG_DIR, "log-" + DateUtils.compactDateFormat.format(new Date()) + ".txt").exists());
    }

    // ---------------- 39. eye-care rest reminder ----------------

    @Test
    public void restReminderAfterTheContinuousTimeThenRestMode() {
        home();
        // The default continuous use limit, in seconds.
        assertEquals(2700, SettingsStore.getInstance().getContinueTime());
        // Moves the last active time 2701 s back, one second past the 2700 s limit.
        MyApplication.lastActiveTime = System.currentTimeMillis() - 2701 * 1000L;
        // Advances the main looper clock 61 seconds so delayed main-thread work that compares
        // lastActiveTime gets its turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        assertTrue(shows(reminder.getWindow().getDecorView(), "连续使用手机超过45分钟"));
        // The application-wide flag shows a reminder is up.
        assertTrue(MyApplication.popupShown);
        // after the 10 s countdown the resting dialog takes over
        assertTrue(runner.until(() -> ShadowDialog.getLatestDialog() != reminder
                && ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.sleeping_count_tv) != null, 80000));
        // The resting dialog replaces the reminder rather than stacking on it.
        assertFalse(reminder.isShowing());
    }

    // ---------------- helpers ----------------

    /** MainActivity after the trusted login, with the intro video it opens set aside. */
    Activity home() {
        // Logs in with the saved test student and returns MainActivity.
        Activity main = runner.startLoggedIn("13800000001");
        // Drains started intents the app queued on top of MainActivity, so later follow calls see
        // only what the test triggers.
        while (runner.nextStarted() != null) {
            // the intro video after a new version
        }
        return main;
    }

    /** Opens the Me page from MainActivity's icon and then the screen behind one of its buttons. */
    Activity fromMe(int buttonId) {
        Activity main = home();
        tap(main, R.id.me_icon);
        Activity me = runner.follow(3000);
        // Lets the Me page's loading finish before its views are clicked.
        runner.settle(1000);
        if (buttonId == R.id.class_list) { // the student's class rows open class management
            ListView classes = me.findViewById(R.id.class_list);
            // Position 0 is the first class row; passing a null view is enough for the list's item
            // listener here.
            classes.performItemClick(null, 0, 0);
        } else {
            tap(me, buttonId);
        }
        // Returns whatever activity the button or row started.
        return runner.follow(3000);
    }

    void tap(Activity activity, int id) {
        // The click must land on a visible view; the failure message names the resource so a
        // broken step is easy to spot.
        assertTrue("shown: " + activity.getResources().getResourceEntryName(id),
                runner.click(activity.getWindow().getDecorView(), id));
    }

    View popup(int id) {
        // Always the most recent popup, so callers must open it just before looking up its views.
        View view = runner.latestPopup().getContentView().findViewById(id);
        // A missing view fails here instead of as a later null dereference.
        assertNotNull(view);
        return view;
    }

    void clickPopup(int id) {
        popup(id).performClick();
        // Popup buttons often post work to the looper; 200 ms lets it run before the next step.
        runner.settle(200);
    }

    /** Taps the profile row of the given type on UserInfoActivity. */
    void row(Activity info, String type) {
        ListView list = ((PullToRefreshListView) info.findViewById(R.id.info_list)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        // Finds the row by its entity's type rather than by position, so reordering the profile
        // rows does not break tests.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ProfileDataEntity && type.equals(((ProfileDataEntity) item).getType())) {
                // Builds the row's view from the adapter and uses the index as both position and
                // id.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                runner.settle(200);
                return;
            }
        }
        // Fails when no row carries this type.
        throw new AssertionError("no row " + type);
    }

    private static View page(ViewPager pager, java.util.function.Predicate<View> which) {
        // Scans child views, not adapter positions, because children are not kept in page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (which.test(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no such page");
    }

    static int rows(ListView list) {
        // Counts only real rows: with one header view and an adapter count of 2, this returns 1;
        // no adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    static View rowView(ListView list, int index) {
        // Shifts by the header count, e.g. row 0 with one header is adapter position 1.
        int position = index + list.getHeaderViewsCount();
        // Builds a fresh row view from the adapter, so clicks reach whatever listeners the adapter
        // attaches there.
        return list.getAdapter().getView(position, null, list);
    }

    List<JSONObject> posted(String path) {
        List<JSONObject> out = new ArrayList<>();
        // Keeps the server's recording order, so get(0) is the first matching request.
        for (stubserver.BackendStandIn.Posted p : runner.server.requests()) {
            // Exact path match; a path with a different prefix is not counted.
            if (p.path.equals(path)) {
                out.add(p.body);
            }
        }
        return out;
    }

    JSONObject student(String mobile) {
        // The store is read under its own lock.
        synchronized (runner.server.store()) {
            return runner.server.store().studentByMobile(mobile);
        }
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    static boolean shows(View view, String text) {
        // Substring match on any TextView, which includes buttons and edit fields.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Depth-first through every child until one matches.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static File file(File file, String content) throws IOException {
        // Creates missing directories, then writes or overwrites the file as UTF-8.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static void saveImage(String name, int w, int h) throws IOException {
        File file = new File(AppConfig.TEMP_IMAGE_DIR, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank bitmap of the given size as JPEG at quality 90.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
