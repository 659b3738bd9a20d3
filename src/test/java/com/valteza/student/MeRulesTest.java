/*
 * Checks that the Me screens refuse bad input: leaving a class without the right login password, a
 * blank profile name, empty feedback, a needless update offer, and the rest reminder when eye care
 * is off. Each test borrows the fixture and helpers of a MeJobsTest instance, opens a screen from
 * the Me tab, tries the action, and then asserts on the message shown, on the requests the stub
 * server recorded and on its store.
 */
package com.valteza.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The rules and refusals that the Me jobs (32-39) rest on. */
@RunWith(RobolectricTestRunner.class)
public class MeRulesTest {
    /**
     * Used only as a fixture: JUnit runs just this class's annotated methods, so its setUp and
     * tearDown are called by hand below.
     */
    private final MeJobsTest me = new MeJobsTest();

    @Before
    public void setUp() throws Exception {
        me.setUp();
    }

    @After
    public void tearDown() {
        me.tearDown();
    }

    @Test
    public void leavingAClassNeedsTheLoginPassword() {
        Activity classes = me.fromMe(R.id.class_list);
        ListView list = ((PullToRefreshListView) classes.findViewById(R.id.class_list)).getRefreshableView();
        // Waits for the class list to hold its one row before the row's button is used.
        assertTrue(me.runner.until(() -> MeJobsTest.rows(list) == 1, 5000));

        MeJobsTest.rowView(list, 0).findViewById(R.id.right_btn).performClick();
        me.clickPopup(R.id.me_delete_ok);
        assertTrue(MeJobsTest.shows(classes, "请输入您的登录密码"));
        // First try: the password field is left empty, so the prompt shows and nothing is posted.
        assertTrue(me.posted("/V3/student/leave_class").isEmpty());

        MeJobsTest.rowView(list, 0).findViewById(R.id.right_btn).performClick();
        ((EditText) me.popup(R.id.login_pwd)).setText("123456");
        // Second try: a password is typed but the window is closed, and after settling nothing has
        // been posted.
        me.clickPopup(R.id.close_window);
        me.runner.settle(500);
        assertTrue(me.posted("/V3/student/leave_class").isEmpty());

        MeJobsTest.rowView(list, 0).findViewById(R.id.right_btn).performClick();
        ((EditText) me.popup(R.id.login_pwd)).setText("000000");
        me.clickPopup(R.id.me_delete_ok);
        // Third try: the server answers the password with an error, and the row and the student's
        // class 101 in the store both remain.
        assertTrue(me.runner.until(() -> MeJobsTest.shows(classes, "密码错误"), 5000));
        assertEquals(1, MeJobsTest.rows(list));
        assertTrue(me.student("13800000001").getJSONArray("schoolClassIDs").contains(101));
    }

    @Test
    public void anEmptyProfileNameIsRefused() {
        Activity info = me.fromMe(R.id.user_details_btn);
        me.row(info, "name");
        ((EditText) me.popup(R.id.me_edit_information)).setText("  ");
        me.clickPopup(R.id.me_name_edit_ok);
        assertTrue(MeJobsTest.shows(info, "请输入您的姓名"));
        assertTrue(me.posted("/V3/student/update_profile").isEmpty());
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        Activity feedback = me.fromMe(R.id.me_feedback_btn);
        me.tap(feedback, R.id.me_feedback_sumbit);
        assertTrue(MeJobsTest.shows(feedback, feedback.getString(R.string.content_is_null)));
        assertFalse(feedback.isFinishing());
        // Settling first means a request sent late would still be seen.
        me.runner.settle(500);
        assertTrue(me.posted("/common/feedback").isEmpty());
    }

    @Test
    public void anUpToDateVersionOffersNoUpdate() {
        Activity about = me.fromMe(R.id.me_about_btn);
        Dialog before = ShadowDialog.getLatestDialog();
        me.tap(about, R.id.me_weidoctor);
        assertTrue(me.runner.until(() -> MeJobsTest.shows(about, "当前为最新版本"), 5000));
        // The latest dialog is the same object as before the tap, so no update dialog was opened.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noRestReminderWhenEyeCareIsOff() {
        // Store edits are made while holding the store's lock.
        synchronized (me.runner.server.store()) {
            me.runner.server.store().data.getJSONObject("tradeShow").put("isEyeFunctionOpen", false);
        }
        me.home();
        Dialog before = ShadowDialog.getLatestDialog();
        // Last activity is set three hours back, and the main looper is idled 61 seconds so any
        // timer due within that time runs.
        MyApplication.lastActiveTime = System.currentTimeMillis() - 3 * 3600 * 1000L;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(MyApplication.popupShown);
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
