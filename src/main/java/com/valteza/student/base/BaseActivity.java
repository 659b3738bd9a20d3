/*
 * Base for plain Activities that sets up the window and calls subclass hooks in a fixed order from
 * onCreate. Before the hooks run, onCreate removes the title bar, sets the subclass layout, adds
 * the activity to the application's activity list and pins the font scale. Helpers start other
 * activities with an optional Bundle under the "data" extra, and show a reusable progress dialog,
 * a Toast or a Snackbar from any thread. A further helper shows a tutorial PopupWindow. Failures
 * inside these helpers are passed to logException instead of being thrown. onPause and onResume
 * report to MobclickAgent, and onDestroy removes the activity from the list.
 */
package com.valteza.student.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.config.AppConfig;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.DialogUtils;
import com.umeng.analytics.MobclickAgent;

/*********************************************************************
 *
 *
 *              继承自Activity的基类
 *
 *
 **********************************************************************/
public abstract class BaseActivity extends Activity {
    /**
     * Set in onCreate from MyApplication.getAppContext(); it is null until then.
     */
    public MyApplication app;
    /**
     * Created on the first showProgressDialog call and reused after that; it is only touched
     * inside runnables posted to the UI thread.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the first showToast call; later calls change its text with setText and show it
     * again.
     */
    private Toast toast;

    /** 返回内容view */
    protected abstract View getSnackbarView();

    protected abstract int getLayoutId();

    /**
     * Unchecked cast to whatever type the caller expects; a mismatch throws ClassCastException at
     * the caller's assignment.
     */
    protected <T extends View> T findView(int viewId) {
        return (T) findViewById(viewId);
    }

    protected View getViewById(int viewId) {
        return findView(viewId);
    }

    protected abstract void initData2();

    protected abstract void initViews();

    protected abstract void loadData3();

    protected abstract void setListeners();

    protected void afterInit(){};

    /**
     * The contains check keeps each activity in the list at most once, and a null list from the
     * application is ignored.
     */
    private void addActivity(Activity activity) {
        if (app.getActivities() != null && !app.getActivities().contains(activity)) {
            app.getActivities().add(activity);
        }
    }

    private void removeActivity(Activity activity) {
        if (app.getActivities() != null && app.getActivities().contains(activity)) {
            app.getActivities().remove(activity);
        }
    }

