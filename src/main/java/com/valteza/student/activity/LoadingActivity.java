/*
 * Splash screen that decides where the user goes after launch. On the first window focus it either
 * shows the agreement popup or, if the agreement was already read, starts the third-party SDKs and
 * calls presenter.startInit(). When reload() runs, it reads the first-launch flag. It then either
 * posts a delayed message to the handler or switches to mobile mode and asks the presenter to log
 * in. The handler picks the next screen and closes this one. Intent extras supply the mobile
 * number and the bundle forwarded to MainActivity.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.presenter.LoginPresenter;
import com.valteza.student.util.CommonUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.HandlerView;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class LoadingActivity extends BaseActivity implements HandlerView{

    private boolean isFirstRun = false;//是否是第一次启动
    private Bundle intentBundle;//登录之后跳转的界面

    private String mobile = null;//手机号码

    private LoginPresenter presenter;

    private ImageView loadingBg;
    private View bottomLine;

    private PopupWindow popupWindow;

    /**
     * Picks the next screen. A first run opens the guide. No saved student, or a student without a
     * profile, opens the login screen with loginMode 0. A student with a profile opens
     * MainActivity, passing intentBundle when one was supplied.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFirstRun) {//首次启动app时，进入引导界面
                openActivityOnly(GuideActivity.class);
            } else {
                if (app.getStudent() == null) {//未保存用户时，进入登录页面
                    if (SettingsStore.getInstance().getLastUserId().length() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("loginMode", 0);
                        openActivity(NewLoginAndRegistActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("loginMode", 0);
                        openActivity(NewLoginAndRegistActivity.class, bundle);
                    }
                } else {//已保存用户
                    if (app.getStudent().isHasProfile()) {//用户拥有个人信息
                        if (intentBundle == null) {//无跳转界面
                            openActivityOnly(MainActivity.class);
                        } else {//带跳转界面
                            openActivity(MainActivity.class, intentBundle);
                        }
                    } else {//用户未保存个人信息
                        Bundle bundle = new Bundle();
                        bundle.putInt("loginMode", 0);
                        openActivity(NewLoginAndRegistActivity.class, bundle);
                    }
                }
            }
            // Every branch ends here, so the splash is removed and Back from the next screen does
            // not return to it.
            finish();
        }
    };

    /**
     * Only reached after the agreement is accepted, either in the popup or on an earlier launch,
     * so none of these SDKs start before that.
     */
    private void initSdks() {
        initUmeng();
        ShareSDK.initSDK(this);
        JPushInterface.init(this);
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
    }

    //复制本地数据库到手机SD卡
    private void copyDatabase() {
        // Copies the app database to AppConfig.IMAGE_DIR as mycopy.db on a background thread; any
        // exception is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dbf = new File("/data/data/com.valteza.student/databases/Mumar_Student.db");
                    File path = new File(AppConfig.IMAGE_DIR);
                    File dbf2 = new File(path, "mycopy.db");
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    // The copy is made once: an existing mycopy.db is never overwritten, and
                    // nothing happens if the source database is absent.
                    if (dbf.exists() && !dbf2.exists()) {
                        Log.i("Leo", "开始复制数据库");
                        FileInputStream fis = new FileInputStream(dbf);
                        FileOutputStream fos = new FileOutputStream(dbf2);
                        byte[] buffer = new byte[1024];
                        int count;
                        // read() returns -1 at end of file, which stops the loop. A 2500-byte file
                        // is written as 1024, 1024 and then 452 bytes.
                        while ((count = fis.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                            fos.flush();
                        }
                        Log.i("Leo", "数据库复制完成");
                        fis.close();
                        fos.close();
                    }
                } catch (Exception e) {
                    Log.i("Leo", "数据库错误:" + e.toString());
                }
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.loading_activity_layout;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    protected View getSnackbarView() {
        // loadingBg is only assigned in loadData3, so this returns null before that step.
        return loadingBg;
    }

    @Override
    protected void initViews() {
        // The presenter gets this activity as its HandlerView, through which it can reach
        // getMobile() and getHandler().
        presenter=new LoginPresenter(this);
    }

    @Override
    protected void loadData3() {
        // afterInit needs loadingBg, and the agreement popup is anchored to bottomLine, so both
        // must be found before those run.
        loadingBg = (ImageView) findViewById(R.id.loading_bg);
        bottomLine=findViewById(R.id.bottom_line);
    }

    @Override
    protected void initData2() {
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //获取登录后跳转界面的参数
        intentBundle = getIntent().getBundleExtra("data");
        //判断是否有手机号,有则进行登录操作
        if (getIntent().getExtras() != null) {
            // A non-empty formatted number sets app.mobileLogin, which afterInit uses to pick the
            // background and reload() uses to choose the login path.
            mobile = CommonUtils.formatMobile(getIntent().getExtras().getString("mobile"));
            if (!TextUtils.isEmpty(mobile)) {
                app.mobileLogin = true;
            }
        }
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void afterInit() {
        //设置主页背景
        if (app.mobileLogin) {
            // The second background marks a launch that carries a mobile number.
            loadingBg.setImageResource(R.drawable.loading_bg2);
        } else {
            loadingBg.setImageResource(R.drawable.loading_bg);
        }


    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onViewsReady() {

    }

    @Override
    public void reload() {
        // Read here so the handler sees the current value when the delayed message arrives.
        isFirstRun=SettingsStore.getInstance().isFirstVersionLaunch();
        if (TextUtils.isEmpty(mobile)) {
            app.setMobileMode(false);
            // Without a number, the splash stays for 1000 ms and then the handler routes the user;
            // with a number, routing waits on the presenter's login.
            handler.sendMessageDelayed(Message.obtain(), 1000);
        } else {
            app.setMobileMode(true);
            presenter.requestLogin();
        }
    }


    @Override
    public String getMobile() {
        return mobile;
    }

    public void initUmeng() {
        // AppConfig.getHelpUrl() is passed as the Umeng app key argument, with "yingyongbao" as
        // the channel; log output is switched on.
        UMConfigure.init(this, AppConfig.getHelpUrl(), "yingyongbao", UMConfigure.DEVICE_TYPE_PHONE, null);
        //开启友盟联网调试
        UMConfigure.setLogEnabled(true);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e("DBC","firstFocus-->"+focusCount+"    hasFocus"+hasFocus);
        // focusCount only grows when focus is gained, so only the first gain reaches this block;
        // later gains make it 2, 3 and so on.
        if (hasFocus && ++focusCount == 1) {//只调用一次
            Log.e("DBC","firstFocus-->1");
                if(!SettingsStore.getInstance().isReadAgreement()) {
                    // The null check keeps a second popup from being created.
                    if(popupWindow==null) {
                        popupWindow = DialogUtils.createAgreementPopup(this, app, new DialogUtils.PopupButtonCallback() {
                            @Override
                            public void onCommit(Bundle bundle) {
                                initSdks();
                                // Only accepting continues start-up; onCancel3 and onOther do
                                // nothing, so the splash stays on screen.
                                presenter.startInit();
                            }

                            @Override
                            public void onCancel3() {

                            }

                            @Override
                            public void onOther() {

                            }
                        });
                        popupWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }else {
                    initSdks();
                    presenter.startInit();
                }
        }
    }

    /**
     * Counts focus gains for onWindowFocusChanged and starts at 0.
     */
    int focusCount=0;
}
