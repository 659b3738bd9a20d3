// Stand-in for the WeChat Pay request, written from the app's callers (presenter/PayPresenter,
// presenter/ProductPayPresenter), which fill these fields from the server's prepay order.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
