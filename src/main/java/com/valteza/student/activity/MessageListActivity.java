/*
 * Shows the student's message list and reacts to taps, long presses and incoming pushes. The
 * presenter fills the shared messageList through setMessages, and addMessage puts a single new
 * message at the top. A broadcast receiver registered in onViewsReady passes each new-notification
 * intent to the presenter and may mark the page to return to the main screen on exit. Tapping a
 * row opens a page chosen by message type and then asks the presenter to mark that position read.
 * A long press stores the row index in selectedPosition and shows a delete popup; the delete case
 * in onClick and a later setRefreshing(true) both act on that stored index.
 */
package com.valteza.student.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.adapter.MessageListAdapter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.entity.ReceiversData;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.message.PageMessageReceiver;
import com.valteza.student.presenter.MessagePresenter;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.MessageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListActivity extends BaseActivity implements MessageView, View.OnClickListener, PageMessageReceiver.PageMessageListener, ListView.OnItemClickListener, ListView.OnItemLongClickListener {
    // 消息类型
    public static final int MESSAGE_TYPE_32 = 32;
    public static final int MESSAGE_TYPE_33 = 33;
    public static final int MESSAGE_TYPE_34 = 34;
    public static final int MESSAGE_TYPE_1 = 1;
    public static final int MESSAGE_TYPE_2 = 2;
    public static final int MESSAGE_TYPE_3 = 3;
    public static final int MESSAGE_TYPE_4 = 4;
    public static final int MESSAGE_TYPE_5 = 5;
    public static final int MESSAGE_TYPE_6 = 6;
    public static final int MESSAGE_TYPE_7 = 7;
    public static final int MESSAGE_TYPE_9 = 9;
    public static final int MESSAGE_TYPE_10 = 10;
    public static final int MESSAGE_TYPE_11 = 11;
    public static final int MESSAGE_TYPE_12 = 12;
    public static final int MESSAGE_TYPE_13 = 13;
    public static final int MESSAGE_TYPE_14 = 14;
    public static final int MESSAGE_TYPE_15 = 15;
    public static final int MESSAGE_TYPE_16 = 16;
    public static final int MESSAGE_TYPE_19 = 19;
    public static final int MESSAGE_TYPE_20 = 20;
    public static final int MESSAGE_TYPE_21 = 21;
    public static final int MESSAGE_TYPE_23 = 23;
    public static final int MESSAGE_TYPE_24 = 24;
    public static final int MESSAGE_TYPE_25 = 25;
    public static final int MESSAGE_TYPE_26 = 26;
    public static final int MESSAGE_TYPE_31 = 31;
    /**
     * Row index from the last long press, -1 until one happens. The delete case in onClick and
     * setRefreshing read it later, after the popup is answered, and addMessage moves it down one
     * for each row inserted above it.
     */
    private int selectedPosition = -1;
    private TextView titleTv;
    private RelativeLayout backBtn;
    private ImageView otherIcon;
    private RelativeLayout otherBtn;
    private TextView otherTv;
    private View bottomLine;

    private PageMessageReceiver receiver;
    private IntentFilter intentFilter;

    private ListView listView;


    private MessageListAdapter adapter;


    /**
     * setMessages and addMessage change this list in place and then call notifyDataSetChanged;
     * getMessages hands out this same instance, so callers see every later change.
     */
    private List<MessageEntity> messageList;

    private MessagePresenter messagePresenter;
    private TextView emptyTv;
    private TextView newMsgTv;
    private View deleteView;
    private PopupWindow popupWindow;

    private Vibrator vibrator;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the activity; only the hide-banner task is posted here.
     */
    private Handler handler = new Handler();

    /**
     * 退出页面（主要是清除消息未读数）
     */
    private void exitPage() {
        // The unread count is cleared on every exit path, whether the page reopens the main screen
        // or just finishes.
        SettingsStore.getInstance().setNewMsgCount(0);
        // returnToMain turns true only after handleClassPush accepts a push while this page is
        // open; then the main activity is reopened with the join-or-exit-class action instead of
        // simply closing.
        if (returnToMain) {
            openActivityWithAction(MainActivity.class, "com.valteza.student.JOIN_OR_EXIT_CLASS");
        } else {
            finish();
        }
    }



    /**
     * 判断是否需要从推送返回首页
     */
    private boolean returnToMain = false;
    /**
     * 检测到推送信息
     */
    private boolean firstNotify = true;

    /**
     * 消除popupwindow
     */
    private void dismissDeletePopup() {
        // popupWindow is created lazily on the first long press, so it can still be null here.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_list_layout;
    }

    @Override
    public void onViewsReady() {
        // Requests the list first, then starts listening; onDestroy unregisters this same
        // receiver, so registration here and removal there must stay paired.
        messagePresenter.requestMessages();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void initViews() {
        // Everything created here is used by later steps: afterInit attaches adapter, onViewsReady
        // uses the presenter, receiver and filter, and onItemLongClick reuses deleteView.
        messagePresenter = new MessagePresenter(this);
        messageList = new ArrayList<>();
        // The adapter is built over messageList, which is later changed in place and never
        // replaced.
        adapter = new MessageListAdapter(messageList, this);
        // Inflated once and passed as content each time the delete popup is built.
        deleteView = View.inflate(this, R.layout.del_message_layout, null);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        receiver = new PageMessageReceiver(this);
        intentFilter = new IntentFilter();
        // onPageMessage compares against this same action string, so the two must match.
        intentFilter.addAction("com.valteza.student.RECEIVE_NEW_NOTIFICATION");
        // Priority 100 places this receiver ahead of lower-priority receivers when the action is
        // sent as an ordered broadcast.
        intentFilter.setPriority(100);
    }

    @Override
    protected void setListeners() {
        // listView and newMsgTv are looked up in loadData3, which therefore must have run before
        // this.
        listView.setOnItemClickListener(this);
        newMsgTv.setOnClickListener(this);
        listView.setOnItemLongClickListener(this);
    }



    @Override
    protected void initData2() {

    }

    @Override
    protected void loadData3() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView) findView(R.id.common_other_tv);
        listView = (ListView) findView(R.id.msg_list);
        emptyTv = (TextView) findView(R.id.no_data_tv);
        newMsgTv = (TextView) findView(R.id.new_msg_tv);
        // bottomLine both anchors the delete popup and supplies its width.
        bottomLine = findView(R.id.bottom_line);
    }

    @Override
    protected View getSnackbarView() {
        return titleTv;
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        titleTv.setText(getString(R.string.message_tv));
        backBtn.setVisibility(View.VISIBLE);
        // INVISIBLE hides the right-hand button while keeping its space in the title bar.
        otherBtn.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.VISIBLE);
        otherTv.setVisibility(View.GONE);
        // Needs the adapter from initViews and the list view from loadData3.
        listView.setAdapter(adapter);
    }

    /**
     * 收到消息后处理
     */
    @Override
    public void onPageMessage(Context context, Intent intent) {
        // Only the new-notification action is handled; the presenter sees every such intent, and
        // the first time handleClassPush returns true sets returnToMain, while firstNotify makes
        // later true results change nothing.
        if (intent.getAction().equals("com.valteza.student.RECEIVE_NEW_NOTIFICATION")) {
            Bundle extras = intent.getBundleExtra("data");
            messagePresenter.onPushReceived(receiver,intent);
            if(messagePresenter.handleClassPush(intent) && firstNotify){
                firstNotify = false;
                returnToMain = true;
            }
        }
    }

    @Override
    public List<MessageEntity> getMessages() {
        return messageList;
    }

    @Override
    public void setMessages(List<MessageEntity> events) {
        // A null or empty result hides the list and shows the empty text, leaving messageList and
        // the adapter untouched.
        if (events != null && events.size() > 0) {
            // Sorting uses MessageEntity's natural order and reorders the caller's list before its
            // items are copied in.
            Collections.sort(events);
            // clear plus addAll keeps the same list instance the adapter holds.
            messageList.clear();
            messageList.addAll(events);
            listView.setVisibility(View.VISIBLE);
            emptyTv.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            emptyTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                exitPage();
                break;
            case R.id.del_msg_btn:
                dismissDeletePopup();
                // The message's ID and type identify it to the presenter; selectedPosition is the
                // row saved by onItemLongClick.
                messagePresenter.requestMessageOperation(adapter.getItem(selectedPosition).getMessageID(),adapter.getItem(selectedPosition).getMessageType());
                break;
            case R.id.close_del_msg_btn:
                dismissDeletePopup();
                break;
            case R.id.new_msg_tv:
                // New messages are inserted at row 0, so scrolling there shows the latest; the
                // banner hides at once rather than waiting for its timer.
                listView.smoothScrollToPosition(0);
                newMsgTv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * ID of the last message accepted by addMessage, -1 before any. Only a repeat of the
     * immediately previous ID is skipped: IDs 7, 7, 8 add 7 and 8, while 7, 8, 7 adds all three.
     */
    private int lastMessageId = -1;
    /**
     * Hides the new-message banner; posted five seconds after each insert.
     */
    private Runnable hideNewMsgTask = new Runnable() {
        @Override
        public void run() {
            newMsgTv.setVisibility(View.GONE);
        }
    };

    @Override
    public MessageListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setRefreshing(boolean flag) {
        if (flag) {
            // Removes by the index saved at long press; addMessage shifts that index when a push
            // is inserted above it, so it still names the long-pressed row.
            messageList.remove(selectedPosition);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addMessage(MessageEntity message) {
        // A null message is ignored as well as a repeat of the previous ID.
        if (message != null && message.getMessageID() != lastMessageId) {
            lastMessageId = message.getMessageID();
            messageList.add(0, message);
            // Keeps selectedPosition on the long-pressed row: if row 2 was selected, the new item
            // at row 0 pushes it to row 3.
            if (selectedPosition >= 0) selectedPosition++;
            adapter.notifyDataSetChanged();
            newMsgTv.setVisibility(View.VISIBLE);
            // Each accepted insert posts another hide task, so the banner hides five seconds after
            // an insert unless the user taps it sooner.
            handler.postDelayed(hideNewMsgTask, 5000);
        }
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }


    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onViewsReady.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 消息项点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        MessageEntity messageBean = adapter.getItem(position);
        int messageType = messageBean.getMessageType();
        // Type 5 rows do nothing at all and are not marked read.
        if (messageType != MESSAGE_TYPE_5) {
            // Types 7, 9, 10, 11 and 12 open the system-message page with the whole entity; every
            // other type is dispatched below.
            if (messageType != MESSAGE_TYPE_7 && messageType != MESSAGE_TYPE_9 && messageType != MESSAGE_TYPE_10
                    && messageType != MESSAGE_TYPE_11 && messageType != MESSAGE_TYPE_12) {
                if (messageType == MESSAGE_TYPE_13) {
                    // The class index for the message's class ID is stored in the app before the
                    // main screen opens, so that screen can pick it up.
                    app.setClassIndex(messagePresenter.indexOfClass(messageBean.getClassID()));
                    openActivityWithAction(MainActivity.class, "com.valteza.student.URGE_CORRECTION");
                } else if (messageType == MESSAGE_TYPE_14) {
                    Bundle bundle1 = new Bundle();
                    // Type 14 uses the message text itself as the page URL.
                    bundle1.putString("Url", messageBean.getTextMessage());
                    openActivity(WeeklyBriefingActivity.class, bundle1);
                } else if (messageType == MESSAGE_TYPE_15) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("MessageEntity", messageBean);
                    openActivity(ShowAudioMsgActivity.class, bundle2);
                } else if (messageType == MESSAGE_TYPE_16) {
                    app.setClassIndex(messagePresenter.indexOfClass(messageBean.getClassID()));
                    app.setHomeworkId(messageBean.getHomeworkid());
                    openActivityWithAction(MainActivity.class, "com.valteza.student.CHECK_SELECTED_HOMRWORK");
                } else if (messageType == MESSAGE_TYPE_19) {
                    Bundle bundle3 = new Bundle();
                    bundle3.putSerializable("MessageEntity", messageBean);
                    openActivity(ShowSystemMsgActivity.class, bundle3);
                } else if (messageType == MESSAGE_TYPE_20) {
                    Bundle bundle5 = new Bundle();
                    // A non-empty url field wins; otherwise the message text is used as the
                    // address, and the title goes in the titleTv key MsgWebViewActivity reads.
                    if (!TextUtils.isEmpty(messageBean.getUrl())) {
                        bundle5.putString("Url", messageBean.getUrl());
                    } else {
                        bundle5.putString("Url", messageBean.getTextMessage());
                    }
                    bundle5.putString("titleTv", messageBean.getTitle());
                    openActivity(MsgWebViewActivity.class, bundle5);
                } else if (messageType == MESSAGE_TYPE_33) {
                    // 打开家长通链接页面
                    AnalyticsEvents.trackMessageListJiazhangtongClick(this);
                    Bundle bundle15 = new Bundle();
                    // ShowType is stored as a serializable Integer, not with putInt.
                    bundle15.putSerializable("ShowType", 4);
                    bundle15.putString("TitleTv", getResources().getString(R.string.share_parent_link_url));
                    bundle15.putString("showUrl", AppConfig.getInvitationUrl());
                    openActivity(CommonWebViewActivity.class, bundle15);
                } else if (messageType == MESSAGE_TYPE_23) {
                    Bundle bundle8 = new Bundle();
                    // PageIndex 2 with the message tag; type 24 below sends PageIndex 3 and puts
                    // the time scope under the same tag key.
                    bundle8.putInt("PageIndex", 2);
                    bundle8.putInt("classId", messageBean.getClassID());
                    bundle8.putString("tag", messageBean.getTag());
                    openActivityWithBundleAndAction(MainActivity.class, bundle8, "com.valteza.student.GOTO_NEXT_PAGE");
                } else if (messageType == MESSAGE_TYPE_24) {
                    Bundle bundle9 = new Bundle();
                    bundle9.putInt("PageIndex", 3);
                    bundle9.putInt("classId", messageBean.getClassID());
                    bundle9.putString("tag", messageBean.getTimeScope());
                    openActivityWithBundleAndAction(MainActivity.class, bundle9, "com.valteza.student.GOTO_NEXT_PAGE");
                } else if (messageType == MESSAGE_TYPE_25) {
                    // Proficiency values come only from the first receiver, cast to ReceiversData
                    // and narrowed to float.
                    if (messageBean.getReceivers() != null && messageBean.getReceivers().size() > 0) {
                        StudentKnowledgeEntity studentKnowledgeEntity = new StudentKnowledgeEntity();
                        studentKnowledgeEntity.setKnowledgeName(messageBean.getKnowledgeName());
                        studentKnowledgeEntity.setKnowledgeID(messageBean.getKnowledgeID());
                        studentKnowledgeEntity.setProficiency((float) ((ReceiversData) messageBean.getReceivers().get(0)).getProficiency());
                        studentKnowledgeEntity.setProficiencyOld((float) ((ReceiversData) messageBean.getReceivers().get(0)).getProficiencyOld());
                        Bundle bundle4 = new Bundle();
                        bundle4.putSerializable("StudentKnowledgeEntity", studentKnowledgeEntity);
                        bundle4.putInt("knowledgeLevel", messageBean.getKnowledgeLevel());
                        bundle4.putInt("classID", messageBean.getClassID());
                        bundle4.putString("timeScope", messageBean.getTimeScope());
                        bundle4.putString("From", "MessageListActivity");
                        // findClass must return a class for this class ID, since its subject ID is
                        // read directly.
                        bundle4.putInt("SubjectId", messagePresenter.findClass(messageBean.getClassID()).getSubjectID());
                        openActivity(KnowledgeDetailsActivity.class, bundle4);
                    } else if (messageType == MESSAGE_TYPE_25) {
                        openActivityOnly(ExclusiveWrongBookActivity.class);
                    }
                } else if (messageType == MESSAGE_TYPE_34) {
                    openActivityWithAction(MainActivity.class, "com.valteza.student.CHECK_EXAM");
                } else if (messageType == MESSAGE_TYPE_32) {
                    // 跳转网页
                    if (!TextUtils.isEmpty(messageBean.getTextMessage())){
                        // The URL is opened only when the text is non-empty.
                        AppUtils.openUrl(this,messageBean.getTextMessage());
                    }
                } else {
                    // Any type not listed shows an error snackbar, and the row is still marked
                    // read below.
                    showSnackbar("数据异常");
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("MessageEntity", messageBean);
                openActivity(ShowSystemMsgActivity.class, bundle);
            }
            // Runs for every type except 5, after the target page has been started, using the
            // adapter position.
            messagePresenter.markMessageRead(position);
        }
    }


    /**
     * 长按后删除消息
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
        selectedPosition = position;
        if (popupWindow == null) {
            // Built once, sized to bottomLine's width, then reused for every later long press.
            popupWindow = messagePresenter.createMatchPopupWindow(this, deleteView, bottomLine.getWidth());
            popupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
        }
        popupWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // A 30 ms vibration confirms the long press.
        vibrator.vibrate(30);
        // Returning true consumes the long press, so onItemClick is not also fired for it.
        return true;
    }

    /**
     * 返回键事件监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // exitPage runs, and the key is then still passed on to the superclass.
                exitPage();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


}
