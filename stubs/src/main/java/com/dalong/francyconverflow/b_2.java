/*
 * Replacement for the FancyCoverFlow widget's adapter (com.dalong.francyconverflow), written from
 * the app's callers, under the name they use (b_2, the cover-flow adapter): subclasses build each
 * cover in a(position, reusableView, parent), which getView hands on to.
 */
package com.dalong.francyconverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class b_2 extends BaseAdapter {

    @Override
    public final View getView(int position, View reusableView, ViewGroup parent) {
        return a(position, reusableView, parent);
    }

    /** 生成第 position 个封面 */
    public abstract View a(int position, View reusableView, ViewGroup parent);
}
