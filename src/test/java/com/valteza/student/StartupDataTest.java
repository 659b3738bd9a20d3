/*
 * Launches the app from LoadingActivity with the agreement already marked read and waits until the
 * saved-config flag is set. Then it checks that the first request the backend recorded was
 * get_data, carrying the student client header, and that the local database now holds the schools
 * and subjects from that response.
 */
package com.valteza.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valteza.student.activity.LoadingActivity;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppRunner;
import stubserver.BackendStandIn;

/** The start-up request reaches the stand-in in the test environment and fills the base tables. */
@RunWith(RobolectricTestRunner.class)
public class StartupDataTest {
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
    public void startupRequestFillsBaseTables() {
        // Set before the launch, so the value is already stored when LoadingActivity starts.
        SettingsStore.getInstance().setReadAgreement(true);
        runner.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        // Polls for up to 5000 ms; the flag being set marks the end of start-up loading.
        assertTrue(runner.until(() -> SettingsStore.getInstance().isConfigSaved(), 5000));

        // Index 0 is the first request the backend recorded after the launch.
        BackendStandIn.Posted getData = runner.server.requests().get(0);
        assertEquals("/common/get_data", getData.path);
        assertEquals("AndroidStudent", getData.body.getJSONObject("requestHeader").getString("client"));
        // Fresh DAOs read from the local database, so these checks see what start-up wrote, not
        // anything cached on the screen.
        assertEquals("示例学堂实验中学", new BasicDataDao().getAllSchools().get(0).getSchoolName());
        assertTrue(new BasicDataDao().getAllSubjects().size() > 1);
    }
}
