/*
 * Backs a settings screen with back, about, log-off, a hidden environment switch, and an
 * upload-mode chooser shown in a bottom popup wheel. The mode choice uses two indexes: the wheel
 * writes pendingIndex, OK copies it into selectedIndex and saves it through CameraModeHelper, and
 * cancel or close restore pendingIndex. showModeSelector must run before the chooser is used,
 * because it loads the saved mode and registers the wheel listener. Logging off clears the
 * session, stops push, signs out of analytics and opens a login screen, then closes the main and
 * current activities.
 */
package com.valteza.student.presenter;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.NewLoginAndRegistActivity;
import com.valteza.student.activity.VDoctorVersionActivity;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.diyview.WheelView.OnWheelChangedListener;
import com.valteza.student.diyview.WheelView.Wheel3DView;
import com.valteza.student.diyview.WheelView.WheelView;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.CameraModeHelper;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.CoverNameView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsPresenter extends BasePresenter implements OnWheelChangedListener {
    private CoverNameView view;
    private BaseActivity activity;
    private CameraModeHelper settingsModel;
    private PopupWindow popupWindow;
    private View popupContent;//弹窗布局View
    /**
     * Both wheels come from the same popup layout. Only modeWheel is used, and showModeSelector
     * hides knowledgeWheel.
     */
    private Wheel3DView modeWheel;
    private Wheel3DView knowledgeWheel;
    /**
     * Labels from the camera_mode string array. selectedIndex and pendingIndex are positions in
     * this list, so both must stay within its size.
     */
    private List<String> modeNames;

    private int selectedIndex = 0;  //当前选项
    /**
     * Holds the wheel's latest position until OK commits it or cancel or close discards it.
     */
    private int pendingIndex = 0;  //待选项

    //重置点击次数(延迟1.5秒)
    private Runnable resetTapRunnable = new Runnable() {
        @Override
        public void run() {
            resetTapCount();
        }
    };
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * presenter. It only schedules resetTapRunnable.
     */
    private Handler handler = new Handler() {
    };
    /**
     * Counts taps on the environment item. It returns to 0 after 1.5 s without a tap, or on the
     * tenth tap.
     */
    private int tapCount = 0;

    public SettingsPresenter(CoverNameView view) {
        this.view = view;
        activity = view.getContext();
        settingsModel = CameraModeHelper.getInstance(activity);
        modeNames = new ArrayList<String>();
        modeNames.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.camera_mode)));
        // The popup content is inflated once here. The PopupWindow itself is created on the first
        // upload_mode click.
        initViews();
    }

    //Views初始化
    private void initViews() {
        popupContent = View.inflate(activity, R.layout.chart_knowledge_pop, null);
        modeWheel = (Wheel3DView) popupContent.findViewById(R.id.chart_class_selected);
        knowledgeWheel = (Wheel3DView) popupContent.findViewById(R.id.chart_knowledge_selected);
    }

    @Override
    public void onResult(Object... result) {

    }

    //退出当前用户
    private void logoff() {
        AppLogger.getInstance().info2(getClass(),"[Logoff]");
        logout();
        stopPush();
        MobclickAgent.onProfileSignOff();
        // A third-party login session opens an external app's login activity by explicit component
        // name. Otherwise the app's own login screen opens.
        if (activity.app.isThirdPartyLogin()) {   //第三方登录,跳转到第三方登录页面
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.zte.iwork.home", "com.zte.iwork.home.login.LoginActivity"));
            activity.startActivity(intent);
        } else {  //本应用登录
            activity.openActivityOnly(NewLoginAndRegistActivity.class);
        }
        //关闭所有页面
        finishActivity(MainActivity.class);
        activity.finish();
    }

    @Override
    public void stopPush() {
        if (!JPushInterface.isPushStopped(MyApplication.getAppContext())) {
            JPushInterface.stopPush(MyApplication.getAppContext());
        }
    }

    //点击事件回调
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:  //关闭当前页面
                activity.finish();
                break;
            case R.id.about_vdoctor:
                activity.openActivityOnly(VDoctorVersionActivity.class);//打开关于app
                break;
            case R.id.upload_mode:  //上传模式
                if (popupWindow == null) {
                    // Created once, using the cover view's width, and reused on later clicks.
                    popupWindow = createMatchPopupWindow(activity, popupContent, this.view.getCoverView().getWidth());
                }
                // Refilled on every open, so the wheel starts at selectedIndex rather than at a
                // position left from a cancelled change.
                fillWheelEntries();//填充滚动控件
                popupWindow.showAtLocation(this.view.getCoverView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.logoff_btn:       //退出用户
                String title = activity.getString(R.string.logout);//弹窗标题
                String content  = "\r\n" + activity.getString(R.string.confirm_exit) + "\r\n";
                String cancelText = activity.getString(R.string.cancel);//取消按钮
                String okText = activity.getString(R.string.alert_ok);//确定按钮
                //弹出用户退出提示
                DialogUtils.showRemindAllStudentsPopup(this.view.getContext(), this.view.getNameText(), title, content, okText, cancelText, null, new DialogUtils.PopupButtonCallback() {
                    @Override
                    public void onCommit(Bundle value) {
                        logoff();   //执行退出账号操作
                    }

                    @Override
                    public void onOther() {

                    }

                    @Override
                    public void onCancel3() {

                    }
                });
                break;
            case R.id.chart_ok_btn:     //确认
                dismissPopup();         //关闭当前弹窗
                // Nothing is saved when the pending index equals the current one. Otherwise the
                // label, camera mode and manual-mode flag are updated together.
                if (selectedIndex != pendingIndex) { //如果有修改
                    selectedIndex = pendingIndex;   //设置当前选项为待选项
                    this.view.getNameText().setText(getSelectedMode());
                    settingsModel.setCameraMode(selectedIndex);
                    settingsModel.setManualMode(true);
                    AppLogger.getInstance().info2(activity.getClass(),"[TakePhotoModel]" + (selectedIndex == 0 ? "灰化模式" : "原图模式"));
                }
                break;
            case R.id.chart_cancel_btn: //取消
                dismissPopup();         //关闭当前弹窗
                pendingIndex = selectedIndex;   //放弃所有修改
                break;
            case R.id.close_window:     //关闭
                // Close hides the popup and rolls the pending choice back like cancel.
                dismissPopup();         //关闭当前弹窗
                pendingIndex = selectedIndex;   //放弃所有修改
                break;
            case R.id.change_envir://切换环境
                // Each tap cancels the pending reset and schedules a new one 1.5 s later, so only
                // taps less than 1.5 s apart keep adding up.
                handler.removeCallbacks(resetTapRunnable);
                handler.postDelayed(resetTapRunnable, 1500);
                tapCount++;
                // Taps seven to nine show how many remain as 10 - tapCount, for example 3 at
                // tapCount 7.
                if (tapCount>=7&&tapCount<10) {
                    activity.showSnackbar("再点击"+(10-tapCount)+"下切换环境");
                }
                if (tapCount == 10) {
                    int environment = SettingsStore.getInstance().getEnvironment();
                    // The stored environment toggles: 0 becomes 2 and any other value becomes 0.
                    // The account is then logged off.
                    if (environment == 0) {
                        SettingsStore.getInstance().setEnvironment(2);
                        activity.showSnackbar("已切换到生产环境");
                    } else {
                        SettingsStore.getInstance().setEnvironment(0);
                        activity.showSnackbar("已切换到测试环境");
                    }
                    tapCount = 0;
                    logoff();   //切换环境后退出账号
                }
                break;
        }
    }

    //弹窗关闭
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 重置点击次数
     */
    public void resetTapCount() {
        // Runs on the handler 1.5 s after the last tap.
        if (tapCount > 0) {
            tapCount = 0;
        }
    }

    //初始化上传模式设置
    public void showModeSelector() {
        selectedIndex = settingsModel.getCameraMode();
        pendingIndex = selectedIndex;
        knowledgeWheel.setVisibility(View.GONE);//隐藏知识点底版
        modeWheel.setOnWheelChangedListener(this);
        this.view.getNameText().setText(getSelectedMode());

    }

    //获取选中模式
    private String getSelectedMode() {
        return modeNames.get(selectedIndex);
    }

    //填充滚动控件
    public void fillWheelEntries() {
        CharSequence[] items = new CharSequence[modeNames.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = modeNames.get(i);
        }
        modeWheel.setEntries(items); //填充展示内容
        modeWheel.setVisibleItems(modeNames.size());//设置显示item数量
        modeWheel.setCurrentIndex(selectedIndex);//设置当前选中项
    }

    /**
     * 变化回调
     *
     * @param wv       wheelView本身
     * @param index    旧的索引值
     * @param newValue 新的索引值
     */
    @Override
    public void onWheelChanged(WheelView wv, int index, int newValue) {
        // Only modeWheel changes are kept, and only the new position matters; the old index is not
        // used.
        if (wv == modeWheel) {
            pendingIndex = newValue;
        }
    }
}
