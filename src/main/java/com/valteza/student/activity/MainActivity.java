/*
 * Hosts the student home screen, with five tabbed fragments that share one content container, a
 * header whose message/scan area changes with the tab, and a bottom row of buttons. Lifecycle
 * hooks build the fragments and presenter, add all five fragments in one transaction and then show
 * one tab by hiding the other four. Tab changes, pushed broadcasts and intents delivered to the
 * running instance all go through switchTab and selectTab, which read the shared currentTab and
 * unreadCount fields. Data loading goes through HomePresenter, which calls back through the
 * HomepageView methods, and a self-repeating handler task shows rest reminders.
 */
package com.valteza.student.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.fragment.CountFragment;
import com.valteza.student.fragment.DoingHomeworkFragment;
import com.valteza.student.fragment.NewQuestionFragment;
import com.valteza.student.fragment.NewWeekExamFragment;
import com.valteza.student.fragment.UncorrectedFragmeng;
import com.valteza.student.message.PageMessageReceiver;
import com.valteza.student.presenter.HomePresenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.PermissionUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.util.UpdateHelper;
import com.valteza.student.view.HomepageView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

@SuppressLint("CommitTransaction")
public class MainActivity extends BaseFragmentActivity implements HomepageView, View.OnClickListener, PageMessageReceiver.PageMessageListener {
    /**
     * Static handle to the most recently created instance, assigned in onCreate so other code can
     * reach the live home screen.
     */
    public static MainActivity instance;

    private HomePresenter presenter;
    private PopupWindow menuPopup;
    private PopupWindow confirmPopup;
    private View topLine;
    /**
     * Title strings indexed by tab number; the order must match the fragments array and bsArry,
     * since switchTab uses one index for all three.
     */
    private int[] titleResIds = new int[]{R.string.doing_homework, R.string.check_homework, R.string.count_text,
            R.string.chart_text, R.string.me_text};
    /**
     * Index of the visible tab, 0 to 4; the header logic in switchTab reads this field rather than
     * its index argument, so callers set it before switching.
     */
    private int currentTab = 0;
    private FragmentManager fragmentManager;

    private long currentBackTime;
    private long lastBackTime;
    /**
     * Window for the double-back exit in onKeyDown, in milliseconds.
     */
    private final long exitIntervalMs = 1000;
    private Handler handler;
    private Bundle extraBundle;
    // 护眼提醒：每分钟检查一次连续使用时长，超过设置的时长时在最上层的界面弹出休息提醒
    private Runnable restCheck = new Runnable() {
        @Override
        public void run() {
            // Reposting before the check keeps the one-minute cadence whichever branch runs below.
            handler.postDelayed(this, 60000);
            SettingsStore settings = SettingsStore.getInstance();
            // The reminder fires only when it is enabled, not already shown, some activity is open
            // and idle time has reached getContinueTime seconds; for example, a setting of 2700
            // becomes 2,700,000 ms, so a 45-minute gap triggers it.
            if (settings.isShowSleepmode() && !MyApplication.popupShown && !app.getActivities().isEmpty()
                    && System.currentTimeMillis() - MyApplication.lastActiveTime >= settings.getContinueTime() * 1000L) {
                // Setting the flag first stops the next minute's check from stacking a second
                // dialog.
                MyApplication.popupShown = true;
                // The last entry in the activity list is used as the host, so the dialog appears
                // over the topmost screen.
                DialogUtils.showRestReminderDialog(app.getActivities().get(app.getActivities().size() - 1));
            }
        }
    };

    // 碎片实例
    private DoingHomeworkFragment doingFragment;
    private NewQuestionFragment checkFragment;
    private NewWeekExamFragment examFragment;
    private UncorrectedFragmeng chartFragment;
    private CountFragment meFragment;

    // 界面控件
    public LinearLayout msgIconLayout;
    public ImageView msgIcon;
    public TextView msgText, oneKeyText;
    private View topLineView;
    private BaseFragment[] fragments;
    private TextView titleText;

