// Stand-in for the WeChat open SDK factory and, through the handle it returns, for WeChat Pay
// (billing), written from the app's callers (presenter/PayPresenter, presenter/ProductPayPresenter,
// util/UpdateHelper). There is no WeChat client here: the handle says WeChat is not installed,
// sendReq only records the request and returns false, and no payment result is ever delivered,
// so an order stays unpaid. (In the app a WeChat result arrives as its own broadcast
// com.valteza.student.WX_PAY_RESULT_ACTION from a WXPayEntryActivity; nothing here sends it.)
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

    // 已发送的请求(供测试读取), in order.
    public static final List<BaseReq> SENT_REQUESTS = Collections.synchronizedList(new ArrayList<BaseReq>());

    // 仅供测试: true makes the handle report an installed, supported WeChat client and sendReq
    // return true (the request was handed over). It still delivers no payment result.
    // Nothing in the app's main code sets it.
    public static volatile boolean installedForTest = false;

    /**
     * context and appId are ignored; the WeChat SDK ties the handle to that app id.
     */
    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                SENT_REQUESTS.add(req);
                return installedForTest;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installedForTest;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return installedForTest;
            }
        };
    }
}
