// Stand-in for the WeChat open SDK request base type, written from the app's callers
// (PayReq is passed to IWXAPI.sendReq in presenter/PayPresenter and ProductPayPresenter).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
