package com.valteza.student;

import static org.junit.Assert.*;

import android.app.Activity;

import com.valteza.student.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultsJobsTest {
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
    public void gradedResults() {
        Activity main = runner.startLoggedIn("13800000001");
        assertTrue(main instanceof MainActivity);
        runner.click(main.getWindow().getDecorView(), R.id.check_btn);
        runner.settle(3000);
        runner.click(main.getWindow().getDecorView(), R.id.count_btn);
        runner.settle(3000);
        runner.click(main.getWindow().getDecorView(), R.id.chart_btn);
        runner.settle(3000);
        System.out.println("REQS " + runner.server.requests());
    }
}
