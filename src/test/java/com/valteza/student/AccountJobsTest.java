package com.valteza.student;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valteza.student.activity.GuideActivity;
import com.valteza.student.activity.LoadingActivity;
import com.valteza.student.activity.NewLoginAndRegistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = AppRunner.start();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void firstRunConsentAndIntro() {
        Activity loading = runner.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        PopupWindow agreement = runner.latestPopup();
        assertTrue(agreement.isShowing());
        TextView text = agreement.getContentView().findViewById(R.id.agreement_tv);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        Intent first = runner.nextStarted();
        links[1].onClick(text);
        Intent second = runner.nextStarted();
        System.out.println("LINKS " + first + " " + first.getBundleExtra("data") + " / " + second + " " + second.getBundleExtra("data"));
        agreement.getContentView().findViewById(R.id.agree_btn).performClick();
        Activity guide = runner.follow(10000);
        System.out.println("REQS " + runner.server.requests());
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        runner.settle(100);
        assertTrue(runner.click(guide.getWindow().getDecorView(), R.id.start_use_btn));
        Activity login = runner.follow(3000);
        assertTrue(login instanceof NewLoginAndRegistActivity);
    }

    @Test
    public void passwordLogin() {
        NewLoginAndRegistActivity login = openLogin();
        type(login, R.id.login_phone_edit, "13800000001");
        type(login, R.id.login_pwd_edit, "123456");
        runner.click(root(login), R.id.login_btn);
        runner.settle(1000);
        System.out.println("SNACK " + snackbar(login));
        System.out.println("REQS " + runner.server.requests());
    }

    // ---- helpers ----

    private NewLoginAndRegistActivity openLogin() {
        runner.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        runner.latestPopup().getContentView().findViewById(R.id.agree_btn).performClick();
        Activity guide = runner.follow(10000);
        ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(3, false);
        runner.settle(100);
        runner.click(root(guide), R.id.start_use_btn);
        return (NewLoginAndRegistActivity) runner.follow(3000);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The text of the latest snackbar shown on the screen, or null. */
    private static String snackbar(Activity a) {
        String[] found = new String[1];
        find(root(a), found, false);
        return found[0];
    }

    private static void find(View v, String[] found, boolean inSnackbar) {
        inSnackbar |= v.getClass().getName().contains("Snackbar");
        if (inSnackbar && v instanceof TextView && ((TextView) v).length() > 0) {
            found[0] = ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), found, inSnackbar);
            }
        }
    }
}
