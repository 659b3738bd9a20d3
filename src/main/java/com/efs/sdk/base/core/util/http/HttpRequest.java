/*
 * Runs one HTTP call described by public fields, acting as a Task whose execute() sends it through
 * the HTTP helper that HttpEnv's singleton returns. The method string picks a GET or one of three
 * POST forms.
 */
package com.efs.sdk.base.core.util.http;

import android.support.annotation.Nullable;

import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.task.Task;
import com.efs.sdk.base.http.HttpEnv;

import java.io.File;
import java.util.Map;

/**
 * Web request
 * get、post
 */
public final class HttpRequest implements Task {

    /**
     * Matched case-sensitively in execute() against "get" and "post"; it must be set before
     * execute(), since a switch on a null String throws NullPointerException.
     */
    public String method;
    String url;
    Map<String, String> headers;
    public byte[] body;
    public File bodyFile;
    public Map<String, String> formFields;
    public boolean asFile = false;

    @Nullable
    @Override
    public final Object execute() {
        switch (method) {
            case "get":
                return HttpEnv.getInstance().getHttpUtil().get(url, headers);
            case "post":
                // A non-empty byte body takes precedence over bodyFile; an empty or null body
                // falls through to the file upload.
                if (body != null && body.length > 0) {
                    /**
                     * 如果是以文件形式上传，则需要调用postAsFile
                     */
                    if (asFile) {
                        return HttpEnv.getInstance().getHttpUtil().postAsFile(url, headers, body);
                    }
                    return HttpEnv.getInstance().getHttpUtil().post(url, headers, body);
                } else {
                    // Reached with an empty body too, so bodyFile is passed on whether or not it
                    // was set.
                    return HttpEnv.getInstance().getHttpUtil().post(url, headers, bodyFile);
                }
            default:
                // Any other verb, such as "GET" in upper case, is logged and gives a null result.
                Log.e("efs.util.http", "request not support method '" + method + "'");
                return null;
        }
    }
}
