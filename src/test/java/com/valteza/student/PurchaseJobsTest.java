package com.valteza.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.valteza.student.activity.NewMeActivity;
import com.valteza.student.activity.PayActivity;
import com.valteza.student.activity.PayConfirmActivity;
import com.valteza.student.activity.VipCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = AppRunner.start();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private Activity meScreen() {
        Activity main = runner.startLoggedIn("13800000001");
        runner.click(main.getWindow().getDecorView(), R.id.me_icon);
        Activity me = runner.follow(5000);
        runner.settle(1500);
        return me;
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void buyVipWithAlipay() {
        Activity me = meScreen();
        System.out.println("ME " + me);
        runner.click(root(me), R.id.vip_center_btn);
        Activity vip = runner.follow(5000);
        runner.settle(1500);
        System.out.println("VIP " + vip);
        System.out.println("REQ " + runner.server.requests());
    }
}