    // 按钮
    private Button doingButton, checkButton, countButton, chartButton, meButton;
    /**
     * Bottom buttons in tab order, built in loadData2; switchTab marks exactly one of them
     * selected.
     */
    private Button[] bsArry;

    private PageMessageReceiver messageReceiver;
    private IntentFilter receiverFilter;

    /**
     * Becomes true on the first window focus and stays true; showPermissionPopup waits on it.
     */
    private boolean windowFocused = false;

    private ImageView meIcon;
    private View noDoneIcon;
    private FragmentTransaction transaction;


    /**
     * Time of the last page broadcast, used by onPageMessage to drop bursts that arrive within one
     * second.
     */
    private long lastReceiveTime = 0;
    /**
     * Last known unread message count; it decides between the new-message and empty icons on tab
     * 0.
     */
    private int unreadCount = 0;

    /**
     * 退出登录
     */
    private void showLogoutConfirm() {
        // The message is padded with CRLF on both sides to add a blank line above and below it in
        // the popup.
        String title = getString(R.string.logout);
        String msg = "\r\n" + getString(R.string.confirm_exit) + "\r\n";

        String negative = getString(R.string.cancel);
        String positive = getString(R.string.alert_ok);
        DialogUtils.showRemindAllStudentsPopup(this, topLine, title, msg, positive, negative, null, new DialogUtils.PopupButtonCallback() {
            @Override
            public void onCommit(Bundle data) {
                // On confirm, the session and push are torn down, the unread count is reset to
                // zero through selectTab, and the login screen is opened.
                presenter.logout();
                presenter.stopPush();
                selectTab(0);
                MobclickAgent.onProfileSignOff();
                openActivity(NewLoginAndRegistActivity.class);
            }

            @Override
            public void onCancel3() {

            }

            @Override
            public void onOther() {

            }
        });
    }

    private void showCurrentTab() {
        // Reuses switchTab with a fresh transaction for the tab already stored in currentTab.
        switchTab(currentTab, fragmentManager.beginTransaction());
    }


