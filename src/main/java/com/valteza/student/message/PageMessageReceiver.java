/*
 * Forwards each received broadcast that has an action to the PageMessageListener given at
 * construction; broadcasts with a null action, or any broadcast when the listener is null, are
 * dropped.
 */
package com.valteza.student.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PageMessageReceiver extends BroadcastReceiver {
    private PageMessageListener listener;

    public interface PageMessageListener {
        public void onPageMessage(Context context, Intent intent);
    }

    public PageMessageReceiver(PageMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction()!= null && listener!=null)
            listener.onPageMessage(context, intent);
    }
}
