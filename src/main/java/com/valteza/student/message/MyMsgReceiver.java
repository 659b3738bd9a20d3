package com.valteza.student.message;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valteza.student.MyApplication;
import com.valteza.student.activity.LoadingActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.SettingsStore;

import java.util.List;

import org.json.JSONObject;

/**
 * Dispatches JPush broadcasts by action string. Any exception is caught and logged, so one bad
 * push never escapes onReceive.
 */
public class MyMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            if (action != null) {
                if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
                    String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
                    // Copies the custom message text into the ALERT key, so later handling reads
                    // the title from the same key as for a notification.
                    bundle.putString("cn.jpush.android.ALERT", bundle.getString("cn.jpush.android.MESSAGE"));
                    //接受通知并直接处理
                    handleMessageReceived(bundle, context);
                    // A missing or unparsable EXTRA leaves msg null, and the call below then ends
                    // in the catch.
                    MessageEntity msg = JSON.parseObject(bundle.getString("cn.jpush.android.EXTRA"), MessageEntity.class);
                    if (msg.getMessageType() == 33) {
                        //主页面不在前台时存储
                        if (!isTopActivity(MainActivity.instance) && MyApplication.getAppContext().getStudent() != null) {
                            // Keyed by user id through saveMsg, so only the latest pending message
                            // per user is kept.
                            SettingsStore.getInstance().saveMsg(MyApplication.getAppContext().getStudent().getUserID() + "", bundle.getString("cn.jpush.android.EXTRA"));
                        }
                    } else {
                        //主页面未打开时存储
                        if (!isActivityOpen(MainActivity.class)) {
                            //仅存储需要显示的消息
                            if(msg.getIsShow()){
                                if (MyApplication.getAppContext().getStudent() != null) {
                                    SettingsStore.getInstance().saveMsg(MyApplication.getAppContext().getStudent().getUserID() + "", bundle.getString("cn.jpush.android.EXTRA"));
                                }
                            }
                        }
                    }

                } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
                    //接收推送消息并且显示在通知栏
                    handleMessageReceived(bundle, context);
                } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
                    //点击通知栏中的条目进行跳转
                    handleNotificationOpened(bundle,context);
                } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(action)) {

                } else if ("cn.jpush.android.intent.CONNECTION".equals(action)) {
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

    /**
     * 通知栏消息被打开
     *
     * @param bundle
     */
    private void handleNotificationOpened(Bundle bundle, Context context) {
        try{
            String title = bundle.getString("cn.jpush.android.ALERT");
            String msg = bundle.getString("cn.jpush.android.EXTRA");
            JSONObject ss = new JSONObject(msg);

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            int messageType = ss.optInt("messageType");
            int classID = ss.optInt("classID");
            String tag = ss.optString("tag");
            String timeScope = ss.optString("timeScope");

            switch (messageType) {
                case 31://催作业
                    if (isActivityOpen(MainActivity.class)){
                        intent.setClass(context, MainActivity.class);
                        intent.setAction("com.valteza.student.CUI_HOMEWORK_MSG");
                    }else{
                        intent.setClass(context, LoadingActivity.class);
                    }
                    break;
                case 34: // 点击考试结果
                    //如果应用被销毁或被挂起
                    if(isActivityOpen(MainActivity.class)){
                        intent.setClass(context, MainActivity.class);
                        intent.setAction("com.valteza.student.CHECK_EXAM");
                    }else{
                        intent.setClass(context, LoadingActivity.class);
                    }
                    break;
                case 23:// 点击做作业
                case 24:// 点击课堂检测
                    // Type 23 opens page 2 with tag, and type 24 opens page 3 with timeScope.
                    bundle.putInt("PageIndex", messageType == 23 ? 2 : 3);
                    bundle.putInt("classId",classID);
                    bundle.putString("tag",messageType == 23 ? tag : timeScope);
                    // The whole push bundle goes along, with all JPush extras plus the page
                    // fields.
                    intent.putExtra("data",bundle);
                    //如果应用被销毁或被挂起
                    if(isActivityOpen(MainActivity.class)) {
                        intent.setClass(context, MainActivity.class);
                        intent.setAction("com.valteza.student.GOTO_NEXT_PAGE");
                    }else{
                        intent.setClass(context, LoadingActivity.class);
                    }
                    break;
                default:
                    //如果应用被销毁或被挂起
                    if(isActivityOpen(MainActivity.class)) {
                        intent.setClass(context, MainActivity.class);
                    }else{
                        intent.setClass(context, LoadingActivity.class);
                    }
                    break;
            }
            // FLAG_ACTIVITY_NEW_TASK is set above because a receiver's context is not an Activity.
            context.startActivity(intent);
        }catch(Exception e){
            logError(getClass(), "error_4", e);
        }
    }

    public static boolean isTopActivity(Activity activity) {
        String cmdName = activity.getClass().getName();
        return isTopActivityNamed(activity, cmdName);
    }

    /***
     * 根据类名判断是否处于前台
     * @return true 是前台
     */
    public static boolean isTopActivityNamed(Activity context, String activityName) {
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        // Only the top task is asked for. On newer Android versions getRunningTasks returns just
        // the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            String cmpNameTemp = activityName;
            String cmpNameTop = list.get(0).topActivity.getClassName();
            if (cmpNameTemp.equals(cmpNameTop)) {
                return true;
            }
        }
        return false;
    }


    private void handleMessageReceived(Bundle bundle, Context context) {
        try{
            Intent intent = new Intent();
            intent.putExtra("data",bundle);
            String msg = bundle.getString("cn.jpush.android.EXTRA");
            JSONObject ss = new JSONObject(msg);
            int type = ss.optInt("messageType");
            switch (type){
                case 5://收到新作业
                    if (MyApplication.getAppContext().getStudent() != null) {
                        int userID = MyApplication.getAppContext().getStudent().getUserID();
                        int homeworkID = ss.optInt("homeworkID");
                        // The id is added only if it is not already in the list, so the stored
                        // list stays free of duplicates.
                        List<Integer> homeworks = SettingsStore.getInstance().getHomeworks(userID);//确保列表不重复
                        if(!homeworks.contains(homeworkID)){
                            homeworks.add(homeworkID);
                            SettingsStore.getInstance().saveHomeworks(userID,homeworks);
                        }
                    }
                    intent.setAction("com.valteza.student.RECEIVE_NEW_HOMEWORK");
                    context.sendBroadcast(intent);
                    break;
                default:
                    //其他消息：未读消息数加一
                    SettingsStore.getInstance().setNewMsgCount(SettingsStore.getInstance().getNewMsgCount() + 1);
                    intent.setAction("com.valteza.student.RECEIVE_NEW_NOTIFICATION");
                    // Ordered, so receivers run by priority and one of them can stop it from going
                    // further.
                    context.sendOrderedBroadcast(intent,null);
                    break;
            }
        }catch(Exception e){
            logError(getClass(), "error_3", e);
        }
    }


    public boolean isActivityOpen(Class<?> activity){
        if(MyApplication.getAppContext().getActivities()!=null){
            for(Activity act : MyApplication.getAppContext().getActivities()){
                // Compares exact classes, so a subclass instance does not count as open.
                if(act.getClass() == activity){
                    return true;
                }
            }
        }

        return false;
    }





    /**
     * log error
     *
     * @param cls
     * @param source
     * @param ex
     */
    public void logError(Class<?> cls, String source, Exception ex) {
        // Role 2 skips logcat output. AppLogger records the error in every case.
        if (AppConfig.getUserRole() != 2) {
            Log.i("Leo", cls.getSimpleName() + "_" + source + ":" + ex.toString());
        }
        AppLogger.getInstance().error2(cls, "[Exception]" + ex.toString());
    }
}
