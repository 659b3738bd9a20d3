// Stand-in for the Umeng common SDK configuration (UMConfigure), written from the app's caller
// (activity/LoadingActivity.initUmeng). There is no service to reach: init only remembers the
// app key and channel it was given; events are recorded by MobclickAgent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /** 初始化参数(供测试读取) */
    public static volatile String appKey;
    public static volatile String channel;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    /**
     * Empty; the Umeng SDK toggles its logging.
     */
    public static void setLogEnabled(boolean enabled) {
    }
}