    private void applyFontScale() {
        try {
            // 解决修改系统字体后，程序的UI界面也会随之发生改变的问题
            Resources resources = getResources();
            // A fresh Configuration carrying only fontScale 0.9 is applied, so text is scaled by
            // 0.9 whatever the system font size setting is.
            Configuration configuration = new Configuration();
            configuration.fontScale = 0.9f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    public void openActivity(Class claszz, Bundle bundle) {
        Intent intent = new Intent(this, claszz);
        // The bundle travels as a single extra under the key "data", so the started activity must
        // read it from that key.
        intent.putExtra("data", bundle);
        startActivity(intent);
    }
    public void openActivityWithBundleAndAction(Class claszz, Bundle bundle,String action) {
        Intent intent = new Intent(this, claszz);
        intent.setAction(action);
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

    public void openActivityWithAction(Class clazz, String action) {
        Intent intent = new Intent(this, clazz);
        intent.setAction(action);
        startActivity(intent);
    }

    public void logException(Class cls, String error_num, Exception e) {
        // Writes to Logcat only when the user role is not 2, while AppLogger receives the
        // exception in every case.
        if (AppConfig.getUserRole()!=2){
            Log.i("Leo", cls.getSimpleName() + "_" + error_num + ":" + e.toString());
        }
        AppLogger.getInstance().error2(cls, "[Exception]" + e.toString());
    }

    /**
     * Registers a receiver for the app's own broadcasts; from Android 13 on it is not exported, so
     * other apps cannot reach it.
     */
    protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The RECEIVER_NOT_EXPORTED flag exists only from API 33, so older versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 加载进度框
     */
    public void showProgressDialog() {
        // The dialog is created once and reused. Creating and showing it are posted to the UI
        // thread, so this may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = DialogUtils.createProgressDialog(BaseActivity.this, null);
                }
                // Also covers createProgressDialog returning null; any exception from show() is
                // logged as error_3 instead of crashing the caller.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    try {
                        progressDialog.show();
                    } catch (Exception e) {
                        logException(getClass(), "error_3", e);
                    }
                }
            }
        });
    }

    public void openActivityOnly(Class claszz) {
        Intent intent = new Intent(this, claszz);
        startActivity(intent);
    }

    /**
     * Shows a popup below view, as wide as view and full height, using the given drawable resource
     * as its background. Both close buttons carry the name string and the popup itself as tags, so
     * one shared click listener can tell which page the popup belongs to and dismiss it. Returns
     * null if any step throws.
     */
    public PopupWindow showPopupWindow(int appTutorialMessage, String fragment_simple_name, View view, View.OnClickListener onClickListener) {
        try{
            View contentView = View.inflate(this,R.layout.common_popupwindow_layout,null);
            View window_bg=contentView.findViewById(R.id.window_bg);
            Button close_forever_view=(Button)contentView.findViewById(R.id.close_forever_btn);
            Button temp_close_view=(Button)contentView.findViewById(R.id.close_temp_btn);

            window_bg.setBackgroundResource(appTutorialMessage);

            // view.getWidth() is 0 before the anchor has been laid out, which would give a
            // zero-width popup.
            PopupWindow pop = new PopupWindow(contentView, view.getWidth(),ViewGroup.LayoutParams.MATCH_PARENT);
            pop.setWidth(view.getWidth());

            pop.setFocusable(false);
            pop.setTouchable(true);
            pop.setOutsideTouchable(false);

            pop.showAsDropDown(view);
            pop.setAnimationStyle(R.style.AppPopupWindowAnimation);

            //为按钮绑定事件  设置tag
            temp_close_view.setTag(R.id.tag_tagname,fragment_simple_name);
            close_forever_view.setTag(R.id.tag_tagname,fragment_simple_name);
            temp_close_view.setTag(R.id.tag_popup_window,pop);
            close_forever_view.setTag(R.id.tag_popup_window,pop);
            close_forever_view.setOnClickListener(onClickListener);
            temp_close_view.setOnClickListener(onClickListener);
            return pop;

        }catch (Exception e){
            logException(getClass(), "error_3", e);
        }
        return null;
    }

    /**
     * 弹出Snackbar
     */
    public void showSnackbar(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Null or empty messages are dropped silently; getSnackbarView supplies the view
                // the Snackbar attaches to.
                if (!(msg == null || msg.length() <= 0)) {
                    Snackbar snackbar =Snackbar.make(getSnackbarView(), msg, Snackbar.LENGTH_SHORT);
                    snackbar.setActionTextColor(Color.WHITE);
                    snackbar.getView().setBackgroundResource(R.drawable.snackbar_bg);
                    snackbar.show();
                }
            }
        });
    }

    /**
     * 弹出Toast，复用同一个Toast
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(msg);
                }
                toast.show();
            }
        });
    }

    /**
     * 解除进度框
     */
    public void dismissProgressDialog() {
        // The isShowing check runs on the caller's thread, but dismiss() runs on the UI thread,
        // and a failure there is logged as error_1.
        if (progressDialog != null && progressDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        logException(getClass(), "error_1", e);
                    }
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects window feature requests
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(getLayoutId());

        if (app == null) {
            app = MyApplication.getAppContext();
        }
        // Hooks run after the layout is set, in the order initData2, initViews, loadData3,
        // afterInit, setListeners, onViewsReady, so listeners are attached only after loadData3
        // has been called.
        addActivity(this);
        applyFontScale();
        initData2();
        initViews();
        loadData3();
        afterInit();
        setListeners();
        onViewsReady();
    }

    public abstract void onViewsReady();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the application's activity list from holding destroyed activities.
        removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent session tracking; it is paired with the onResume call below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
