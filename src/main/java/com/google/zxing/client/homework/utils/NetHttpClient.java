/*
 * Sends POST requests through one shared static AsyncHttpClient and labels each body as
 * application/json. Responses arrive later at the handler the caller passes in.
 */
package com.google.zxing.client.homework.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * 扫描模块的网络请求，请求体为明文 JSON。
 */
public class NetHttpClient {

	private static final String CONTENT_TYPE = "application/json";
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(Context context, String url, HttpEntity entity,
			AsyncHttpResponseHandler responseHandler) {
		client.post(context, url, entity, CONTENT_TYPE, responseHandler);
	}
}
