/*
 * Replacement for the com.efs.sdk classes that the app's com/efs/sdk/base/core/util/http/HttpRequest.java
 * calls, written from that caller:
 * the holder of the HTTP implementation, here one that hands the work to okhttp (synchronous
 * calls).
 */
package com.efs.sdk.base.http;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpEnv {

    private static final HttpEnv INSTANCE = new HttpEnv();

    private final IHttpUtil httpUtil = new OkHttpUtil();

    private HttpEnv() {
    }

    public static HttpEnv getInstance() {
        return INSTANCE;
    }

    public IHttpUtil getHttpUtil() {
        return httpUtil;
    }

    /** 用 okhttp 实现的请求 */
    private static final class OkHttpUtil implements IHttpUtil {

        private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

        private final OkHttpClient client = new OkHttpClient();

        @Override
        public HttpResponse get(String url, Map<String, String> headers) {
            return execute(builder(url, headers).get().build());
        }

        @Override
        public HttpResponse post(String url, Map<String, String> headers, byte[] body) {
            return execute(builder(url, headers).post(RequestBody.create(OCTET_STREAM, body)).build());
        }

        @Override
        public HttpResponse postAsFile(String url, Map<String, String> headers, byte[] body) {
            // 以 multipart 表单的文件形式上传
            RequestBody multipart = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", "file", RequestBody.create(OCTET_STREAM, body))
                    .build();
            return execute(builder(url, headers).post(multipart).build());
        }

        @Override
        public HttpResponse post(String url, Map<String, String> headers, File file) {
            return execute(builder(url, headers).post(RequestBody.create(OCTET_STREAM, file)).build());
        }

        private Request.Builder builder(String url, Map<String, String> headers) {
            Request.Builder builder = new Request.Builder().url(url);
            if (headers != null) {
                builder.headers(Headers.of(headers));
            }
            return builder;
        }

        private HttpResponse execute(Request request) {
            Response response = null;
            try {
                response = client.newCall(request).execute();
                String data = response.body() != null ? response.body().string() : null;
                return new HttpResponse(response.code(), data);
            } catch (IOException e) {
                return new HttpResponse(-1, e.getMessage());
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        }
    }
}