    private void switchTab( int index, FragmentTransaction transaction) {
        // Shows the tab's fragment, hides the other four, highlights the matching button, then
        // sets the header area for the current tab.
        titleText.setText(titleResIds[index]);
        // The length check skips the show/hide loop when the index has no fragment, yet the title
        // and header are still updated.
        if (fragments != null && fragments.length > index) {
            for (int i = 0; i < fragments.length; i++) {
                if (i == index) {
                    transaction.show(fragments[i]);
                    bsArry[i].setSelected(true);
                } else {
                    transaction.hide(fragments[i]);
                    bsArry[i].setSelected(false);
                }
            }
        }
        // Allowing state loss lets a switch that comes from a broadcast or new intent commit even
        // after the activity has saved its state, instead of throwing.
        transaction.commitAllowingStateLoss();
        // Tab 0 shows the message icon (new or empty by unreadCount), tab 3 shows the one-key
        // wrong-book icon with its label, and all other tabs show only the text entry.
        switch (currentTab) {
            case 0:
                msgIconLayout.setVisibility(View.VISIBLE);
                msgText.setVisibility(View.GONE);
                oneKeyText.setVisibility(View.GONE);
                if (unreadCount > 0) {
                    msgIcon.setImageResource(R.drawable.message_new_ico);
                } else {
                    msgIcon.setImageResource(R.drawable.message_nothing_ico);
                }
                break;
            case 3:
                oneKeyText.setVisibility(View.VISIBLE);
                msgText.setVisibility(View.GONE);
                msgIcon.setImageResource(R.drawable.one_key_wrongbook);
                msgIconLayout.setVisibility(View.VISIBLE);
                break;
            default:
                oneKeyText.setVisibility(View.GONE);
                msgIconLayout.setVisibility(View.GONE);
                msgText.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void refreshNotifications() {
        // Null guard because this can run before initListeners has created the presenter.
        if (presenter != null) {
            // 获取班级列表
            presenter.requestClassList();
        }
    }

    public void refreshHomeworkData() {
        if (presenter != null) {
            presenter.requestProfile();
        }
    }

    public void showCheckTab() {
        showCheckTabAction();
    }

    /**
     * 启动统一刷新的逻辑
     */
    public void refreshAllData() {
        // Refreshes push alias, profile, daily state, class list, app update, trade info and
        // reminders in one go; used after login, password change and registration as well as at
        // startup.
        presenter.setJPushAlias();
        refreshHomeworkData();
        presenter.checkDailyInit();
        refreshNotifications();
        presenter.requestAppUpdate();
        presenter.requestTradeInfo();
        presenter.requestRemindInfo();
    }

    /**
     * 打开扫描界面
     */
    public void openCaptureScanner() {
        // Both branches build the same intent; the granted callback repeats it so the scanner
        // opens right after the user allows the camera.
        if (PermissionUtils.hasPermission(MainActivity.this, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            // The first-photo flag is passed as read and then cleared after launch, so only the
            // first scanner launch receives true.
            intent.putExtra("isFirst", SettingsStore.getInstance().isFirstOnePagePhoto());
            intent.putExtra("url", AppConfig.getApiBaseUrl());
            intent.putExtra("id", app.getStudent().getStudentID());
            intent.putExtra("version", UpdateHelper.getVersionName(MainActivity.this));
            intent.putExtra("client", "AndroidStudent");
            intent.putExtra("token", AppConfig.currentText);
            // The device string joins serial, OS release and model with semicolons.
            intent.putExtra("udid", Build.SERIAL + ";" + Build.VERSION.RELEASE + ";" + Build.MODEL);
            // Request code 1057 returns to onActivityResult, which opens batch corrections with
            // the returned homework.
            startActivityForResult(intent, 1057);
            SettingsStore.getInstance().setFirstOnePagePhoto(false);
        } else {
            PermissionUtils.requestPermission(MainActivity.this, Manifest.permission.CAMERA, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted(boolean justNow) {
                    Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                    intent.putExtra("isFirst", SettingsStore.getInstance().isFirstOnePagePhoto());
                    intent.putExtra("url", AppConfig.getApiBaseUrl());
                    intent.putExtra("id", app.getStudent().getStudentID());
                    intent.putExtra("version", UpdateHelper.getVersionName(MainActivity.this));
                    intent.putExtra("client", "AndroidStudent");
                    intent.putExtra("token", AppConfig.currentText);
                    intent.putExtra("udid", Build.SERIAL + ";" + Build.VERSION.RELEASE + ";" + Build.MODEL);
                    startActivityForResult(intent, 1057);
                    SettingsStore.getInstance().setFirstOnePagePhoto(false);
                }

                @Override
                public void onDenied(boolean never) {
                    // Any denial shows a prompt whose confirm button opens the app's system
                    // settings page so the camera permission can be granted there.
                    DialogUtils.showCommonAlertDialogWithCallback(MainActivity.this, "提示",
                            "您永久拒绝了微博士的一项权限请求，将导致您无法使用作业拍照或者其他重要功能，" +
                                    "是否立即前往授予权限？", "前往设置", "取消", "", true, new DialogUtils.DialogButtonCallback() {
                                @Override
                                public void onOk(Dialog dialog, Bundle data) {
                                    PermissionUtils.openAppSettings(MainActivity.this);
                                }

                                @Override
                                public void onCancel2(Dialog dialog) {

                                }

                                @Override
                                public void onOther(Dialog dialog) {

                                }
                            });
                }
            });
        }
    }

    public void refreshDoingLists() {
        // Re-runs setListeners on the tab 3 and tab 0 fragments.
        getUncorrectedFragment().setListeners();
        getDoingHomeworkFragment().setListeners();
    }

    public void setNoDoneIconVisible(boolean visible) {
        if (visible) {
            noDoneIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout so neighbours do
            // not shift.
            noDoneIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 重新登录：打开登录页
     */
    public void relogin() {
        openActivity(NewLoginAndRegistActivity.class);
    }

    /**
     * 清除登录信息并停止推送
     */
    public void clearProfile() {
        // Same teardown as the logout confirmation, without changing tab or opening the login
        // screen.
        presenter.logout();
        presenter.stopPush();
        MobclickAgent.onProfileSignOff();
    }

    public void showCheckTabAction() {
        // Both branches switch to tab 1, so the guide flag does not change the result here.
        currentTab = 1;
        if (app.checkGuide) {
            switchTab(1, fragmentManager.beginTransaction());
        } else {
            switchTab(1, fragmentManager.beginTransaction());
        }
    }


    public void showSelectDialog(DialogUtils.ActionCallback listener) {
        DialogUtils.createGuideHomeworkPopup(this, listener).showAtLocation(topLine, Gravity.CENTER, 0, 0);
    }

    public void showExampleWrongbook() {
        // currentTab is set first so switchTab draws the tab 3 header.
        currentTab = 3;
        switchTab(3, fragmentManager.beginTransaction());
        getUncorrectedFragment().refreshClassList();
        getNewQuestionFragment().setListeners();
    }

    @Override
    public void onPageMessage(Context context, Intent intent) {
        long currTime = System.currentTimeMillis();
        // Broadcasts within one second of the previous one are ignored; the timestamp is updated
        // even for ignored ones, so a steady stream spaced under a second apart keeps being
        // dropped.
        if (currTime - lastReceiveTime > 1 * 1000) {
            if (intent.getAction().equals("com.valteza.student.RECEIVE_NEW_NOTIFICATION")) {
                // The stored count is passed back through selectTab to redraw the message icon
                // before the presenter handles the push.
                selectTab(SettingsStore.getInstance().getNewMsgCount());
                presenter.handlePushIntent(intent);
            } else if (intent.getAction().equals("com.valteza.student.RECEIVE_NEW_HOMEWORK")) {
                // Homework pushes are handled only while a student is logged in; getStudent
                // returning null means no session.
                if (app.getStudent() != null) {
                    presenter.handleHomeworkPush(intent, doingFragment);
                }
            }
        }
        lastReceiveTime = currTime;

    }

    public void showPermissionPopup() {
        // A popup anchored to topLine needs the window to be ready, so until the first focus the
        // method reschedules itself every 500 ms.
        if (windowFocused) {
            confirmPopup = DialogUtils.createPermissionPopup(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.close_btn:
                            // Both buttons dismiss the popup; the commit button then opens the
                            // app's system settings.
                            if (confirmPopup != null && confirmPopup.isShowing()) {
                                confirmPopup.dismiss();
                            }
                            break;
                        case R.id.commit_btn:
                            if (confirmPopup != null && confirmPopup.isShowing()) {
                                confirmPopup.dismiss();
                            }
                            PermissionUtils.openAppSettings(MainActivity.this);
                            break;
                    }
                }
            });
            confirmPopup.showAtLocation(topLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPermissionPopup();
                }
            }, 500);
        }
    }

    public void showClassHomework(int classId) {
        currentTab = 3;
        switchTab(3, fragmentManager.beginTransaction());

        // Linear scan for the class ID; the last match wins and index stays 0 if none match.
        // Example: classes with IDs 12, 40 and 57 and classId 40 give index 1.
        int index = 0;
        for (int i = 0; i < app.getStudent().getMyClass().size(); i++) {
            if (app.getStudent().getMyClass().get(i).getClassID() == classId) {
                index = i;
            }
        }
        // Requires a logged-in student with a class list, since the loop above dereferences
        // getStudent without a check.
        getUncorrectedFragment().selectClass(index);
    }

    // ///////////////////////////////////////
    // 接口方法
    // //////////////////////////////////////
    @Override
    public BaseFragment[] getFragments() {
        return fragments;
    }

    @Override
    public UncorrectedFragmeng getUncorrectedFragment() {
        return chartFragment;
    }

    @Override
    public NewWeekExamFragment getNewWeekExamFragment() {
        return examFragment;
    }

    @Override
    public NewQuestionFragment getNewQuestionFragment() {
        return checkFragment;
    }

    @Override
    public void selectTab(int unreadCount) {
        this.unreadCount = unreadCount;
        SettingsStore.getInstance().setNewMsgCount(unreadCount);
        // msgIconLayout is null until initView runs, so early calls only record the count.
        if (msgIconLayout != null) {
            switch (currentTab) {
                case 0:
                    // The tab 0 icon reflects the new count right away; tab 3 keeps its scan icon
                    // whatever the count is.
                    if (unreadCount > 0) {
                        msgIcon.setImageResource(R.drawable.message_new_ico);
                    } else {
                        msgIcon.setImageResource(R.drawable.message_nothing_ico);
                    }
                    msgIconLayout.setVisibility(View.VISIBLE);
                    msgText.setVisibility(View.GONE);
                    break;
                case 3:
                    oneKeyText.setVisibility(View.VISIBLE);
                    msgText.setVisibility(View.GONE);
                    msgIcon.setImageResource(R.drawable.one_key_wrongbook);
                    msgIconLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    msgIconLayout.setVisibility(View.GONE);
                    msgText.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void loadData() {
        // Each fragment is null-checked because the presenter may call back before initListeners
        // has created them.
        if (checkFragment != null) {
            checkFragment.refreshClassList();
        }
        if (examFragment != null) {
            examFragment.refreshPresenter();
        }
        if (chartFragment != null) {
            chartFragment.reloadClassList();
        }
        if (meFragment != null) {
            meFragment.refreshClassAdapter();
        }
    }

    @Override
    public void showEmpty() {
        // Opens the description screen in mode 7, replacing the extra bundle read in initParams.
        extraBundle = new Bundle();
        extraBundle.putInt("Type", 7);
        openActivityWithBundle(ShowSoftwareDesActivity.class, extraBundle);
    }

    @Override
    public void hideEmpty() {
        // Reloads classes and profile after joining or leaving a class; sets the app-wide popup
        // flag on the way.
        presenter.requestClassList();
        doingFragment.setListeners();
        MyApplication.sPopupShowing = true;
        presenter.requestProfile();
    }

    @Override
    public CountFragment getCountFragment() {
        return meFragment;
    }

    @Override
    public DoingHomeworkFragment getDoingHomeworkFragment() {
        return doingFragment;
    }

    @Override
    public ImageView getImageView() {
        // Exposes the doing fragment's logo icon; it is valid only after that fragment's view
        // exists.
        return doingFragment.logoIcon;
    }

    @Override
    public View getView() {
        return topLine;
    }

    @Override
    protected void initParams() {
        this.extraBundle = getIntent().getBundleExtra("data");
        if (extraBundle != null) {
            // A launching bundle may select the starting tab through its Index key; getInt yields
            // 0 when the key is missing.
            currentTab = extraBundle.getInt("Index");
        }
    }

    @Override
    protected View getSnackbarView() {
        return topLine;
    }

    @Override
    protected void initView() {
        doingButton = (Button) findView(R.id.doing_btn);
        checkButton = (Button) findView(R.id.check_btn);
        countButton = (Button) findView(R.id.count_btn);
        chartButton = (Button) findView(R.id.chart_btn);
        meButton = (Button) findView(R.id.me_btn);
        meIcon = (ImageView) findView(R.id.me_icon);
        titleText = (TextView) findView(R.id.frament_title);
        topLine = findView(R.id.top_line);
        noDoneIcon = findView(R.id.no_done_homework_ico);
        topLineView = findView(R.id.topline);
        msgIconLayout = (LinearLayout) findView(R.id.msg_icon_layout);
        msgIcon = (ImageView) findView(R.id.msg_icon);
        msgText = (TextView) findView(R.id.msg_tv);
        oneKeyText = (TextView) findView(R.id.one_key_tv);
    }

    // //////////////////////////////////////
    // 一般方法
    // //////////////////////////////////////

    /**
     * 加载数据，初始化界面
     */
    @Override
    public void loadData2() {
        // Needs fragmentManager, presenter and all five fragments from initListeners; otherwise
        // add receives null.
        transaction = fragmentManager.beginTransaction();
        // 添加五个Fragment
        transaction.add(R.id.main_content, doingFragment, "doing");
        transaction.add(R.id.main_content, checkFragment, "check");
        transaction.add(R.id.main_content, examFragment, "count");
        transaction.add(R.id.main_content, chartFragment, "chart");
        transaction.add(R.id.main_content, meFragment, "me");

        // Built here, so switchTab must not run before this line, since it indexes bsArry.
        bsArry = new Button[]{doingButton, checkButton, countButton, chartButton, meButton};

        presenter.reportProfileSignIn();

        refreshAllData();

        // The same transaction that adds the fragments also hides all but the current tab, so only
        // one fragment is ever visible.
        switchTab(currentTab, transaction);

        // Lets the presenter forward to a page named in the launching bundle, after the home tabs
        // are set up.
        presenter.openPageFromBundle(extraBundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public BaseFragmentActivity getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; each request code maps to one follow-up screen,
        // with the homework forwarded under HomeworkInfo.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1057:
                    Bundle batchData = new Bundle();
                    batchData.putSerializable("HomeworkInfo", data.getSerializableExtra("homework"));
                    openActivityWithBundle(BatchCorrectionsActivity.class, batchData);
                    break;
                case 1157:
                    Bundle correctData = new Bundle();
                    correctData.putSerializable("HomeworkInfo", data.getSerializableExtra("homework"));
                    openActivityWithBundle(HomeworkCorrectionsActivity.class, correctData);
                    break;
                case 2013:
                    showSnackbar("暂无题目推荐，请先继续做更多的作业吧");
                    break;
            }
        }
    }

    // ///////////////////////////////////////
    // 监听接收器
    // //////////////////////////////////////
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_icon_layout:
            case R.id.msg_icon:
            case R.id.msg_tv:
                // The header area acts by tab: tab 0 opens messages at page 0, tab 3 opens the
                // scanner, the others open messages at page 1; opening messages clears the unread
                // count.
                switch (currentTab) {
                    case 0:// 打开消息界面
                        Bundle b1 = new Bundle();
                        b1.putInt("index", 0);
                        openActivityWithBundle(NewMsgListActivity.class, b1);
                        selectTab(0);
                        break;
                    case 3:  // 打开扫描界面
                        openCaptureScanner();
                        break;
                    default:// 打开消息界面
                        Bundle b2 = new Bundle();
                        b2.putInt("index", 1);
                        openActivityWithBundle(NewMsgListActivity.class, b2);
                        selectTab(0);
                        break;
                }
                break;
            case R.id.bottom_btn:
                presenter.dismissBriefing();
                presenter.onBriefingAction();
                break;
            case R.id.me_icon:
                presenter.openMePage();
                break;
            case R.id.doing_btn:
                // Each bottom button first asks the presenter for its data and then switches only
                // if the tab differs, which avoids a needless transaction on repeat taps.
                presenter.fetchPhraseData(this);
                if (currentTab != 0) {
                    currentTab = 0;
                    switchTab(0, fragmentManager.beginTransaction());
                }
                break;
            case R.id.check_btn:
                presenter.fetchSchoolData(this);
                if (currentTab != 1) {
                    showCheckTabAction();
                }
                break;
            case R.id.count_btn:
                presenter.fetchSubjectData(this);
                if (currentTab != 2) {
                    currentTab = 2;
                    showCurrentTab();
                }
                break;
            case R.id.chart_btn:
                presenter.fetchEditionData(this);
                if (currentTab != 3) {
                    currentTab = 3;
                    switchTab(3, fragmentManager.beginTransaction());
                }
                break;
            case R.id.me_btn:
                presenter.fetchGradeData(this);
                if (currentTab != 4) {
                    currentTab = 4;
                    switchTab(4, fragmentManager.beginTransaction());
                }
                break;
            case R.id.user_logoff_btn:
                showLogoutConfirm();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isRecycle is set in onSaveInstanceState, so it is present only when the system is
        // recreating this activity; then the screen closes and restarts from the loading screen.
        if (savedInstanceState != null) {
            boolean isRecycle = savedInstanceState.getBoolean("isRecycle", false);
            if (isRecycle) {
                finish();
                openActivity(LoadingActivity.class);
            }
        }
        // super.onCreate still runs after finish(), so the base class lifecycle completes even for
        // a recycled instance.
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void initListeners() {
        // The handler, presenter and fragments are created here, before loadData2 adds the
        // fragments.
        handler = new Handler();
        fragmentManager = getSupportFragmentManager();
        presenter = new HomePresenter(this);

        // Fragments
        doingFragment = new DoingHomeworkFragment();
        checkFragment = new NewQuestionFragment();
        examFragment = new NewWeekExamFragment();
        chartFragment = new UncorrectedFragmeng();
        meFragment = new CountFragment();

        // Array order sets the tab numbers: 0 doing, 1 check, 2 exam, 3 uncorrected, 4 count.
        fragments = new BaseFragment[]{doingFragment, checkFragment, examFragment, chartFragment, meFragment};

        messageReceiver = new PageMessageReceiver(this);
        // Only these two actions reach onPageMessage; the receiver is registered in initWidgets
        // and unregistered in onDestroy.
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.valteza.student.RECEIVE_NEW_HOMEWORK");
        receiverFilter.addAction("com.valteza.student.RECEIVE_NEW_NOTIFICATION");
    }

    @Override
    public Button[] getButtons() {
        return bsArry;
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // Draws the message icon from whatever count selectTab stored before the views existed.
        if (unreadCount>0){
            msgIcon.setImageResource(R.drawable.message_new_ico);
        }else {
            msgIcon.setImageResource(R.drawable.message_nothing_ico);
        }
        // If system notifications are off, the settings popup is shown, waiting for focus if
        // needed.
        if (!PermissionUtils.isNotificationEnabled(getApplicationContext())) {
            showPermissionPopup();
        }
        // The video screen opens once while the stored flag is set, and the flag is cleared right
        // after.
        if (SettingsStore.getInstance().isKeyEnabled(this)) {
            openActivity(VideoPlayActivity.class);
            SettingsStore.getInstance().clearKeyFlag(this);
        }
        // Starts the rest-reminder loop after one minute; restCheck reposts itself from then on.
        handler.postDelayed(restCheck, 60000);
    }

    @Override
    protected void initWidgets() {
        registerReceiver(messageReceiver, receiverFilter);
        meIcon.setOnClickListener(this);
        msgIconLayout.setOnClickListener(this);
        msgText.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRecycle", true); //加此行设置标记
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(messageReceiver);
        // Stops the rest-reminder loop so it does not keep running after the activity is gone.
        handler.removeCallbacks(restCheck);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the menu popup is showing, Back is consumed here and does not count toward
            // exit.
            if (menuPopup != null && menuPopup.isShowing()) {
                return false;
            }
            currentBackTime = Calendar.getInstance().getTimeInMillis();
            // Two presses within a second exit: presses at 5000 and 5800 ms differ by 800 and
            // exit, while 5000 and 6200 show the hint again and restart the window at 6200.
            if (currentBackTime - lastBackTime <= exitIntervalMs) {
                AppLogger.getInstance().info2(getClass(), "[Exit]");
                // On exit the application's terminate hook runs before the default Back handling.
                app.onTerminate();
                return super.onKeyDown(keyCode, event);
            } else {
                showSnackbar(getString(R.string.window_exit_app));
                lastBackTime = currentBackTime;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Login, password change and registration all run the same full refresh and
                // sign-in report.
                if (action.equals("com.valteza.student.LOGIN_SUCCESS")) {// 登录成功
                    refreshAllData();
                    doingFragment.setListeners();
                    checkFragment.refreshData();
                    presenter.reportProfileSignIn();
                } else if (action.equals("com.valteza.student.CHANGE_PWD_SUCCESS")) {
                    refreshAllData();
                    doingFragment.setListeners();
                    checkFragment.refreshData();
                    presenter.reportProfileSignIn();
                } else if (action.equals("com.valteza.student.USER_REGIST_SUCCESS")) {
                    refreshAllData();
                    doingFragment.setListeners();
                    checkFragment.refreshData();
                    presenter.reportProfileSignIn();
                } else if (action.equals("com.valteza.student.SUBMIT_HOMEWORK_SUCCESS")) {
                    // After a successful submission, the doing tab is reset and the check tab's
                    // list is emptied before the success message is shown.
                    doingFragment.resetState();
                    getNewQuestionFragment().showEmptyList();
                    showSnackbar(getString(R.string.submit_homework_success));
                } else if (action.equals("com.valteza.student.REDO_WRONG_BOOK")) {
                    getUncorrectedFragment().requestNextPage();
                } else if (action.equals("com.valteza.student.JOIN_OR_EXIT_CLASS")) {
                    // 退出或者加入班级
                    hideEmpty();
                } else if (action.equals("com.valteza.student.REFRESH_KNOWLEDGE_PAGE")) {
                    meFragment.loadData();
                    checkFragment.setListeners();
                } else if (action.equals("com.valteza.student.SUBMIT_HOMEWORK_ERROR")) {
                    // 作业提交
                    presenter.handleHomeworkSubmitResult(intent);
                } else if (action.equals("com.valteza.student.EXIT_DOING_HOMEWORK")) {
                    // 退出做作业
                    doingFragment.resumePendingLoad();
                } else if (action.equals("com.valteza.student.URGE_CORRECTION")) {
                    // Each tab jump sets currentTab before switchTab so the header matches, and
                    // skips the switch if that tab is already shown.
                    if (currentTab != 3) {
                        currentTab = 3;
                        switchTab(3, fragmentManager.beginTransaction());
                    }
                } else if (action.equals("com.valteza.student.SUBMIT_WRONG_BOOK_FAIL")) {
                    // 作业提交错题失败
                    presenter.retrySubmitWrongBook(intent);
                } else if (action.equals("com.valteza.student.CHECK_SELECTED_HOMRWORK")) {
                    if (currentTab != 1) {
                        currentTab = 1;
                        switchTab(1, fragmentManager.beginTransaction());
                    }
                    // Requires a logged-in student and a valid class index, since the class list
                    // is indexed without a bounds check.
                    getNewQuestionFragment().updateClass(app.getStudent().getMyClass().get(app.getClassIndex()), app.getHomeworkId());
                } else if (action.equals("com.valteza.student.CHECK_EXAM")) {
                    if (currentTab != 2) {
                        currentTab = 2;
                        switchTab(2, fragmentManager.beginTransaction());
                    }
                    // Guards against an exam class index past the end of the class list before
                    // updating the exam tab.
                    if (app.getStudent().getMyClass() != null && app.getStudent().getMyClass().size() > app.getExamClassIndex()) {
                        getNewWeekExamFragment().updateClass(app.getStudent().getMyClass().get(app.getExamClassIndex()), app.getExamId());
                    }
                } else if (action.equals("com.valteza.student.CHANGE_USER_INFO")) {
                    MyApplication.sAppActive = true;
                } else if (action.equals("com.valteza.student.APPLY_JOIN_CLASS")) {// 申请班级
                    MyApplication.sPopupShowing = true;
                } else if (action.equals("com.valteza.student.GOTO_NEXT_PAGE")) {
                    // Forwards the nested data bundle to the same page routing used at startup.
                    Bundle data = intent.getBundleExtra("data");
                    presenter.openPageFromBundle(data);
                } else if (action.equals("com.valteza.student.PAY_SUCCESS_ACTION")) {
                    presenter.requestProfile();
                } else if (action.equals("com.valteza.student.CUI_HOMEWORK_MSG")) { //催作业
                    // Reuses the doing button's click path, which fetches its data and switches to
                    // tab 0.
                    onClick(doingButton);
                } else if (action.equals("com.valteza.student.SHOW_EXAMPLE_WRONGBOOK")) {
                    showExampleWrongbook();
                } else if (action.equals("com.valteza.student.FORM_ME_ACTIVITY")) {
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen restores the stored unread count and refreshes grades,
        // profile and trade messages.
        selectTab(SettingsStore.getInstance().getNewMsgCount());
        presenter.requestGradeList();
        presenter.requestProfile();
        presenter.checkTradeMessage();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Only the first gain of focus matters; losing focus later does not reset the flag.
            windowFocused = true;
        }
    }


}
