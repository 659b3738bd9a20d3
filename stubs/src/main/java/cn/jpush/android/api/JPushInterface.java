// Stand-in for the JPush push service client (JPushInterface), written from the app's callers
// (activity/LoadingActivity, base/BasePresenter, presenter/HomePresenter, presenter/SettingsPresenter)
// and the broadcast keys read by message/MyMsgReceiver. No connection is made: the alias, the tags
// and the stopped flag are only kept in memory, and every alias/tag call answers 0 (success).
// A push reaches the app as the broadcast MyMsgReceiver is declared for; this class sends none.
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    // 广播 action 与 extra 键(JPush 公开协议常量)
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

    // 当前状态(供测试读取)
    public static volatile boolean initialized;
    public static volatile boolean stopped;
    public static volatile String alias;
    public static volatile Set<String> tags;

    public static void init(Context context) {
        initialized = true;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /**
     * The callback runs at once, inside this call; the real JPush client reports the result later,
     * after reaching its server.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.tags = tags == null ? null : new LinkedHashSet<String>(tags);
        if (callback != null) {
            callback.gotResult(0, null, tags);
        }
    }
}
