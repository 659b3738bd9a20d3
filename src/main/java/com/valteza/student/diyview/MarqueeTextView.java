/*
 * Sets up a TextView in both constructors as a single-line marquee that repeats without end, and
 * reports it as focused at all times so the scrolling does not depend on real focus.
 */
package com.valteza.student.diyview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯TextView：单行、无限循环滚动，不需要获得焦点也会一直滚动
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat indefinitely.
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
    }

    // 始终当作已获得焦点，跑马灯才会滚动
    @Override
    public boolean isFocused() {
        return true;
    }
}
