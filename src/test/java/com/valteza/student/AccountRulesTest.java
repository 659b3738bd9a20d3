package com.valteza.student;

import static com.valteza.student.AccountJobsTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valteza.student.activity.GuideActivity;
import com.valteza.student.activity.LoadingActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.NewLoginAndRegistActivity;
import com.valteza.student.activity.UserInitActivity;
import com.valteza.student.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppRunner;

/** Rules, branches and error paths that the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = AppRunner.start();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    // ---- login screen checks ----

    /**
     * Empty fields give the code's own messages. An empty phone matches the hidden (empty) phone
     * pattern, so the first message in login modes is the one for the next empty field.
     */
    @Test
    public void emptyFieldsAndMissingAgreementGiveTheCodesOwnMessages() {
        NewLoginAndRegistActivity login = openLogin(runner);
        runner.click(root(login), R.id.login_btn);
        assertEquals("账号或密码不能为空", snackbar(login));
        runner.click(root(login), R.id.code_login_btn);
        runner.click(root(login), R.id.login_btn);
        assertEquals("验证码不能为空", snackbar(login));

        runner.click(root(login), R.id.code_login_btn);
        assertTrue(runner.click(root(login), R.id.bottom_btn));
        runner.click(root(login), R.id.next_step_btn);
        assertEquals("请输入老师提供的班级号！", snackbar(login));
        type(login, R.id.class_code_edit, "735101");
        runner.click(root(login), R.id.next_step_btn);
        assertEquals("请输入真实的学生姓名！", snackbar(login));
        type(login, R.id.stu_name_edit, "周小雨");
        runner.click(root(login), R.id.next_step_btn);
        runner.until(() -> login.findViewById(R.id.regist_login_layout).isShown(), 3000);
        runner.click(root(login), R.id.login_btn);
        assertEquals("请阅读并同意《微博士服务协议》及《用户隐私保护协议》", snackbar(login));
        assertFalse(paths(runner).contains("student_register"));
    }

    /** What passes the hidden phone check (an empty number) reaches the server; its refusal shows and the screen stays. */
    @Test
    public void refusedLoginShowsTheServerMessageAndKeepsTheScreen() {
        NewLoginAndRegistActivity login = openLogin(runner);
        type(login, R.id.login_pwd_edit, "123456");
        runner.click(root(login), R.id.login_btn);
        runner.until(() -> "手机号或密码错误".equals(snackbar(login)), 3000);
        assertEquals("手机号或密码错误", snackbar(login));
        assertEquals("", last(runner, "/V3/student/student_login").body.getString("mobile"));
        assertFalse(login.isFinishing());
        assertNull(runner.nextStarted());
        assertEquals("", SettingsStore.getInstance().getToken());
    }

    /**
     * Register with the one number that passes the hidden phone pattern (empty): the server sends
     * a code (actionType 1) and the countdown runs; the typed code then fails the hidden code pattern.
     */
    @Test
    public void registerCodeIsSentThenStopsAtTheCodePattern() {
        NewLoginAndRegistActivity login = openLogin(runner);
        runner.click(root(login), R.id.bottom_btn);
        type(login, R.id.class_code_edit, "735101");
        type(login, R.id.stu_name_edit, "周小雨");
        runner.click(root(login), R.id.next_step_btn);
        runner.until(() -> login.findViewById(R.id.regist_login_layout).isShown(), 3000);
        runner.click(root(login), R.id.ll_clause_ico);
        type(login, R.id.login_pwd_edit, "654321");
        runner.click(root(login), R.id.login_get_code_btn);
        runner.until(() -> !login.findViewById(R.id.login_get_code_btn).isEnabled(), 3000);
        assertEquals(1, last(runner, "/user/send_verifycode").body.getIntValue("actionType"));
        assertTrue(text(login, R.id.login_get_code_btn).startsWith("获取验证码("));
        type(login, R.id.login_code_edit, runner.server.lastVerifyCode(""));
        runner.click(root(login), R.id.login_btn);
        assertEquals("验证码输入错误", snackbar(login));
        assertFalse(paths(runner).contains("student_register"));
    }

    /** Register step 1 for an imported class whose roster lacks the name: the server's message shows, step 1 stays. */
    @Test
    public void importedClassWithoutTheNameStaysOnStepOne() {
        NewLoginAndRegistActivity login = openLogin(runner);
        runner.click(root(login), R.id.bottom_btn);
        type(login, R.id.class_code_edit, "735102");
        type(login, R.id.stu_name_edit, "王小二");
        runner.click(root(login), R.id.next_step_btn);
        TextView error = login.findViewById(R.id.error_text);
        runner.until(error::isShown, 3000);
        assertEquals("班级名单中没有“王小二”,请核对姓名或联系老师", error.getText().toString());
        assertTrue(login.findViewById(R.id.regist_step1_layout).isShown());
    }

    // ---- routing by the saved user ----

    /** A saved student with profile: the next start shows the guide once and enters MainActivity, later starts go straight there. */
    @Test
    public void savedStudentWithProfileStartsInMain() {
        startTrusted(runner, "13800000001");
        assertTrue(startFromIcon() instanceof GuideActivity);
        assertNotNull(followTo(runner, MainActivity.class, 3000));
        assertTrue(startFromIcon() instanceof MainActivity);
    }

    /** A saved student without profile: the guide sends him to UserInitActivity, a later start to the login screen. */
    @Test
    public void savedStudentWithoutProfileIsSentToSetupOrLogin() {
        assertTrue(startTrusted(runner, "13800000002") instanceof UserInitActivity);
        assertTrue(startFromIcon() instanceof GuideActivity);
        assertNotNull(followTo(runner, UserInitActivity.class, 3000));
        assertTrue(startFromIcon() instanceof NewLoginAndRegistActivity);
    }

    /** A login refused with code 44 (version too old) asks /common/check_version, opens nothing and offers the update. */
    @Test
    public void trustedLoginRefusedForOldVersionChecksForUpdate() {
        synchronized (runner.server.store()) {
            runner.server.store().data.getJSONObject("version").put("minVersion", "9.0.0");
            runner.server.store().data.getJSONObject("version").put("versionCode", 321);
        }
        assertNull(startTrusted(runner, "13800000001"));
        assertTrue(paths(runner).endsWith("/V3/student/student_login_trusted /common/check_version "));
        assertTrue(MeJobsTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现新版本"));
    }

    // ---- first-login setup and settings ----

    /** UserInitActivity's OK asks for the name first, then for the class. */
    @Test
    public void classSetupNeedsNameThenClass() {
        Activity init = startTrusted(runner, "13800000002");
        runner.settle(1000);
        runner.click(root(init), R.id.ok_btn);
        assertEquals("请输入您的真实姓名", snackbar(init));
        runner.click(root(init), R.id.rl_name_btn);
        ((TextView) runner.latestPopup().getContentView().findViewById(R.id.me_edit_information)).setText("赵小乐");
        runner.latestPopup().getContentView().findViewById(R.id.me_name_edit_ok).performClick();
        runner.click(root(init), R.id.ok_btn);
        assertEquals("请输入班级号", snackbar(init));
        assertFalse(paths(runner).contains("login_finished"));
    }

    /** After a trusted login, log out hands back to the outside launcher's login screen. */
    @Test
    public void trustedSessionLogsOutToTheOutsideLauncher() {
        Activity setting = openSettings(runner, true);
        runner.click(root(setting), R.id.logoff_btn);
        runner.latestPopup().getContentView().findViewById(R.id.commit_btn).performClick();
        Intent next = runner.nextStarted();
        assertEquals("com.zte.iwork.home", next.getComponent().getPackageName());
        assertEquals("com.zte.iwork.home.login.LoginActivity", next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    private Activity startFromIcon() {
        while (runner.nextStarted() != null) {
            // screens the app started on top of the last one: the user has closed them
        }
        runner.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity next = runner.follow(10000);
        if (next instanceof GuideActivity) {
            ((ViewPager) next.findViewById(R.id.guide_pager)).setCurrentItem(3, false);
            runner.settle(100);
            runner.click(root(next), R.id.start_use_btn);
        }
        return next;
    }
}
