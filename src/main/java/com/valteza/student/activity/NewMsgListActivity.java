/*
 * Hosts two tabs, a message list and a weekly briefing, as fragments stacked in one container;
 * switching tabs shows one fragment and hides the other. initListeners finds or creates the
 * fragments, reusing any that the FragmentManager kept under the tags "msg" and "week", and builds
 * the broadcast receiver and its filter. afterInit adds any fragment not yet added and shows the
 * tab taken from the "index" extra. New-notification broadcasts reach onPageMessage, where they
 * are parsed into a MessageEntity and routed to the matching fragment; a repeat of the last
 * message ID is dropped.
 */
package com.valteza.student.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.fragment.MessageListFragment;
import com.valteza.student.fragment.WeeklyBriefingFragment;
import com.valteza.student.message.PageMessageReceiver;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.util.SettingsStore;

public class NewMsgListActivity extends BaseFragmentActivity implements View.OnClickListener,PageMessageReceiver.PageMessageListener {
    private Button topLeftBtn; //顶部左边按钮（消息列表）
    private Button topRightBtn; //顶部右边按钮（周报）
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private MessageListFragment messageListFragment;
    private WeeklyBriefingFragment weeklyBriefingFragment;
    /**
     * fragments and tabButtons are index-aligned: index 0 is the message list and index 1 is the
     * weekly briefing.
     */
    private BaseFragment[] fragments;
    private int currentTab = 0;
    private Button[] tabButtons;
    /**
     * Holds the ID of the last message shown, so a repeated delivery of the same message is
     * ignored.
     */
    private int currentMessageId = -1;

    private PageMessageReceiver pageMessageReceiver;
    private IntentFilter intentFilter;

    /**
     * Shows the fragment at pos and hides the others, gives the selected button the highlighted
     * background and white text, and gives the rest a transparent background with grey text. It
     * then commits the transaction passed in, so every call needs a fresh transaction;
     * commitAllowingStateLoss lets the commit go through even after the activity's state has been
     * saved.
     */
    private void switchTab(int pos,FragmentTransaction transaction) {
        for (int i = 0; i < fragments.length; ++i) {
            if (pos == i) {
                transaction.show(fragments[i]);
                tabButtons[i].setBackgroundResource(R.drawable.msg_title_btn_bg);
                tabButtons[i].setTextColor(getResources().getColor(R.color.color_ffffff));
            } else {
                transaction.hide(fragments[i]);
                tabButtons[i].setBackgroundColor(getResources().getColor(R.color.color_00000000));
                tabButtons[i].setTextColor(getResources().getColor(R.color.color_666666));
            }
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initParams() {
        Bundle bundle = getIntent().getBundleExtra("data"); //获取传递过来的数据包裹
        if(bundle != null){
            // getInt returns 0 when "index" is absent, so a missing key also opens the message
            // list.
            currentTab = bundle.getInt("index");
        }
    }

    @Override
    protected View getSnackbarView() {
        return topLeftBtn;
    }

    @Override
    protected void initView() {
        topLeftBtn = (Button) findView(R.id.top_left_btn);
        topRightBtn = (Button) findView(R.id.top_right_btn);
    }

    @Override
    public void loadData2() {
            // Registers the receiver and filter built in initListeners, which must already exist
            // at this point.
            registerReceiver(pageMessageReceiver,intentFilter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_msglist_layout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                finish();
                break;

            case R.id.top_left_btn: //顶部左边按钮（消息列表）
                // Clicking the tab that is already current does nothing, so analytics counts only
                // real switches.
                if(currentTab != 0){
                    currentTab = 0;
                    switchTab(currentTab,fragmentManager.beginTransaction());

                    try{
                        AnalyticsEvents.trackNoticePv(this);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                break;

            case R.id.top_right_btn: //顶部右边按钮（周报）
                if(currentTab != 1){
                    currentTab = 1;
                    switchTab(currentTab,fragmentManager.beginTransaction());

                    try{
                        AnalyticsEvents.trackZhoubao(this);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pageMessageReceiver);
    }

    @Override
    protected void initListeners() {
        // The transaction begun here stays open until afterInit adds the fragments and switchTab
        // commits it.
        fragmentManager = getSupportFragmentManager(); //获取显示碎片的管理器
        fragmentTransaction = fragmentManager.beginTransaction(); //创建事务管理
        // Reusing fragments found by tag keeps a second copy from being created when the
        // FragmentManager restores them.
        messageListFragment = (MessageListFragment) fragmentManager.findFragmentByTag("msg");
        if (messageListFragment == null)
            messageListFragment = new MessageListFragment();
        weeklyBriefingFragment = (WeeklyBriefingFragment) fragmentManager.findFragmentByTag("week");
        if (weeklyBriefingFragment == null)
            weeklyBriefingFragment = new WeeklyBriefingFragment();
        fragments = new BaseFragment[]{messageListFragment, weeklyBriefingFragment};

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.valteza.student" + ".RECEIVE_NEW_NOTIFICATION");
        // Priority 100 places this receiver ahead of lower-priority receivers of the ordered
        // broadcast, which is what lets onPageMessage abort it.
        intentFilter.setPriority(100);
        pageMessageReceiver = new PageMessageReceiver(this);
    }

    @Override
    protected void initWidgets() {

    }

    @Override
    protected void afterInit() {
        super.afterInit();

        // Must be built before switchTab runs below, since switchTab styles the buttons through
        // this array.
        tabButtons = new Button[]{topLeftBtn, topRightBtn};
        // The isAdded checks stop a restored fragment from being added to the container a second
        // time.
        if (!messageListFragment.isAdded())
            fragmentTransaction.add(R.id.content_view, messageListFragment, "msg");
        if (!weeklyBriefingFragment.isAdded())
            fragmentTransaction.add(R.id.content_view, weeklyBriefingFragment, "week");

        switchTab(currentTab, fragmentTransaction);
    }

    /**
     * Returns null when the extra is not valid JSON for MessageEntity, after logging the
     * exception; showMessage ignores null.
     */
    public MessageEntity parseMessage(String bundle) {
        MessageEntity messageEntity = null;
        try {
            messageEntity = JSON.parseObject(bundle, MessageEntity.class);
        } catch (Exception e) {
            logException(this.getClass(), "error_1", e);
        }
        return messageEntity;
    }

    public void showMessage(MessageEntity messageEntity){
        if (messageEntity == null || messageEntity.getMessageID() == currentMessageId) {
            return;
        }
        currentMessageId = messageEntity.getMessageID();
        //类型14为周报消息
        if (messageEntity.getMessageType() == 14) {
            weeklyBriefingFragment.onMessageReceived(messageEntity);
        } else {
            messageListFragment.showNewMessage(messageEntity);
        }
    }

    @Override
    public void onPageMessage(Context context,Intent intent) {
        // Aborting keeps lower-priority receivers of the ordered broadcast from also handling this
        // notification.
        if (intent.getAction().equals("com.valteza.student" + ".RECEIVE_NEW_NOTIFICATION")) {
            pageMessageReceiver.abortBroadcast();
            Bundle notification = intent.getBundleExtra("data");
            String alert = notification.getString("cn.jpush.android.ALERT");
            String extra = notification.getString("cn.jpush.android.EXTRA");
            // The unread count is reset because the message is being shown on this page.
            SettingsStore.getInstance().setNewMsgCount(0);
            //定位数据
            MessageEntity messageEntity = parseMessage(extra);
            //发送数据
            showMessage(messageEntity);
        }
    }

}
