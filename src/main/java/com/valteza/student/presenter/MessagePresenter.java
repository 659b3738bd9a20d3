/*
 * Drives the message screen: requests for the list (1028), a read operation (1029) and a read
 * status (1047) go through MessageModel, and onResult routes the replies to the MessageView on the
 * UI thread. Push intents are handled too, either adding a newly joined class to the student's
 * class list or passing a parsed message to the view.
 */
package com.valteza.student.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.valteza.student.MyApplication;
import com.valteza.student.api.MessageModel;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.message.PageMessageReceiver;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.MessageView;
import com.valteza.student.view.ShowMsgPagerView;

import java.util.List;

import org.json.JSONObject;

public class MessagePresenter extends BasePresenter {

    private BaseFragmentActivity activity;
    private MessageView view;
    private MessageModel model;
    private ShowMsgPagerView listView;

    public MessagePresenter(ShowMsgPagerView iview) {
        super();
        listView = iview;
        model = new MessageModel();
        listView.getBaseActivity();
    }

    public MessagePresenter(MessageView v) {
        super();
        view = v;
        model = new MessageModel();
    }

    /**
     * 判断是否成功
     */
    private boolean checkResult(String jsonStr, int requestType) {
        // Returns false after logging when the text is not valid JSON; otherwise the header check
        // decides.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return checkResponseHeader(jsonObject, view.getContext(), requestType);
        } catch (Exception e) {
            logException(getClass(), "error_5", e);
        }
        return false;
    }

    //处理消息异步请求
    public void requestMessageOperation(int msgID, int msgType) {
        try {
            // The progress dialog is shown only when the network check passes, and onResult
            // dismisses it when the 1029 reply arrives; offline, nothing is sent and no dialog
            // appears.
            if (checkNetwork(view.getContext())) {
                view.getContext().showProgressDialog();
                model.requestMessageRead(msgID, msgType, this, 1029);
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }

    }

    //获取消息列表
    public void requestMessages() {
        try {
            if (checkNetwork(view.getContext())) {
                view.getContext().showProgressDialog();
                model.requestMessageList(this, 1028);
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }

    }

    //通过班级ID 确认班级的Index
    public int indexOfClass(int classID) {
        // Linear search of the student's classes; returns 0 both for a match at the first position
        // and when nothing matches or the list is null, so callers cannot tell these apart.
        if (view.getContext().app.getStudent().getMyClass() != null)
            for (int i = 0; i < view.getContext().app.getStudent().getMyClass().size(); i++) {
                if (view.getContext().app.getStudent().getMyClass().get(i).getClassID() == classID) {
                    return i;
                }
            }
        return 0;
    }

    //通过班级ID 查找班级
    public ClassEntity findClass(int classID) {
        // Returns a new ClassEntity rather than null when nothing matches or the class list is
        // null.
        if (view.getContext().app.getStudent().getMyClass() != null)
            for (int i = 0; i < view.getContext().app.getStudent().getMyClass().size(); i++) {
                if (view.getContext().app.getStudent().getMyClass().get(i).getClassID() == classID) {
                    return view.getContext().app.getStudent().getMyClass().get(i);
                }
            }
        return new ClassEntity();
    }

    public MessageEntity parseMessage(String jsonStr) {
        try {
            return JSON.parseObject(jsonStr, MessageEntity.class);
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
        return null;
    }

    public boolean handleClassPush(Intent intent) {
        // flag turns false when the pushed class ID is already in the list, so a class is never
        // added twice.
        boolean flag = true;
        try {
            Bundle bundle = intent.getBundleExtra("data");
            String json = bundle.getString("cn.jpush.android.EXTRA");
            JSONObject jsonObject = new JSONObject(json);

            int messageType = jsonObject.optInt("messageType");
            // Only messageType 9 is treated as a class push; other types return false. Type 9
            // returns true even for a duplicate, e.g. a push for class 5 with classes 3 and 5
            // stored adds nothing yet returns true.
            if (messageType == 9) {
                int classID = jsonObject.optInt("classID");
                String className = jsonObject.optString("className");
                ClassEntity classEntity = new ClassEntity(classID, className);
                List<ClassEntity> list = MyApplication.getAppContext().getStudent().getMyClass();
                for (ClassEntity entity : list) {
                    if (entity.getClassID() == classID) flag = false;
                }
                if (flag) {
                    // A newly added class resets the selected class index to 0 and re-registers
                    // push tags with the full updated class list.
                    MyApplication.getAppContext().getStudent().getMyClass().add(classEntity);
                    MyApplication.getAppContext().setClassIndex(0);
                    setJPushTags(view.getContext().app.getStudent().getMyClass());
                }
                return true;
            }
        } catch (Exception e) {
            logException(getClass(), "error_10", e);
        }
        return false;
    }

    public void onPushReceived(PageMessageReceiver receiver, Intent intent) {
        try {
            Bundle bundle = intent.getBundleExtra("data");
            String text = bundle.getString("cn.jpush.android.ALERT");
            String json = bundle.getString("cn.jpush.android.EXTRA");
            // If the extra cannot be parsed, parseMessage returns null and the getMessageType call
            // throws, which the catch logs without adding anything.
            MessageEntity messageEntity = parseMessage(json);
            SettingsStore.getInstance().setNewMsgCount(0);
            // Every type except 5 aborts the ordered broadcast so later receivers do not get it;
            // type 5 is passed on after being added here.
            if (messageEntity.getMessageType() != 5) {
                receiver.abortBroadcast();
            }
            view.addMessage(messageEntity);

        } catch (Exception p) {
            logException(getClass(), "error_6", p);
        }
    }

    @Override
    public void onResult(Object... params) {
        // params must carry the request code as an Integer first and the reply text second; other
        // shapes throw a ClassCastException here.
        final int requestType = (int) params[0];
        final String result = (String) params[1];
        view.getContext().dismissProgressDialog();
        view.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only 1028 and 1029 are handled; a 1047 reply from markMessageRead only dismisses
                // the dialog.
                switch (requestType) {
                    case 1028:
                        List<MessageEntity> messages = parseMessageList(result, requestType);
                        view.setMessages(messages);
                        break;
                    case 1029:
                        boolean ret = checkResult(result, requestType);
                        view.setRefreshing(ret);
                        break;
                }
            }
        });
    }

    public List<MessageEntity> parseMessageList(String jsonStr, int requestType) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (checkResponseHeader(jsonObject, view.getContext(), requestType)) {
                // A missing messageList array makes optJSONArray return null and toString throw;
                // like a refused header, that yields null, which onResult hands straight to
                // setMessages.
                String messageList = jsonObject.optJSONArray("messageList").toString();
                return JSON.parseArray(messageList, MessageEntity.class);
            }

        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
        return null;
    }


    public void markMessageRead(int positon) {
        try {
            // The item is marked read locally, with an adapter refresh, only if it was unread, but
            // the 1047 status request is sent whenever the device is connected, read or not.
            if (!view.getMessages().get(positon).getIsRead()) {
                view.getMessages().get(positon).setIsRead(true);
                view.getAdapter().notifyDataSetChanged();
            }
            // NetworkUtils.isConnected is used here instead of checkNetwork and no progress dialog
            // is shown; a bad position throws and is only logged.
            if (NetworkUtils.isConnected(view.getContext())) {
                model.requestMessageStatus(view.getMessages().get(positon), this, 1047);
            }
        } catch (Exception e) {
            logException(getClass(), "error_11", e);
        }
    }
}
