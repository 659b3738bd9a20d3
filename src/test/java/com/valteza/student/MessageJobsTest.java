/*
 * Drives the student app's message list, weekly briefings and push handling through Robolectric
 * against a local test server whose data store tests can edit. Each test gets its own AppRunner,
 * logs in through loggedIn and usually opens the message screen from the main activity's icon. It
 * then taps rows, fires web page events or sends push broadcasts. Checks cover the activity that
 * follows, the request bodies the server recorded and the student record in the store. Every read
 * or write of the store happens inside a block synchronized on it.
 */
package com.valteza.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.activity.LoadingActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.MessageListActivity;
import com.valteza.student.activity.MsgWebViewActivity;
import com.valteza.student.activity.NewMsgListActivity;
import com.valteza.student.activity.ShowAudioMsgActivity;
import com.valteza.student.activity.ShowSystemMsgActivity;
import com.valteza.student.activity.VipCenterActivity;
import com.valteza.student.activity.WeeklyBriefingActivity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.entity.WeeklyBriefingEntity;
import com.valteza.student.fragment.ShowMsgListFragment;
import com.valteza.student.fragment.ShowWeeklyBriefFragment;
import com.valteza.student.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;
import stubserver.AppRunner;
import stubserver.BackendStandIn;
import stubserver.Store;

