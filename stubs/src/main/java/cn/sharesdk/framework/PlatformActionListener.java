// Stand-in for the ShareSDK share result listener, written from its implementation in
// util/DialogUtils.shareToWechat. OnekeyShare.show calls onComplete.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
