/*
 * Implements a vertical picker whose scroll position is a single pixel offset; item i is centered
 * exactly when offset equals i * itemHeight. Dragging, flinging and tap-to-scroll all change
 * offset through scrollToOffset, which clamps it, derives currentIndex by rounding and notifies
 * the listener when the index changes. A Scroller drives flings and short animations from
 * computeScroll, and motion that stops between rows is snapped to the nearest row. Subclasses
 * restyle rows by overriding drawItem, which receives each row's unscaled distance from the
 * center.
 */
package com.valteza.student.diyview.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 竖直滚轮选择器：一列文字，选中项固定在中间一行，上下拖动/惯性滑动后对齐到最近的一项，
 * 点击上下的项也会滚过去。用户滑动使选中项改变时回调 OnWheelChangedListener。
 */
public class WheelView extends View {

    private static final int SELECTED_COLOR = 0xFF333333;
    private static final int NORMAL_COLOR = 0xFF999999;
    private static final int DIVIDER_COLOR = 0xFFDDDDDD;

    /**
     * Starts empty; touches are passed to View until there are entries and itemHeight is positive.
     */
    protected CharSequence[] entries = new CharSequence[0];
    protected int currentIndex = 0;
    protected int visibleItems = 5;
    protected int itemHeight;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();

    /**
     * 当前滚动位置（像素）：第 i 项在中间时为 i * itemHeight
     */
    protected float offset = 0f;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * lastY feeds the incremental drag movement, and downY is kept to decide when the touch slop
     * is crossed.
     */
    private float lastY;
    private float downY;
    private boolean dragging;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private OnWheelChangedListener listener;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(DIVIDER_COLOR);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    /**
     * 设置显示的文字，选中项超出范围时落到最后一项
     */
    public void setEntries(CharSequence... entries) {
        this.entries = entries;
        scroller.forceFinished(true);
        // Keeps the current index while it is still valid, otherwise moves to the last entry. An
        // empty array gives index 0, because the lower clamp is applied last.
        currentIndex = Math.max(0, Math.min(currentIndex, this.entries.length - 1));
        offset = currentIndex * itemHeight;
        invalidate();
    }

    /**
     * 设置可见的行数（决定控件高度）
     */
    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        requestLayout();
        invalidate();
    }

    /**
     * 文字大小（像素）
     */
    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        // Rows are 2.2 times the text size, truncated, so a 48 px size gives 105 px rows. offset
        // is rebuilt so the same item stays centered.
        itemHeight = (int) (textSize * 2.2f);
        offset = currentIndex * itemHeight;
        requestLayout();
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 直接选中某项（不回调监听）
     */
    public void setCurrentIndex(int index) {
        scroller.forceFinished(true);
        // No listener call happens here. A pending fling or snap is cancelled first so that it
        // cannot move the selection afterwards.
        currentIndex = Math.max(0, Math.min(index, entries.length - 1));
        offset = currentIndex * itemHeight;
        invalidate();
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only an unspecified width is computed from the widest entry; otherwise the given size is
        // used.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            float maxText = 0;
            for (CharSequence entry : entries) {
                maxText = Math.max(maxText, textPaint.measureText(String.valueOf(entry)));
            }
            width = (int) maxText + getPaddingLeft() + getPaddingRight();
        }
        // Asks for exactly visibleItems rows plus padding; resolveSize then applies the parent's
        // limit.
        int wantedHeight = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemHeight <= 0) {
            return;
        }
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // 选中行上下的分隔线
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, dividerPaint);
        for (int i = 0; i < entries.length; i++) {
            float delta = i * itemHeight - offset;
            // Rows farther than half the height plus one row from the center cannot be visible, so
            // they are skipped.
            if (Math.abs(delta) > getHeight() / 2f + itemHeight) {
                continue;
            }
            textPaint.setColor(i == currentIndex ? SELECTED_COLOR : NORMAL_COLOR);
            drawItem(canvas, entries[i], centerY, delta);
        }
    }

    /**
     * 画一项文字
     *
     * @param centerY 选中行中心的y
     * @param delta   该项中心相对选中行中心的距离（未变形）
     */
    protected void drawItem(Canvas canvas, CharSequence text, float centerY, float delta) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent centers the glyph box on
        // the row.
        float baseline = centerY + delta - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(String.valueOf(text), getWidth() / 2f, baseline, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (entries.length == 0 || itemHeight <= 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping the scroller lets a touch catch a running fling. The parent is told not
                // to intercept, so vertical drags stay with the wheel.
                scroller.forceFinished(true);
                lastY = downY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging begins only after the finger moves beyond touchSlop from the down
                // point; smaller movements end as a tap.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger down lowers offset, which brings earlier items toward the
                    // center.
                    scrollToOffset(offset - (event.getY() - lastY));
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity is in pixels per second, capped at the system maximum. It is
                    // negated because offset grows as the finger moves up, and the fling is
                    // bounded to [0, maxOffset].
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, (int) offset, 0, -velocity, 0, 0, 0, maxOffset());
                        invalidate();
                    } else {
                        snapToNearest();
                    }
                } else {
                    // 点击：滚到被点的那一项
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // For example, offset 210, itemHeight 105, centerY 262.5 and a tap at y 367.5
                    // give (210 + 105) / 105 = 3, so item 3 scrolls to the center. smoothScrollTo
                    // clamps taps outside the list.
                    int target = Math.round((offset + event.getY() - centerY) / itemHeight);
                    smoothScrollTo(target);
                    performClick();
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToNearest();
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private int maxOffset() {
        // Offset of the last item; it is 0 for an empty or one-item list.
        return Math.max(0, (entries.length - 1) * itemHeight);
    }

    /**
     * 滚到指定位置，选中项随之变化并回调
     */
    private void scrollToOffset(float newOffset) {
        offset = Math.max(0, Math.min(newOffset, maxOffset()));
        // Rounding picks the nearest row: offset 160 with 105 px rows gives 1.52, so index 2.
        // Scroller animations also come through here, so they notify the listener too.
        int newIndex = Math.max(0, Math.min(Math.round(offset / itemHeight), entries.length - 1));
        if (newIndex != currentIndex) {
            int oldIndex = currentIndex;
            currentIndex = newIndex;
            if (listener != null) {
                listener.onWheelChanged(this, oldIndex, newIndex);
            }
        }
        invalidate();
    }

    private void snapToNearest() {
        smoothScrollTo(Math.round(offset / itemHeight));
    }

    private void smoothScrollTo(int index) {
        index = Math.max(0, Math.min(index, entries.length - 1));
        int target = index * itemHeight;
        scroller.forceFinished(true);
        // Animates over 250 ms from the current offset. The Scroller works in ints, so any
        // fractional part of offset is dropped.
        scroller.startScroll(0, (int) offset, 0, target - (int) offset, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // scrollToOffset invalidates, so computeScroll is called again for the next frame. A
            // fling that ends off a row boundary is followed by a short snap.
            scrollToOffset(scroller.getCurrY());
            if (scroller.isFinished() && (int) offset % itemHeight != 0) {
                // 惯性滑动停下后对齐到最近的一项
                snapToNearest();
            }
        }
    }
}
