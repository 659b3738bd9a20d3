/*
 * Reports analytics events through MobclickAgent. The single helper sends a fixed event id with
 * the current time in milliseconds and the given reason.
 */
package com.google.zxing.client.homework.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 扫描模块的统计事件。
 */
public class ZxingUMengUtils {

	/**
	 * 一键拍照识别失败，reason 为失败原因。
	 */
	public static void onOnePageFaildWrongbook(Context context, String reason) {
		//event_wrongbookcorrect_fail_onepage
		String eventValue = "event_wrongbookcorrect_fail_onepage";
		// LinkedHashMap keeps time ahead of reason in insertion order.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("time", String.valueOf(System.currentTimeMillis()));
		map.put("reason", reason);
		MobclickAgent.onEvent(context, eventValue, map);
	}
}
