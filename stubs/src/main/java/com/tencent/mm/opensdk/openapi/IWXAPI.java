// Stand-in for the WeChat open SDK API handle, written from the app's callers
// (presenter/PayPresenter, presenter/ProductPayPresenter, util/UpdateHelper).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();
}
