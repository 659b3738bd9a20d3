/*
 * Replacement for the com.efs.sdk classes that the app's com/efs/sdk/base/core/util/http/HttpRequest.java
 * calls, written from that caller:
 * the SDK's log, handed to android.util.Log.
 */
package com.efs.sdk.base.core.util;

public final class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
