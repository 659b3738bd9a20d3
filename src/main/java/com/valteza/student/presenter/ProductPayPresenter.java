/*
 * Drives paying for a physical product with either Alipay or WeChat Pay, and collects the user's
 * shipping address. A pay action (onClick, payWithAlipay or payWithWeChat) shows a loading popup
 * and posts an order request built from the view's product, count and address. The server reply
 * comes back through onResult with request code 1061 or 1062 and is turned into a payment-SDK
 * call. Alipay's result comes back on a worker thread and is posted to the handler, while WeChat's
 * arrives as a broadcast to onPageMessage, so registerPayReceiver must run before paying. On
 * success both paths report analytics, open the confirmation screen and finish the activity, using
 * the stored order entity for out_trade_no.
 */
package com.valteza.student.presenter;

import android.annotation.SuppressLint;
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
import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.activity.PayConfirmActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.entity.AddressEntity;
import com.valteza.student.entity.AliPayResultEntity;
import com.valteza.student.entity.AlipayEntity;
import com.valteza.student.entity.ProductEntity;
import com.valteza.student.entity.WeChatPayEntity;
import com.valteza.student.message.PageMessageReceiver;
import com.valteza.student.request.PaymentRequest;
import com.valteza.student.request.StudentApi;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.util.UpdateHelper;
import com.valteza.student.view.AddressEditView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPayPresenter extends BasePresenter implements PageMessageReceiver.PageMessageListener{
    private AddressEditView pageView;
    private WeChatPayEntity weChatPayEntity;
    private BaseActivity activity;
    /**
     * Receives the WeChat pay result broadcast and forwards it to onPageMessage; it only gets
     * messages between registerPayReceiver and unregisterPayReceiver.
     */
    private PageMessageReceiver messageReceiver;
    private StudentApi orderApi;
    private PaymentRequest payApi;


    public ProductPayPresenter(AddressEditView pageView) {
        this.pageView = pageView;
        activity = pageView.getBaseActivity();
        orderApi = new StudentApi();
        payApi = new PaymentRequest();
        messageReceiver = new PageMessageReceiver(this);

        // Created once per presenter; sendWeChatPay sends every payment request through this
        // instance.
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
    }

    /**
     * Payment-method popup, created on first showPayPopup and shown again after a failed or
     * cancelled payment.
     */
    private PopupWindow payPopupWindow;
    private View payPopupView;
    /**
     * Both buttons are looked up in the loading popup view, not the pay popup view.
     */
    private TextView leftButton;
    private TextView rightButton;
    private IWXAPI wxApi;
    private PopupWindow loadingPopupWindow;
    private View loadingPopupView;

    //Alipay
    public AlipayEntity getAlipayEntity() {
        return alipayEntity;
    }

    public void setAlipayEntity(AlipayEntity alipayEntity) {
        this.alipayEntity = alipayEntity;
    }

    /**
     * Alipay order from the last successful 1061 response; the Alipay result handler reads its
     * out_trade_no for reporting and for the confirmation screen.
     */
    private AlipayEntity alipayEntity;
    private IntentFilter payResultFilter;
    //收货地址列表
    private List<AddressEntity> addressList = new ArrayList<>();

    /**
     * Hides only popups that exist and are showing, so it can be called before initPopupViews or
     * twice in a row.
     */
    private void dismissPopups(){
        if(payPopupWindow != null && payPopupWindow.isShowing()){
            payPopupWindow.dismiss();
        }

        if(loadingPopupWindow != null && loadingPopupWindow.isShowing()){
            loadingPopupWindow.dismiss();
        }
    }

    /**
     * Must run before any show*Popup call, because the popups are built from these views. Both
     * views inflate the same layout; the loading copy shows the paying message and hides the
     * center line and right button, leaving one left button.
     */
    public void initPopupViews(){
        payPopupView = View.inflate(activity, R.layout.pay_popup_window, null);
        loadingPopupView = View.inflate(activity, R.layout.pay_popup_window, null);

        TextView msgView = loadingPopupView.findViewById(R.id.msg_tv);
        leftButton = loadingPopupView.findViewById(R.id.left_btn);
        View centerLine = loadingPopupView.findViewById(R.id.center_line);
        rightButton =  loadingPopupView.findViewById(R.id.right_btn);
        msgView.setText(activity.getString(R.string.pay_ing_tv));
        leftButton.setTextColor(activity.getResources().getColor(R.color.color_999999));
        centerLine.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    public void registerPayReceiver(){
        payResultFilter = new IntentFilter();
        payResultFilter.addAction("com.valteza.student.WX_PAY_RESULT_ACTION");
        // From Android 13 (TIRAMISU) on, the receiver is registered as not exported, so only
        // broadcasts from inside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(messageReceiver, payResultFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(messageReceiver, payResultFilter);
        }
    }

    public void unregisterPayReceiver(){
        // Unregistering a receiver that was never registered throws IllegalArgumentException; it
        // is caught and logged here instead of crashing.
        try {
            activity.unregisterReceiver(messageReceiver);
        }catch (Exception e){
            logException(getClass(), "error_2", e);
        }
    }

    public void reportPayRecord(Context context,String payType, String payMoney,String paySt) {
        // Skipped when no student is signed in. Callers pass payType "1" for Alipay and "2" for
        // WeChat, and paySt "success" or a "fail:" reason.
        if (MyApplication.getInstance().getStudent() != null) {
            AnalyticsEvents.trackVipPayState(context, MyApplication.getInstance().getStudent().getUserID() + "", payType, payMoney, paySt);
        }
    }

    public void reportPayFailure(Context context, String studentID, String paymentType, String transactionId, String payChannel, String errorReason) {
        // Only the types "vip" and "wrongbook" send an event; any other type string falls through
        // and reports nothing.
        switch (paymentType) {
            case "vip":
                AnalyticsEvents.trackPayCallbackFailVip(context, studentID, transactionId, payChannel, errorReason);
                break;
            case "wrongbook":
                AnalyticsEvents.trackPayCallbackFailWrongbook(context, studentID, transactionId, payChannel, errorReason);
                break;
        }
    }


    public void reportPaySuccess(Context context,String studentID,String paymentType,String transactionId,String payChannel){
        // Same mapping as reportPayFailure: "vip" and "wrongbook" each send their own success
        // event, and other types send nothing.
        switch (paymentType) {
            case "vip":
                AnalyticsEvents.trackPayCallbackSuccessVip(context, studentID, transactionId, payChannel);
                break;
            case "wrongbook":
                AnalyticsEvents.trackPayCallbackSuccessWrongbook(context, studentID, transactionId, payChannel);
                break;
        }
    }

    private void handleAlipayOrder(String resultData,int requestCode){
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            // Only a response that passes the shared header check starts Alipay; otherwise nothing
            // more happens here and the loading popup stays up.
            if(checkResponseHeader(jsonObject, activity, requestCode)){
                AlipayEntity alipayEntity = JSON.parseObject(jsonObject.toString(), AlipayEntity.class);
                // Stored before payment starts, because the handler reads out_trade_no from this
                // entity when the result comes back.
                setAlipayEntity(alipayEntity);
                startAlipay(alipayEntity.getAlipayData());
            }
        }catch (Exception e){
            logException(getClass(), "error_2", e);
        }
    }

    private void handleWeChatOrder(String resultData,int requestCode){
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            if(checkResponseHeader(jsonObject, activity, requestCode)){
                // The WeChat pay fields sit in a nested "weixinData" object, while out_trade_no
                // sits at the top level, so it is copied into the entity here. A missing
                // "weixinData" makes optJSONObject return null and the toString call throw, which
                // lands in the catch.
                WeChatPayEntity payEntity = JSON.parseObject(jsonObject.optJSONObject("weixinData").toString(), WeChatPayEntity.class);
                payEntity.setOut_trade_no(jsonObject.optString("out_trade_no"));
                // Stored before sending, because onPageMessage later reads out_trade_no from it.
                setWeChatPayEntity(payEntity);
                sendWeChatPay(payEntity);
                return;
            }

            // Reached only when the header check fails; the return above skips it on success.
            activity.showSnackbar("获取订单失败,请联系客服");
        }catch (Exception e){
            logException(getClass(), "error_1", e);
        }
    }

    private void showLoadingPopup(){
        // Created once with the width of the page view at first use; later calls reuse it even if
        // that width changes.
        if(loadingPopupWindow == null){
            loadingPopupWindow = createMatchPopupWindow(activity, loadingPopupView, pageView.getView().getWidth());
        }
        loadingPopupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
        loadingPopupWindow.showAsDropDown(pageView.getView());
    }

    private void showPayPopup(){
        if(payPopupWindow == null){
            payPopupWindow = createMatchPopupWindow(activity, payPopupView, pageView.getView().getWidth());
        }
        payPopupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
        payPopupWindow.showAsDropDown(pageView.getView());
    }

    /**
     * 支付宝支付业务
     *
     */
    private void startAlipay(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts
        // its result map to the handler with code 5001.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // The second argument true lets the SDK show its loading UI while the payment is
                // processed.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 5001;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built without a Looper, this handler binds to the looper of the thread that constructs the
     * presenter, which is where handleMessage runs.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 5001://支付宝支付结果

                    // The raw Alipay result map is wrapped to read its result, resultStatus and
                    // memo fields.
                    AliPayResultEntity messageEntity = new AliPayResultEntity((Map<String, String>) msg.obj);
                    String resultInfo = messageEntity.getResult();
                    String resultStatus = messageEntity.getResultStatus();
                    // Only status "9000" counts as success; every other status, including cancel,
                    // takes the failure branch.
                    if(TextUtils.equals(resultStatus, "9000")){
                        try {
                            // Wrapped in try/catch so a missing student or Alipay entity cannot
                            // stop the success handling that follows.
                            reportPaySuccess(activity,String.valueOf(activity.app.getStudent().getStudentID()), "product",
                            getAlipayEntity().getOut_trade_no(),"alipay");
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        dismissPopups();
                        pageView.getBaseActivity().showSnackbar("支付成功！");
                        //打点记录 支付宝支付成功
                        reportPayRecord(activity,"1", pageView.getProduct().getTotal_fee()+"","success");


                        // Hands product, count, trade type, pay channel, order number and content
                        // to the confirmation screen.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("productEntity", pageView.getProduct());
                        bundle.putInt("payCount", pageView.getCount());
                        bundle.putInt("tradeType", pageView.getProduct().getTradeType());
                        bundle.putString("payType",  "alipay");

                        bundle.putString("out_trade_no",  getAlipayEntity().getOut_trade_no());
                        bundle.putString("goodsContent",pageView.getProduct().getContent());
                        activity.openActivity(PayConfirmActivity.class, bundle);
                        // Closes this page so going back does not return to a paid order.
                        activity.finish();
                    }else {
                        try {
                            reportPayFailure(activity,String.valueOf(activity.app.getStudent().getStudentID()), "product",
                                    getAlipayEntity().getOut_trade_no(),"alipay",messageEntity.getMemo());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        activity.showSnackbar("支付失败,"+messageEntity.getMemo());
                        // After failure the loading popup closes and the method popup opens again
                        // so the user can retry.
                        dismissPopups();
                        showPayPopup();

                    }
                    break;
            }
        }
    };


    //WeChat
    public WeChatPayEntity getWeChatPayEntity() {
        return weChatPayEntity;
    }

    public void setWeChatPayEntity(WeChatPayEntity weChatPayEntity) {
        this.weChatPayEntity = weChatPayEntity;
    }


    /**
     * Copies the server-signed fields into a PayReq one to one and hands it to the WeChat app; the
     * result comes back later as a broadcast, not from this call.
     */
    private void sendWeChatPay(WeChatPayEntity weChatPayEntity) {
        PayReq req = new PayReq();
        req.appId = weChatPayEntity.getAppid();
        req.partnerId = weChatPayEntity.getPartnerid();
        req.prepayId = weChatPayEntity.getPrepayid();
        req.packageValue = weChatPayEntity.getPackageValue();
        req.nonceStr = weChatPayEntity.getNoncestr();
        req.timeStamp = weChatPayEntity.getTimestamp();
        req.sign = weChatPayEntity.getSign();
        wxApi.sendReq(req);
    }

    @Override
    public void onPageMessage(Context context, Intent intent) {
        // Ignores broadcasts without an action so the equals check below cannot throw.
        if(intent == null || TextUtils.isEmpty(intent.getAction())){
            return;
        }

        if(intent.getAction().equals("com.valteza.student.WX_PAY_RESULT_ACTION")){
            //微信支付回调结果
            String errorCode = intent.getStringExtra("WXPayErrCode");

            // WXPayErrCode is compared as a string: "0" is success, "-1" a payment error, "-2" a
            // user cancel; any other code, or none, is ignored.
            if("0".equals(errorCode)){
                try {

                    // The product's commodity is passed as the report type, so the event only
                    // fires when it equals "vip" or "wrongbook".
                    reportPaySuccess(context,String.valueOf(pageView.getBaseActivity().app.getStudent().getStudentID()), pageView.getProduct().getCommodity(),
                            getWeChatPayEntity().getOut_trade_no(),"weixin");
                }catch (Exception e){
                    e.printStackTrace();
                }

                activity.showSnackbar("支付成功");
                dismissPopups();

                //打点记录 微信支付成功
                reportPayRecord(context,"2", pageView.getProduct().getTotal_fee()+"","success");


                // Builds the same confirmation bundle as the Alipay path, with payType "weixin"
                // and the WeChat order number.
                Bundle bundle = new Bundle();
                bundle.putSerializable("productEntity", pageView.getProduct());
                bundle.putInt("payCount", pageView.getCount());
                bundle.putInt("tradeType", pageView.getProduct().getTradeType());
                bundle.putString("payType",  "weixin");
                bundle.putString("out_trade_no",  getWeChatPayEntity().getOut_trade_no());
                bundle.putString("goodsContent",pageView.getProduct().getContent());
                pageView.getBaseActivity().openActivity(PayConfirmActivity.class, bundle);
                activity.finish();
            }else if("-1".equals(errorCode)){
                // Unlike the cancel branch, this one leaves the popups as they are and does not
                // reopen the method popup.
                activity.showSnackbar("支付失败");
                //打点记录 微信支付失败(支付程序异常)
                reportPayRecord(context,"2",  pageView.getProduct().getTotal_fee()+"","fail:支付程序异常");
                try {
                    reportPayFailure(context,String.valueOf(pageView.getBaseActivity().app.getStudent().getStudentID()), pageView.getProduct().getCommodity(),
                            getWeChatPayEntity().getOut_trade_no(),"weixin","-1");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if("-2".equals(errorCode)){
                activity.showSnackbar("支付失败,用户取消支付");
                dismissPopups();
                showPayPopup();
                //打点记录 微信支付失败(用户取消支付)
                reportPayRecord(context,"2",  pageView.getProduct().getTotal_fee()+"","fail:用户取消支付");
                // Outside any try block, so a missing student or WeChat entity here throws out of
                // onPageMessage.
                reportPayFailure(context,String.valueOf(pageView.getBaseActivity().app.getStudent().getStudentID()), pageView.getProduct().getCommodity(),
                        getWeChatPayEntity().getOut_trade_no(),"weixin","-2");
            }
        }
    }

    /**
     * 获取默认地址
     * @param addressList
     * @return
     */
    public AddressEntity getDefaultAddress(List<AddressEntity> addressList){
        // Returns the first address marked default in list order; a null list throws
        // NullPointerException.
        for (AddressEntity addressEntity : addressList){
            if(addressEntity.isDefault()){
                return addressEntity;
            }
        }
        // Also returned for an empty list, which leaves the view with a null address.
        return null;
    }

    public List<AddressEntity> getAddressList(){
        return addressList;
    }

    /**
     * Counts consecutive failed address loads; public, so other code can read or reset it.
     */
    public int retryCount = 0;

    /**
     * 请求收货地址列表
     */
    public void requestAddresses(){
        try{
            // Without a network the request is skipped silently, so no result arrives and any
            // retry chain stops.
            if(!NetworkUtils.isNetworkAvailable(activity)){
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // An empty JSON body is sent; the reply comes back through onResult with code 2018.
            orderApi.getMyAddresses(jsonObject, this, 2018);
        }catch (Exception e){
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * Builds the order body from the view's product, count and address rather than from the
     * productEntity argument. A null address from the view throws NullPointerException, which
     * onClick and payWithAlipay catch and print.
     */
    public void requestAlipayOrder(ProductEntity productEntity, ResponseCallback responseCallback) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        // Alipay orders send an empty client IP, while the WeChat order sends the device address.
        jsonObject.put("spbill_create_ip", "");
        jsonObject.put("serviceDict", pageView.getProduct().getServiceDict());
        jsonObject.put("total_fee", pageView.getProduct().getTotal_fee());
        jsonObject.put("fee", pageView.getProduct().getFee());
        jsonObject.put("payType", "alipay");
        jsonObject.put("commodityNumber", pageView.getCount());
        jsonObject.put("commodity", pageView.getProduct().getCommodity());
        jsonObject.put("tradeType", pageView.getProduct().getTradeType());
        jsonObject.put("content", pageView.getProduct().getContent());
        jsonObject.put("commodityIntroduction", pageView.getProduct().getCommodityIntroduction());
        jsonObject.put("commodityID", pageView.getProduct().getCommodityID());
        jsonObject.put("commodityUrl", pageView.getProduct().getCommodityUrl());
        jsonObject.put("commodityIntroductionUrl", pageView.getProduct().getCommodityIntroductionUrl());
        jsonObject.put("expressTime", pageView.getProduct().getExpressTime());
        jsonObject.put("address", pageView.getAddress().getAddress());
        jsonObject.put("addressee", pageView.getAddress().getAddressee());
        jsonObject.put("mobile", pageView.getAddress().getMobile());
        jsonObject.put("isDefault", pageView.getAddress().isDefault());
        jsonObject.put("province", pageView.getAddress().getProvince());
        jsonObject.put("city", pageView.getAddress().getCity());
        jsonObject.put("district", pageView.getAddress().getDistrict());
        jsonObject.put("town", pageView.getAddress().getTown());
        jsonObject.put("addressID", pageView.getAddress().getAddressID());

        // Code 1061 makes onResult route the reply to handleAlipayOrder when this presenter is the
        // callback.
        payApi.queryProductPayTrade(jsonObject, responseCallback, 1061);
    }



    /**
     * 付款（微信）
     * @param productEntity
     */
    public void requestWeChatOrder(ProductEntity productEntity, ResponseCallback responseCallback) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        // WeChat orders carry the device IP as spbill_create_ip.
        jsonObject.put("spbill_create_ip", NetworkUtils.getIpAddress(pageView.getBaseActivity()));
        jsonObject.put("serviceDict", pageView.getProduct().getServiceDict());
        jsonObject.put("total_fee", pageView.getProduct().getTotal_fee());
        jsonObject.put("fee", pageView.getProduct().getFee());
        jsonObject.put("commodity", pageView.getProduct().getCommodity());
        jsonObject.put("payType", "weixin");
        jsonObject.put("commodityNumber", pageView.getCount());
        jsonObject.put("tradeType", pageView.getProduct().getTradeType());
        jsonObject.put("commodity", pageView.getProduct().getCommodity());
        jsonObject.put("content", pageView.getProduct().getContent());
        jsonObject.put("commodityIntroduction", pageView.getProduct().getCommodityIntroduction());
        jsonObject.put("commodityID", pageView.getProduct().getCommodityID());
        jsonObject.put("commodityUrl", pageView.getProduct().getCommodityUrl());
        jsonObject.put("commodityIntroductionUrl", pageView.getProduct().getCommodityIntroductionUrl());
        jsonObject.put("expressTime", pageView.getProduct().getExpressTime());
        jsonObject.put("address", pageView.getAddress().getAddress());
        jsonObject.put("addressee", pageView.getAddress().getAddressee());
        jsonObject.put("mobile", pageView.getAddress().getMobile());
        jsonObject.put("isDefault", pageView.getAddress().isDefault());
        jsonObject.put("province", pageView.getAddress().getProvince());
        jsonObject.put("city", pageView.getAddress().getCity());
        jsonObject.put("district", pageView.getAddress().getDistrict());
        jsonObject.put("town", pageView.getAddress().getTown());
        jsonObject.put("addressID", pageView.getAddress().getAddressID());

        // Code 1062 routes the reply to handleWeChatOrder through onResult.
        payApi.queryProductPayTrade(jsonObject, responseCallback, 1062);
    }

    /**
     * Allows three re-requests before giving up. Example: failures at counts 0, 1 and 2 each
     * re-request and raise the count to 3; the fourth failure resets it to 0 and clears the
     * address.
     */
    public void retryAddressRequest(){
        if(retryCount == 3){
            retryCount = 0;
            pageView.setAddress(null);
        }else{
            retryCount++;
            requestAddresses();
        }
    }

    /**
     * 解析地址列表
     * @param resultData
     */
    public void handleAddressResult(String resultData, int requestCode){
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            if(checkResponseHeader(jsonObject, activity, requestCode)){
                // A reply without "addresses", an empty list or a failed header all count as a
                // failure and go through retryAddressRequest.
                JSONArray addresses=jsonObject.optJSONArray("addresses");
                if(addresses!=null){
                    // Replaces the whole list on each good reply, so getAddressList returns the
                    // latest server list.
                    addressList= JSON.parseArray(addresses.toString(), AddressEntity.class);


                    if(addressList != null && addressList.size() > 0){
                        retryCount = 0;
                        // A good load resets the retry count; the view can still get null if no
                        // address is marked default.
                        pageView.setAddress(getDefaultAddress(addressList));
                    }else{
                        retryAddressRequest();
                    }
                }else {
                    retryAddressRequest();
                }

            }else{
                retryAddressRequest();
            }
        }catch (Exception e){
            // A JSON parse error ends here without a retry, so the view's address is left
            // unchanged.
            e.printStackTrace();
            logException(getClass(), "error_1", e);
        }
    }

    /**
     * 处理网络结果
     * @param objects
     */
    @Override
    public void onResult(Object... objects) {
        // objects[0] is the request code as an Integer and objects[1] the raw response string;
        // other shapes throw ClassCastException.
        final int requestCode = (int) objects[0];
        final String response = (String) objects[1];
        // Handling moves to the UI thread because the handlers change the view, show snackbars and
        // start activities.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Codes not listed here are ignored.
                switch (requestCode){
                    case 2018:
                        handleAddressResult(response, requestCode);
                        break;
                    case 1061:
                        handleAlipayOrder(response, requestCode);
                        break;
                    case 1062:
                        handleWeChatOrder(response, requestCode);
                        break;
                }
            }
        });
    }

    public void onClick(View v) {
        // Only the left and right button ids are handled; any other view id does nothing.
        switch (v.getId()){
            case R.id.left_btn:
                dismissPopups();
                break;
            case R.id.right_btn:
                try {
                    // Selected index 1 means Alipay and 2 means WeChat; any other value does
                    // nothing, and popups stay as they are.
                    if(pageView.getSelectedIndex() == 1){
                        dismissPopups();
                        showLoadingPopup();
                        requestAlipayOrder(pageView.getProduct(), this);
                    }else if(pageView.getSelectedIndex() == 2){
                        dismissPopups();
                        showLoadingPopup();
                        requestWeChatOrder(pageView.getProduct(), this);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    public void payWithWeChat(){
        // Checks that WeChat is installed before any order is requested, so no server order is
        // created when it could not be paid.
        if(UpdateHelper.isWeChatInstalled(activity)){
            try {
                dismissPopups();
                showLoadingPopup();
                requestWeChatOrder(pageView.getProduct(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            activity.showSnackbar("请先安装微信");
        }
    }

    public void payWithAlipay() {
        // Same flow as payWithWeChat, with an Alipay install check and code 1061.
        if(UpdateHelper.isAlipayInstalled(activity)){
            try {

                dismissPopups();
                showLoadingPopup();
                requestAlipayOrder(pageView.getProduct(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            activity.showSnackbar("请先安装支付宝");
        }
    }
}
