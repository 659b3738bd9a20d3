/*
 * Builds the app's popups and dialogs from inflated layouts and sends button clicks to the small
 * callback interfaces declared at the end. The create* methods return a configured PopupWindow or
 * ProgressDialog without showing it, while the show* methods display an AlertDialog, CenterDialog
 * or PopupWindow at once and report choices through callbacks or listeners. The rest-reminder and
 * resting dialogs share static Timer and counter fields: the reminder counts down and then opens
 * the resting dialog, and each of them ends by updating MyApplication's lastActiveTime and
 * popupShown. The two share methods configure a ShareSDK OnekeyShare and show it right away.
 */
package com.valteza.student.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.activity.AgreementWebviewActivity;
import com.valteza.student.activity.WeeklyBriefingActivity;
import com.valteza.student.adapter.HomeworkTitleAdapter;
import com.valteza.student.adapter.PhotoSelectionAdapter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.diyview.CheckableTextView;
import com.valteza.student.entity.HomeworkTitleInfo;
import com.valteza.student.entity.PhotoUpdateSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog生成工具类
 */
public class DialogUtils {

    /**
     * Shared by every rest-reminder call. It is created lazily and set back to null when the
     * countdown ends or the user confirms. A cancelled java.util.Timer cannot accept new tasks, so
     * a later call must build a fresh one.
     */
    private static Timer countdownTimer;//休息提醒弹窗的倒计时定时器变量
    /**
     * Decremented once per tick on the timer thread and restored to 10 whenever a reminder
     * finishes or is confirmed, so each new reminder starts from 10 again.
     */
    private static int countdownSeconds = 10;//休息提醒倒计时时间(单位：秒)
    /**
     * Created lazily by showRestingDialog and set back to null when the rest countdown reaches 0,
     * so the next resting dialog schedules on a new Timer.
     */
    private static Timer restTimer;//休息对话框更新显示的倒计时定时器变量
    /**
     * Reloaded from SettingsStore's sleep time at the start of each resting dialog and again when
     * it reaches 0.
     */
    private static int restSeconds;//对话框倒计时显示的时间(单位:秒)
    /**
     * Values for the type argument of createVipAlertPopup. Only TYPE_1 to TYPE_4 have their own
     * branch in that switch.
     */
    public final static int TYPE_1 = 1;//vip弹窗样式1
    public final static int TYPE_2 = 2;//vip弹窗样式2
    public final static int TYPE_3 = 3;//vip弹窗样式3
    public final static int TYPE_4 = 4;//vip弹窗样式4
    public final static int TYPE_5 = 5;//vip弹窗样式5


