/*
 * Draws a circular gauge whose water level follows a 0–100 progress value, with a sine-wave
 * surface that drifts sideways while waving is on. setProgress clamps the value and starts a
 * self-reposting runnable, which advances phase every FRAME_DELAY and redraws. removeCallbacks()
 * stops that loop and notifies the DrawLineListener, and myDrawLine then sets the dashed
 * comparison line. onDraw paints a translucent disc, the clipped water, the optional line and a
 * border ring, all in the one color chosen by colorId.
 */
package com.valteza.student.diyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valteza.student.R;

/**
 * 圆形波浪进度：圆内的水位等于进度（0-100），水面是一条左右移动的正弦波。
 * WaveProgressRunnable 逐帧调用 setProgress 升高水位，结束时调用 removeCallbacks() 停止波动，
 * 此时通过 DrawLineListener 通知外部画一条旧值对比线（myDrawLine）。
 */
public class WaveView extends View {

    /**
     * 波浪移动一帧的间隔（毫秒）
     */
    private static final int FRAME_DELAY = 30;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();

    /**
     * 0绿 1黄 2红 3灰
     */
    private int[] colors;
    /**
     * Out-of-range values are accepted here; onDraw falls back to index 0.
     */
    private int colorId = 0;
    private float progress = 0f;
    /**
     * 波浪的相位，每帧增加一点，波形就向一侧移动
     */
    private float phase = 0f;
    /**
     * Prevents a second copy of waveRunnable from being posted and tells the runnable whether to
     * repost itself.
     */
    private boolean waving = false;

    /**
     * 对比线：旧值（0-1）及计算位置用的高度，lineHeight为0表示不画
     */
    private float lineRate;
    private int lineHeight = 0;

    private DrawLineListener drawLineListener;

    private final Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            // Each frame shifts the sine by 0.25 rad, so one full period of 2π passes in about 25
            // frames, roughly 750 ms at FRAME_DELAY 30.
            phase += 0.25f;
            invalidate();
            // Reposting only while the flag is set means that clearing it ends the loop, even if a
            // frame is already running.
            if (waving) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        colors = new int[]{
                ContextCompat.getColor(getContext(), R.color.color_86c166),
                ContextCompat.getColor(getContext(), R.color.color_ddd23a),
                ContextCompat.getColor(getContext(), R.color.color_ab3b3a),
                ContextCompat.getColor(getContext(), R.color.color_aaaaaa)};
        wavePaint.setStyle(Paint.Style.FILL);
        backPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_ffffff));
        linePaint.setPathEffect(new DashPathEffect(new float[]{8f, 6f}, 0));
    }

    /**
     * 设置颜色：0绿 1黄 2红 3灰
     */
    public void setColorId(int colorId) {
        this.colorId = colorId;
        invalidate();
    }

    /**
     * 设置进度（百分比，0-100），并让水面开始波动
     */
    public void setProgress(float progress) {
        // Out-of-range input is clamped, so 130 becomes 100. Every call starts waving, even at 0
        // or 100, where the surface is drawn flat.
        this.progress = Math.max(0f, Math.min(100f, progress));
        startWave();
        invalidate();
    }

    /**
     * 按当前进度重新显示（重新开始波动）
     */
    public void setProgressData() {
        setProgress(progress);
    }

    /**
     * 进度画完，通知外部画对比线
     */
    public void drawLine() {
        if (drawLineListener != null) {
            // The current view height is passed so that the listener can hand it back to
            // myDrawLine as the positioning height.
            drawLineListener.onDrawLine(getHeight());
        }
    }

    /**
     * 在旧值的水位处画一条虚线
     *
     * @param oldRate 旧值（0-1）
     * @param newRate 新值（0-1），当前水位
     * @param height  计算水位用的高度
     */
    public void myDrawLine(float oldRate, float newRate, int height) {
        // Only the old rate is stored. A height of 0 or less switches the line off in onDraw.
        this.lineRate = Math.max(0f, Math.min(1f, oldRate));
        this.lineHeight = height;
        invalidate();
    }

    /**
     * 停止波动，并通知外部画对比线
     */
    public void removeCallbacks() {
        waving = false;
        // This no-argument overload clears the flag and then uses View.removeCallbacks to drop any
        // pending frame before notifying the listener.
        removeCallbacks(waveRunnable);
        invalidate();
        drawLine();
    }

    public void setDrawLineListener(DrawLineListener drawLineListener) {
        this.drawLineListener = drawLineListener;
    }

    private void startWave() {
        if (!waving) {
            waving = true;
            postDelayed(waveRunnable, FRAME_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so that no frames keep posting for a detached view.
        waving = false;
        removeCallbacks(waveRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        int color = colors[colorId >= 0 && colorId < colors.length ? colorId : 0];
        // The circle fits the shorter side. The border is radius/30 but never under 2 px; for
        // example, radius 90 gives 3 px.
        float radius = Math.min(width, height) / 2f;
        float cx = width / 2f;
        float cy = height / 2f;
        float border = Math.max(2f, radius / 30f);

        // 底色：同色半透明的圆
        backPaint.setColor(color);
        backPaint.setAlpha(0x33);
        canvas.drawCircle(cx, cy, radius, backPaint);

        // 水：裁成圆形，水面为正弦波
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Clipping keeps both the water and the comparison line inside the disc.
        canvas.clipPath(clipPath);
        float left = cx - radius;
        float right = cx + radius;
        float bottom = cy + radius;
        // The water rises over the full diameter: with radius 100 and progress 30, the level sits
        // 60 px above the bottom.
        float level = bottom - 2 * radius * progress / 100f;
        // 空和满时水面是平的
        float amplitude = (progress <= 0f || progress >= 100f) ? 0f : radius * 0.06f;
        // One sine period spans the diameter. The surface is sampled every 2 px from left to
        // right, then the path is closed along the bottom.
        double k = 2 * Math.PI / (2 * radius);
        wavePath.reset();
        wavePath.moveTo(left, bottom);
        for (float x = left; x <= right; x += 2f) {
            float y = (float) (level + amplitude * Math.sin(k * (x - left) + phase));
            wavePath.lineTo(x, y);
        }
        wavePath.lineTo(right, bottom);
        wavePath.close();
        wavePaint.setColor(color);
        canvas.drawPath(wavePath, wavePaint);

        // 对比线
        if (lineHeight > 0) {
            // The line is placed on a band of lineHeight centered in the view. With height 200,
            // lineHeight 200 and lineRate 0.4 it lands at y 120, the same level the water reaches
            // at progress 40 with radius 100.
            float lineY = (height - lineHeight) / 2f + lineHeight * (1 - lineRate);
            linePaint.setStrokeWidth(border);
            canvas.drawLine(left, lineY, right, lineY, linePaint);
        }
        canvas.restore();

        // 外圈
        borderPaint.setColor(color);
        borderPaint.setStrokeWidth(border);
        // A stroke is centered on its path, so pulling the radius in by half the width keeps the
        // whole ring inside the view.
        canvas.drawCircle(cx, cy, radius - border / 2f, borderPaint);
    }

    /**
     * Notified with the view height when removeCallbacks() or drawLine() runs.
     */
    public interface DrawLineListener {
        void onDrawLine(int height);
    }
}
