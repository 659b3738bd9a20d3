/*
 * Runs the payment screen for two kinds of goods, chosen by view.getCount(): 0 works on
 * view.getGoods() and 1 on view.getOrderItem(). Tapping a payment button records the channel,
 * shows a loading popup and asks PayModel to submit an order; the model answers through onResult,
 * which parses the response and launches either the Alipay SDK on a background thread or a WeChat
 * PayReq. Alipay results return through resultHandler, and WeChat results through onPageMessage
 * once registerResultReceiver has run. On success both paths report to the model, open
 * PayConfirmActivity with the trade number and finish the activity; failures are reported and
 * usually reopen the payment popup.
 */
package com.valteza.student.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.valteza.student.R;
import com.valteza.student.activity.PayConfirmActivity;
import com.valteza.student.api.PayModel;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.AliPayResultEntity;
import com.valteza.student.entity.AlipayEntity;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.GoodsParameterEntity;
import com.valteza.student.entity.WeChatPayEntity;
import com.valteza.student.message.PageMessageReceiver;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.UpdateHelper;
import com.valteza.student.view.GoodsOrderView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayPresenter extends BasePresenter implements PageMessageReceiver.PageMessageListener {
    /**
     * Holds the Alipay or WeChat order entity between the order response and the payment result,
     * so the result paths read out_trade_no from here.
     */
    private PayModel model;
    private GoodsOrderView view;
    //支付方式，1表示支付宝，2表示微信
    private int selectedPayType=0;

    /**
     * Taken from the view; used as the Context for the SDKs, popups and receiver, and finished
     * after a successful payment.
     */
    private BaseActivity activity;
    //等待提示框
    private PopupWindow loadingPopup;
    /**
     * Created lazily on first display by showPayPopup and then reused; both popups take the root
     * view's width.
     */
    private PopupWindow payPopup;
    private View loadingPopupView;
    private View payPopupView;

    //支付结果接收器
    private PageMessageReceiver resultReceiver;
    /**
     * Rebuilt on every registerResultReceiver call.
     */
    private IntentFilter payResultFilter;


    //微信支付接口
    private IWXAPI wxApi;

    /**
     * Order matters: activity must be set before initPopupViews, because inflation uses it. The
     * receiver is only created here and stays inactive until registerResultReceiver is called.
     */
    public PayPresenter(GoodsOrderView view){
        this.view=view;
        model=new PayModel();
        activity=view.getContext();
        initPopupViews();
        // The receiver forwards each broadcast it gets to onPageMessage on this presenter.
        resultReceiver=new PageMessageReceiver(this);
        //微信支付初始化
        wxApi= WXAPIFactory.createWXAPI(activity,"YOUR_WECHAT_APP_ID");
    }

    /**
     * The null checks are needed because both popups are created lazily, so this can run before
     * either one exists.
     */
    private void dismissAllPopups(){
        if (payPopup!=null&&payPopup.isShowing()){
            payPopup.dismiss();
        }
        if (loadingPopup!=null&&loadingPopup.isShowing()){
            loadingPopup.dismiss();
        }
    }

    /**
     * Joins the subject names of the current service list. When the list has more than two
     * entries, only the first character of each non-empty name is kept. For example, "Math",
     * "English", "Physics" gives "MEP" followed by the commodity, while "Math", "English" gives
     * "MathEnglish". For count 1 the names are wrapped in 【】 and a fixed suffix is added; any
     * other count returns an empty string.
     */
    private String buildGoodsTitle(){
        StringBuilder builder=new StringBuilder();
        int type=view.getCount();
        switch (type) {
            case 0:
                for (GoodsParameterEntity entity : view.getGoods().getServiceList()) {
                    if (view.getGoods().getServiceList().size() > 2) {
                        // The length check keeps substring(0,1) from throwing on an empty subject
                        // name.
                        if (entity.getSubjectName().length() > 0) {
                            builder.append(entity.getSubjectName().substring(0, 1));
                        }
                    } else {
                        builder.append(entity.getSubjectName());
                    }
                }
                builder.append(view.getGoods().getCommodity());
                break;
            case 1:
                builder.append("【");
                for (GoodsParameterEntity entity : view.getOrderItem().getServiceList()) {
                    if (view.getOrderItem().getServiceList().size() > 2) {
                        if (entity.getSubjectName().length() > 0) {
                            builder.append(entity.getSubjectName().substring(0, 1));
                        }
                    } else {
                        builder.append(entity.getSubjectName());
                    }
                }
                builder.append("】");
                builder.append("错题本");
                break;
        }
        return builder.toString();
    }

    //处理支付宝订单
    private void handleAlipayOrder(String resultText,int taskId){
        try {
            JSONObject resultObject=new JSONObject(resultText);
            if(checkResponseHeader(resultObject,activity,taskId)) {
                AlipayEntity entity= JSON.parseObject(resultObject.toString(),AlipayEntity.class);
                // Must be stored before startAlipay, because resultHandler later reads
                // out_trade_no through getAlipayInfo().
                model.setAlipayInfo(entity);
                startAlipay(entity.getAlipayData());
            }
        }catch (Exception e){
            logException(getClass(),"error_2",e);
        }
    }
    //处理微信订单
    private void handleWeChatOrder(String resultText,int taskId){
        try {
            JSONObject resultObject=new JSONObject(resultText);
            if(checkResponseHeader(resultObject,activity,taskId)) {
                WeChatPayEntity entity= JSON.parseObject(resultObject.optJSONObject("weixinData").toString(), WeChatPayEntity.class);
                entity.setOut_trade_no(resultObject.optString("out_trade_no"));
                model.setWeChatPayInfo(entity);
                startWeChatPay(entity);
            }else{
                activity.showSnackbar("获取订单失败,请联系客服");
            }
        }catch (Exception e){
            logException(getClass(),"error_1",e);
        }
    }


    /**
     * The popup is built once, then given its animation style and anchored below the root view on
     * each call.
     */
    private void showLoadingPopup(){
        if (loadingPopup==null){
            loadingPopup=createMatchPopupWindow(activity,loadingPopupView,view.getRootView().getWidth());
        }
        loadingPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
        loadingPopup.showAsDropDown(view.getRootView());
    }

    private void showPayPopup(){
        if (payPopup==null){
            payPopup=createMatchPopupWindow(activity,payPopupView,view.getRootView().getWidth());
        }
        payPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
        payPopup.showAsDropDown(view.getRootView());
    }

    //*******************************支付宝支付方法**************************************************
    private void startAlipay(final String payInfo){
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map is
        // posted with what=5001, the only value resultHandler acts on.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask task=new PayTask(activity);
                Map<String, String> result = task.payV2(payInfo,true);
                Message msg=new Message();
                msg.what=5001;
                msg.obj=result;
                resultHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * built the presenter; there the Alipay result is turned into reports, navigation or a retry.
     */
    private Handler resultHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==5001) {
                // Any count other than 1 keeps the "vip" label.
                String product="vip";
                if(view.getCount()==0){

                }else if(view.getCount()==1){
                    product="wrongbook";
                }
                AliPayResultEntity result = new AliPayResultEntity((Map<String, String>) msg.obj);
                String resultInfo = result.getResult();// 同步返回需要验证的信息
                String resultStatus = result.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    //上报支付成功接口
                    try {
                        // A failed report is only printed, so navigation to the confirm page still
                        // happens.
                        model.reportPayStatus(activity,String.valueOf(activity.app.getStudentInfo().getStudentID()),
                                product,model.getAlipayInfo().getOut_trade_no(),"alipay");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Popups close before the new activity opens and this one finishes.
                    dismissAllPopups();
                    //发送服务器和客户端确认
                    Bundle bundle=new Bundle();
                    bundle.putString("payType","alipay");
                    bundle.putString("out_trade_no",model.getAlipayInfo().getOut_trade_no());
                    // tradeType passes the goods kind on; goodsContent is added only for count 1,
                    // where an order item exists.
                    bundle.putInt("tradeType",view.getCount());
                    if(view.getCount()==1){
                        bundle.putString("goodsContent",view.getOrderItem().getContent());
                    }
                    activity.openActivity(PayConfirmActivity.class,bundle);
                    activity.finish();
                } else {
                    //上报支付失败接口
                    try {
                        // The failure path reports the SDK memo, shows it in a snackbar and
                        // reopens the pay popup so the user can choose again.
                        model.reportPayResult(activity,String.valueOf(activity.app.getStudentInfo().getStudentID()),
                                product,model.getAlipayInfo().getOut_trade_no(),"alipay",result.getMemo());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    activity.showSnackbar("支付失败,"+result.getMemo());
                    dismissAllPopups();
                    showPayPopup();
                    int type=view.getCount();
                    switch (type){
                        case 0:
                            // Channel "1" here and "2" in the WeChat path follow the
                            // selectedPayType numbering; the fee comes from whichever goods the
                            // count selects.
                            model.reportPayRecord(activity,"1",""+view.getGoods().getTotal_fee(),"fail:"+result.getMemo());
                            break;
                        case 1:
                            model.reportPayRecord(activity,"1",""+view.getOrderItem().getTotal_fee(),"fail:"+result.getMemo());
                            break;
                    }
                }
            }
        }
    };
    //****************************微信支付************************************
    private void startWeChatPay(WeChatPayEntity entity){
        // Only sends the signed request. The outcome is read later in onPageMessage from the
        // WX_PAY_RESULT_ACTION broadcast, which uses out_trade_no stored in the model.
        PayReq request = new PayReq();
        request.appId =entity.getAppid();
        request.partnerId =entity.getPartnerid();
        request.prepayId = entity.getPrepayid();
        request.packageValue = entity.getPackageValue();
        request.nonceStr =entity.getNoncestr();
        request.timeStamp = entity.getTimestamp();
        request.sign = entity.getSign();
        wxApi.sendReq(request);
    }

    @Override
    public void onPageMessage(Context context, Intent intent) {
        if(intent==null||TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // Same product labelling as in resultHandler.
        String product="vip";
        if(view.getCount()==0){

        }else if(view.getCount()==1){
            product="wrongbook";
        }
        if(intent.getAction().equals("com.valteza.student.WX_PAY_RESULT_ACTION")){
            String code=intent.getStringExtra("WXPayErrCode");
            // The code arrives as a string extra, so it is compared with string literals.
            if("0".equals(code)) {
                //上报支付成功接口
                try {
                    model.reportPayStatus(context,String.valueOf(view.getContext().app.getStudentInfo().getStudentID()),
                            product,model.getWeChatPayInfo().getOut_trade_no(),"weixin");
                }catch (Exception e){
                    e.printStackTrace();
                }
                //发送服务器和客户端确认
                dismissAllPopups();

                Bundle bundle=new Bundle();
                bundle.putString("payType","weixin");
                bundle.putString("out_trade_no",model.getWeChatPayInfo().getOut_trade_no());
                bundle.putInt("tradeType",view.getCount());
                if(view.getCount()==1){
                    bundle.putString("goodsContent",view.getOrderItem().getContent());
                }
                activity.openActivity(PayConfirmActivity.class,bundle);
                activity.finish();
            }else  if("-1".equals(code)){
                activity.showSnackbar("支付失败");
                int type=view.getCount();
                switch (type){
                    case 0:
                        model.reportPayRecord(context,"2",""+view.getGoods().getTotal_fee(),"fail:支付程序异常");
                        break;
                    case 1:
                        model.reportPayRecord(context,"2",""+view.getOrderItem().getTotal_fee(),"fail:支付程序异常");
                        break;
                }
                //上报支付失败接口
                try {
                    model.reportPayResult(context,String.valueOf(view.getContext().app.getStudentInfo().getStudentID()),
                            product,model.getWeChatPayInfo().getOut_trade_no(),"weixin","-1");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else  if("-2".equals(code)){
                // A cancel reopens the pay popup so another channel can be tried, then records and
                // reports "-2".
                activity.showSnackbar("支付失败,用户取消支付");
                dismissAllPopups();
                showPayPopup();
                int type=view.getCount();
                switch (type){
                    case 0:
                        model.reportPayRecord(context,"2",""+view.getGoods().getTotal_fee(),"fail:用户取消支付");
                        break;
                    case 1:
                        model.reportPayRecord(context,"2",""+view.getOrderItem().getTotal_fee(),"fail:用户取消支付");
                        break;
                }

                //上报支付失败接口
                model.reportPayResult(context,String.valueOf(view.getContext().app.getStudentInfo().getStudentID()),
                        product,model.getWeChatPayInfo().getOut_trade_no(),"weixin","-2");
            }
        }
    }

    /**
     * 执行支付宝支付
     */
    public void payWithAlipay(){
        // Payment starts only when checkNetwork passes. The submission is asynchronous, and its
        // reply comes back through onResult with code 1061.
        try {
            if(checkNetwork(activity)) {
                dismissAllPopups();
                showLoadingPopup();
                model.submitAlipayOrder(view.getCount(), view, this);
            }
        }catch (Exception e){
            logException(getClass(),"error_3",e);
        }
    }

    /**
     * 执行微信支付
     */
    public void payWithWeChat(){
        try {
            if(checkNetwork(activity)) {
                dismissAllPopups();
                showLoadingPopup();
                // Its reply comes back through onResult with code 1062.
                model.submitWeixinOrder(view.getCount(),view,this);
            }
        }catch (Exception e){
            logException(getClass(),"error_4",e);
        }
    }

    /**
     * 注册微信支付结果接收器
     */
    public void registerResultReceiver(){
        // Must run before a WeChat payment for onPageMessage to see its result.
        payResultFilter=new IntentFilter();
        payResultFilter.addAction("com.valteza.student.WX_PAY_RESULT_ACTION");
        // From Android 13 on, the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(resultReceiver,payResultFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(resultReceiver,payResultFilter);
        }
    }

    /**
     * 初始化两个PopupWindow
     */
    public void initPopupViews(){
        // Both popups use the same layout. The loading one hides the center line and right button,
        // shows the "paying" text and greys the left button, and tapping that button dismisses
        // both popups through onClick.
        payPopupView=View.inflate(activity, R.layout.pay_popup_window,null);
        loadingPopupView=View.inflate(activity, R.layout.pay_popup_window,null);
        TextView msgTv=loadingPopupView.findViewById(R.id.msg_tv);
        TextView leftTv=loadingPopupView.findViewById(R.id.left_btn);
        View centerView=loadingPopupView.findViewById(R.id.center_line);
        View rightView=loadingPopupView.findViewById(R.id.right_btn);
        msgTv.setText(activity.getString(R.string.pay_ing_tv));
        leftTv.setTextColor(activity.getResources().getColor(R.color.color_999999));
        centerView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
    }
    /**
     * 注销微信支付结果接收器
     */
    public void unregisterResultReceiver(){
        // unregisterReceiver throws when the receiver is not registered; that case is caught and
        // logged here.
        try {
            activity.unregisterReceiver(resultReceiver);
        }catch (Exception e){
            logException(getClass(),"error_2",e);
        }
    }

    /**
     * Uploads "commodity:abbreviated courses" with the student ID; any failure is only printed.
     */
    public void requestVipOrder(){
        try {
            String coursesStr=AppUtils.abbreviateGoods(view.getGoods().getServiceList());
            model.uploadOrderInfo(activity,String.valueOf(activity.app.getStudentInfo().getStudentID()),view.getGoods().getCommodity()+":"+coursesStr);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same format as requestVipOrder, but built from the order item and sent through
     * uploadOrderFailure.
     */
    public void requestWrongbookOrder(){
        try {
            String coursesStr=AppUtils.abbreviateGoods(view.getOrderItem().getServiceList());
            model.uploadOrderFailure(activity,String.valueOf(activity.app.getStudentInfo().getStudentID()),view.getOrderItem().getCommodity()+":"+coursesStr);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the labels for the current goods kind: the title from buildGoodsTitle and the fee with
     * a ￥ prefix.
     */
    public void refreshPayDetails(){
        int type=view.getCount();
        switch (type){
            case 0:
                if(view.getGoods()!=null) {
                    view.getPriceText().setText(buildGoodsTitle());
                    view.getStatusText().setText("￥" + view.getGoods().getTotal_fee());
                }
                // This runs even when getGoods() is null; the name view changes only if the
                // student has at least one class.
                List<ClassEntity> classList=activity.app.getStudentInfo().getMyClass();
                if(classList!=null&&classList.size()>0){
                    //取第一个班级所在学校的名称
                    String name=model.getSchoolName2(classList.get(0).getSchoolID());
                    view.getNameView().setText(name+"VIP会员");
                }
                break;
            case 1:
                if(view.getOrderItem()!=null) {
                    view.getPriceText().setText(buildGoodsTitle());
                    // A negative left padding pulls the title slightly left for count 1 only.
                    view.getPriceText().setPadding(-8,0,0,0);
                    view.getDescriptionText().setText(view.getOrderItem().getCommodity());
                    view.getOldPriceText().setText(view.getOrderItem().getContent());
                    view.getStatusText().setText("￥" + view.getOrderItem().getTotal_fee());
                }
                break;
        }
    }
    /**
     * obj[0] is the request code and obj[1] the raw response text. 1061 routes to the Alipay
     * handler and 1062 to the WeChat handler; other codes are ignored, and the code is passed on
     * as the taskId for checkResponseHeader.
     */
    @Override
    public void onResult(Object... obj) {
        //obj[0] 为请求类型，obj[1] 为请求的返回结果
        int code=(int)obj[0];
        String msg=(String)obj[1];
        switch (code){
            case 1061:
                handleAlipayOrder(msg,code);
                break;
            case 1062:
                handleWeChatOrder(msg,code);
                break;
        }
    }

    /**
     * Back finishes the activity, left_btn closes the popups, right_btn retries the stored
     * channel, the two channel buttons select and start a payment, and service_phone offers a
     * call.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_back_btn:
                activity.finish();
                break;
            case R.id.left_btn:
                dismissAllPopups();
                break;
            case R.id.right_btn:
                // While selectedPayType is still 0, no payment starts, but the report below still
                // runs.
                if(selectedPayType==1){
                    payWithAlipay();
                }else if(selectedPayType==2){
                    payWithWeChat();
                }
                if(view.getCount()==0){
                    model.reportPayStart(activity,String.valueOf(activity.app.getStudentInfo().getStudentID()),"weixin");
                }else if(view.getCount()==1){
                    model.reportPayEnd(activity,String.valueOf(activity.app.getStudentInfo().getStudentID()),"weixin");
                }
                break;
            case R.id.zfb_pay_btn:
                //支付宝选择，判断是否安装支付宝，
                //已安装，直接跳到支付宝支付，调用接口，获得订单号
                selectedPayType=1;
                // selectedPayType is set before the install check, so a later right_btn tap
                // retries this channel even if the app is missing.
                if(UpdateHelper.isAlipayInstalled(activity)){
                    // The cover and icon images swap drawables between the two channels.
                    view.getCoverImage().setImageResource(R.drawable.default_pay_ico);
                    view.getIconImage().setImageResource(R.drawable.goto_pay_ico);
                    payWithAlipay();
                }else{
                    //未安装显示提示
                    activity.showSnackbar("请先安装支付宝");
                }
                //保存记录
                try {
                    // Count 0 calls reportPayStart and count 1 calls reportPayEnd; any error is
                    // only printed.
                    if(view.getCount()==0){
                        model.reportPayStart(activity,String.valueOf(activity.app.getStudentInfo().getStudentID()),"alipay");
                    }else if(view.getCount()==1){
                        model.reportPayEnd(activity,String.valueOf(activity.app.getStudentInfo().getStudentID()),"alipay");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.wechat_pay_btn:
                selectedPayType=2;
                //微信支付选择，判断是否安装微信，
                //已安装，直接跳到微信支付，调用接口，获得订单号
                if(UpdateHelper.isWeChatInstalled(activity)){
                    // Images are set the opposite way to the Alipay branch.
                    view.getIconImage().setImageResource(R.drawable.default_pay_ico);
                    view.getCoverImage().setImageResource(R.drawable.goto_pay_ico);
                    payWithWeChat();
                }else{
                    //未安装显示提示
                    activity.showSnackbar("请先安装微信");
                }
                try {
                    if(view.getCount()==0){
                        model.reportPayStart(activity,String.valueOf(activity.app.getStudentInfo().getStudentID()),"weixin");
                    }else if(view.getCount()==1){
                        model.reportPayEnd(activity,String.valueOf(activity.app.getStudentInfo().getStudentID()),"weixin");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.service_phone:
                Bundle bundle=new Bundle();
                // The same configured text is passed as the phone number in the bundle and as the
                // dialog's message.
                bundle.putString("phone", AppConfig.savedText);
                DialogUtils.showRemindAllStudentsPopup(view.getContext(),v,"联系客服",AppConfig.savedText,
                        "确定", "取消", bundle, new DialogUtils.PopupButtonCallback() {
                            @Override
                            public void onCommit(Bundle bundle) {
                                // Only confirming dials; the cancel and other callbacks do
                                // nothing.
                                AppUtils.callPhone(view.getContext());
                            }

                            @Override
                            public void onCancel3() {

                            }

                            @Override
                            public void onOther() {

                            }
                        });
                break;
        }
    }
}
