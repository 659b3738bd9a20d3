package com.valteza.student.view;

import android.os.Handler;

import com.valteza.student.base.BaseActivity;

/**
 * The start page: its handler routes to the next page after login or the splash delay.
 */
public interface HandlerView {

    BaseActivity getContext();

    /**
     * Messages run on the thread whose looper the handler was created with.
     */
    Handler getHandler();

    /**
     * Logs in again when a mobile number was passed in, otherwise schedules the splash routing.
     */
    void reload();

    String getMobile();
}
