package com.valteza.student;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.NewMsgListActivity;
import com.valteza.student.fragment.MessageListFragment;
import com.valteza.student.fragment.ShowMsgListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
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
    public void explore() {
        Activity main = runner.startLoggedIn("13800000001");
        assertTrue(main instanceof MainActivity);
        assertTrue(runner.click(main.getWindow().getDecorView(), R.id.msg_icon_layout));
        Activity msg = runner.follow(5000);
        System.out.println("EXPLORE opened " + msg);
        runner.settle(2000);
        NewMsgListActivity list = (NewMsgListActivity) msg;
        MessageListFragment f = (MessageListFragment) list.getSupportFragmentManager().findFragmentByTag("msg");
        for (Object o : f.getChildFragmentManager().getFragments()) {
            ShowMsgListFragment p = (ShowMsgListFragment) o;
            System.out.println("EXPLORE page " + p.getClassEntity().getClassID() + " " + p.getClassEntity().getSubjectName() + " hidden=" + p.isHidden() + " n=" + p.getMessages().size());
        }
        System.out.println("EXPLORE requests " + runner.server.requests());
    }
}
