/*
 * Shows an image through an ImageView matrix that starts fitted and centered, then applies pinch
 * zoom, one-finger panning and double-tap zoom. baseScale records the fitted scale and acts as 1×,
 * so zoom is kept between it and four times it. Gestures edit the shared matrix in place and
 * finish with fixTranslation, which re-centers the image or closes gaps and pushes the matrix to
 * the view. A new drawable or a size change resets the matrix to the fitted state, which drops any
 * zoom.
 */
package com.valteza.student.diyview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的ImageView：图片先居中适应控件，双指缩放（1-4倍）、单指拖动，双击在原始大小和2倍之间切换
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffers reused on each gesture to read the scale and map the image bounds.
     */
    private final float[] values = new float[9];
    private final RectF rect = new RectF();
    /**
     * 适应控件时的缩放比例，作为 1 倍
     */
    private float baseScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type is needed for setImageMatrix to control the drawing.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getCurrentScale();
                float factor = detector.getScaleFactor();
                // The requested factor is clamped through the resulting scale and then recomputed.
                // For example, at 3.5× base a factor of 1.5 becomes about 1.14 and stops at 4×.
                float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, current * factor));
                factor = target / current;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports the previous position minus the new one, so the
                // distances are negated to move the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 margin absorbs float rounding, so an image back at base scale counts as
                // unzoomed. Doubling from base stays within the 4× limit.
                if (getCurrentScale() > baseScale * 1.01f) {
                    resetMatrix();
                } else {
                    matrix.postScale(2f, 2f, e.getX(), e.getY());
                    fixTranslation();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit is recomputed for the new size, so the current zoom is lost.
        resetMatrix();
    }

    /**
     * 图片居中并整体适应控件
     */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole image fit. A 2000×1000 image in a 1080×1920 view gets
        // 0.54, then moves 690 px down to be centered vertically.
        baseScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate((getWidth() - dw * baseScale) / 2f, (getHeight() - dh * baseScale) / 2f);
        setImageMatrix(matrix);
    }

    private float getCurrentScale() {
        matrix.getValues(values);
        // Reading MSCALE_X is enough because this class applies only uniform scales and
        // translations to the matrix.
        return values[Matrix.MSCALE_X];
    }

    /**
     * 图片比控件小的方向居中，比控件大的方向不留空白
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        int width = getWidth();
        int height = getHeight();
        if (rect.width() <= width) {
            // On an axis where the image is smaller than the view, the image is centered. Where it
            // is larger, it is shifted only if an edge has pulled inside; for example, a left edge
            // at 30 moves the image 30 px left.
            dx = (width - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Panning and double taps are skipped while a pinch is in progress, so the two gestures do
        // not fight.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // 放大后拖动时不让父控件抢走事件
        if (getParent() != null && getCurrentScale() > baseScale * 1.01f) {
            // Once the image is zoomed past base, the parent is kept from intercepting, so drags
            // pan the image instead of scrolling the container.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Every event is consumed while a drawable is set, so ImageView's own click handling does
        // not run.
        return true;
    }
}
