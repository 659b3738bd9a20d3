/*
 * Handles user actions on one message-list page: pull-down refresh, tapping a message, and
 * long-pressing to delete it. The constructor takes the hosting activity from the parent fragment
 * and inflates the delete popup, so bindListeners can then attach handlers to the list and to both
 * popup buttons. A long press records the row in selectedPosition and shows the popup; its delete
 * button asks the parent fragment to remove that message. A tap maps the message type to a target
 * screen or action, then reports the message back to the parent fragment through updateMessage.
 * The class lookups read the student's class list from the application object.
 */
package com.valteza.student.presenter;

import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.activity.CommonWebViewActivity;
import com.valteza.student.activity.ExclusiveWrongBookActivity;
import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.MsgWebViewActivity;
import com.valteza.student.activity.ShowAudioMsgActivity;
import com.valteza.student.activity.ShowSystemMsgActivity;
import com.valteza.student.activity.VipCenterActivity;
import com.valteza.student.activity.WeeklyBriefingActivity;
import com.valteza.student.adapter.MessageListAdapter;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.entity.ReceiversData;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.fragment.ShowMsgListFragment;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * 消息列表的P层
 */
public  class MessageListPresenter extends BasePresenter implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Pull-to-refresh list whose click and long-press positions are treated as one ahead of
     * adapter indices.
     */
    private PullToRefreshListView listView;
    private ShowMsgListFragment fragment;
    private BaseFragmentActivity activity;

    /**
     * Created lazily on the first long press, sized to the list width, and reused afterwards.
     */
    private PopupWindow popupWindow;
    private View popupView;
    private View deleteButton;
    private View closeButton;
    /**
     * Adapter index of the long-pressed message, set before the popup is shown. It stays -1 until
     * the first long press, and the delete button can only be reached through that popup.
     */
    private int selectedPosition = -1;

    private Vibrator vibrator;

    public MessageListPresenter(ShowMsgListFragment fragment, PullToRefreshListView scrollView) {
        this.fragment = fragment;
        this.listView = scrollView;

        // The activity is reached through the parent fragment, so that fragment must already be
        // available when the presenter is built.
        activity=fragment.getParentFragmentOrNull().getBaseActivity();
        // Inflates the popup here so deleteButton and closeButton exist before bindListeners uses
        // them.
        initPopup();
    }

    /**
     * 查找班级在我的班级列表中的位置
     * @param classId
     * @return
     */
    public int findClassIndex(int classId){
        // Linear scan of the student's classes that returns the first index whose class ID
        // matches. It returns 0 both when none matches and when the list is null, so an unknown ID
        // selects the first class.
        if((activity.app.getStudent().getMyClass())!=null){
            for(int i=0;i<activity.app.getStudent().getMyClass().size();i++){
                if(activity.app.getStudent().getMyClass().get(i).getClassID()==classId){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 绑定事件
     */
    public void bindListeners() {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // Long presses are set on the inner ListView, while taps go through the pull-to-refresh
        // wrapper. Both handlers subtract one from the reported position.
        listView.getRefreshableView().setOnItemLongClickListener(this);
        deleteButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }


    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void initPopup() {
        popupView = View.inflate(fragment.getActivity(), R.layout.del_message_layout, null);
        vibrator=(Vibrator) fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        deleteButton = popupView.findViewById(R.id.del_msg_btn);
        closeButton = popupView.findViewById(R.id.close_del_msg_btn);
    }

    /**
     * 延迟刷新完成
     *
     * @param delay
     */
    public void delayRefreshComplete(int delay) {
        // Posts the same Runnable each time, so repeated calls queue several completions. Each one
        // is harmless because the task checks isRefreshing first.
        listView.postDelayed(refreshCompleteTask, delay);
    }

    private Runnable refreshCompleteTask = new Runnable() {
        @Override
        public void run() {
            // Skips the call when refreshing has already stopped, so a late or duplicate post has
            // no effect.
            if (listView != null && listView.isRefreshing())
                listView.onRefreshComplete();
        }
    };

    public ClassEntity findClassEntity(int classId) {
        // Starts with an empty ClassEntity so callers always get an object. When the ID is not
        // found or the list is empty, its fields keep their defaults, and the knowledge case in
        // onItemClick passes that default on as SubjectId.
        ClassEntity classEntity = new ClassEntity();
        List<ClassEntity> myClass = MyApplication.getAppContext().getStudent().getMyClass();
        if (myClass != null && myClass.size() > 0) {
            for (ClassEntity entity : myClass) {
                if (entity.getClassID() == classId) {
                    classEntity = entity;
                    break;
                }
            }
        }
        return classEntity;
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label uses the current time in the short date-time format.
        String label = DateUtils.shortDateTimeFormat.format(new Date());
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        // Reloading is handed to the parent fragment by re-running its setListeners. The spinner
        // is stopped after 3000 ms whether or not the reload has finished.
        fragment.getParentFragmentOrNull().setListeners();
        delayRefreshComplete(3000);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onResult(Object... obj) {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
      if (i == R.id.close_del_msg_btn) {
            dismissPopup();

        } else if (i == R.id.del_msg_btn) {
            dismissPopup();
            // Reads the message at the index saved by the last long press. Its class ID, the index
            // and the entity are passed so the parent fragment can remove it from the right list.
            MessageEntity messageEntity = fragment.getAdapter().getItem(selectedPosition);
            fragment.getParentFragmentOrNull().refreshMessage(messageEntity.getClassID(), selectedPosition, fragment.getAdapter().getItem(selectedPosition));

        }
    }

    /**
     * 点击查看消息
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //某一条消息被选中。查看详细
        try {
            // A failure while logging the analytics event is printed and ignored, so the message
            // still opens.
            AnalyticsEvents.trackNoticeDetail(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MessageListAdapter adapter = fragment.getAdapter();
        // Converts the list position to the adapter index; e.g. tapping list position 3 opens
        // adapter item 2. The corrected value is also the one sent to updateMessage below.
        position = position - 1;
        MessageEntity messageEntity = adapter.getItem(position);
        // Each message type picks a destination. Types without a case fall to default and open the
        // system-message screen, as types 7, 9 to 12, 19 and 21 do explicitly.
        switch (messageEntity.getMessageType()) {
            case 5://不跳转
                break;
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("MessageEntity", messageEntity);
                activity.openActivityWithBundle(ShowSystemMsgActivity.class, bundle);
                break;
            }

            case 13://督促批改
                // The class index is stored on the application before MainActivity opens, so the
                // action handled there can read it. An unknown class ID resolves to index 0.
                activity.app.setClassIndex(findClassIndex(messageEntity.getClassID()));
                activity.openActivityWithAction(MainActivity.class,"com.valteza.student.URGE_CORRECTION");
                break;
            case 14:{//周简报跳转
                Bundle bundle = new Bundle();
                // The briefing URL is carried in the message's text field.
                bundle.putString("Url", messageEntity.getTextMessage());
                activity.openActivityWithBundle(WeeklyBriefingActivity.class, bundle);
                break;
            }
            case 15: {//语音消息
                Bundle bundle = new Bundle();
                bundle.putSerializable("MessageEntity", messageEntity);
                activity.openActivityWithBundle(ShowAudioMsgActivity.class, bundle);
                break;
            }
            case 16://查看指定作业
                activity.app.setClassIndex(findClassIndex(messageEntity.getClassID()));
                // The homework ID is read from the message and stored on the application, next to
                // the class index, for MainActivity to pick up.
                activity.app.setHomeworkId(messageEntity.getHomeworkid());
                activity.openActivityWithAction(MainActivity.class,"com.valteza.student.CHECK_SELECTED_HOMRWORK");

                break;
            case 19:
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("MessageEntity", messageEntity);
                activity.openActivityWithBundle(ShowSystemMsgActivity.class, bundle);
                break;
            }
            case 20://网页消息
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("titleTv", messageEntity.getTitle());
                bundle.putSerializable("Url", messageEntity.getTextMessage());
                activity.openActivityWithBundle(MsgWebViewActivity.class, bundle);
                break;
            }
            case 21: {
                Bundle bundle = new Bundle();
                bundle.putSerializable("MessageEntity", messageEntity);
                activity.openActivityWithBundle(ShowSystemMsgActivity.class, bundle);
                break;
            }
            case 23: {
                Bundle bundle = new Bundle();
                bundle.putInt("PageIndex", 4);
                bundle.putInt("classId", messageEntity.getClassID());
                bundle.putString("tag", messageEntity.getTag());
                // Cases 23 and 24 open the same page with the same keys. They differ only in that
                // the tag comes from getTag here and from getTimeScope in case 24.
                activity.openActivityWithBundleAndAction(MainActivity.class, bundle, "com.valteza.student.GOTO_NEXT_PAGE");
                break;
            }
            case 24: {
                Bundle bundle = new Bundle();
                bundle.putInt("PageIndex", 4);
                bundle.putInt("classId", messageEntity.getClassID());
                bundle.putString("tag", messageEntity.getTimeScope());
                activity.openActivityWithBundleAndAction(MainActivity.class, bundle, "com.valteza.student.GOTO_NEXT_PAGE");
                break;
            }
            case 25://会员中心
                activity.openActivity(VipCenterActivity.class);
                break;

            case 1://知识点消息
            case 2:
            case 3:
            case 4:
            case 6: {

                // Knowledge messages need at least one receiver, because both proficiency values
                // are read from the first receiver. With none, only an error snackbar is shown.
                if (messageEntity.getReceivers() != null && messageEntity.getReceivers().size() > 0) {
                    StudentKnowledgeEntity studentKnowledgeEntity = new StudentKnowledgeEntity();
                    studentKnowledgeEntity.setKnowledgeName(messageEntity.getKnowledgeName());
                    studentKnowledgeEntity.setKnowledgeID(messageEntity.getKnowledgeID());
                    studentKnowledgeEntity.setProficiency((float) ((ReceiversData) messageEntity.getReceivers().get(0)).getProficiency());
                    studentKnowledgeEntity.setProficiencyOld((float) ((ReceiversData) messageEntity.getReceivers().get(0)).getProficiencyOld());

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("StudentKnowledgeEntity", studentKnowledgeEntity);
                    bundle.putInt("knowledgeLevel", messageEntity.getKnowledgeLevel());
                    bundle.putInt("classID", messageEntity.getClassID());
                    bundle.putString("timeScope", messageEntity.getTimeScope());
                    bundle.putString("From", "NewMsgListActivity");
                    // The subject ID comes from the matching class, or from an empty ClassEntity
                    // when the class is not in the student's list.
                    bundle.putInt("SubjectId",findClassEntity(messageEntity.getClassID()).getSubjectID());
                    activity.openActivityWithBundle(KnowledgeDetailsActivity.class, bundle);
                } else {
                    activity.showSnackbar("数据异常");
                }
                break;
            }
            case 26:
                activity.openActivity(ExclusiveWrongBookActivity.class);
                break;

            case 33: {//分享给家长
                AnalyticsEvents.trackMessageListJiazhangtongClick(activity);
                Bundle bundle = new Bundle();
                // The show type 4 is stored through putSerializable as a boxed Integer, not with
                // putInt.
                bundle.putSerializable("ShowType", 4);
                bundle.putString("TitleTv", activity.getResources().getString(R.string.share_parent_link_url));
                bundle.putString("showUrl", AppConfig.getInvitationUrl());
                activity.openActivityWithBundle(CommonWebViewActivity.class, bundle);
                break;
            }

            case 31: {//跳转到作业
                activity.openActivityWithAction(MainActivity.class,"com.valteza.student.CUI_HOMEWORK_MSG");
                break;
            }

            case 32: {//跳转链接
                // Empty or missing text skips opening a link.
                if (!TextUtils.isEmpty(messageEntity.getTextMessage())) {
                    AppUtils.openUrl(activity, messageEntity.getTextMessage());
                }
                break;
            }
            case 34://跳转到某一次考试
                activity.app.setExamClassIndex(findClassIndex(messageEntity.getClassID()));
                activity.app.setExamId(messageEntity.getHomeworkid());
                activity.openActivityWithAction(MainActivity.class,"com.valteza.student.CHECK_EXAM");
                // The exam-change flag is set after the activity start is requested.
                activity.app.setNeedChangeExam(true);
                break;

            default://其他系统消息
              Bundle bundleDefault = new Bundle();
                bundleDefault.putSerializable("MessageEntity", messageEntity);
                activity.openActivityWithBundle(ShowSystemMsgActivity.class, bundleDefault);
                break;
        }
        // Runs after every case, including type 5, which opens nothing, and the knowledge case
        // that only shows a snackbar.
        fragment.getParentFragmentOrNull().updateMessage(messageEntity.getClassID(), position, messageEntity);


    }

    /**
     * 长按删除消息
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     * @return
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Uses the same one-row offset as onItemClick, so the saved index matches the adapter.
        selectedPosition = position - 1;
        //震动一下
        vibrator.vibrate(30);
        if (popupWindow == null) {
            popupWindow = createMatchPopupWindow(fragment.getContext(), popupView, listView.getWidth());
            popupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
        }
        // Shown at the bottom centre of the window that holds the list.
        popupWindow.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Returning true consumes the long press, so the list does not also deliver a click for
        // it.
        return true;
    }


}
