// Stand-in for the Qiniu per-upload options, written from the app's caller (base/HttpClient always
// passes null for it to UploadManager.put).
package com.qiniu.android.storage;

public final class UploadOptions {
}
