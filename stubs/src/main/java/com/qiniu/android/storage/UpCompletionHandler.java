// Stand-in for the Qiniu upload completion callback, written from its implementations in
// base/HttpClient. UploadManager calls it once per put, on the main thread.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
