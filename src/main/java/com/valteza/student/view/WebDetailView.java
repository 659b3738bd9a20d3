/*
 * Declares what a detail screen built around a WebView offers: a tab scroll view, content and
 * bottom views, a context, text views for subtitle, original price, total, status, label and time,
 * and a way to show a message.
 */
package com.valteza.student.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.diyview.MyNewHorizontalScrollView;

public interface WebDetailView {

    MyNewHorizontalScrollView getTabScroll();

    WebView getWebView();

    View getContentView();

    View getBottomView();

    TextView getSubtitleText();

    BaseActivity getContext();
    void showMessage(String msg);
    TextView getOriginalPriceText();
    TextView getTotalText();
    TextView getStatusText();
    TextView getLabelText();
    TextView getTimeText();
}
