// Stand-in for the Mob SMSSDK SMS verification service (initSDK, getVerificationCode,
// getVoiceVerifyCode, submitVerificationCode), written from activity/LoadingActivity and
// presenter/RegisterPresenter. No SMS is sent: each
// request is recorded in REQUESTS, a code is issued in memory (ISSUED_CODES), and the registered
// handlers get afterEvent on the main thread. Submitting succeeds only with the issued code.
// Note: the app itself never registers a handler (NewLoginAndRegistActivity.setEventHandler is empty).
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

    // 请求记录(供测试读取): "init:KEY", "getCode:COUNTRY:PHONE", "getVoiceCode:COUNTRY:PHONE",
    // "submitCode:COUNTRY:PHONE:CODE".
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    // 已下发的验证码(供测试读取), keyed "COUNTRY:PHONE".
    public static final Map<String, String> ISSUED_CODES = Collections.synchronizedMap(new HashMap<String, String>());

    private static final List<EventHandler> HANDLERS = Collections.synchronizedList(new ArrayList<EventHandler>());
    private static final Random RANDOM = new Random();

    public static void initSDK(Context context, String appKey, String appSecret) {
        // appSecret is ignored here, unlike SMSSDK, which registers the app with both key and
        // secret.
        REQUESTS.add("init:" + appKey);
    }

    // registerEventHandler (not called by the app; a registered handler receives the results)
    public static void registerEventHandler(EventHandler handler) {
        HANDLERS.add(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        REQUESTS.add("getCode:" + country + ":" + phone);
        issueCode(country, phone);
        deliver(2, -1, Boolean.FALSE);
    }

    public static void getVoiceVerifyCode(String country, String phone) {
        REQUESTS.add("getVoiceCode:" + country + ":" + phone);
        issueCode(country, phone);
        deliver(8, -1, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        REQUESTS.add("submitCode:" + country + ":" + phone + ":" + code);
        String issued = ISSUED_CODES.get(country + ":" + phone);
        if (issued != null && issued.equals(code)) {
            ISSUED_CODES.remove(country + ":" + phone);
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            deliver(3, -1, data);
        } else {
            deliver(3, 0, new Throwable("verification code error"));
        }
    }

    private static void issueCode(String country, String phone) {
        ISSUED_CODES.put(country + ":" + phone, String.valueOf(1000 + RANDOM.nextInt(9000)));
    }

    private static void deliver(final int event, final int result, final Object data) {
        final List<EventHandler> handlers;
        synchronized (HANDLERS) {
            handlers = new ArrayList<EventHandler>(HANDLERS);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
