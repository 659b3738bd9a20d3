/*
 * Robolectric tests that drive the app through AppRunner from LoadingActivity, the way a user
 * would, against a stub server that logs every posted path and body. Each test clicks views, waits
 * for the next started activity with follow or followTo, and then checks screen texts, snackbar
 * messages, the request log through paths() and last(), the saved token and the application's
 * student. setUp gives every test a fresh runner and clears the static JPush flags, and tearDown
 * stops it. The static helpers take the runner as an argument so AccountRulesTest can reuse them,
 * and the private overloads bind them to this class's runner.
 */
package com.valteza.student;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valteza.student.activity.AgreementWebviewActivity;
import com.valteza.student.activity.GuideActivity;
import com.valteza.student.activity.LoadingActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.NewLoginAndRegistActivity;
import com.valteza.student.activity.NewMeActivity;
import com.valteza.student.activity.QueryClassEntityActivity;
import com.valteza.student.activity.SettingActivity;
import com.valteza.student.activity.UserInitActivity;
import com.valteza.student.activity.WeeklyBriefingActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.util.CameraModeHelper;
import com.valteza.student.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;
import stubserver.AppRunner;
import stubserver.BackendStandIn;

/**
 * The account jobs (map/jobs.md 1-8), each from the launcher. The phone and SMS-code checks of
 * AccountPresenter compare against the hidden patterns AppConfig.tokenText/draftText, which stay
 * as the first commit has them: a real phone number fails there, so those flows stop at
 * "请输入正确的手机号" before any request; the tests show how far each one runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The exact snackbar text each flow expects when the phone check rejects a number; tests
     * compare with equals, so any change to that wording in the app must be copied here.
     */
    static final String PHONE_CHECK = "请输入正确的手机号";
    /**
     * Created anew in setUp for each test; it owns the launched activities and the stub server
     * whose request log the helpers read.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // A new runner per test keeps the request log, stored data and started screens from
        // leaking from one test into the next.
        runner = AppRunner.start();
        // These flags are static, so without this reset a JPush init or stop from an earlier test
        // could make the assertions here pass on their own.
        JPushInterface.initialized = false;
        JPushInterface.stopped = false;
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones too, so the next setUp starts clean.
        runner.stop();
    }

    /** Job 1: agreement popup and its two links, SDKs + /common/get_data on agree, four guide pages, then login. */
    @Test
    public void firstRunConsentAndIntro() {
        // ACTION_MAIN without a "mobile" extra is the plain first start, which shows the agreement
        // popup before anything else.
        runner.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        PopupWindow agreement = runner.latestPopup();
        assertTrue(agreement.isShowing());
        TextView text = agreement.getContentView().findViewById(R.id.agreement_tv);
        // The spans come back in text order: index 0 opens the terms page and index 1 the privacy
        // page, as the two checks below show.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        Activity terms = runner.follow(1000);
        assertTrue(terms instanceof WeeklyBriefingActivity);
        assertEquals("https://www.app-vendor.example/agreement/", AppRunner.lastLoaded(webView(terms)));
        links[1].onClick(text);
        Activity privacy = runner.follow(1000);
        assertTrue(privacy instanceof AgreementWebviewActivity);
        assertEquals("https://assets.app-vendor.example/html/privacy_protocol.html", AppRunner.lastLoaded(webView(privacy)));
        // An empty request log: reading the links must not post anything before the user agrees.
        assertTrue(paths().isEmpty());

        agreement.getContentView().findViewById(R.id.agree_btn).performClick();
        Activity guide = runner.follow(10000);
        assertTrue(JPushInterface.initialized);
        // paths() puts a space after every path, so a single request reads as "/common/get_data "
        // with a trailing space.
        assertEquals("/common/get_data ", paths());
        // Reading school 1 back from the local database shows that the get_data response was
        // stored.
        assertEquals("示例学堂实验中学", new BasicDataDao().getSchoolById(1).getSchoolName());
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The start button does not respond until the pager reaches its last page, index 3 of the
        // 4 counted above.
        assertFalse(runner.click(root(guide), R.id.start_use_btn));
        pager.setCurrentItem(3, false);
        // Gives the page change time to take effect before the button is tried again.
        runner.settle(100);
        assertTrue(runner.click(root(guide), R.id.start_use_btn));
        Activity login = runner.follow(3000);
        assertTrue(login instanceof NewLoginAndRegistActivity);
        assertEquals("密码登录", text(login, R.id.login_mode_tv));
    }

    /** Job 2: phone + password; the phone check (hidden pattern) stops it before /V3/student/student_login. */
    @Test
    public void passwordLogin() {
        NewLoginAndRegistActivity login = openLogin();
        // This number fails the phone check, so no student_login is posted and the screen stays
        // open.
        type(login, R.id.login_phone_edit, "13800000001");
        type(login, R.id.login_pwd_edit, "123456");
        runner.click(root(login), R.id.login_btn);
        assertEquals(PHONE_CHECK, snackbar(login));
        assertFalse(paths().contains("student_login"));
        assertFalse(login.isFinishing());
    }

    /** Job 3: SMS-code login; "get code" stops at the phone check before /user/send_verifycode. */
    @Test
    public void smsCodeLogin() {
        NewLoginAndRegistActivity login = openLogin();
        // Switching to code mode changes the mode label and shows the get-code button that is
        // pressed below.
        runner.click(root(login), R.id.code_login_btn);
        assertEquals("验证码登录", text(login, R.id.login_mode_tv));
        assertTrue(login.findViewById(R.id.login_get_code_btn).isShown());
        type(login, R.id.login_phone_edit, "13800000001");
        runner.click(root(login), R.id.login_get_code_btn);
        assertEquals(PHONE_CHECK, snackbar(login));
        assertFalse(paths().contains("send_verifycode"));
    }

    /** Job 4: step 1 (class code + name) runs through the server to step 2; step 2 stops at the phone check. */
    @Test
    public void registerInTwoSteps() {
        NewLoginAndRegistActivity login = openLogin();
        // bottom_btn switches to register mode, which starts on step 1 (class code and name).
        runner.click(root(login), R.id.bottom_btn);
        assertEquals("注册", text(login, R.id.login_mode_tv));
        assertTrue(login.findViewById(R.id.regist_step1_layout).isShown());
        type(login, R.id.class_code_edit, "735101");
        type(login, R.id.stu_name_edit, "周小雨");
        runner.click(root(login), R.id.next_step_btn);
        // Waits up to 3000 ms; step 2 appears only after the server has answered
        // get_class_of_classcode.
        runner.until(() -> login.findViewById(R.id.regist_login_layout).isShown(), 3000);
        // last returns the latest post to this exact path and fails the test if there is none.
        BackendStandIn.Posted step1 = last("/V3/student/get_class_of_classcode");
        assertEquals("735101", step1.body.getString("classCode"));
        assertEquals("周小雨", step1.body.getString("studentName"));
        assertFalse(login.findViewById(R.id.regist_step1_layout).isShown());
        assertEquals("注册", text(login, R.id.login_btn));

        // Ticks the agreement so the flow gets past that check and reaches the phone check.
        runner.click(root(login), R.id.ll_clause_ico);
        type(login, R.id.login_phone_edit, "13900000009");
        type(login, R.id.login_pwd_edit, "654321");
        runner.click(root(login), R.id.login_get_code_btn);
        assertEquals(PHONE_CHECK, snackbar(login));
        assertFalse(paths().contains("send_verifycode"));
    }

    /** Job 5: forgotten password mode; "get code" stops at the phone check. */
    @Test
    public void forgotPassword() {
        NewLoginAndRegistActivity login = openLogin();
        runner.click(root(login), R.id.forgot_pwd);
        assertEquals("忘记密码", text(login, R.id.login_mode_tv));
        assertEquals("确认修改", text(login, R.id.login_btn));
        type(login, R.id.login_phone_edit, "13800000001");
        runner.click(root(login), R.id.login_get_code_btn);
        assertEquals(PHONE_CHECK, snackbar(login));
        assertFalse(paths().contains("send_verifycode"));
    }

    /** Job 6: LoadingActivity with extra "mobile" logs in trusted and opens MainActivity(LOGIN_SUCCESS). */
    @Test
    public void trustedLoginFromOutsideLauncher() {
        Activity main = startTrusted("13800000001");
        assertTrue(main instanceof MainActivity);
        assertEquals("com.valteza.student.LOGIN_SUCCESS", main.getIntent().getAction());
        assertEquals("13800000001", last("/V3/student/student_login_trusted").body.getString("mobile"));
        // 3001 is the ID the stub server keeps for this number, and the non-empty token shows that
        // the login response was saved.
        assertEquals(3001, ((MyApplication) main.getApplication()).getStudent().getStudentID());
        assertFalse(SettingsStore.getInstance().getToken().isEmpty());
    }

    /** Job 7: a student without profile sets name and class (by code) in UserInitActivity and lands in MainActivity. */
    @Test
    public void firstLoginClassSetup() {
        // In the stub store this number has no profile, so the trusted login routes to
        // UserInitActivity and not to MainActivity.
        Activity init = startTrusted("13800000002");
        assertTrue(init instanceof UserInitActivity);
        runner.settle(1000);
        // Matching both paths as one substring checks that the two requests were posted one right
        // after the other, in this order.
        assertTrue(paths().contains("/student/get_profile /V3/student/get_school_classes"));
        runner.click(root(init), R.id.rl_name_btn);
        View nameBox = runner.latestPopup().getContentView();
        ((TextView) nameBox.findViewById(R.id.me_edit_information)).setText("赵小乐");
        nameBox.findViewById(R.id.me_name_edit_ok).performClick();
        assertEquals("赵小乐", text(init, R.id.user_name_tv));

        runner.click(root(init), R.id.rl_school_btn);
        Activity query = runner.follow(3000);
        assertTrue(query instanceof QueryClassEntityActivity);
        type(query, R.id.common_edit, "835201");
        // The class is looked up as the code is typed, so the test waits for the class name to
        // fill in.
        runner.until(() -> text(query, R.id.sc_name_tv).length() > 0, 3000);
        assertEquals("示例学堂实验中学八年级1班", text(query, R.id.sc_name_tv));
        runner.click(root(query), R.id.common_ok);
        // assertSame checks that OK returns to the same UserInitActivity instance rather than
        // opening a new one.
        assertSame(init, runner.follow(3000));
        assertEquals("835201", text(init, R.id.class_code_tv));

        runner.click(root(init), R.id.ok_btn);
        Activity main = runner.follow(5000);
        assertTrue(main instanceof MainActivity);
        assertEquals("com.valteza.student.USER_REGIST_SUCCESS", main.getIntent().getAction());
        JSONObject done = last("/V3/student/login_finished").body;
        assertEquals("835201", done.getString("classCode"));
        assertEquals("赵小乐", done.getString("userName"));
        // The store is read under its own lock so that the two checks see one consistent student
        // record.
        synchronized (runner.server.store()) {
            JSONObject s = runner.server.store().studentByMobile("13800000002");
            assertTrue(s.getBooleanValue("hasProfile"));
            assertTrue(s.getJSONArray("schoolClassIDs").contains(201));
        }
    }

    /** Job 8a: settings, camera mode choice (wheel + OK), then log out back to login with push stopped. */
    @Test
    public void settingsCameraModeAndLogout() {
        Activity setting = openSettings();
        // The label before the change; the drag below picks the first entry, which is mode 0.
        assertEquals("系统相机", text(setting, R.id.right_tv));
        runner.click(root(setting), R.id.upload_mode);
        View wheelBox = runner.latestPopup().getContentView();
        dragDown(wheelBox.findViewById(R.id.chart_class_selected));
        wheelBox.findViewById(R.id.chart_ok_btn).performClick();
        assertEquals("应用内拍照", text(setting, R.id.right_tv));
        // The mode is held in two places, the helper and the application, and both must change.
        assertEquals(0, CameraModeHelper.getInstance(setting).getCameraMode());
        assertEquals(0, ((MyApplication) setting.getApplication()).getCameraMode());

        runner.click(root(setting), R.id.logoff_btn);
        // Confirms the log-out popup; after that the token is cleared to "", the student is null
        // and push is stopped.
        runner.latestPopup().getContentView().findViewById(R.id.commit_btn).performClick();
        Activity login = runner.follow(3000);
        assertTrue(login instanceof NewLoginAndRegistActivity);
        assertTrue(setting.isFinishing());
        assertTrue(JPushInterface.stopped);
        assertEquals("", SettingsStore.getInstance().getToken());
        assertNull(((MyApplication) setting.getApplication()).getStudent());
    }

    /** Job 8b: ten taps on change_envir switch test (0) to production (2) and log off. */
    @Test
    public void tenTapEnvironmentSwitch() {
        Activity setting = openSettings();
        // Nine taps show the "one more tap" message while the environment is still 0 (test).
        for (int i = 1; i <= 9; i++) {
            runner.click(root(setting), R.id.change_envir);
        }
        assertEquals("再点击1下切换环境", snackbar(setting));
        assertEquals(0, SettingsStore.getInstance().getEnvironment());
        // The tenth tap sets environment 2, changes the API base URL and logs off to the login
        // screen.
        runner.click(root(setting), R.id.change_envir);
        assertEquals(2, SettingsStore.getInstance().getEnvironment());
        assertEquals("https://www.learnportal.example:443/vdr", AppConfig.getApiBaseUrl());
        assertTrue(runner.follow(3000) instanceof NewLoginAndRegistActivity);
        assertTrue(JPushInterface.stopped);
    }

    // ---- helpers (AccountRulesTest uses them too) ----

    static NewLoginAndRegistActivity openLogin(AppRunner runner) {
        // The fixed first-run route: agree, jump the guide to its last page, then press start.
        runner.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        runner.latestPopup().getContentView().findViewById(R.id.agree_btn).performClick();
        // The longer wait covers the SDK setup and the get_data request that run before the guide
        // opens.
        Activity guide = runner.follow(10000);
        ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(3, false);
        runner.settle(100);
        runner.click(root(guide), R.id.start_use_btn);
        return (NewLoginAndRegistActivity) runner.follow(3000);
    }

    /** LoadingActivity started by an outside launcher with extra "mobile", agreeing to the popup. */
    static Activity startTrusted(AppRunner runner, String mobile) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The "mobile" extra makes LoadingActivity log in trusted instead of showing login.
        intent.putExtra("mobile", mobile);
        runner.launch(LoadingActivity.class, intent);
        runner.latestPopup().getContentView().findViewById(R.id.agree_btn).performClick();
        // follow can return null when nothing starts in time; AccountRulesTest relies on this in
        // the old-version case.
        return runner.follow(30000);
    }

    /** Brings up the next screen of the given class that the app starts, passing over others it starts on the way. */
    static Activity followTo(AppRunner runner, Class<?> cls, long millis) {
        // A one-element array so the lambda can keep the intent it last took. Each poll uses up
        // one started intent, so screens of other classes are dropped: for starts [A, B,
        // MainActivity] with cls MainActivity, A and B are skipped and MainActivity is opened. On
        // timeout the method returns null.
        Intent[] next = new Intent[1];
        return runner.until(() -> (next[0] = runner.nextStarted()) != null
                && next[0].getComponent().getClassName().equals(cls.getName()), millis) ? runner.open(next[0]) : null;
    }

    private NewLoginAndRegistActivity openLogin() {
        return openLogin(runner);
    }

    private Activity startTrusted(String mobile) {
        return startTrusted(runner, mobile);
    }

    private Activity openSettings() {
        // false takes the launcher-icon route, not a trusted session.
        return openSettings(runner, false);
    }

    /**
     * MainActivity › me › settings for 13800000001. A trusted session (outside launcher) stays
     * trusted; otherwise the student, saved by an earlier trusted login, opens the app from its own
     * launcher icon (LoadingActivity without "mobile": guide, then MainActivity for the saved user).
     */
    static Activity openSettings(AppRunner runner, boolean trusted) {
        // A trusted login first, so that a student is saved for the icon start below.
        Activity main = startTrusted(runner, "13800000001");
        if (!trusted) {
            runner.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
            Activity guide = followTo(runner, GuideActivity.class, 10000);
            ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(3, false);
            runner.settle(100);
            runner.click(root(guide), R.id.start_use_btn);
            main = followTo(runner, MainActivity.class, 3000);
        }
        // Lets MainActivity finish its startup work before the me tab is tapped.
        runner.settle(2000);
        runner.click(root(main), R.id.me_icon);
        Activity me = followTo(runner, NewMeActivity.class, 3000);
        runner.settle(1000);
        runner.click(root(me), R.id.user_setting_btn);
        return followTo(runner, SettingActivity.class, 3000);
    }

    /** A finger dragging the wheel down to its first entry. */
    private void dragDown(View wheel) {
        // A single timestamp serves as the down time of all three events; their event times are t,
        // t+400 and t+800 ms.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The move goes from y 10 to y 2000, a long pull down that is meant to leave the wheel on
        // its first entry.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 10, 2000, 0));
        // Lets the wheel's scroll come to rest before OK reads it.
        runner.settle(500);
    }

    String paths() {
        return paths(runner);
    }

    static String paths(AppRunner runner) {
        // The paths in the order they were posted, each followed by one space; the result is ""
        // when nothing was posted.
        StringBuilder b = new StringBuilder();
        for (BackendStandIn.Posted p : runner.server.requests()) {
            b.append(p.path).append(' ');
        }
        return b.toString();
    }

    private BackendStandIn.Posted last(String path) {
        return last(runner, path);
    }

    static BackendStandIn.Posted last(AppRunner runner, String path) {
        // Keeps overwriting, so the last match wins: of two posts to the same path, the second one
        // is returned.
        BackendStandIn.Posted found = null;
        for (BackendStandIn.Posted p : runner.server.requests()) {
            if (p.path.equals(path)) {
                found = p;
            }
        }
        assertNotNull(path + " was not posted", found);
        return found;
    }

    private static WebView webView(Activity a) {
        // The first WebView found in a depth-first walk of the window.
        return find(root(a), WebView.class);
    }

    /**
     * Pre-order depth-first search: v itself is checked first, then each child in index order, and
     * null means no match anywhere.
     */
    static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        // Fails with a ClassCastException if the view is not a TextView, and with a
        // NullPointerException if the id is absent from the screen.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View root(Activity a) {
        // The decor view covers the whole window, so the searches also reach views added above the
        // content, such as snackbars.
        return a.getWindow().getDecorView();
    }

    /**
     * Sets the text directly with no key events; text watchers still see the change.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The text of the latest snackbar on the screen, or null. */
    static String snackbar(Activity a) {
        // A one-element array serves as the out value that the recursion writes into.
        String[] found = new String[1];
        snackbarText(root(a), found, false);
        return found[0];
    }

    private static void snackbarText(View v, String[] found, boolean inSnackbar) {
        // Once a view whose class name contains "Snackbar" is met, the flag stays true for its
        // whole subtree.
        inSnackbar |= v.getClass().getName().contains("Snackbar");
        // Later non-empty TextViews overwrite the value, so the last one in depth-first order is
        // returned; if none is found the result is null.
        if (inSnackbar && v instanceof TextView && ((TextView) v).length() > 0) {
            found[0] = ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                snackbarText(((ViewGroup) v).getChildAt(i), found, inSnackbar);
            }
        }
    }
}
