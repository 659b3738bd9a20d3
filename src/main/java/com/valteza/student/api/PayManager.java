/*
 * Builds payment requests from a ProductDetailView and sends them through a PaymentRequest, always
 * with the fixed request code 1063 rather than one from the caller. It also stores an
 * OrderStateEntity that callers set and read back. Pay success and failure events go to
 * AnalyticsEvents, with the event chosen by product type.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.entity.OrderStateEntity;
import com.valteza.student.request.PaymentRequest;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.view.ProductDetailView;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    private PaymentRequest requestClient;
    private OrderStateEntity orderState;

    public PayManager() {
        requestClient = new PaymentRequest();
    }

    //提交订单
    public void createPayOrder(ProductDetailView detailView, ResponseCallback listener) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("out_trade_no", detailView.getCode());
        json.put("payType", detailView.getName());
        // Index 0 becomes tradeType 1 and index 1 becomes tradeType 2; any other index leaves
        // tradeType out of the body.
        int payState = detailView.getIndex();
        switch (payState) {
            case 0:
                json.put("tradeType", 1);
                break;
            case 1:
                json.put("tradeType", 2);
                break;
        }
        requestClient.queryVipTrade(json, listener, 1063);
    }
    //获取订单状态
    public OrderStateEntity getOrderState(){
        return orderState;

    }

    //查询支付结果
    public void checkPayResult(ProductDetailView detailView, ResponseCallback listener) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("out_trade_no", detailView.getCode());
        json.put("payType", detailView.getName());
        // Here the raw index is sent as tradeType, so index 0 sends 0 rather than the 1 that
        // createPayOrder sends.
        json.put("tradeType", detailView.getIndex());
        requestClient.queryProductTrade(json, listener, 1063);
    }

    /**
     * 支付上报
     */
    public void logPayFailure(Context context, String studentID, String productType, String orderID, String status, String errorReason) {
        // Only "wrongbook" and "vip" are reported and other types are dropped; a null productType
        // throws NullPointerException in the string switch.
        switch (productType) {
            case "wrongbook":
                AnalyticsEvents.trackPayFailWrongbook(context, studentID, orderID, status, errorReason);
                break;
            case "vip":
                AnalyticsEvents.trackPayFailVip(context, studentID, orderID, status, errorReason);
                break;
        }

    }

    public void logPaySuccess(Context context, String studentID, String productType, String orderID, String status) {
        switch (productType) {
            case "wrongbook":
                AnalyticsEvents.trackPaySuccessWrongbook(context, studentID, orderID, status);
                break;
            case "vip":
                AnalyticsEvents.trackPaySuccessVip(context, studentID, orderID, status);
                break;
        }
    }

    /**
     * The state is only stored here and read back by getOrderState; it stays null until set.
     */
    public void setOrderState(OrderStateEntity orderState) {
        this.orderState=orderState;
    }
}
