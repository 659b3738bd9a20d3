/*
 * Holds the student's messages grouped by class ID, with key 0 holding every message, and keeps
 * the pager view's message list fragments in step with that map. loadMessages requests the list
 * with code 1028, and onResult parses it on the UI thread and gives each fragment the list for its
 * class ID. deleteMessage stores its target in fields and sends a request with code 1029.
 * onDeleteResult uses that response to drop the message from both its class list and the key-0
 * list. addMessage and markRead change the map and fragments locally, and markRead also reports
 * the read state with code 1047.
 */
package com.valteza.student.presenter;

import com.alibaba.fastjson.JSON;
import com.valteza.student.api.MessageModel;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.fragment.ShowMsgListFragment;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.view.ShowMsgPagerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagePresenter2 extends BasePresenter {
    private ShowMsgPagerView view;
    private MessageModel requester;

    /**
     * 消息对象的MAP
     * 其中包括按科目分的消息和一个KEY值为0的所有消息
     */
    private Map<Integer, List<MessageEntity>> messageMap;
    /**
     * deleteMessage sets selectedMessage and classId before its request, and onDeleteResult reads
     * them when the 1029 reply arrives. A second delete before that reply overwrites them.
     */
    private MessageEntity selectedMessage;
    private int classId = -1;
    private int index = -1;
    private BaseFragmentActivity activity;

    public MessagePresenter2(ShowMsgPagerView view) {
        this.view = view;
        this.activity = view.getBaseActivity();
        requester = new MessageModel();
        messageMap = new LinkedHashMap<>();
    }

    /**
     * 添加一条消息
     *
     * @param msg 消息
     */
    public void addMessage(MessageEntity msg) {
        try {
            if (null != msg && null != messageMap) {
                msg.setIsRead(false);
                // The message goes to index 0 of both the all-messages list and its class list, so
                // the newest shows first. If the class has no list yet, get returns null and the
                // resulting exception is logged.
                messageMap.get(0).add(0, msg);
                messageMap.get(msg.getClassID()).add(0, msg);
                ((ShowMsgListFragment) view.getFragmentMap().get(0)).getMessages().add(0, msg);
                ((ShowMsgListFragment) view.getFragmentMap().get(msg.getClassID())).getMessages().add(0, msg);
                ((ShowMsgListFragment) view.getFragmentMap().get(0)).getAdapter().notifyDataSetChanged();
                ((ShowMsgListFragment) view.getFragmentMap().get(msg.getClassID())).getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            logException(getClass(), "error_6", e);
        }

    }

    /**
     * 删除消息
     *
     * @param classId 科目ID
     * @param index   要删除的宿引
     * @param mse     要删除的消息
     */
    public void deleteMessage(int classId, int index, MessageEntity mse) {
        try {
            // When the network check fails, no fields are stored and nothing is sent.
            if (checkFragmentNetwork(activity)) {
                this.classId = classId;
                this.index = index;
                this.selectedMessage = mse;
                // The dialog is dismissed inside onResult's runnable once the reply has been
                // handled.
                activity.showProgressDialog();
                requester.requestMessageRead(mse.getMessageID(), mse.getMessageType(), this, 1029);
            }
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }


    /**
     * 获取所有泛消息
     */
    public void loadMessages() {
        try {
            if (checkFragmentNetwork(activity)) {
                activity.showProgressDialog();
                requester.requestMessageList(this, 1028);
            } else {
                // When offline, each fragment only refreshes its empty state and messageMap is
                // left as it was.
                for (int i = 0; i < view.getFragments().size(); i++) {
                    if (view.getFragments().get(i) instanceof ShowMsgListFragment) {
                        ((ShowMsgListFragment)view.getFragments().get(i)).updateEmptyState();
                    }
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    @Override
    public void onResult(final Object... obj) {
        final int type = (Integer) obj[0];
        final String result = (String) obj[1];
        // Replies are handled on the UI thread because they touch fragments and adapters. The
        // progress dialog is dismissed for every type, including 1047, which no case handles.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 1028:
                        // The field is replaced wholesale. A fragment whose class has no messages
                        // is passed null from get.
                        messageMap = parseMessages(result, type);
                        for(int i=0;i<view.getFragments().size();i++){
                            if (view.getFragments().get(i) instanceof ShowMsgListFragment) {
                                ((ShowMsgListFragment)view.getFragments().get(i)).updateMessageList(messageMap.get(((ShowMsgListFragment)view.getFragments().get(i)).getClassEntity().getClassID()));
                            }
                        }
                        break;
                    case 1029:
                        onDeleteResult(result, type);
                        break;
                }
                activity.dismissProgressDialog();
            }
        });

    }

    public void onDeleteResult(String result, int type) {
        try {
            JSONObject resultJson = new JSONObject(result);
            if (checkFragmentResponseHeader(resultJson, activity, type)) {
                // Both removals rely on the equality of MessageEntity. Only the fragments for
                // class 0 and the deleted message's class are refreshed.
                messageMap.get(classId).remove(selectedMessage);
                messageMap.get(0).remove(selectedMessage);
                for(int i=0;i<view.getFragments().size();i++){
                    if (view.getFragments().get(i) instanceof ShowMsgListFragment) {
                        int classID=((ShowMsgListFragment)view.getFragments().get(i)).getClassEntity().getClassID();
                        if (classID==0||classID==classId){
                            ((ShowMsgListFragment)view.getFragments().get(i)).updateMessageList(messageMap.get(classID));
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_5", e);
        }
    }

    public Map<Integer, List<MessageEntity>> parseMessages(String result, int type) {
        // This local map hides the field. On a rejected header or a parse error it comes back
        // empty, and onResult then stores that empty map.
        Map<Integer, List<MessageEntity>> messageMap = new LinkedHashMap<>();
        try {
            JSONObject resultObject = new JSONObject(result);
            if (checkFragmentResponseHeader(resultObject, activity, type)) {
                JSONArray msgArray = resultObject.optJSONArray("messageList");
                List<MessageEntity> messages = JSON.parseArray(msgArray.toString(), MessageEntity.class);
                //消息排序
                Collections.sort(messages);
                int key = -1;
                for (MessageEntity msg : messages) {
                    if (msg.getClassID() != key) {
                        key = msg.getClassID();
                        if (!messageMap.containsKey(key))
                            messageMap.put(key, new ArrayList<MessageEntity>());
                    }
                    messageMap.get(key).add(msg);
                }
                // Any messages grouped under class 0 are dropped in favour of the full sorted
                // list. Removing before put moves key 0 to the end of the LinkedHashMap order.
                if(messageMap.containsKey(0))
                   messageMap.remove(0);
                messageMap.put(0, messages);
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
        return messageMap;
    }

    //标记为已读
    public void markRead(int classID,MessageEntity mse) {
        try {
            // Messages that are already read are skipped. The flag is set before any request, so
            // the UI shows the message as read at once, and no reply changes it back.
            if (!mse.getIsRead()) {
                mse.setIsRead(true);
                for(int i=0;i<view.getFragments().size();i++) {
                    if (view.getFragments().get(i) instanceof ShowMsgListFragment) {
                        int classId = ((ShowMsgListFragment) view.getFragments().get(i)).getClassEntity().getClassID();
                        if (classId == 0 || classId ==classID) {
                            ((ShowMsgListFragment) view.getFragments().get(i)).getAdapter().notifyDataSetChanged();
                        }
                    }
                }
                // When offline, only the local flag changes and nothing is queued for later.
                if (NetworkUtils.isNetworkConnected(activity)) {
                    requester.requestMessageStatus(mse, this, 1047);
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }
}
