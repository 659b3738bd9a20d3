/*
 * A ViewPager whose swiping can be switched off. When isScorll is false, both touch hooks return
 * false without calling ViewPager, so it neither takes touches from children nor pages on drag.
 * Swiping starts enabled.
 */
package com.valteza.student.diyview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPage extends ViewPager{

    private boolean isScorll = true;

    public MyViewPage(Context context) {
        super(context);
    }

    public MyViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isScorll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Not intercepting leaves the whole gesture to child views.
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScorll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }

    }

    /**
     * 设置其是否能滑动换页
     * @param isScorll false 不能换页， true 可以滑动换页。
     */
    public void setScorll(boolean isScorll) {
        this.isScorll = isScorll;
    }
}
