// Stand-in for the ShareSDK social sharing service entry point, written from the app's caller
// (activity/LoadingActivity.initSdks). There is no service to reach: initSDK only notes the call.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    // 是否已初始化(供测试读取)
    public static volatile boolean initialized;

    public static void initSDK(Context context) {
        initialized = true;
    }
}
