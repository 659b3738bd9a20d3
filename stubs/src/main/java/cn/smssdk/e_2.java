// Stand-in for the Mob SMSSDK SMS verification service (SMSSDK; the app's callers name it e_2 and
// call p = initSDK, i = getVerificationCode, n = getVoiceVerifyCode, u = submitVerificationCode),
// written from activity/LoadingActivity and presenter/RegisterPresenter. No SMS is sent: each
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

public class e_2 {

    // 请求记录(供测试读取): "init:KEY", "getCode:COUNTRY:PHONE", "getVoiceCode:COUNTRY:PHONE",
    // "submitCode:COUNTRY:PHONE:CODE".
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    // 已下发的验证码(供测试读取), keyed "COUNTRY:PHONE".
    public static final Map<String, String> ISSUED_CODES = Collections.synchronizedMap(new HashMap<String, String>());

    private static final List<b_2> HANDLERS = Collections.synchronizedList(new ArrayList<b_2>());
    private static final Random RANDOM = new Random();

    // initSDK
    public static void p(Context context, String appKey, String appSecret) {
        REQUESTS.add("init:" + appKey);
    }

    // registerEventHandler (not called by the app; a registered handler receives the results)
    public static void registerEventHandler(b_2 handler) {
        HANDLERS.add(handler);
    }

    // getVerificationCode
    public static void i(String country, String phone) {
        REQUESTS.add("getCode:" + country + ":" + phone);
        issueCode(country, phone);
        deliver(2, -1, Boolean.FALSE);
    }

    // getVoiceVerifyCode
    public static void n(String country, String phone) {
        REQUESTS.add("getVoiceCode:" + country + ":" + phone);
        issueCode(country, phone);
        deliver(8, -1, null);
    }

    // submitVerificationCode
    public static void u(String country, String phone, String code) {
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
        final List<b_2> handlers;
        synchronized (HANDLERS) {
            handlers = new ArrayList<b_2>(HANDLERS);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (b_2 handler : handlers) {
                    handler.a(event, result, data);
                }
            }
        });
    }
}
