/*
 * Base for support FragmentActivities that mirrors the plain-activity base. onCreate hides the
 * title, sets the subclass layout, adds the activity to the application's activity list, pins the
 * font scale and runs the subclass hooks in a fixed order. Before that, an instance that is not
 * the task root and was started by a launcher MAIN intent finishes at once. Helpers start
 * activities with an optional Bundle under "data", including for a result, show or dismiss a
 * reusable progress dialog, and show Snackbars from any thread. A further helper shows a tutorial
 * PopupWindow, and onPause and onResume report to MobclickAgent.
 */
package com.valteza.student.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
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
 *              继承自FragmentActivity的基类
 *
 *
 **********************************************************************/
public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Set in onCreate after the launcher check, so it stays null when that check finishes the
     * activity early; removeActivity tests for null to cover this case.
     */
    public MyApplication app;
    /**
     * Created on the first showProgressDialog call and reused after that; it is only touched
     * inside runnables posted to the UI thread.
     */
    private ProgressDialog progressDialog;
    private Toast toast;

    ///////////////////初始化方法//////////////////////////////////////////////
    /**
     * 视图加载完毕后的一个缓冲、过渡
     */

    protected void afterInit(){};
    /**
     * Subclass hooks that onCreate calls in the order initParams, initListeners, initView,
     * afterInit, initWidgets, loadData2, all after the layout is set.
     */
    protected abstract void initParams();
    protected abstract void initView();
    protected abstract int getLayoutId();
    public abstract void loadData2();
    protected abstract void initListeners();
    protected abstract void initWidgets();

    //////////////////////////////////////////////////////////////////////////

    private void addActivity(Activity activity) {
        // app is not null-checked here because onCreate assigns it just before calling this
        // method.
        if (app.getActivities() != null && !app.getActivities().contains(activity)) {
            app.getActivities().add(activity);
        }
    }

    private void removeActivity(Activity activity) {
        if (app != null && app.getActivities() != null && app.getActivities().contains(activity)) {
            app.getActivities().remove(activity);
        }
    }

    /**
     * 固定字体缩放，不随系统字体大小变化
     */
    private void applyFontScale() {
        try {
            // 解决修改系统字体后，程序的UI界面也会随之发生改变的问题
            Resources resources = getResources();
            Configuration configuration = new Configuration();
            configuration.fontScale = 0.9f;
            // A fresh Configuration carrying only fontScale 0.9 is applied, so text is scaled by
            // 0.9 whatever the system font size setting is.
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    /** 返回内容view */
    protected abstract View getSnackbarView();

    /**
     * Unchecked cast to the caller's expected view type; a mismatch throws ClassCastException at
     * the caller's assignment.
     */
    protected <T extends View> T findView(int viewId) {
        return (T) findViewById(viewId);
    }

    public void openActivity(Class claszz) {
        Intent intent = new Intent(this, claszz);
        startActivity(intent);
    }

    public void openActivityWithBundle(Class claszz, Bundle bundle) {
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

    public void openActivityForResult(Class claszz, Bundle bundle,int requestCode) {
        Intent intent = new Intent(this, claszz);
        intent.putExtra("data", bundle);
        // The result comes back to this activity's onActivityResult with the same requestCode.
        startActivityForResult(intent,requestCode);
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
     * 加载进度框
     */
    public void showProgressDialog() {
        // Creating and showing the dialog are posted to the UI thread, so this may be called from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = DialogUtils.createProgressDialog(BaseFragmentActivity.this, null);
                }
                // The null check also covers createProgressDialog returning null, and a dialog
                // that is already showing is left as it is.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Shows a popup below view, as wide as view and full height, using the given drawable resource
     * as its background. Both close buttons carry the name string and the popup as tags, so one
     * shared listener can identify the page and dismiss the popup. Returns null if any step
     * throws.
     */
    public PopupWindow showPopupWindow(int appTutorialMessage, String fragment_simple_name, final View view, View.OnClickListener onClickListener) {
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
                    Snackbar snackbar =
                            Snackbar.make(getSnackbarView(), msg, Snackbar.LENGTH_SHORT);
                    snackbar.setActionTextColor(Color.WHITE);
                    snackbar.getView().setBackgroundResource(R.drawable.snackbar_bg);
                    snackbar.show();
                }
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

        //非任务栈根且由桌面启动时直接关闭，避免重复打开启动页
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // Such an instance finishes and returns after its layout is set but before it joins
            // the activity list or runs any hook.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        if (app == null) {
            app = MyApplication.getAppContext();
        }
        addActivity(this);
        applyFontScale();
        // initListeners runs before initView and initWidgets, so the hooks are not in the same
        // order as in the plain-activity base.
        initParams();
        initListeners();
        initView();
        afterInit();
        initWidgets();
        loadData2();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
