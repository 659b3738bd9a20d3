/*
 * Sends payment and order requests as POSTs. Every method writes buildCommonParams() into the
 * caller's JSONObject under "requestHeader", posts the serialized object to a fixed path with the
 * callback and request code, and logs path and body under the callback's class. The paths fall
 * into several groups, "/vipAlipay", "/vipWeixinPay", "/vip" and "/student", and each method is
 * bound to exactly one of them. The caller's object keeps the header after the call.
 */
package com.valteza.student.request;

import com.valteza.student.base.HttpClient;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 发送关于支付的请求
 *
 */
public class PaymentRequest extends HttpClient {

    /**
     * 创建支付宝支付订单
     *
     * @param json
     * @param callback
     * @throws JSONException
     */
    public void createAlipayTrade(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The only method posting under "/vipAlipay"; the order fields must already be in json,
        // since only the header is added here.
        post(json.toString(), "/vipAlipay/alipay_trade", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/vipAlipay/alipay_trade]" + json.toString());
    }

    /**
     * 获得套餐项目列表
     *
     * @param json
     * @param callback
     * @param requestCode
     */
    public void getTradeList(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Package lists come from two paths: this one and "/student/get_wrongbook_trade_list" in
        // getWrongBookTradeList.
        post(json.toString(), "/student/get_trade_list", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_trade_list]" + json.toString());
    }

    /**
     * 查询VIP交易是否成功
     *
     * @param json
     * @param callback
     * @param requestCode
     */
    public void queryVipTrade(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Three separate query paths exist here, "vip_query_trade", "product_pay_trade" and
        // "query_product_trade"; each method is bound to one, so choosing the method chooses the
        // path.
        post(json.toString(), "/vip/vip_query_trade", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/vip/vip_query_trade]" + json.toString());
    }

    /**
     * 查询微讲解交易是否成功
     *
     * @param json
     * @param callback
     * @param requestCode
     */
    public void queryProductPayTrade(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Same three steps as the other queries; only the path string differs.
        post(json.toString(), "/vip/product_pay_trade", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/vip/product_pay_trade]" + json.toString());
    }

    /**
     * 获取用户信息
     *
     * @param jsonObject
     * @param callback
     * @param requestCode
     */
    public void getProfile(JSONObject jsonObject, ResponseCallback callback, int requestCode) throws JSONException {
        // Same pattern with the parameter named jsonObject; the put mutates that caller object
        // just as the json parameter is mutated elsewhere.
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/student/get_profile", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_profile]" + jsonObject.toString());
    }

    /**
     * 查询交易是否成功
     *
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void queryProductTrade(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The log includes the full body, header and caller fields alike, as sent.
        post(json.toString(), "/vip/query_product_trade", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/vip/query_product_trade]" + json.toString());
    }

    /**
     * 获取微讲解订单号
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void createVipPayTrade(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Posts to "/vip/vip_pay_trade"; the order fields come entirely from the caller's json.
        post(json.toString(), "/vip/vip_pay_trade", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/vip/vip_pay_trade]" + json.toString());
    }

    /**
     * 创建微信支付订单
     *
     * @param json
     * @param callback
     * @throws JSONException
     */
    public void createWeixinOrder(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The only method posting under "/vipWeixinPay"; the body is the caller's fields plus the
        // header.
        post(json.toString(), "/vipWeixinPay/weixin_unifiedorder", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/vipWeixinPay/weixin_unifiedorder]" + json.toString());
    }

    /**
     * 获取错题集套餐
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getWrongBookTradeList(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Logging follows post, so a null callback fails here after the request was already handed
        // on.
        post(json.toString(), "/student/get_wrongbook_trade_list", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_wrongbook_trade_list]" + json.toString());
    }

}
