/*
 * Checks that the application Robolectric creates is MyApplication, that it holds no student until
 * SettingsStore stores one as JSON, and that its differently named accessors read the same fields.
 */
package com.valteza.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.valteza.student.entity.StudentEntity;
import com.valteza.student.util.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppRunner;

/** The manifest's application is MyApplication, and what its callers store in it behaves as they expect. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void manifestApplicationKeepsTheCurrentStudent() {
        // A fresh process is started so that no saved user is left over from another test.
        AppRunner.freshProcess();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getAppContext());
        assertNull("no saved user on a fresh install", app.getStudent());

        // what BasePresenter.saveLoginInfo stores after a login
        StudentEntity student = new StudentEntity();
        student.setStudentID(7);
        student.setMobile("13800000001");
        SettingsStore.getInstance().setUser(JSON.toJSONString(student));
        assertEquals("the saved user is read back", 7, app.getStudent().getStudentID());
        // getUserInfo must return the very same object as getStudent, not an equal copy.
        assertSame(app.getStudent(), app.getUserInfo());

        // the flags under several names are one flag
        app.setChanageHomework(true);
        assertTrue(app.isHomeworkDirty());
        app.setClassIndex(2);
        assertEquals(2, app.getCurrentClassIndex());
        app.setCameraMode(0);
        assertEquals(0, app.getUploadMode());
    }
}
