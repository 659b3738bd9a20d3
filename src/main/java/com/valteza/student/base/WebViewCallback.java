/*
 * Callbacks for a WebView page starting and finishing loading.
 */
package com.valteza.student.base;

import android.webkit.WebView;

public interface WebViewCallback {
    public void onPageFinished(WebView view, String url);
    public void onPageStarted(WebView view, String url);
}
