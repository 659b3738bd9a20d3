/*
 * Replacement for the FancyCoverFlow widget's adapter (com.dalong.francyconverflow), written from
 * the app's callers: subclasses build each cover in getCoverFlowItem(position, reusableView,
 * parent), which getView hands on to.
 */
package com.dalong.francyconverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    @Override
    public final View getView(int position, View reusableView, ViewGroup parent) {
        return getCoverFlowItem(position, reusableView, parent);
    }

    /** 生成第 position 个封面 */
    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
