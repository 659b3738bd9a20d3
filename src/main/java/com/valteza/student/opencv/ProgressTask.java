/*
 * Runs one piece of work off the main thread behind a progress dialog. onPreExecute shows the
 * dialog on the UI thread, building one from the message when none was passed in. doInBackground
 * hands this task and the varargs to the callback on a worker thread. onPostExecute only dismisses
 * the dialog; it receives the callback's return value but does not read it.
 */
package com.valteza.student.opencv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.valteza.student.util.DialogUtils;

/**
 * 带进度弹窗的后台任务：执行前显示弹窗，在后台线程调用 TaskCallback.onTaskExecute，结束后关闭弹窗
 */
public class ProgressTask extends AsyncTask<Object, Void, Object> {

    private final Activity activity;
    private final TaskCallback callback;
    /**
     * Not final because onPreExecute fills it in when the constructor got null, so it is set
     * before onPostExecute uses it.
     */
    private ProgressDialog progressDialog;
    private final String message;

    /**
     * @param progressDialog 要使用的弹窗，为null时按message新建一个
     * @param message        弹窗显示的文字
     */
    public ProgressTask(Activity activity, TaskCallback callback, ProgressDialog progressDialog, String message) {
        this.activity = activity;
        this.callback = callback;
        this.progressDialog = progressDialog;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(activity, message, false);
        }
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return callback.onTaskExecute(this, params);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public interface TaskCallback {
        /**
         * 在后台线程执行
         */
        Object onTaskExecute(ProgressTask task, Object... param);
    }
}
