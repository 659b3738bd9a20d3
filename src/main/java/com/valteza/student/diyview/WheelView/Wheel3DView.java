/*
 * Overrides only drawItem to project each row onto a cylinder whose radius is half the padded
 * height, compressing and fading the rows by the cosine of their angle.
 */
package com.valteza.student.diyview.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 3D效果的滚轮：各项像贴在一个圆柱面上，离中间越远越扁、越淡
 */
public class Wheel3DView extends WheelView {

    public Wheel3DView(Context context) {
        super(context);
    }

    public Wheel3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawItem(Canvas canvas, CharSequence text, float centerY, float delta) {
        // 圆柱半径取可见区域高度的一半，delta 是沿圆柱表面的弧长
        float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        // Rows a quarter turn (π/2) or more from the center would face away, so they are not
        // drawn.
        double angle = delta / radius;
        if (Math.abs(angle) >= Math.PI / 2) {
            return;
        }
        // For example, radius 100 and delta 50 give an angle of 0.5 rad: y shifts by about 48, the
        // row height scales to 0.88 and alpha drops to about 0.91 of its value.
        float y = centerY + (float) (radius * Math.sin(angle));
        float scaleY = (float) Math.cos(angle);
        int alpha = textPaint.getAlpha();
        textPaint.setAlpha((int) (alpha * (0.3f + 0.7f * scaleY)));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.save();
        canvas.scale(1f, scaleY, getWidth() / 2f, y);
        canvas.drawText(String.valueOf(text), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, textPaint);
        canvas.restore();
        // Alpha is restored because textPaint is shared by every row.
        textPaint.setAlpha(alpha);
    }
}
