/*
 * Forwards WebView page events to a WebViewCallback. Page-finished is passed straight through.
 * Every URL the view would navigate to is reported as a page start, and the navigation itself is
 * blocked. Load, HTTP and SSL errors are only logged, and SSL errors also cancel the load.
 */
package com.valteza.student.diyview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valteza.student.base.WebViewCallback;

/**
 * 自定义的WebViewClient
 */

public class CustomWebViewClient extends WebViewClient {

    /**
     * May be null; onPageFinished checks it before use.
     */
    private WebViewCallback listener = null;

    public CustomWebViewClient(WebViewCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (listener != null) {
            listener.onPageFinished(webView, url);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // Nothing is forwarded to the listener here; starts are reported from
        // shouldOverrideUrlLoading instead.
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        Log.e("DBC", "webview onReceivedError-->" + error.toString());
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest
            request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webView, request, errorResponse);
        Log.e("DBC", "webview onReceivedHttpError-->" + errorResponse.toString());
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // 证书有误时不继续加载
        handler.cancel();
        // Logged after handler.cancel(), so the page with the certificate error is never shown.
        Log.e("DBC", "webview loadError-->" + error.toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        listener.onPageStarted(webView, url);
        // Returning true tells the WebView the URL was handled, so the view never loads it by
        // itself; the callback decides what to do.
        return true;
    }
}