    /**
     * 生成微信分享弹窗
     *
     * @param mContext 上下文
     * @param callback 按钮点击事件回调处理函数
     * @return PopupWindow
     */
    public static PopupWindow createWechatSharePopup(final Context mContext, final PopupButtonCallback callback) {
        // The popup is returned without being shown, so the caller decides where to display it.
        // The three controls are looked up from the inflated layout and wired to the callback
        // below.
        View alertLayout = View.inflate(mContext, R.layout.wechat_share_window_layout, null);
        View closeIco = alertLayout.findViewById(R.id.wechat_share_close_ico);
        View commitBtn = alertLayout.findViewById(R.id.wechat_share_commit);
        View closeWindow = alertLayout.findViewById(R.id.close_wechat_share_window);
        // Width is the screen width from ScreenUtils and height fills the parent. The width is
        // applied again through setWidth right after construction.
        final PopupWindow alertPopup = new PopupWindow(alertLayout, ScreenUtils.getScreenWidth(mContext), LinearLayout.LayoutParams.MATCH_PARENT);
        alertPopup.setWidth(ScreenUtils.getScreenWidth(mContext));

        // The color resource is drawn as the popup's background. Focusable and outside-touchable
        // are enabled together with it, so the back key and outside touches reach the popup rather
        // than the window beneath.
        alertPopup.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.color.color_80000000));
        alertPopup.setFocusable(true);
        alertPopup.setTouchable(true);
        alertPopup.setOutsideTouchable(true);
        closeIco.setOnClickListener(new View.OnClickListener() {
            // Both close controls report onCancel3 and then dismiss. Both steps sit inside the
            // null check, so with a null callback neither close control dismisses the popup.
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onCancel3();
                    alertPopup.dismiss();
                }
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {

            // The analytics event is recorded before the null check, so it is logged even when
            // callback is null. onCommit then receives null rather than a Bundle.
            @Override
            public void onClick(View v) {
                AnalyticsEvents.trackPopJiazhangtongKaitong(mContext);
                if (null != callback) {
                    callback.onCommit(null);
                    alertPopup.dismiss();
                }
            }
        });

        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onCancel3();
                    alertPopup.dismiss();
                }
            }
        });
        return alertPopup;
    }

    /**
     * 生成错题本回传弹窗
     *
     * @param mContext       上下文
     * @param onClickListener 按钮点击监听器
     * @return PopupWindow
     */
    public static PopupWindow createWrongbookSendPopup(Context mContext,int imageType, View.OnClickListener onClickListener) {
        // Returned unshown. One listener is attached to both the go-to button and the close
        // control, so it has to tell them apart by the clicked view's id.
        View alertLayout = View.inflate(mContext, R.layout.wrongbook_send_alert_layout, null);
        View closeWindow = alertLayout.findViewById(R.id.close_window);
        TextView vip1Tv = (TextView) alertLayout.findViewById(R.id.vip_1_tv);
        TextView vip2Tv = (TextView) alertLayout.findViewById(R.id.vip_2_tv);
        TextView vip3Tv = (TextView) alertLayout.findViewById(R.id.vip_3_tv);
        CheckableTextView checkIcon=(CheckableTextView) alertLayout.findViewById(R.id.check_icon);
        //前往错题本按钮
        LinearLayout commitButton=(LinearLayout) alertLayout.findViewById(R.id.goto_wrongbook_page);
        LinearLayout notRemindButton=(LinearLayout)alertLayout.findViewById(R.id.not_remind_layout);
        commitButton.setOnClickListener(onClickListener);
        closeWindow.setOnClickListener(onClickListener);

        // With imageType 0 the first two lines are hidden and the third gets the text. With 1 or 2
        // the third line is hidden and the first two are filled. Any other value keeps the texts
        // and visibility from the inflated layout.
        switch (imageType){
            case 0:
                vip1Tv.setVisibility(View.GONE);
                vip2Tv.setVisibility(View.GONE);
                vip3Tv.setText("每天只需两毛钱, 巩固错题一整年");
                break;
            case 1:
                vip3Tv.setVisibility(View.GONE);
                vip1Tv.setText("无需打印，定期配送");
                vip2Tv.setText("每天只需两毛!");
                break;
            case 2:
                vip3Tv.setVisibility(View.GONE);
                vip1Tv.setText("多题上传，无需单题订正");
                vip2Tv.setText("每天只需两毛!");
                break;
            default:break;

        }

        // Same window setup as the other full-width popups: screen width, parent height, the color
        // resource as background, and focus plus outside touches enabled.
        final PopupWindow alertPopup = new PopupWindow(alertLayout, ScreenUtils.getScreenWidth(mContext), LinearLayout.LayoutParams.MATCH_PARENT);
        alertPopup.setWidth(ScreenUtils.getScreenWidth(mContext));

        alertPopup.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.color.color_80000000));
        alertPopup.setFocusable(true);
        alertPopup.setTouchable(true);
        alertPopup.setOutsideTouchable(true);
        return alertPopup;
    }


    /**
     * 一键式分享
     *
     * @param mContext
     * @param title
     * @param description
     * @param url
     * @param imgUrl
     */
    public static void share(Context mContext, String title, String description, String url, String imgUrl) {
        // Configures a one-key share in dialog mode and shows it immediately. The single url fills
        // the title link, the link and the site link, and the app name fills both site and venue
        // names.
        OnekeyShare onekeyShare = new OnekeyShare();
        onekeyShare.setTitle(title);   //标题
        onekeyShare.setTitleUrl(url);
        onekeyShare.setText(description);   //内容
        onekeyShare.setImageUrl(imgUrl);  //分享图片url
        onekeyShare.setUrl(url);  //网址
        onekeyShare.setSite(mContext.getString(R.string.app_name));    //Qzone分享完之后返回应用时提示框上显示的名称
        onekeyShare.setSiteUrl(url);   //Qzone分享参数
        onekeyShare.setVenueName(mContext.getString(R.string.app_name));
        onekeyShare.setVenueDescription("");
        // The same fixed latitude and longitude are attached to every share, whatever the device's
        // location.
        onekeyShare.setLatitude(23.056082f);
        onekeyShare.setLongitude(113.38571f);
        onekeyShare.setSilent(false);
        onekeyShare.setTheme(OnekeyShareTheme.CLASSIC);
        onekeyShare.setDialogMode(); //以Dialog的方式分享
        onekeyShare.disableSSOWhenAuthorize();  //禁止使用SSO方式授权
        onekeyShare.show(mContext);
    }

    /**
     * 分享到微信
     *
     * @param mContext
     * @param title
     * @param description
     * @param url
     * @param imgUrl
     */
    public static void shareToWechat(final Context mContext, String title, String description, String url, String imgUrl) {
        // Same setup as share, except that setOnlyWechat narrows the targets to that one platform
        // and a listener is attached before showing.
        OnekeyShare onekeyShare = new OnekeyShare();
        onekeyShare.setTitle(title);   //标题
        onekeyShare.setTitleUrl(url);
        onekeyShare.setText(description);   //内容
        onekeyShare.setImageUrl(imgUrl);  //分享图片url
        onekeyShare.setOnlyWechat();
        onekeyShare.setUrl(url);  //网址
        onekeyShare.setSite(mContext.getString(R.string.app_name));    //Qzone分享完之后返回应用时提示框上显示的名称
        onekeyShare.setSiteUrl(url);   //Qzone分享参数
        onekeyShare.setVenueName(mContext.getString(R.string.app_name));
        onekeyShare.setVenueDescription("");
        onekeyShare.setLatitude(23.056082f);
        onekeyShare.setLongitude(113.38571f);
        onekeyShare.setSilent(false);
        // Only onComplete does anything: it records a success analytics event. Errors and
        // cancellation are ignored, so nothing in this class learns of them.
        onekeyShare.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                AnalyticsEvents.trackShareJiazhangtongSuccess(mContext);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        onekeyShare.setTheme(OnekeyShareTheme.CLASSIC);
        onekeyShare.setDialogMode(); //以Dialog的方式分享
        onekeyShare.disableSSOWhenAuthorize();  //禁止使用SSO方式授权
        onekeyShare.show(mContext);
    }


    /**
     * 生成隐私协议提醒弹窗
     *
     * @param mContext 上下文
     * @param callback 按钮点击事件回调处理函数
     * @return PopupWindow
     */
    public static PopupWindow createAgreementPopup(final BaseActivity mContext, final MyApplication application, final PopupButtonCallback callback) {
        // Needs a BaseActivity because the two link spans open pages through its openActivity
        // method. The application is used only by the exit button.
        View alertLayout = View.inflate(mContext, R.layout.agreement_dialog_layout, null);
        View agreeBtn = alertLayout.findViewById(R.id.agree_btn);
        View exitBtn = alertLayout.findViewById(R.id.exit_btn);
        TextView agreementTv=(TextView) alertLayout.findViewById(R.id.agreement_tv);

        // Same full-width, focusable, outside-touchable setup as the other popups, using the same
        // color resource as the backdrop.
        final PopupWindow alertPopup = new PopupWindow(alertLayout, ScreenUtils.getScreenWidth(mContext), LinearLayout.LayoutParams.MATCH_PARENT);
        alertPopup.setWidth(ScreenUtils.getScreenWidth(mContext));

        alertPopup.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.color.color_80000000));
        alertPopup.setFocusable(true);
        alertPopup.setTouchable(true);
        alertPopup.setOutsideTouchable(true);
        // Two span objects of the same color are needed. Attaching one span object a second time
        // moves it to the new range instead of adding a second one.
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#86c166"));
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color.parseColor("#86c166"));
        ClickableSpan clickable1=new ClickableSpan() {
            
            
            // Opens WeeklyBriefingActivity with a Bundle holding the "Url" and "Title" strings.
            // The second span does the same with AgreementWebviewActivity and the privacy page.
            @Override
            public void onClick(View view) {//打开用户协议页面
                Bundle b=new Bundle();
                b.putString("Url","https://www.app-vendor.example/agreement/");
                b.putString("Title","用户协议");
                mContext.openActivity(WeeklyBriefingActivity.class,b);
            }
            

            // Uses the paint's link color and turns off the default link underline. The separate
            // ForegroundColorSpans also apply the green color to the same ranges.
            @Override
            public void updateDrawState(TextPaint ds) {//设置文字颜色

                ds.setColor(ds.linkColor);

                // 去除下划线
                ds.setUnderlineText(false);

            };
        };
        ClickableSpan clickable2=new ClickableSpan() {
            
            @Override
            public void onClick(View view) {//打开隐私协议页面
                Bundle b=new Bundle();
                b.putString("Url","https://assets.app-vendor.example/html/privacy_protocol.html");
                b.putString("Title","用户隐私保护协议");
                mContext.openActivity(AgreementWebviewActivity.class,b);
            }

            @Override
            public void updateDrawState(TextPaint ds) {//设置文字颜色

                ds.setColor(ds.linkColor);

                // 去除下划线
                ds.setUnderlineText(false);

            };
        };
        // The string starts with three spaces, so the first bracketed title runs from its opening
        // bracket at index 13 to its closing bracket at 21, giving the end-exclusive range 13 to
        // 22. The second title runs from 23 to 35, giving 23 to 36. Changing any text before or
        // inside the titles shifts these offsets.
        SpannableStringBuilder style=new SpannableStringBuilder("   "+"您可以通过阅读完整版《星学堂用户协议》及《星学堂用户隐私保护协议》了解详细信息\n    如您同意，请点击同意，开始我们的服务。");
        
        //为两个协议名称设置点击及颜色跨度
        style.setSpan(clickable1, 13, 22, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(clickable2, 23, 36, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(redSpan, 13, 22, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(redSpan2, 23, 36, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        //设置textView可点击
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        
        // The LinkMovementMethod set just above is what routes taps to the ClickableSpans. Without
        // it the titles would only be colored text.
        agreementTv.setText(style);
        // Agreeing dismisses the popup, stores the read flag in SettingsStore, and only then calls
        // onCommit with null, so the callback already sees the agreement recorded.
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertPopup.dismiss();
                SettingsStore.getInstance().setReadAgreement(true);
                if(callback!=null){
                    callback.onCommit(null);
                }

            }
        });
        // Exit dismisses the popup and calls the application's onTerminate directly. No callback
        // is notified on this path.
        exitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                alertPopup.dismiss();
                application.onTerminate();
            }
        });
        return alertPopup;
    }


    /**
     * 用户连续使用超过设定时长的休息提醒弹窗
     *
     * @param mContext 上下文
     */
    public static void showRestReminderDialog(final Context mContext) {
        // mContext must be an Activity, because the timer task casts it to post UI updates through
        // runOnUiThread.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.sure_rest_dialog_layout, null);
        TextView tip = (TextView) layout.findViewById(R.id.tip_tv1);
        // getContinueTime is divided by 60 with integer division, so the remainder is dropped; for
        // example 3599 is shown as 59. The red part of the HTML is fixed text.
        tip.setText(Html.fromHtml("您已经连续使用手机超过"+SettingsStore.getInstance().getContinueTime()/60+"分钟了哦，定时休息可以缓解眼睛干、涩、麻、痒等异常现象!<font color='#ff0000'>10秒倒计时结束后，将自动进入休息模式!</font>"));
        View commitBtn = layout.findViewById(R.id.commit_btn);
        final Dialog dialog = builder.create();
        final TextView tip2 = (TextView) layout.findViewById(R.id.tip_tv2);
        // The shared timer is created only when none exists. Tasks from any call decrement the
        // same static countdownSeconds.
        if (null == countdownTimer) {
            countdownTimer = new Timer();
        }
        // The task runs at once and then every 1000 ms, and it decrements before anything is
        // displayed. The first tick therefore shows 9, and the tenth tick, about nine seconds
        // later, shows 0.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reaching 0 cancels and clears the timer and restores 10 before the
                        // reminder is cancelled and the resting dialog opened. Exceptions from
                        // those dialog calls are only printed.
                        tip2.setText(countdownSeconds + "");
                        if (countdownSeconds == 0) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                            countdownSeconds = 10;
                            try {
                                dialog.cancel();
                                showRestingDialog(mContext);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        }, 0, 1000);

        // show() comes before setContentView because AlertDialog builds its default content while
        // being shown. Setting the custom layout afterwards replaces that content.
        dialog.show();
        dialog.getWindow().setContentView(layout);
        // The back key and outside touches cannot close the reminder. Only the confirm button or
        // the end of the countdown removes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Confirming stops and clears the timer, resets the counter to 10, and closes the dialog.
        // It then refreshes lastActiveTime and clears popupShown, the same two updates the resting
        // dialog makes when it ends.
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countdownTimer.cancel();
                countdownTimer = null;
                countdownSeconds = 10;
                dialog.cancel();
                MyApplication.lastActiveTime = System.currentTimeMillis();
                MyApplication.popupShown = false;
            }
        });
    }

    /**
     * 显示休息中的弹窗
     *
     * @param mContext 上下文
     */
    public static void showRestingDialog(final Context mContext) {
        // restSeconds is reloaded on every call, which overwrites any rest countdown still
        // running. As with the reminder, mContext must be an Activity for runOnUiThread.
        restSeconds = SettingsStore.getInstance().getSleepTime();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.resting_dialog, null);
        ImageView sleepingImg = (ImageView) layout.findViewById(R.id.sleeping_img);
        sleepingImg.setImageResource(R.drawable.sleeping_anim);
        // The cast needs sleeping_anim to be an animation-list drawable; any other drawable type
        // makes it fail. The animation starts before the dialog is shown.
        AnimationDrawable animDrawable = (AnimationDrawable) sleepingImg.getDrawable();
        animDrawable.start();
        final TextView countTv = (TextView) layout.findViewById(R.id.sleeping_count_tv);
        final Dialog dialog = builder.create();
        dialog.show();
        if (null == restTimer) {
            restTimer = new Timer();
        }
        // Each tick decrements and posts an mm:ss label. For example, 125 becomes 124 and shows
        // "02:04"; single-digit minutes and seconds get a leading zero, while 10 minutes and more
        // are shown as they are.
        restTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (restSeconds > 0) {
                    restSeconds--;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int minutes = restSeconds / 60;
                            int seconds = restSeconds % 60;
                            String minutesStr = String.valueOf(minutes);
                            String secondStr = String.valueOf(seconds);
                            if (minutes < 10) {
                                minutesStr = "0" + minutesStr;
                            }
                            if (seconds < 10) {
                                secondStr = "0" + secondStr;
                            }
                            String text = minutesStr + ":" + secondStr + "秒后退出休息模式";
                            countTv.setText(text);

                        }
                    });
                }
                // The zero check sits outside the decrement branch, so a configured sleep time of
                // 0 closes the dialog on the first tick. On finishing, the counter is reloaded for
                // next time and the timer is cancelled and cleared.
                if (restSeconds == 0) {
                    restSeconds = SettingsStore.getInstance().getSleepTime();
                    restTimer.cancel();
                    restTimer = null;
                    // The dialog is cancelled from the timer's thread, and any exception from that
                    // call is only printed before the activity state is updated.
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Marks the user as active again, the same way the reminder's confirm button
                    // does.
                    MyApplication.lastActiveTime = System.currentTimeMillis();
                    MyApplication.popupShown = false;
                }
            }
        }, 0, 1000);

        // The content is set after show(), and the back key and outside touches are disabled, so
        // only the countdown closes the resting dialog.
        dialog.getWindow().setContentView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 无法导出的提示弹窗
     *
     * @param mContext 上下文
     * @param content  提示内容文本
     * @param isShowWrongbook 是否展示错题本
     */
    public static void showCannotExportDialog(Context mContext, String content,boolean isShowWrongbook,final View.OnClickListener okListener,
        final View.OnClickListener onCancelListener) {
        // okListener and onCancelListener are called without a null check, so each must be
        // non-null if its button can be clicked. The close control only cancels the dialog.
        final View layout = LayoutInflater.from(mContext).inflate(R.layout.cannot_export_layout, null);
        TextView tipTv= (TextView) layout.findViewById(R.id.tip_tv);
        TextView tipTv2= (TextView) layout.findViewById(R.id.tip_tv2);
        tipTv.setText(content);
        RelativeLayout okLayout=(RelativeLayout) layout.findViewById(R.id.ok_layout);
        View okBtn = layout.findViewById(R.id.ok_btn);
        View subLine = layout.findViewById(R.id.sub_line);
        View cancelBtn = layout.findViewById(R.id.cancel_btn);
        View closeWindow = layout.findViewById(R.id.close_window);
        View cancelTv = layout.findViewById(R.id.cancel_tv);
        // When the wrong-book option is off, the ok area, the second tip and the divider are
        // hidden, and the cancel text gets the dialog_yuanjiao_b background instead.
        if(!isShowWrongbook){
            okLayout.setVisibility(View.GONE);
            tipTv2.setVisibility(View.GONE);
            subLine.setVisibility(View.GONE);
            cancelTv.setBackgroundResource(R.drawable.dialog_yuanjiao_b);
        }
        // setCancelable(false) keeps the back key from closing the dialog, leaving the three
        // controls as the only way out.
        final Dialog dialog = new CenterDialog(mContext, 0, 0, layout, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.show();
        // Each listener cancels the dialog before notifying the caller, so the caller can safely
        // open another dialog from the listener.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                dialog.cancel();
                okListener.onClick(view);
            }
        });
        
        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                onCancelListener.onClick(view);
            }
        });
    }


    /**
     * 生成提醒所有学生弹窗
     *
     * @param mContext  上下文
     * @param parentView 父容器视图
     * @param title     标题文本
     * @param content   内容文本
     * @param commitTxt 确认按钮文本
     * @param cancelTxt 取消按钮文本
     * @param bundle    数据Bundle
     * @param callback  按钮点击事件回调处理函数
     */
    public static void showRemindAllStudentsPopup(Context mContext, View parentView, String title, String content, String commitTxt, String cancelTxt, final Bundle bundle, final PopupButtonCallback callback) {

        // Unlike the create* methods, this one shows the popup itself at the bottom centre of
        // parentView's window and returns nothing. All four texts are set as given, with no
        // fallback for empty strings.
        View alertLayout = View.inflate(mContext, R.layout.remind_allstudents_alert_layout, null);
        View closeWindow = alertLayout.findViewById(R.id.close_window);
        View commitBtn = alertLayout.findViewById(R.id.commit_btn);
        View cancelBtn = alertLayout.findViewById(R.id.cancel_btn);
        TextView tipTv1 = (TextView) alertLayout.findViewById(R.id.tip_tv);
        TextView cancelTv = (TextView) alertLayout.findViewById(R.id.cancel_tv);
        TextView commitTv = (TextView) alertLayout.findViewById(R.id.commit_tv);
        TextView titleTv = (TextView) alertLayout.findViewById(R.id.title_tv);
        titleTv.setText(title);
        commitTv.setText(commitTxt);
        cancelTv.setText(cancelTxt);
        tipTv1.setText(content);
        final PopupWindow alertPopup = new PopupWindow(alertLayout, ScreenUtils.getScreenWidth(mContext), LinearLayout.LayoutParams.MATCH_PARENT);
        // Close maps to onOther, commit to onCommit with the caller's bundle passed through
        // unchanged, and cancel to onCancel3. Each control dismisses first, so a null callback
        // still closes the popup.
        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertPopup.dismiss();

                if (null != callback) {
                    callback.onOther();
                }
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertPopup.dismiss();
                if (null != callback) {
                    callback.onCommit(bundle);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertPopup.dismiss();
                if (null != callback) {
                    callback.onCancel3();
                }
            }
        });

        // These window settings must come before showAtLocation, because focusability set on a
        // PopupWindow that is already showing only takes effect the next time it is shown or
        // updated.
        alertPopup.setWidth(ScreenUtils.getScreenWidth(mContext));
        alertPopup.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.color.color_80000000));
        alertPopup.setFocusable(true);
        alertPopup.setTouchable(true);
        alertPopup.setOutsideTouchable(true);
        alertPopup.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * 生成带确认，取消，其他按钮的弹窗
     *
     * @param mContext      上下文
     * @param titlteTipText 弹窗标题文本
     * @param contentText   弹窗主内容文本
     * @param surePaperTxt  确定按钮文本
     * @param cancelTxt     取消按钮文本
     * @param otherTxt      其他按钮文本
     * @param isCancelable  点击弹窗外部区域是否可以取消弹窗
     * @param callback      按钮点击事件回调处理函数
     */
    public static void showCommonAlertDialog(Context mContext, String titlteTipText, String contentText, String surePaperTxt, String cancelTxt, String otherTxt, final boolean isCancelable, final PopupButtonCallback callback) {
        // A null or empty title, confirm text or cancel text keeps the layout's default. An empty
        // otherTxt hides the third button together with its divider.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.common_alert_layout, null);
        TextView contentTextView = (TextView) layout.findViewById(R.id.tip_tv);
        contentTextView.setText(contentText);
        View cancelBtn = layout.findViewById(R.id.cancel_btn);
        View sureBtn = layout.findViewById(R.id.ok_btn);
        View otherBtn = layout.findViewById(R.id.other_btn);
        TextView cancellTv = (TextView) layout.findViewById(R.id.cancel_tv);
        TextView sureTv = (TextView) layout.findViewById(R.id.ok_tv);
        TextView otherTv = (TextView) layout.findViewById(R.id.other_tv);
        View subline1 = layout.findViewById(R.id.sub_line1);
        RelativeLayout otherLayout = (RelativeLayout) layout.findViewById(R.id.other_layout);
        if (!TextUtils.isEmpty(otherTxt)) {
            otherTv.setText(otherTxt);
        }else{
            otherLayout.setVisibility(View.GONE);
            subline1.setVisibility(View.GONE);
        }
        TextView titleTextView = (TextView) layout.findViewById(R.id.title_tv);
        if (!TextUtils.isEmpty(titlteTipText)) {
            titleTextView.setText(titlteTipText);
        }
        if (!TextUtils.isEmpty(surePaperTxt)) {
            sureTv.setText(surePaperTxt);
        }
        if (!TextUtils.isEmpty(cancelTxt)) {
            cancellTv.setText(cancelTxt);
        }
        final Dialog dialog = builder.create();
        // The layout is set after show() so that it replaces the AlertDialog's default content.
        dialog.show();
        dialog.getWindow().setContentView(layout);
        // isCancelable controls three things at once: the back key, outside touches, and whether a
        // button click closes the dialog.
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);

        // When isCancelable is false, the buttons only notify callback and the dialog stays up.
        // This method returns no Dialog that a caller could close.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelable) {
                    dialog.cancel();
                }
                if (null != callback) {
                    callback.onCancel3();
                }
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelable) {
                    dialog.cancel();
                }
                if (null != callback) {
                    callback.onCommit(null);
                }
            }
        });
        otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelable) {
                    dialog.cancel();
                }
                if (null != callback) {
                    callback.onOther();
                }
            }
        });


    }

    /**
     * 生成带确认，取消，其他按钮的回调弹窗
     *
     * @param mContext      上下文
     * @param titlteTipText 弹窗标题文本
     * @param contentText   弹窗主内容文本
     * @param surePaperTxt  确定按钮文本
     * @param cancelTxt     取消按钮文本
     * @param otherTxt      其他按钮文本
     * @param isCancelable  点击弹窗外部区域是否可以取消弹窗
     * @param callback      按钮点击事件回调处理函数
     */
    public static void showCommonAlertDialogWithCallback(Context mContext, String titlteTipText, String contentText, String surePaperTxt, String cancelTxt, String otherTxt, final boolean isCancelable, final DialogButtonCallback callback) {
        // Follows the same layout and text rules as showCommonAlertDialog. Every callback receives
        // the Dialog, so when isCancelable is false the caller can close it itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.common_alert_layout, null);
        TextView contentTextView = (TextView) layout.findViewById(R.id.tip_tv);
        contentTextView.setText(contentText);
        View cancelBtn = layout.findViewById(R.id.cancel_btn);
        View sureBtn = layout.findViewById(R.id.ok_btn);
        View otherBtn = layout.findViewById(R.id.other_btn);
        TextView cancellTv = (TextView) layout.findViewById(R.id.cancel_tv);
        TextView sureTv = (TextView) layout.findViewById(R.id.ok_tv);
        TextView otherTv = (TextView) layout.findViewById(R.id.other_tv);
        View subline1 = layout.findViewById(R.id.sub_line1);
        RelativeLayout otherLayout = (RelativeLayout) layout.findViewById(R.id.other_layout);
        if (!TextUtils.isEmpty(otherTxt)) {
            otherTv.setText(otherTxt);
        }else{
            otherLayout.setVisibility(View.GONE);
            subline1.setVisibility(View.GONE);
        }
        TextView titleTextView = (TextView) layout.findViewById(R.id.title_tv);
        if (!TextUtils.isEmpty(titlteTipText)) {
            titleTextView.setText(titlteTipText);
        }
        if (!TextUtils.isEmpty(surePaperTxt)) {
            sureTv.setText(surePaperTxt);
        }
        if (!TextUtils.isEmpty(cancelTxt)) {
            cancellTv.setText(cancelTxt);
        }
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);

        // The buttons map to callbacks as follows: the cancel button calls onOther, the ok button
        // calls onOk with a null Bundle, and the other button calls onCancel2.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelable) {
                    dialog.cancel();
                }
                if (null != callback) {
                    callback.onOther(dialog);
                }
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelable) {
                    dialog.cancel();
                }
                if (null != callback) {
                    callback.onOk(dialog, null);
                }
            }
        });
        otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelable) {
                    dialog.cancel();
                }
                if (null != callback) {
                    callback.onCancel2(dialog);
                }
            }
        });


    }

    /**
     * 生成提醒所有学生弹窗
     *
     * @param mContext  上下文
     * @param parentView 父容器视图
     * @param title     标题文本
     * @param content1  第一段内容文本
     * @param content2  第二段内容文本
     * @param commitTxt 确认按钮文本
     * @param cancelTxt 取消按钮文本
     * @param bundle    数据Bundle
     * @param callback  按钮点击事件回调处理函数
     */
    public static void showRemindAllStudentsPopup2(Context mContext, View parentView, String title,
                                                   String content1, String content2, String commitTxt,
                                                   String cancelTxt, final Bundle bundle,
                                                   final PopupButtonCallback callback) {

        // Same flow and callback mapping as showRemindAllStudentsPopup, but the layout has two
        // content lines, filled from content1 and content2.
        View alertLayout = View.inflate(mContext, R.layout.remind_allstudents_alert_layout2, null);
        View closeWindow = alertLayout.findViewById(R.id.close_window);
        View commitBtn = alertLayout.findViewById(R.id.commit_btn);
        View cancelBtn = alertLayout.findViewById(R.id.cancel_btn);
        TextView tipTv1 = (TextView) alertLayout.findViewById(R.id.tip_tv1);
        TextView tipTv2 = (TextView) alertLayout.findViewById(R.id.tip_tv2);
        TextView cancelTv = (TextView) alertLayout.findViewById(R.id.cancel_tv);
        TextView commitTv = (TextView) alertLayout.findViewById(R.id.commit_tv);
        TextView titleTv = (TextView) alertLayout.findViewById(R.id.title_tv);
        titleTv.setText(title);
        commitTv.setText(commitTxt);
        cancelTv.setText(cancelTxt);
        tipTv1.setText(content1);
        tipTv2.setText(content2);
        final PopupWindow alertPopup = new PopupWindow(alertLayout, ScreenUtils.getScreenWidth(mContext), LinearLayout.LayoutParams.MATCH_PARENT);
        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertPopup.dismiss();

                if (null != callback) {
                    callback.onOther();
                }
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertPopup.dismiss();
                if (null != callback) {
                    callback.onCommit(bundle);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertPopup.dismiss();
                if (null != callback) {
                    callback.onCancel3();
                }
            }
        });

        // As in the first variant, focus and outside-touch settings are applied before
        // showAtLocation so that they take effect.
        alertPopup.setWidth(ScreenUtils.getScreenWidth(mContext));
        alertPopup.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.color.color_80000000));
        alertPopup.setFocusable(true);
        alertPopup.setTouchable(true);
        alertPopup.setOutsideTouchable(true);
        alertPopup.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 生成单按钮的弹窗
     *
     * @param mContext      上下文
     * @param titlteTipText 弹窗标题文本
     * @param contentText   弹窗主内容文本
     * @param btnTxt        按钮文本
     * @param isCancelable  点击弹窗外部区域是否可以取消弹窗
     * @param onClickListener      按钮点击事件回调处理函数
     */
    public static void showSingleButtonDialog(Context mContext, String titlteTipText, String contentText, String btnTxt,final boolean isCancelable, final View.OnClickListener onClickListener ) {
        // An empty title or button text keeps the layout's default, while contentText is always
        // set. onClickListener is called without a null check after the dialog is cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.common_alert_layout_1button, null);
        TextView contentTextView = (TextView) layout.findViewById(R.id.tip_tv);
        contentTextView.setText(contentText);
        View sureBtn = layout.findViewById(R.id.ok_btn);
        TextView sureTv = (TextView) layout.findViewById(R.id.ok_tv);
        TextView titleTextView = (TextView) layout.findViewById(R.id.title_tv);
        if (!TextUtils.isEmpty(titlteTipText)) {
            titleTextView.setText(titlteTipText);
        }
        if (!TextUtils.isEmpty(btnTxt)) {
            sureTv.setText(btnTxt);
        }
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        // isCancelable only affects the back key and outside touches. The button always closes the
        // dialog.
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                onClickListener.onClick(v);
            }
        });

    }


    /**
     * 生成做作业引导弹窗1
     *
     * @param mContext        上下文
     * @param actionCallback  操作执行回调
     */
    public static PopupWindow createDoHw1Popup(Context mContext, final ActionCallback actionCallback) {
        // A full-screen guide overlay returned unshown. Tapping the image calls onConfirm and then
        // dismisses the overlay, so actionCallback must be non-null.
        View alertLayout = View.inflate(mContext, R.layout.do_valteza_hw1_layout, null);
        View imgView = alertLayout.findViewById(R.id.image_view);
        final PopupWindow alertPopup = new PopupWindow(alertLayout, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCallback.onConfirm();
                alertPopup.dismiss();
            }
        });
        // Disabling clipping lets the popup extend past the screen bounds instead of being fitted
        // inside them.
        alertPopup.setClippingEnabled(false);
        return alertPopup;
    }

    /**
     * 生成做作业引导弹窗2
     *
     * @param mContext        上下文
     * @param actionCallback  操作执行回调
     */
    public static PopupWindow createDoHw2Popup(Context mContext, final ActionCallback actionCallback) {
        // Same as createDoHw1Popup, using the second guide layout: onConfirm runs before dismiss
        // and clipping is disabled.
        View alertLayout = View.inflate(mContext, R.layout.do_valteza_hw2_layout, null);
        View imgView = alertLayout.findViewById(R.id.image_view);
        final PopupWindow alertPopup = new PopupWindow(alertLayout, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCallback.onConfirm();
                alertPopup.dismiss();
            }
        });
        alertPopup.setClippingEnabled(false);
        return alertPopup;
    }

    /**
     * 生成作业指导弹窗
     *
     * @param mContext        上下文
     * @param actionCallback  操作执行回调
     */
    public static PopupWindow createGuideHomeworkPopup(Context mContext, final ActionCallback actionCallback) {
        // Same pattern as the other guide overlays, with the homework guide layout.
        View alertLayout = View.inflate(mContext, R.layout.guide_valteza_homework_layout, null);
        View imgView = alertLayout.findViewById(R.id.image_view);
        final PopupWindow alertPopup = new PopupWindow(alertLayout, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCallback.onConfirm();
                alertPopup.dismiss();
            }
        });
        alertPopup.setClippingEnabled(false);
        return alertPopup;
    }

    /**
     * 生成权限提醒弹窗
     *
     * @param mContext       上下文
     * @param onClickListener 按钮点击事件回调处理函数
     * @return PopupWindow
     */
    public static PopupWindow createPermissionPopup(Context mContext, final View.OnClickListener onClickListener) {
        // One listener handles both close and commit, so it must tell them apart by view id. The
        // tip mixes plain text with a grey HTML font tag.
        View alertLayout = View.inflate(mContext, R.layout.permission_alert_layout, null);
        View closeBtn = alertLayout.findViewById(R.id.close_btn);
        View commitBtn = alertLayout.findViewById(R.id.commit_btn);
        TextView tip=(TextView) alertLayout.findViewById(R.id.tip_tv);
        tip.setText(Html.fromHtml("为了您能及时收到作业 , 建议您开启 “ 消息推送 ” <font color='#999999'>需到系统设置中 , 将 “ 星学堂家长端 ” 消息推送打开</font>"));
        closeBtn.setOnClickListener(onClickListener);
        commitBtn.setOnClickListener(onClickListener);
        // Standard full-width popup setup, returned unshown for the caller to display.
        final PopupWindow alertPopup = new PopupWindow(alertLayout, ScreenUtils.getScreenWidth(mContext), LinearLayout.LayoutParams.MATCH_PARENT);
        alertPopup.setWidth(ScreenUtils.getScreenWidth(mContext));

        alertPopup.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.color.color_80000000));
        alertPopup.setFocusable(true);
        alertPopup.setTouchable(true);
        alertPopup.setOutsideTouchable(true);
        return alertPopup;
    }

    /**
     * 生成可选择拍照类型的弹窗
     *
     * @param mContext         上下文
     * @param titlteTipText    弹窗标题文本
     * @param sureBtnTxt       确认按钮文本
     * @param cancelBtnTxt     取消按钮文本
     * @param selectList       拍照类型选择列表
     * @param photoSelectCallback 按钮点击回调函数
     */
    public static void showPhotoTypeSelectDialog(Context mContext, String titlteTipText, String sureBtnTxt, String cancelBtnTxt, final List<PhotoUpdateSelection> selectList, final PhotoSelectCallback photoSelectCallback) {

        // A single-choice list. The adapter reads selectList, and this dialog changes the selected
        // flags on the caller's own items in place.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.phototype_select_dialog_layout, null);
        TextView contentTextView = (TextView) layout.findViewById(R.id.tip_tv);
        View cancelBtn = layout.findViewById(R.id.cancel_btn);
        View sureBtn = layout.findViewById(R.id.ok_btn);
        TextView cancellTv = (TextView) layout.findViewById(R.id.cancel_tv);
        TextView sureTv = (TextView) layout.findViewById(R.id.ok_tv);
        TextView titleTextView = (TextView) layout.findViewById(R.id.title_tv);
        ListView homeworkList=(ListView)layout.findViewById(R.id.homework_list);
        final PhotoSelectionAdapter homeworkTitleAdapter=new PhotoSelectionAdapter(mContext, selectList);
        homeworkList.setAdapter(homeworkTitleAdapter);
        homeworkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Marks only the tapped row as selected and clears every other row, then refreshes
                // the adapter. For example, tapping row 2 of 4 leaves the flags false, false,
                // true, false.
                for(int i=0;i<selectList.size();i++){
                    if(i==position){
                        selectList.get(i).setSelected(true);
                    }else {
                        selectList.get(i).setSelected(false);
                    }
                }
                homeworkTitleAdapter.notifyDataSetChanged();

            }
        });

        if (!TextUtils.isEmpty(titlteTipText)) {
            titleTextView.setText(titlteTipText);
        }
        if (!TextUtils.isEmpty(sureBtnTxt)) {
            sureTv.setText(sureBtnTxt);
        }
        if (!TextUtils.isEmpty(cancelBtnTxt)) {
            cancellTv.setText(cancelBtnTxt);
        }
        final Dialog dialog = builder.create();
        // Outside touches are ignored, but the back key can still cancel the dialog, and then
        // neither callback is called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setContentView(layout);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (null != photoSelectCallback) {
                    photoSelectCallback.onCancel4();
                }
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop keeps the last selected item, so if several items arrived already
                // selected the last one wins. If none is selected, onSelected receives null.
                dialog.cancel();
                PhotoUpdateSelection selected=null;
                for(PhotoUpdateSelection item:selectList){
                    if(item.isSelected()){
                        selected=item;
                    }
                }
                if (null != photoSelectCallback) {
                    photoSelectCallback.onSelected(selected);
                }
            }
        });
    }

    /**
     * 生成提交多份作业的对话框提示框
     *
     * @param mContext         上下文
     * @param titlteTipText    弹窗标题文本
     * @param contentText      弹窗主内容文本
     * @param sureBtnTxt       确认按钮文本
     * @param cancelBtnTxt     取消按钮文本
     * @param titleList       作业选择列表
     * @param callback 按钮点击回调函数
     */
    public static void showSubmitHomeworkDialog(Context mContext, String titlteTipText, String contentText, String sureBtnTxt, String cancelBtnTxt, final List<HomeworkTitleInfo> titleList, final HomeworkSelectCallback callback) {

        // A multi-choice list. Each tap toggles the selected flag on the caller's
        // HomeworkTitleInfo item in place.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.submit_homework_dialog_layout, null);
        TextView contentTextView = (TextView) layout.findViewById(R.id.tip_tv);
        contentTextView.setText(contentText);
        View cancelBtn = layout.findViewById(R.id.cancel_btn);
        View sureBtn = layout.findViewById(R.id.ok_btn);
        TextView cancellTv = (TextView) layout.findViewById(R.id.cancel_tv);
        TextView sureTv = (TextView) layout.findViewById(R.id.ok_tv);
        TextView titleTextView = (TextView) layout.findViewById(R.id.title_tv);
        ListView homeworkList=(ListView)layout.findViewById(R.id.homework_list);
        final HomeworkTitleAdapter homeworkTitleAdapter=new HomeworkTitleAdapter(mContext, titleList);
        homeworkList.setAdapter(homeworkTitleAdapter);
        homeworkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flipping a row from false to true adds it to what the confirm button collects,
                // and tapping it again removes it.
                boolean isChecked=titleList.get(position).isSelected();
                titleList.get(position).setSelected(!isChecked);
                homeworkTitleAdapter.notifyDataSetChanged();

            }
        });

        if (!TextUtils.isEmpty(titlteTipText)) {
            titleTextView.setText(titlteTipText);
        }
        if (!TextUtils.isEmpty(sureBtnTxt)) {
            sureTv.setText(sureBtnTxt);
        }
        if (!TextUtils.isEmpty(cancelBtnTxt)) {
            cancellTv.setText(cancelBtnTxt);
        }
        final Dialog dialog = builder.create();
        // The back key can still close this dialog, and that path calls neither onSubmit nor
        // onCancel5.
        dialog.show();
        dialog.getWindow().setContentView(layout);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (null != callback) {
                    callback.onCancel5();
                }
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the selected items in list order into a new list. When nothing is
                // selected, onSubmit receives an empty list, not null.
                dialog.cancel();
                List<HomeworkTitleInfo> selectedList=new ArrayList<>();
                for(HomeworkTitleInfo item:titleList){
                    if(item.isSelected()){
                        selectedList.add(item);
                    }
                }
                if (null != callback) {
                    callback.onSubmit(selectedList);
                }
            }
        });
    }
    
    /**
     * 生成VIP选择弹窗
     *
     * @param mContext         上下文
     * @param type             弹窗类型
     * @param onClickListener  按钮点击监听处理器
     * @return PopupWindow
     */
    public static PopupWindow createVipAlertPopup(int type, Context mContext, final View.OnClickListener onClickListener, boolean isVip) {
        // Returned unshown. The same listener serves both the bottom button and the close control.
        View alertLayout = View.inflate(mContext, R.layout.vip_alert_window_view, null);
        View closeWindow = alertLayout.findViewById(R.id.close_window);
        ImageView vipIco = (ImageView) alertLayout.findViewById(R.id.vip_ico);
        TextView vipDesTv = (TextView) alertLayout.findViewById(R.id.vip_des_tv);
        TextView vip1Tv = (TextView) alertLayout.findViewById(R.id.vip_1_tv);
        TextView vip2Tv = (TextView) alertLayout.findViewById(R.id.vip_2_tv);
        TextView vip3Tv = (TextView) alertLayout.findViewById(R.id.vip_3_tv);
        //弹窗底部按钮容器
        LinearLayout bottomButton=(LinearLayout) alertLayout.findViewById(R.id.bottom_button);
        //按钮的顶部文本
        TextView buttonTopTv = (TextView) alertLayout.findViewById(R.id.button_top_tv);
        //按钮的底部文本
        TextView buttonBottomTv = (TextView) alertLayout.findViewById(R.id.button_bottom_tv);
        bottomButton.setOnClickListener(onClickListener);
        //关闭按钮
        closeWindow.setOnClickListener(onClickListener);
        // Lines two and three are made visible first, so that only the branches needing fewer
        // lines hide the third.
        vip2Tv.setVisibility(View.VISIBLE);
        vip3Tv.setVisibility(View.VISIBLE);
        // TYPE_2 and TYPE_3 show two lines. TYPE_1 fills all three. TYPE_4 fills two and leaves
        // the third line visible with its layout text. TYPE_5 and any other value keep the
        // layout's own icon and texts.
        switch (type) {
            //VIP提升
            case TYPE_1:
                vipIco.setImageResource(R.drawable.vip_promote_ico);
                vipDesTv.setText(R.string.vip_promote_title);
                vip1Tv.setText(R.string.vip_promote_1);
                vip2Tv.setText(R.string.vip_promote_2);
                vip3Tv.setText(R.string.vip_promote_3);
                break;
            //VIP周报
            case TYPE_2:
                vipIco.setImageResource(R.drawable.vip_weekly_ico);
                vipDesTv.setText(R.string.vip_weekly_title);
                vip1Tv.setText(R.string.vip_weekly_tv1);
                vip2Tv.setText(R.string.vip_weekly_tv2);
                vip3Tv.setVisibility(View.GONE);
                break;
            //导入错题本
            case TYPE_3:
                vipIco.setImageResource(R.drawable.vip_wrongbook_import_ico);
                vipDesTv.setText(R.string.wrongbook_import_title);
                vip1Tv.setText(R.string.wrongbook_import_tv1);
                vip2Tv.setText(R.string.wrongbook_import_tv2);
                vip3Tv.setVisibility(View.GONE);
                break;
            //VIP提醒
            case TYPE_4:
                vipIco.setImageResource(R.drawable.vip_reminding_ico);
                vipDesTv.setText(R.string.vip_remind_title);
                vip1Tv.setText(R.string.vip_remind_tv1);
                vip2Tv.setText(R.string.vip_remind_tv2);
                break;
            default:

                break;
        }
        // isVip only chooses the two button labels. The icon and the lines depend on type alone.
        if(isVip){
            buttonTopTv.setText("会员有效期至:");
            buttonBottomTv.setText("了解更多会员信息");
        }else{
            buttonTopTv.setText("每月每科5元");
            buttonBottomTv.setText("立即购买");
        }
        final PopupWindow alertPopup = new PopupWindow(alertLayout, ScreenUtils.getScreenWidth(mContext), LinearLayout.LayoutParams.MATCH_PARENT);
        alertPopup.setWidth(ScreenUtils.getScreenWidth(mContext));

        alertPopup.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.color.color_80000000));
        alertPopup.setFocusable(true);
        alertPopup.setTouchable(true);
        alertPopup.setOutsideTouchable(true);
        return alertPopup;
    }
    
    /**
     * vip会员状态弹窗
     *
     * @param mContext         上下文
     * @param title            弹窗的标题文本
     * @param content          文本内容
     * @param okText           确定按钮文本
     * @param date             会员到期时间
     * @param onClickListener  确定按钮的回调函数
     */
    public static void showVipStateDialog(Context mContext, String title, String content, String okText,String date,final View.OnClickListener onClickListener ) {
        // The close control only cancels. The ok button cancels and then calls onClickListener
        // without a null check. setCancelable(true) lets the back key close the dialog as well.
        final View view=LayoutInflater.from(mContext).inflate(R.layout.vip_state_layout, null);
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        TextView dateTv = (TextView) view.findViewById(R.id.date_tv);
        TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
        titleTv.setText(title);
        dateTv.setText(date);
        contentTv.setText(content);
        TextView okBtn=(TextView) view.findViewById(R.id.ok_btn);
        View closeBtn=(View) view.findViewById(R.id.close_btn);
        View parLayout=(View) view.findViewById(R.id.par_layout);
        // Sizes the card to 80% of the screen width and 49% of its height, truncated to int. For
        // example, a 1080x1920 screen gives 864x940.
        parLayout.setLayoutParams(new LinearLayout.LayoutParams((int)((ScreenUtils.getScreenWidth(mContext)) * 0.8), (int)((ScreenUtils.getScreenHeight(mContext)) * 0.49)));
        okBtn.setText(okText);
        final Dialog dialog=new CenterDialog(mContext, 0, 0, view, R.style.DialogTheme);
        dialog.setCancelable(true);
        dialog.show();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                onClickListener.onClick(view);
            }
        });
       
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        
    }
    
    /**
     * 生成加载弹窗
     *
     * @param mContext       上下文
     * @param displayText    弹窗显示的字符串
     * @return ProgressDialog
     */
    public static ProgressDialog createProgressDialog(Context mContext, String displayText) {
        // Returned unshown. A null displayText falls back to the please_wait string resource.
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        if (null != displayText) {
            progressDialog.setMessage(displayText);
        } else {
            progressDialog.setMessage(mContext.getString(R.string.please_wait));
        }
        return progressDialog;

    }

    /**
     * 生成加载弹窗
     *
     * @param mContext       上下文
     * @param displayText    弹窗显示的字符串
     * @param cancelable     是否允许物理按键的返回键关闭弹窗
     * @return ProgressDialog
     */
    public static ProgressDialog createProgressDialog(Context mContext, String displayText, boolean cancelable) {
        // Same as the two-argument version, plus setCancelable, which decides whether the back key
        // closes the dialog.
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        if (null != displayText) {
            progressDialog.setMessage(displayText);
        } else {
            progressDialog.setMessage(mContext.getString(R.string.please_wait));
        }
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    /**
     * 弹窗按钮点击回调
     */
    public interface PopupButtonCallback {
        /**
         * Which control triggers each method depends on the builder. For example, onOther comes
         * from the close control in the remind popups but from the third button in
         * showCommonAlertDialog, and onCancel3 comes from the cancel or close buttons.
         */
        void onCancel3();

        void onOther();

        /**
         * Receives the caller's own Bundle from the remind popups and null from every other method
         * here.
         */
        void onCommit(Bundle bundle);
    }

    /**
     * 弹窗按钮操作的操作反馈
     */
    public interface DialogButtonCallback {
        /**
         * Each method receives the Dialog, so the implementer can close it when isCancelable left
         * it open.
         */
        void onCancel2(Dialog dialog);

        void onOther(Dialog dialog);

        /**
         * bundle is always null when called from showCommonAlertDialogWithCallback.
         */
        void onOk(Dialog dialog, Bundle bundle);
    }


    /**
     * 作业选择弹窗的回调
     */
    public interface HomeworkSelectCallback {
        /**
         * selectedList is a new list, possibly empty, of the items marked as selected when the
         * confirm button was pressed.
         */
        void onSubmit(List<HomeworkTitleInfo> selectedList);

        /**
         * Called only from the cancel button, not when the dialog is closed with the back key.
         */
        void onCancel5();

    }


    /**
     * 拍照类型选择弹窗的回调
     */
    public interface PhotoSelectCallback {

        /**
         * selected is null when no item was chosen before confirming.
         */
        void onSelected(PhotoUpdateSelection selected);

        /**
         * Called only from the cancel button. A back-key cancel skips it.
         */
        void onCancel4();

    }



    /**
     * 操作执行回调接口
     */
    public interface ActionCallback {
        /**
         * Called before the guide popup is dismissed.
         */
        void onConfirm();
    }
}
