// Stand-in for the Umeng analytics service (MobclickAgent), written from the app's callers
// (util/AnalyticsEvents, base/BaseActivity, BaseFragmentActivity, BaseFragment, HomePresenter,
// SettingsPresenter, MainActivity). Nothing goes over the network: every call is only recorded in
// memory so a test can read what the app reported.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    // 记录的调用(供测试读取), in call order: "event:ID", "pageStart:PAGE", "pageEnd:PAGE",
    // "resume:CLASS", "pause:CLASS", "signIn:PUID", "signOff".
    public static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<String>());

    // 事件属性: the attribute map of the last onEvent(.., map) call for each event id.
    public static final Map<String, Map<String, String>> LAST_ATTRIBUTES =
            Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());

    public static void onEvent(Context context, String eventId) {
        RECORDS.add("event:" + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        RECORDS.add("event:" + eventId);
        LAST_ATTRIBUTES.put(eventId, map == null ? null : new LinkedHashMap<String, String>(map));
    }

    public static void onResume(Context context) {
        RECORDS.add("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        RECORDS.add("pause:" + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        RECORDS.add("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        RECORDS.add("pageEnd:" + page);
    }

    public static void onProfileSignIn(String puid) {
        RECORDS.add("signIn:" + puid);
    }

    public static void onProfileSignOff() {
        RECORDS.add("signOff");
    }
}
