/*
 * Replacement for the FancyCoverFlow widget (com.dalong.francyconverflow), written from the app's
 * callers: a horizontal Gallery whose covers away from the centre are faded, desaturated, scaled
 * down and rotated by the unselected* settings. Its item layout params are the nested
 * LayoutParams.
 */
package com.dalong.francyconverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {

    /** 封面的布局参数 */
    public static class LayoutParams extends Gallery.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private float unselectedAlpha = 1.0f;
    private float unselectedSaturation = 1.0f;
    private float unselectedScale = 1.0f;
    private int maxRotation = 0;
    private float scaleDownGravity = 0.5f;
    private int actionDistance = Integer.MAX_VALUE;

    private final Camera camera = new Camera();
    private final Paint saturationPaint = new Paint();
    private final ColorMatrix colorMatrix = new ColorMatrix();

    public FancyCoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    /** 缩小时的纵向支点：0 顶部，0.5 居中，1 底部 */
    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    /** 效果生效的距离，Integer.MAX_VALUE 表示一个封面的宽度 */
    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    /** 封面中心离控件中心的偏移，按作用距离折算到 [-1, 1] */
    private float effectsFactor(View child) {
        int distance = actionDistance == Integer.MAX_VALUE ? child.getWidth() : actionDistance;
        if (distance <= 0) {
            return 0;
        }
        float center = getWidth() / 2.0f;
        float childCenter = child.getLeft() + child.getWidth() / 2.0f;
        float factor = (childCenter - center) / distance;
        return Math.max(-1.0f, Math.min(1.0f, factor));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float factor = effectsFactor(child);
        float abs = Math.abs(factor);
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1.0f - (1.0f - unselectedAlpha) * abs);

        Matrix matrix = t.getMatrix();
        int w = child.getWidth();
        int h = child.getHeight();
        if (maxRotation != 0) {
            camera.save();
            camera.rotateY(-maxRotation * factor);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-w / 2.0f, -h / 2.0f);
            matrix.postTranslate(w / 2.0f, h / 2.0f);
        }
        float scale = 1.0f - (1.0f - unselectedScale) * abs;
        matrix.postScale(scale, scale, w / 2.0f, h * scaleDownGravity);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float saturation = 1.0f - (1.0f - unselectedSaturation) * Math.abs(effectsFactor(child));
        if (saturation >= 1.0f) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // 用颜色矩阵图层降低饱和度
        colorMatrix.setSaturation(saturation);
        saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        int count = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), saturationPaint);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(count);
        return result;
    }
}
