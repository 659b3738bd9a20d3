// Stand-in for the JPush message receiver base class, written from its one subclass
// (message/MyPushReceiver, which overrides nothing). The service sends it nothing here, so
// onReceive does nothing.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * The real base class hands received broadcasts to its callback methods; this empty body calls
     * none.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
