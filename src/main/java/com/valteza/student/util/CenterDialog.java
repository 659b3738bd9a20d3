/*
 * Shows a dialog centred on screen whose window takes the given pixel size or wraps its content.
 */
package com.valteza.student.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 居中显示的对话框；宽高为 0 时按内容大小
 */
public class CenterDialog extends Dialog {

    public CenterDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Zero or a negative value falls back to WRAP_CONTENT; for example, width 600 and height 0
        // give a window 600 pixels wide and as tall as its layout.
        params.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
