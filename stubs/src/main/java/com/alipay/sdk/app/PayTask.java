// Stand-in for the Alipay app payment SDK (billing), written from the app's callers
// (presenter/PayPresenter, presenter/ProductPayPresenter), which read "resultStatus" and "memo"
// from the payV2 map through AliPayResultEntity and count only "9000" as paid. No payment happens
// here: payV2 records the order string and answers "6001" (user cancelled), i.e. unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTask {

    // 收到的订单串(供测试读取), in order.
    public static final List<String> ORDERS = Collections.synchronizedList(new ArrayList<String>());

    private static volatile String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * 仅供测试: the next payV2 call answers with this resultStatus (e.g. "9000" = paid) instead of
     * "6001"; it applies once. Nothing in the app's main code calls it.
     */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * showPayLoading is ignored here; Alipay's payV2 uses it to show a loading dialog.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        ORDERS.add(orderInfo);
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus;
            nextResultStatus = null;
        }
        if (status == null) {
            status = "6001";
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "6001".equals(status) ? "用户中途取消" : "");
        return result;
    }
}
