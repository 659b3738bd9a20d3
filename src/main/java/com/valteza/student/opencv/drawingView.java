/*
 * Transparent overlay that draws one outlined rectangle for a touch-focus area, colored by a style
 * code: 2 is yellow, 3 is red and anything else is white. Callers pass the rectangle and style
 * through setHaveTouch and then trigger a redraw. onDraw draws nothing while the flag is off or
 * the rectangle is null.
 */
package com.valteza.student.opencv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 叠在相机预览上的透明层：触摸对焦时画出对焦框。
 * 样式：1 正在对焦（白），2 对焦中仍未完成（黄），3 重试对焦（红）
 */
public class drawingView extends View {

    private boolean haveTouch = false;
    private Rect touchArea = new Rect();
    private int style = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public drawingView(Context context) {
        super(context);
        init();
    }

    public drawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        // Stroke of 3 dp converted to pixels, e.g. 6 px on a screen with density 2.0.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * 设置对焦框，haveTouch为false时不画
     */
    public void setHaveTouch(boolean haveTouch, Rect touchArea, int style) {
        // Only stores the state; nothing is redrawn until the caller invalidates the view.
        this.haveTouch = haveTouch;
        this.touchArea = touchArea;
        this.style = style;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!haveTouch || touchArea == null) {
            return;
        }
        switch (style) {
            case 2:
                paint.setColor(Color.YELLOW);
                break;
            case 3:
                paint.setColor(Color.RED);
                break;
            default:
                paint.setColor(Color.WHITE);
                break;
        }
        canvas.drawRect(touchArea, paint);
    }
}
