/*
 * Builds payment order requests for two pay types from a GoodsOrderView and sends them to
 * PaymentRequest with fixed request codes, 1061 for alipay and 1062 for weixin. It also keeps the
 * last alipay and WeChat pay entities a caller stored, looks up school names in the local
 * BasicDataDao, and records purchase analytics events. The state argument picks the order source:
 * 0 reads view.getGoods(), 1 reads view.getOrderItem() and adds tradeType 2, and any other value
 * sends nothing.
 */
package com.valteza.student.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valteza.student.MyApplication;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.AlipayEntity;
import com.valteza.student.entity.GoodsParameterEntity;
import com.valteza.student.entity.WeChatPayEntity;
import com.valteza.student.request.PaymentRequest;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.view.GoodsOrderView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 支付数据模型
 */

public class PayModel {
    private AlipayEntity alipayInfo;
    private WeChatPayEntity wechatPayInfo;
    private PaymentRequest api = new PaymentRequest();
    private BasicDataDao schoolDao;

    public PayModel() {
        this.schoolDao = new BasicDataDao();
    }

    /**
     * Each entity is serialized with fastjson and parsed back into an org.json object, so its
     * fields become keys. An empty list gives an empty array, and a null list throws
     * NullPointerException.
     */
    private JSONArray toJsonArray(List<GoodsParameterEntity> list) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (GoodsParameterEntity entity : list) {
            JSONObject json = new JSONObject(JSON.toJSONString(entity));
            jsonArray.put(json);
        }
        return jsonArray;
    }

    public AlipayEntity getAlipayInfo() {
        return alipayInfo;
    }

    public void submitAlipayOrder(int state, GoodsOrderView view, ResponseCallback callback) throws JSONException {
        JSONObject orderObject;
        switch (state) {
            case 0:
                orderObject = new JSONObject();
                // The alipay order sends an empty client IP, while the weixin order below sends
                // the device IP.
                orderObject.put("spbill_create_ip", "");
                orderObject.put("serviceList", toJsonArray(view.getGoods().getServiceList()));
                orderObject.put("total_fee", view.getGoods().getTotal_fee());
                orderObject.put("fee", view.getGoods().getFee());
                orderObject.put("commodity", view.getGoods().getCommodity());
                orderObject.put("payType", "alipay");
                // The request code is fixed rather than taken from the caller, so the callback
                // must tell the alipay order result apart by 1061.
                api.createVipPayTrade(orderObject, callback, 1061);
                break;
            case 1:
                orderObject = new JSONObject();
                orderObject.put("spbill_create_ip", "");
                orderObject.put("serviceList", toJsonArray(view.getOrderItem().getServiceList()));
                orderObject.put("total_fee", view.getOrderItem().getTotal_fee());
                orderObject.put("fee", view.getOrderItem().getFee());
                orderObject.put("commodity", view.getOrderItem().getCommodity());
                orderObject.put("payType", "alipay");
                // tradeType is added only when the order comes from an existing order item (state
                // 1).
                orderObject.put("tradeType", 2);
                api.createVipPayTrade(orderObject, callback, 1061);
                break;
        }
    }

    public String getSchoolName2(int school_id) {
        // Throws NullPointerException if the DAO returns null for an unknown school_id.
        return schoolDao.getSchoolById(school_id).getSchoolName();
    }

    public void submitWeixinOrder(int state, GoodsOrderView view, ResponseCallback callback) throws JSONException {
        JSONObject orderObject;
        switch (state) {
            case 0:
                orderObject = new JSONObject();
                // The IP comes from NetworkUtils using the view's context and is sent as
                // spbill_create_ip.
                orderObject.put("spbill_create_ip", NetworkUtils.getIpAddress(view.getContext()));
                orderObject.put("serviceList", toJsonArray(view.getGoods().getServiceList()));
                orderObject.put("total_fee", view.getGoods().getTotal_fee());
                orderObject.put("fee", view.getGoods().getFee());
                orderObject.put("commodity", view.getGoods().getCommodity());
                orderObject.put("payType", "weixin");
                // The fixed code 1062 lets the callback tell the weixin result apart from the
                // alipay code 1061.
                api.createVipPayTrade(orderObject, callback, 1062);
                break;
            case 1:
                orderObject = new JSONObject();
                orderObject.put("spbill_create_ip", NetworkUtils.getIpAddress(view.getContext()));
                orderObject.put("serviceList", toJsonArray(view.getOrderItem().getServiceList()));
                orderObject.put("total_fee", view.getOrderItem().getTotal_fee());
                orderObject.put("fee", view.getOrderItem().getFee());
                orderObject.put("commodity", view.getOrderItem().getCommodity());
                orderObject.put("payType", "weixin");
                orderObject.put("tradeType", 2);
                api.createVipPayTrade(orderObject, callback, 1062);
                break;
        }
    }

    public WeChatPayEntity getWeChatPayInfo() {
        return wechatPayInfo;
    }

    public void reportPayResult(Context context, String userIdentification, String goodsType, String orderNo, String payPlatform, String resultCode) {
        // Only "vip" and "wrongbook" send a failure event; other goods types return quietly, and a
        // null goodsType throws NullPointerException.
        switch (goodsType) {
            case "vip":
                AnalyticsEvents.trackPayCallbackFailVip(context, userIdentification, orderNo, payPlatform, resultCode);
                return;
            case "wrongbook":
                AnalyticsEvents.trackPayCallbackFailWrongbook(context, userIdentification, orderNo, payPlatform, resultCode);
                return;
            default:
                return;
        }
    }

    public void reportPayStatus(Context context, String userIdentification, String goodsType, String orderNo, String payPlatform) {
        // Mirrors reportPayResult for success events, with the same two goods types and the same
        // null behaviour.
        switch (goodsType) {
            case "vip":
                AnalyticsEvents.trackPayCallbackSuccessVip(context, userIdentification, orderNo, payPlatform);
                return;
            case "wrongbook":
                AnalyticsEvents.trackPayCallbackSuccessWrongbook(context, userIdentification, orderNo, payPlatform);
                return;
            default:
                return;
        }
    }

    public void reportPayStart(Context context, String userIdentification, String goodsType) {
        // Records the VIP buy button event whatever the goods type.
        AnalyticsEvents.trackVipcenterBuyVipButton(context, userIdentification, goodsType);
    }

    public void reportPayEnd(Context context, String userIdentification, String goodsType) {
        // Records the wrong-book buy button event with the given goods type.
        AnalyticsEvents.trackRealwrongbookBuyBookButton(context, userIdentification, goodsType);
    }

    public void uploadOrderInfo(Context context, String userIdentification, String goodsType) {
        // Records the VIP centre view event; no order data is sent to the server.
        AnalyticsEvents.trackVipcenterBuyVipView(context, userIdentification, goodsType);
    }

    public void uploadOrderFailure(Context context, String userIdentification, String goodsType) {
        // Records the wrong-book purchase view event only.
        AnalyticsEvents.trackRealwrongbookBuybookView(context, userIdentification, goodsType);
    }

    public void setAlipayInfo(AlipayEntity alipayInfo) {
        this.alipayInfo = alipayInfo;
    }

    public void setWeChatPayInfo(WeChatPayEntity wechatPayInfo) {
        this.wechatPayInfo = wechatPayInfo;
    }

    public void reportPayRecord(Context context, String payType,String fee,String state){
        // The event is skipped when no student is loaded, and the user ID is turned into a string
        // by concatenating it with "".
        if (MyApplication.getAppContext().getStudent() != null)
            AnalyticsEvents.trackVipPayState(context, MyApplication.getAppContext().getStudent().getUserID() + "", payType,fee,state);
    }

}
