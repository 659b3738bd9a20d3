/*
 * Lays out every adapter item left to right in one row and scrolls the row through scrollX.
 * rebuildChildren recreates all children when an adapter is set or its data changes, onMeasure
 * sizes the row to its tallest child, and onLayout places the children and computes maxScrollX.
 * clamp, fling and setSelection all stay within maxScrollX. Touch events go first to the children
 * and then to a GestureDetector, which drags the row, flings it through the Scroller (advanced in
 * computeScroll) and turns a confirmed tap into performItemClick for the child under the finger.
 */
package com.valteza.student.diyview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：适配器的每一项从左到右排成一行，可拖动/惯性滑动，单击某项回调 OnItemClickListener。
 * 列表项不多（班级、学科），所以每次数据变化都重建全部子View，不做回收。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Used directly as a child index, which works because rebuildChildren adds exactly one child
     * per adapter item, in order.
     */
    private int selectedPosition = INVALID_POSITION;
    /**
     * 内容总宽度减去控件宽度，即最大滚动距离
     */
    private int maxScrollX = 0;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    /**
     * Both notifications rebuild every child from the adapter.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        // A ViewGroup skips its own drawing by default; this turns drawing back on for this view.
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Any running fling is stopped and the row returns to the left edge before the new items
        // are added.
        scroller.forceFinished(true);
        scrollTo(0, 0);
        rebuildChildren();
    }

    @Override
    public View getSelectedView() {
        // Returns null for INVALID_POSITION (-1), for any index past the last child, and when
        // there is no adapter.
        if (selectedPosition < 0 || selectedPosition >= getChildCount()) {
            return null;
        }
        return getChildAt(selectedPosition);
    }

    /**
     * 选中并滚动到该项，使其尽量显示在最左边
     */
    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        View child = getSelectedView();
        if (child == null) {
            return;
        }
        // The target is the child's left edge limited to 0..maxScrollX; e.g. left 500 with
        // maxScrollX 300 scrolls to 300, so that item cannot reach the far left.
        int target = Math.max(0, Math.min(child.getLeft(), maxScrollX));
        scroller.forceFinished(true);
        // startScroll takes a distance, not an end point; invalidate leads to computeScroll, which
        // steps the animation.
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
        invalidate();
    }

    private void rebuildChildren() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // convertView is always null, so the adapter builds a fresh view for each item.
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without layout params default to their natural width and the full
                    // height of the row.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Adding in layout avoids a layout request per child; one requestLayout follows
                // after the loop.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Fixed-width items get exactly that width; the rest are measured UNSPECIFIED so they
            // take their natural width, because the row may be wider than the view.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), params.height);
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Without an exact height the view wraps its tallest child; e.g. AT_MOST 200 with a
        // tallest child of 120 and padding 10 gives 130.
        if (heightMode != MeasureSpec.EXACTLY) {
            int wanted = maxChildHeight + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        // The width comes from the parent's spec, not from the content; the overflow becomes
        // scroll range.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit at content coordinates; scrollX shifts them on screen.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // E.g. content ending at 900 with right padding 10 in a 400-wide view gives maxScrollX
        // 510; content narrower than the view gives 0.
        maxScrollX = Math.max(0, left + getPaddingRight() - (r - l));
        // If the content shrank, the scroll position is pulled back inside the new range.
        if (getScrollX() > maxScrollX) {
            scrollTo(maxScrollX, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Scroller positions are clamped, so a fling or setSelection never moves outside
            // 0..maxScrollX.
            scrollTo(clamp(scroller.getCurrX()), 0);
            // Requests another frame so the animation keeps stepping until computeScrollOffset
            // returns false.
            postInvalidate();
        }
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScrollX));
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Width plus maxScrollX equals the content width, which scroll bars use as their range.
        return getWidth() + maxScrollX;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 子View先处理，手势检测总能收到完整的事件序列
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector receives every event even when a child consumed it, so taps on clickable
        // items still drive drags and flings.
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Touching down stops a fling; returning true lets the detector follow the rest of the
            // gesture.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (getParent() != null) {
                // Once a drag starts, the parent is told not to intercept, so it does not take
                // over the horizontal gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // distanceX is positive when the finger moves left, which scrolls the row forward.
            scrollTo(clamp(getScrollX() + (int) distanceX), 0);
            awakenScrollBars();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward swipe gives a negative velocityX but must
            // increase scrollX; the fling is bounded to 0..maxScrollX.
            scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Adding scrollX converts the touch into the content coordinates the children are laid
            // out in; y needs no offset since the row never scrolls vertically.
            int x = (int) e.getX() + getScrollX();
            int y = (int) e.getY();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    performItemClick(child, i, adapter.getItemId(i));
                    break;
                }
            }
            return true;
        }
    };
}
