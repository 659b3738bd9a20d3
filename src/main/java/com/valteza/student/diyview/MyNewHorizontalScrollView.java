package com.valteza.student.diyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动列表：initDatas 把适配器的全部项依次放进内部的横向 LinearLayout，点击由各项自己的监听处理
 */
public class MyNewHorizontalScrollView extends HorizontalScrollView {

    private LinearLayout container;

    public MyNewHorizontalScrollView(Context context) {
        super(context);
    }

    public MyNewHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 用适配器的数据重建全部项（每次都重新取View）
     */
    public void initDatas(BaseAdapter adapter) {
        if (container == null) {
            if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
                container = (LinearLayout) getChildAt(0);
            } else {
                container = new LinearLayout(getContext());
                container.setOrientation(LinearLayout.HORIZONTAL);
                addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, container);
            container.addView(item);
        }
    }
}