/** Jobs 25-27: notifications, weekly briefings and push, from the start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Set up fresh before each test; it owns the app, the server with its store and recorded
     * requests, and the queue of started intents.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // tearDown stops this runner after every test, including a failed one, because JUnit runs
        // @After methods either way.
        runner = AppRunner.start();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    // ---------------- 25. notifications ----------------

    @Test
    public void notificationsListPerClassOpenSystemMessageAndMarkRead() {
        NewMsgListActivity screen = openMessages(loggedIn("13800000001"));
        // The all-classes tab holds 6 messages, which is the 5 of class 1001 plus the 1 of class
        // 1002, so each seeded message belongs to exactly one of the two classes.
        assertEquals(6, page(screen, "0").getMessages().size());     // 全部
        assertEquals(5, page(screen, "1").getMessages().size());     // 数学 1001
        assertEquals(1, page(screen, "2").getMessages().size());     // 英语 1002

        tap(page(screen, "0"), 7006);                                // type 21: class notice
        // follow waits up to 3000 ms for the activity the tap started and returns it.
        Activity shown = runner.follow(3000);
        assertTrue(shown instanceof ShowSystemMsgActivity);
        assertEquals("英语课堂通知", text(shown, R.id.common_title_tv));
        assertEquals("下周一进行单词听写，请做好准备", text(shown, R.id.msg_content_tv));
        assertEquals("李老师", text(shown, R.id.msg_sender_name));
        // The read mark is sent in the background, so the test polls until exactly one such
        // request is recorded.
        assertTrue(runner.until(() -> posted("/message/read_commom_message").size() == 1, 3000));
        assertEquals(7006, posted("/message/read_commom_message").get(0).getIntValue("messageID"));
        // The row was opened from the all tab, yet the class 1002 tab's entry for 7006 is also
        // read, so read state reaches every tab that lists the message.
        assertTrue(find(page(screen, "2"), 7006).getIsRead());
        // The store is locked while it is read, the same way it is locked everywhere else.
        synchronized (runner.server.store()) {
            assertTrue(studentList("readMessages").contains(7006));
        }
    }

    @Test
    public void longPressDeletesMessage() {
        NewMsgListActivity screen = openMessages(loggedIn("13800000001"));
        ShowMsgListFragment all = page(screen, "0");
        ListView list = listOf(all);
        int pos = indexOf(all, 7001);
        // The position passed is the data index plus the pull-to-refresh header count, the same
        // offset tap uses; the id argument is the bare data index.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos + list.getHeaderViewsCount(), pos);
        // The long press opens a popup menu holding the delete button.
        PopupWindow popup = runner.latestPopup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.del_msg_btn).performClick();
        // The row disappears only after the delete request completes, so the test polls for it.
        assertTrue(runner.until(() -> indexOf(all, 7001) < 0, 3000));
        assertEquals(7001, posted("/message/delete_commom_message").get(0).getIntValue("messageID"));
        // After the delete the all tab drops from 6 to 5, and the class 1001 tab no longer lists
        // the message either.
        assertEquals(5, all.getMessages().size());
        assertEquals(-1, indexOf(page(screen, "1"), 7001));
        synchronized (runner.server.store()) {
            assertTrue(studentList("deletedMessages").contains(7001));
        }
    }

    @Test
    public void audioMessageShowsQuestionDetailAndPlaysItsAudio() {
        // The audio file is served by the test server itself, so the player receives a URL on the
        // same base.
        String audio = runner.server.baseUrl() + "/files/audio/90011.mp3";
        synchronized (runner.server.store()) {
            // Gives question 90011 one audio entry, then adds a message with type 15 that points
            // at that question.
            runner.server.store().question(90011).put("audios", JSONArray.parseArray("[{\"src\":\"" + audio + "\"}]"));
            addMessage(7101, 15, "语音讲解", "老师录制了第1题的讲解").put("questionID", 90011);
        }
        final List<DataSource> played = new ArrayList<>();
        // Records every data source the shadow player is asked to open and reports a 3000 ms
        // duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        NewMsgListActivity screen = openMessages(loggedIn("13800000001"));
        tap(page(screen, "0"), 7101);
        Activity shown = runner.follow(3000);
        assertTrue(shown instanceof ShowAudioMsgActivity);
        WebView web = shown.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/question_detail.html", AppRunner.lastLoaded(web));
        // Robolectric never finishes page loads on its own, so the end of loading is signalled by
        // hand; only then does the screen request the question and hand it to the page.
        runner.pageFinished(web, AppRunner.lastLoaded(web));
        assertTrue(runner.until(() -> AppRunner.lastLoaded(web).startsWith("javascript:setQuestionDetail("), 3000));
        // The injected call must carry the content of question 90011 as the store holds it.
        assertTrue(AppRunner.lastLoaded(web).contains("(-3)+5"));
        assertEquals(90011, posted("/student/get_question_detail").get(0).getIntValue("questionID"));
        runner.pageEvent(web, "hybird://onPlayVideo?audioIndex=0&pageIndex=0");
        assertEquals(DataSource.toDataSource(audio), played.get(played.size() - 1));
    }

    @Test
    public void webMessageOpensItsPage() {
        // Type 20 carries the page URL in its textMessage, and the web screen is expected to load
        // it unchanged.
        String url = runner.server.baseUrl() + "/weekly_report?classID=1001&weeklyType=1";
        synchronized (runner.server.store()) {
            addMessage(7102, 20, "家长会通知", url);
        }
        NewMsgListActivity screen = openMessages(loggedIn("13800000001"));
        tap(page(screen, "0"), 7102);
        Activity shown = runner.follow(3000);
        assertTrue(shown instanceof MsgWebViewActivity);
        assertEquals("家长会通知", text(shown, R.id.common_title_tv));
        assertEquals(url, AppRunner.lastLoaded(shown.findViewById(R.id.web_view)));
    }

    @Test
    public void examMessageRoutesBackIntoMainExamTab() {
        MainActivity main = loggedIn("13800000001");
        NewMsgListActivity screen = openMessages(main);
        // The count is taken before the tap so the wait below sees a new exam-list request, not
        // ones made during login.
        int before = posted("/student/get_all_examList").size();
        tap(page(screen, "0"), 7004);                                // type 34: exam result
        // This type opens no new screen and returns to the same MainActivity instance.
        assertTrue(runner.follow(3000) == main);
        assertFalse(main.getNewWeekExamFragment().isHidden());
        assertTrue(main.getDoingHomeworkFragment().isHidden());
        assertTrue(runner.until(() -> posted("/student/get_all_examList").size() > before, 3000));
    }

    @Test
    public void messageListActivityOpensByItsIntentAndLists() {
        loggedIn("13800000001");
        // An empty intent is enough for this screen to load its messages.
        MessageListActivity screen = runner.launch(MessageListActivity.class, new Intent());
        // Here the list is newest first, so index 0 holds 7005 and index 4 holds 7004.
        assertTrue(runner.until(() -> screen.getMessages().size() == 6, 3000));
        assertEquals(7005, screen.getMessages().get(0).getMessageID());   // newest first
        ListView list = screen.findViewById(R.id.msg_list);
        // This list has no pull-to-refresh header, so the position equals the data index.
        list.performItemClick(null, 0, 0);                                   // type 14 weekly report
        Activity shown = runner.follow(3000);
        assertTrue(shown instanceof WeeklyBriefingActivity);
        assertEquals(7004, screen.getMessages().get(4).getMessageID());
        list.performItemClick(null, 4, 4);                                   // type 34 exam result
        // The exam result leaves through an intent with this action; it is read from the queue of
        // started intents rather than followed.
        assertEquals("com.valteza.student.CHECK_EXAM", runner.nextStarted().getAction());
    }

    // ---------------- 26. weekly briefings ----------------

    @Test
    public void weeklyBriefingsListPerClassAndOpenReport() {
        NewMsgListActivity screen = openMessages(loggedIn("13800000001"));
        // weekly taps the top-right button, which switches to the "week" fragment and its own
        // class tabs.
        ShowWeeklyBriefFragment all = weekly(screen, "0");                 // the second page: 周报
        assertFalse(screen.getSupportFragmentManager().findFragmentByTag("week").isHidden());
        // The all tab shows one briefing per subject, and the class 1001 tab shows just one.
        assertEquals(3, all.getAdapter().getCount());                      // 数学, 英语, 语文
        assertEquals(1, weekly(screen, "1").getAdapter().getCount());
        WeeklyBriefingEntity first = all.getAdapter().getItem(0);
        Activity shown = openFirstReport(all);
        assertTrue(shown instanceof WeeklyBriefingActivity);
        assertEquals("作业周报", text(shown, R.id.common_title_tv));
        // The first briefing points at class 1001's report page on the test server.
        assertTrue(first.getUrl().startsWith(runner.server.baseUrl() + "/weekly_report?classID=1001"));
        assertEquals(first.getUrl(), AppRunner.lastLoaded(shown.findViewById(R.id.weekly_web_view)));
    }

    @Test
    public void weeklyReportPageEvents() {
        Activity report = openFirstReport(weekly(openMessages(loggedIn("13800000001")), "0"));
        WebView web = report.findViewById(R.id.weekly_web_view);
        String url = AppRunner.lastLoaded(web);

        // Export posts the URL of the report that is loaded as htmlURL and shows a toast on
        // success.
        runner.pageEvent(web, "hybird://onExportReport");
        assertTrue(runner.until(() -> posted("/common/export_week_report").size() == 1, 3000));
        assertEquals(url, posted("/common/export_week_report").get(0).getString("htmlURL"));
        assertTrue(runner.until(() -> "导出成功".equals(ShadowToast.getTextOfLatestToast()), 1000));

        // The getID event carries a knowledge ID and name; the app starts KnowledgeDetailsActivity
        // with a StudentKnowledgeEntity in its "data" bundle.
        runner.pageEvent(web, "hybird://getID?knowledgeID=70202&p=0.38&pO=0.42&knowledgeName=%E7%BB%9D%E5%AF%B9%E5%80%BC");
        Intent knowledge = runner.nextStarted();
        assertEquals(KnowledgeDetailsActivity.class.getName(), knowledge.getComponent().getClassName());
        assertEquals(70202, ((StudentKnowledgeEntity) knowledge.getBundleExtra("data")
                .getSerializable("StudentKnowledgeEntity")).getKnowledgeID());

        runner.pageEvent(web, "hybird://onOpenVIP");
        assertEquals(VipCenterActivity.class.getName(), runner.nextStarted().getComponent().getClassName());

        // SHARED records every share call, so it is cleared first so that index 0 is this test's
        // share.
        OnekeyShare.SHARED.clear();
        assertTrue(runner.click(report.getWindow().getDecorView(), R.id.common_other_btn));
        assertEquals(url, OnekeyShare.SHARED.get(0).get("url"));
        // The share title includes the logged-in student's name.
        assertTrue(OnekeyShare.SHARED.get(0).get("title").contains("林小明"));
    }

    // ---------------- 27. push ----------------

    @Test
    public void newHomeworkPushRefreshesFirstTab() {
        MainActivity main = loggedIn("13800000001");
        synchronized (runner.server.store()) {                         // the teacher assigns a homework
            // Copying homework 5001 gives a new homework that differs only in its ID, its name and
            // its createTime.
            JSONObject hw = Store.copy(runner.server.store().homework(5001));
            hw.put("homeworkID", 5009);
            hw.put("homeworkName", "有理数乘法练习");
            hw.put("createTime", runner.server.store().now());
            runner.server.store().list("homeworks").add(hw);
        }
        // Checked before the push, so the later match shows that the push caused the refresh.
        assertFalse(shows(main.getDoingHomeworkFragment().getView(), "有理数乘法练习"));
        push("NOTIFICATION_RECEIVED", "{\"messageType\":5,\"homeworkID\":5009,\"classID\":1001}");
        // The pushed homework ID is stored in SettingsStore under the logged-in user's ID.
        assertTrue(SettingsStore.getInstance().getHomeworks(main.app.getStudent().getUserID()).contains(5009));
        assertTrue(runner.until(() -> shows(main.getDoingHomeworkFragment().getView(), "有理数乘法练习"), 3000));
        // A homework push refreshes the first tab but leaves the unread count at 0, unlike the
        // type-21 push below.
        assertEquals(0, SettingsStore.getInstance().getNewMsgCount());
    }

    @Test
    public void otherPushRaisesUnreadCount() {
        MainActivity main = loggedIn("13800000001");
        push("NOTIFICATION_RECEIVED", "{\"messageType\":21,\"messageID\":7201,\"classID\":1002,\"title\":\"英语通知\"}");
        assertEquals(1, SettingsStore.getInstance().getNewMsgCount());
        android.widget.ImageView icon = main.findViewById(R.id.msg_icon);
        // The message icon switches to the new-message drawable once the count is above 0.
        assertEquals(R.drawable.message_new_ico, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void openedNotificationGoesToRunningMain() {
        MainActivity main = loggedIn("13800000001");
        push("NOTIFICATION_OPENED", "{\"messageType\":24,\"classID\":1001,\"timeScope\":\"4M\"}");
        Intent started = runner.nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.valteza.student.GOTO_NEXT_PAGE", started.getAction());
        // The intent is delivered to the MainActivity that is already running, not to a new
        // instance.
        assertTrue(runner.open(started) == main);
        runner.settle(1000);
        assertFalse(main.getUncorrectedFragment().isHidden());       // PageIndex 3
    }

    @Test
    public void openedNotificationStartsTheAppWhenMainIsNotRunning() {
        // Closing main first means no MainActivity is running when the notification is opened.
        runner.close(loggedIn("13800000001"));
        SettingsStore.getInstance().clearVersionFlag();               // the guide was seen on an earlier launch
        push("NOTIFICATION_OPENED", "{\"messageType\":23,\"classID\":1001,\"tag\":\"数学\"}");
        Intent started = runner.nextStarted();
        assertEquals(LoadingActivity.class.getName(), started.getComponent().getClassName());
        // The target page travels as PageIndex in the "data" bundle, first to the loading screen
        // and then on to main.
        assertEquals(2, started.getBundleExtra("data").getInt("PageIndex"));
        runner.open(started);
        // The loading screen is followed through to MainActivity, with a longer wait than other
        // steps.
        Activity main = runner.follow(8000);
        assertTrue(main instanceof MainActivity);
        assertEquals(2, main.getIntent().getBundleExtra("data").getInt("PageIndex"));
        runner.settle(1500);
        assertFalse(((MainActivity) main).getNewWeekExamFragment().isHidden());   // PageIndex 2
    }

    // ---------------- rules ----------------

    @Test
    public void pushWhileMessagesAreOpenGoesOnTopOfTheList() {
        NewMsgListActivity screen = openMessages(loggedIn("13800000001"));
        push("NOTIFICATION_RECEIVED", "{\"messageType\":21,\"messageID\":7201,\"classID\":1002,\"title\":\"英语通知\"}");
        // A push that arrives while the list is open is put first in both the all tab and its
        // class tab.
        assertEquals(7201, page(screen, "0").getMessages().get(0).getMessageID());
        assertEquals(7201, page(screen, "2").getMessages().get(0).getMessageID());
        assertEquals(0, SettingsStore.getInstance().getNewMsgCount());     // seen here, not counted
    }

    @Test
    public void weeklyRankShowsOnlyForVipSubjects() {
        synchronized (runner.server.store()) {
            // Makes student 3001's math subject (subjectID 2) a VIP subject whose deadline is 30 ×
            // 86400 = 2,592,000 after the store's now().
            JSONObject math = Store.findIn(runner.server.store().student(3001).getJSONArray("vip"), "subjectID", 2);
            math.put("vipType", 2);
            math.put("deadline", runner.server.store().now() + 30 * 86400L);
        }
        NewMsgListActivity screen = openMessages(loggedIn("13800000001"));
        ShowWeeklyBriefFragment math = weekly(screen, "1");
        ShowWeeklyBriefFragment english = weekly(screen, "2");
        // A VIP subject shows a place such as "第3名" or "-", while a subject without VIP shows the
        // fixed "?名".
        assertTrue(rank(math).matches("第\\d+名|-"));
        assertEquals("?名", rank(english));
    }

    @Test
    public void exportWithoutEmailAsksForOneAndSendsNothing() {
        // The account with this mobile number has no email, so export must stop before any request
        // is sent.
        Activity report = openFirstReport(weekly(openMessages(loggedIn("13800000003")), "0"));
        runner.pageEvent(report.findViewById(R.id.weekly_web_view), "hybird://onExportReport");
        assertTrue(runner.until(() -> shows(report.getWindow().getDecorView(), "邮箱未设置,请在个人信息中完善."), 3000));
        assertEquals(0, posted("/common/export_week_report").size());
    }

    @Test
    public void failedDeleteKeepsTheMessage() {
        NewMsgListActivity screen = openMessages(loggedIn("13800000001"));
        synchronized (runner.server.store()) {                         // withdrawn by the sender meanwhile
            // The message is removed on the server after the list has loaded, so the app still
            // shows the row but the server rejects the delete.
            runner.server.store().list("messages").remove(runner.server.store().find("messages", "messageID", 7006));
        }
        ShowMsgListFragment all = page(screen, "0");
        ListView list = listOf(all);
        int pos = indexOf(all, 7006);
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos + list.getHeaderViewsCount(), pos);
        runner.latestPopup().getContentView().findViewById(R.id.del_msg_btn).performClick();
        assertTrue(runner.until(() -> posted("/message/delete_commom_message").size() == 1, 3000));
        // The failed reply is given time to be handled before the row and the error text are
        // checked.
        runner.settle(500);
        assertTrue(indexOf(all, 7006) >= 0);
        assertTrue(shows(screen.getWindow().getDecorView(), "消息不存在"));
    }

    // ---------------- helpers ----------------

    /** The weekly page of a class tab (after a tap on the 周报 button), once its briefings arrived. */
    private ShowWeeklyBriefFragment weekly(NewMsgListActivity screen, String tag) {
        // Each call taps the weekly button again before looking up the tab by its tag.
        runner.click(screen.getWindow().getDecorView(), R.id.top_right_btn);
        ShowWeeklyBriefFragment page = (ShowWeeklyBriefFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("week").getChildFragmentManager().findFragmentByTag(tag);
        // Fails the test if the tab gets no briefings within 3000 ms.
        assertTrue(runner.until(() -> page.getAdapter().getCount() > 0, 3000));
        return page;
    }

    private Activity openFirstReport(ShowWeeklyBriefFragment page) {
        ListView list = page.getListView().getRefreshableView();
        // The position equal to the header count is the first data row, and its id is 0.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        return runner.follow(3000);
    }

    private static String rank(ShowWeeklyBriefFragment page) {
        ListView list = page.getListView().getRefreshableView();
        // Builds row 0 directly from the adapter instead of reading a child of the laid-out list.
        return ((TextView) page.getAdapter().getView(0, null, list).findViewById(R.id.ranking_text)).getText().toString();
    }

    /**
     * Searches the view tree depth first for any TextView subclass whose text equals the given
     * text exactly.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** MainActivity after the trusted login, with the screens it opened on its own (the guide video) left aside. */
    private MainActivity loggedIn(String mobile) {
        Activity main = runner.startLoggedIn(mobile);
        while (runner.nextStarted() != null) {
            // not followed
        }
        return (MainActivity) main;
    }

    private NewMsgListActivity openMessages(Activity main) {
        assertTrue(runner.click(main.getWindow().getDecorView(), R.id.msg_icon_layout));
        NewMsgListActivity screen = (NewMsgListActivity) runner.follow(3000);
        // Waits up to 5000 ms for the all tab to be created and filled; findFragmentByTag gives
        // null until the tab exists.
        assertTrue(runner.until(() -> page(screen, "0") != null && page(screen, "0").getMessages().size() > 0, 5000));
        return screen;
    }

    /**
     * Tab "0" holds all classes and the other tags hold one class each, all inside the "msg"
     * fragment's child manager; the result is null if the tab does not exist yet.
     */
    private static ShowMsgListFragment page(NewMsgListActivity screen, String tag) {
        return (ShowMsgListFragment) screen.getSupportFragmentManager().findFragmentByTag("msg")
                .getChildFragmentManager().findFragmentByTag(tag);
    }

    private static ListView listOf(ShowMsgListFragment page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.content_list)).getRefreshableView();
    }

    /**
     * Gives the first index that holds the ID, or -1 when the tab does not list it.
     */
    private static int indexOf(ShowMsgListFragment page, int messageID) {
        for (int i = 0; i < page.getMessages().size(); i++) {
            if (page.getMessages().get(i).getMessageID() == messageID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The ID must be listed, because index -1 makes List.get throw.
     */
    private static MessageEntity find(ShowMsgListFragment page, int messageID) {
        return page.getMessages().get(indexOf(page, messageID));
    }

    /** A tap on the message's row (the list carries the pull-to-refresh header first). */
    private void tap(ShowMsgListFragment page, int messageID) {
        ListView list = listOf(page);
        int pos = indexOf(page, messageID);
        assertTrue("message " + messageID + " listed", pos >= 0);
        list.performItemClick(null, pos + list.getHeaderViewsCount(), pos);
        // The short settle lets the click's handlers run before the caller follows the result.
        runner.settle(200);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Builds a new list on each call, holding the bodies of requests whose path matches exactly,
     * in the order they were recorded.
     */
    private List<JSONObject> posted(String path) {
        List<JSONObject> out = new ArrayList<>();
        for (BackendStandIn.Posted p : runner.server.requests()) {
            if (p.path.equals(path)) {
                out.add(p.body);
            }
        }
        return out;
    }

    /**
     * Student 3001 is the record checked for the login 13800000001; callers hold the store lock.
     */
    private JSONArray studentList(String name) {
        return runner.server.store().student(3001).getJSONArray(name);
    }

    /**
     * Always adds to class 1001 with content equal to the title; it returns the object so the
     * caller can add fields such as questionID, and callers hold the store lock.
     */
    private JSONObject addMessage(int id, int type, String title, String text) {
        JSONObject m = new JSONObject();
        m.put("messageID", id);
        m.put("messageType", type);
        m.put("classID", 1001);
        m.put("title", title);
        m.put("content", title);
        m.put("textMessage", text);
        m.put("senderName", "王老师");
        m.put("createTime", runner.server.store().now());
        runner.server.store().list("messages").add(m);
        return m;
    }

    /** The push service's broadcast, as the manifest declares MyMsgReceiver for it. */
    private void push(String action, String extra) {
        // The action name is the push library's prefix plus NOTIFICATION_RECEIVED or
        // NOTIFICATION_OPENED, and the JSON payload goes in the EXTRA field.
        Intent intent = new Intent("cn.jpush.android.intent." + action);
        intent.addCategory("com.valteza.student");
        intent.putExtra("cn.jpush.android.ALERT", "新消息");
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        runner.app.sendBroadcast(intent);
        // Gives the receiver and anything it starts 1500 ms to run.
        runner.settle(1500);
    }
}
