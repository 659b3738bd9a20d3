/*
 * Adds only the two constructors, so initDatas, the container handling and the tab click listener
 * all behave as in MyHorizontalScrollView.
 */
package com.valteza.student.diyview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向滚动列表：与 MyHorizontalScrollView 相同的 initDatas，点击由各项自己的监听处理
 */
public class MyNewHorizontalScrollView extends MyHorizontalScrollView {

    public MyNewHorizontalScrollView(Context context) {
        super(context);
    }

    public MyNewHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
