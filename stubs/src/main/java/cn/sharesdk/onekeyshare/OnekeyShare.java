// Stand-in for the ShareSDK OnekeyShare share sheet, written from the app's callers
// (util/DialogUtils.share and shareToWechat). Nothing is shown and nothing leaves the device:
// show() records what would be shared in SHARED and calls the listener's onComplete.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OnekeyShare {

    // 已分享的内容(供测试读取): keys "platform", "title", "titleUrl", "text", "url", "imageUrl".
    // "platform" is "Wechat" after setOnlyWechat(), otherwise "" (the user would pick one).
    public static final List<Map<String, String>> SHARED =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private boolean onlyWechat;
    private PlatformActionListener callback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * setSite through disableSSOWhenAuthorize ignore their arguments in this stub, unlike
     * OnekeyShare, which applies them to the share or the sheet.
     */
    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setVenueName(String venueName) {
    }

    public void setVenueDescription(String venueDescription) {
    }

    public void setLatitude(float latitude) {
    }

    public void setLongitude(float longitude) {
    }

    public void setSilent(boolean silent) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    // 只显示微信
    public void setOnlyWechat() {
        onlyWechat = true;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        String platformName = onlyWechat ? "Wechat" : "";
        Map<String, String> record = new LinkedHashMap<String, String>();
        record.put("platform", platformName);
        record.put("title", title);
        record.put("titleUrl", titleUrl);
        record.put("text", text);
        record.put("url", url);
        record.put("imageUrl", imageUrl);
        SHARED.add(record);
        // Always onComplete here; the real sheet can also end in onError or onCancel.
        if (callback != null) {
            // 9 = Platform.ACTION_SHARE in ShareSDK
            callback.onComplete(new Platform(platformName), 9, new HashMap<String, Object>());
        }
    }
}
