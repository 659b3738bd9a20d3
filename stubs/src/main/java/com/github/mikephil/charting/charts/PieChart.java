/*
 * Replacement for MPAndroidChart (com.github.mikephil.charting, 2.0.x API), written from the app's
 * callers: a pie chart view that keeps the data and settings it is given and draws the slices
 * plainly with Canvas (arcs, an optional hole and transparent ring, centre text, a legend on the
 * right). Tapping a slice selects it and calls the OnChartValueSelectedListener; tapping it again
 * or outside the pie clears the selection (onNothingSelected). Dragging turns the pie when
 * rotation is enabled.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

/**
 * Draws a pie chart onto a plain View with Canvas. MPAndroidChart's PieChart instead sits on a
 * chain of chart base classes that ends in a ViewGroup, so here only the methods declared in this
 * class exist.
 */
public class PieChart extends View {

    private PieData data;
    private boolean usePercentValues;
    /**
     * The description starts empty, so none is drawn until setDescription is called.
     * MPAndroidChart 2.x starts with the text "Description" and draws it in the corner.
     */
    private String description = "";
    private boolean drawHoleEnabled = true;
    private boolean holeTransparent;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int transparentCircleColor = Color.WHITE;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean drawSliceText = true;
    private boolean drawCenterText = true;
    private String centerText;
    private float centerTextSize;
    private int centerTextColor = Color.BLACK;
    private OnChartValueSelectedListener selectedListener;
    private final Legend legend = new Legend();

    /** 当前选中扇区的 x 下标，-1 表示没有 */
    private int highlighted = -1;
    /** 动画进度（0..1） */
    private float phase = 1f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path path = new Path();

