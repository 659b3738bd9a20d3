/*
 * Replacement for the com.efs.sdk classes that the app's com/efs/sdk/base/core/util/http/HttpRequest.java
 * calls, written from that caller:
 * the reply of a request: the HTTP status (-1 when the request failed) and the body text.
 */
package com.efs.sdk.base.http;

public class HttpResponse {

    public final int code;
    public final String data;

    public HttpResponse(int code, String data) {
        this.code = code;
        this.data = data;
    }
}
