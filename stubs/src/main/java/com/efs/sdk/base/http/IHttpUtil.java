/*
 * Replacement for the com.efs.sdk classes that the app's com/efs/sdk/base/core/util/http/HttpRequest.java
 * calls, written from that caller:
 * the HTTP calls a request makes (GET, POST of bytes, bytes as a file upload, or a file).
 */
package com.efs.sdk.base.http;

import java.io.File;
import java.util.Map;

public interface IHttpUtil {

    HttpResponse get(String url, Map<String, String> headers);

    HttpResponse post(String url, Map<String, String> headers, byte[] body);

    HttpResponse postAsFile(String url, Map<String, String> headers, byte[] body);

    HttpResponse post(String url, Map<String, String> headers, File file);
}