    private final float touchSlop;
    private float downX, downY, lastTouchAngle;
    private boolean rotating;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerTextSize = dp(12f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    /** 中间的圆透明（之后 setHoleColor 会重新给它上色） */
    public void setHoleColorTransparent(boolean enabled) {
        holeTransparent = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
        holeTransparent = false;
    }

    /** 中间圆的半径，占饼半径的百分比 */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** 半透明外环的半径，占饼半径的百分比 */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /** 第一个扇区开始的角度（度，顺时针，0 为三点钟方向） */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    /** 中间文字字号（dp） */
    public void setCenterTextSize(float size) {
        centerTextSize = dp(size);
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    public Legend getLegend() {
        return legend;
    }

    /** 设置选中的扇区，null 清除选中 */
    public void highlightValues(Highlight[] highs) {
        // Only the first Highlight is used and any others are ignored, so at most one slice is
        // shifted out. MPAndroidChart keeps the whole array and draws every highlighted slice
        // shifted.
        highlighted = (highs == null || highs.length == 0 || highs[0] == null) ? -1 : highs[0].getXIndex();
        invalidate();
    }

    /** 扇区按纵向进度展开的动画 */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    // ---------------- 绘制 ----------------

    private List<Entry> entries() {
        if (data == null || data.getDataSet() == null) {
            return null;
        }
        return data.getDataSet().getYVals();
    }

    private float total(List<Entry> entries) {
        float sum = 0f;
        for (Entry e : entries) {
            sum += Math.abs(e.getVal());
        }
        return sum;
    }

    private String xLabel(int xIndex) {
        List<String> xVals = data.getXVals();
        if (xVals == null || xIndex < 0 || xIndex >= xVals.size()) {
            return "";
        }
        return xVals.get(xIndex) == null ? "" : xVals.get(xIndex);
    }

    private boolean hasLegend(List<Entry> entries) {
        for (Entry e : entries) {
            if (xLabel(e.getXIndex()).length() > 0) {
                return true;
            }
        }
        return false;
    }

    private float legendWidth(List<Entry> entries) {
        if (!hasLegend(entries)) {
            return 0f;
        }
        textPaint.setTextSize(dp(10f));
        float max = 0f;
        for (Entry e : entries) {
            max = Math.max(max, textPaint.measureText(xLabel(e.getXIndex())));
        }
        return dp(8f) + dp(4f) + max + dp(legend.getXEntrySpace());
    }

    private float centerX;
    private float centerY;
    private float radius;

    private void computeGeometry(List<Entry> entries) {
        float shift = data.getDataSet() == null ? 0f : dp(data.getDataSet().getSelectionShift());
        float w = getWidth() - getPaddingLeft() - getPaddingRight() - legendWidth(entries);
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        radius = Math.max(0f, Math.min(w, h) / 2f - shift);
        centerX = getPaddingLeft() + w / 2f;
        centerY = getPaddingTop() + h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Entry> entries = entries();
        // When no data has been set, or the data set has no entries, nothing at all is drawn.
        // MPAndroidChart instead draws its no-data text in the middle of the view when no data has
        // been set.
        if (entries == null || entries.isEmpty()) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        computeGeometry(entries);
        float sum = total(entries);
        float holeR = drawHoleEnabled ? radius * holeRadius / 100f : 0f;
        float space = dataSet.getSliceSpace();

        // 扇区
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = sum == 0f ? 0f : Math.abs(entries.get(i).getVal()) / sum * 360f * phase;
            if (sweep > space) {
                float r = radius;
                float cx = centerX;
                float cy = centerY;
                if (entries.get(i).getXIndex() == highlighted) {
                    // 选中的扇区沿中线外移
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float shift = dp(dataSet.getSelectionShift());
                    cx += (float) Math.cos(mid) * shift;
                    cy += (float) Math.sin(mid) * shift;
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(dataSet.getColor(i));
                drawSlice(canvas, cx, cy, r, holeR, angle + space / 2f, sweep - space);
            }
            angle += sweep;
        }

        // 中间的圆和半透明外环
        if (drawHoleEnabled) {
            if (phase >= 1f && transparentCircleRadius > holeRadius) {
                paint.setColor(transparentCircleColor & 0x60FFFFFF);
                drawSlice(canvas, centerX, centerY, radius * transparentCircleRadius / 100f, holeR, 0f, 360f);
            }
            if (!holeTransparent) {
                paint.setColor(holeColor);
                canvas.drawCircle(centerX, centerY, holeR, paint);
            }
        }

        drawValues(canvas, entries, sum, holeR);

        // 中间文字，"\n" 换行
        if (drawCenterText && centerText != null) {
            textPaint.setTextSize(centerTextSize);
            textPaint.setColor(centerTextColor);
            String[] lines = centerText.split("\n");
            float lineHeight = textPaint.getFontSpacing();
            float y = centerY - lineHeight * (lines.length - 1) / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
            for (String line : lines) {
                canvas.drawText(line, centerX, y, textPaint);
                y += lineHeight;
            }
        }

        drawLegend(canvas, entries);

        if (description != null && description.length() > 0) {
            textPaint.setTextSize(dp(8f));
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(5f), getHeight() - getPaddingBottom() - dp(5f), textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    /** 画一个扇区（innerR > 0 时为环形） */
    private void drawSlice(Canvas canvas, float cx, float cy, float r, float innerR, float start, float sweep) {
        if (sweep <= 0f) {
            return;
        }
        oval.set(cx - r, cy - r, cx + r, cy + r);
        if (innerR <= 0f) {
            if (sweep >= 360f) {
                canvas.drawCircle(cx, cy, r, paint);
            } else {
                canvas.drawArc(oval, start, sweep, true, paint);
            }
            return;
        }
        path.reset();
        if (sweep >= 360f) {
            path.addCircle(cx, cy, r, Path.Direction.CW);
            path.addCircle(cx, cy, innerR, Path.Direction.CCW);
        } else {
            path.arcTo(oval, start, sweep);
            oval.set(cx - innerR, cy - innerR, cx + innerR, cy + innerR);
            path.arcTo(oval, start + sweep, -sweep);
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    /** 扇区上的数值和 x 标签 */
    private void drawValues(Canvas canvas, List<Entry> entries, float sum, float holeR) {
        // Values are drawn whenever the data's value text size is above zero. In MPAndroidChart,
        // the data set's draw-values flag decides this instead.
        boolean drawValues = data.getValueTextSize() > 0f;
        if (!drawValues && !drawSliceText) {
            return;
        }
        textPaint.setTextSize(dp(drawValues ? data.getValueTextSize() : 13f));
        textPaint.setColor(data.getValueTextColor());
        float labelR = holeR > 0f ? (radius + holeR) / 2f : radius * 2f / 3f;
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = sum == 0f ? 0f : Math.abs(e.getVal()) / sum * 360f * phase;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = centerX + (float) Math.cos(mid) * labelR;
            float y = centerY + (float) Math.sin(mid) * labelR;
            float value = usePercentValues && sum != 0f ? Math.abs(e.getVal()) / sum * 100f : e.getVal();
            String text = data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
            if (drawValues) {
                canvas.drawText(text, x, y, textPaint);
                y += textPaint.getFontSpacing();
            }
            if (drawSliceText) {
                canvas.drawText(xLabel(e.getXIndex()), x, y, textPaint);
            }
            angle += sweep;
        }
    }

    /** 图例：饼的右侧，每项一个色块和 x 标签 */
    private void drawLegend(Canvas canvas, List<Entry> entries) {
        if (!hasLegend(entries)) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        textPaint.setTextSize(dp(10f));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = dp(8f);
        float lineHeight = Math.max(formSize, textPaint.getFontSpacing()) + dp(legend.getYEntrySpace());
        float x = getWidth() - getPaddingRight() - legendWidth(entries) + dp(legend.getXEntrySpace());
        float y = centerY - lineHeight * entries.size() / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            paint.setColor(dataSet.getColor(i));
            canvas.drawRect(x, y + (lineHeight - formSize) / 2f, x + formSize, y + (lineHeight + formSize) / 2f, paint);
            textPaint.setTextSize(dp(10f));
            canvas.drawText(xLabel(entries.get(i).getXIndex()), x + formSize + dp(4f),
                    y + lineHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            y += lineHeight;
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // ---------------- 触摸 ----------------

    private float angleOf(float x, float y) {
        double a = Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        return (float) ((a + 360.0) % 360.0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Entry> entries = entries();
        if (entries == null || entries.isEmpty()) {
            return super.onTouchEvent(event);
        }
        computeGeometry(entries);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastTouchAngle = angleOf(downX, downY);
                rotating = false;
                disallowParentIntercept(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotationEnabled && (rotating || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)) {
                    rotating = true;
                    float a = angleOf(event.getX(), event.getY());
                    rotationAngle = ((rotationAngle + a - lastTouchAngle) % 360f + 360f) % 360f;
                    lastTouchAngle = a;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                disallowParentIntercept(false);
                if (!rotating && Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
                    performClick();
                    selectAt(entries, event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                disallowParentIntercept(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** 拖动转饼时不让父控件（如列表）抢走触摸 */
    private void disallowParentIntercept(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /** 点中扇区则选中并回调，点中已选中的扇区或饼外则清除选中 */
    private void selectAt(List<Entry> entries, float x, float y) {
        int index = -1;
        if (Math.hypot(x - centerX, y - centerY) <= radius) {
            float touch = ((angleOf(x, y) - rotationAngle) % 360f + 360f) % 360f;
            float sum = total(entries);
            float angle = 0f;
            for (int i = 0; i < entries.size(); i++) {
                angle += sum == 0f ? 0f : Math.abs(entries.get(i).getVal()) / sum * 360f;
                if (touch < angle) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0 || entries.get(index).getXIndex() == highlighted) {
            highlighted = -1;
            invalidate();
            if (selectedListener != null) {
                selectedListener.onNothingSelected();
            }
            return;
        }
        Entry e = entries.get(index);
        highlighted = e.getXIndex();
        invalidate();
        if (selectedListener != null) {
            selectedListener.onValueSelected(e, 0, new Highlight(e.getXIndex(), 0));
        }
    }
}
