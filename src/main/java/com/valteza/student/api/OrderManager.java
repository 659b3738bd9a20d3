/*
 * Forwards the data held by a JsonListView to a StudentApi made in the constructor, together with
 * the caller's callback and apiCode.
 */
package com.valteza.student.api;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.StudentApi;
import com.valteza.student.view.JsonListView;

import org.json.JSONException;

public class OrderManager {
    private StudentApi requestClient;

    public OrderManager() {
        this.requestClient = new StudentApi();
    }

    //提交订单
    public void submitOrder(JsonListView data, ResponseCallback listener, int apiCode) throws JSONException {
        // The body is whatever data.getData() returns, unchanged.
        requestClient.getMyBillingList(data.getData(), listener, apiCode);
    }
}
