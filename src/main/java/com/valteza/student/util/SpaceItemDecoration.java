/*
 * Pads every RecyclerView item by a fixed spacing on the left, right and bottom, and adds top
 * spacing to position 0. With spacing 10, the first item sits 10 below the edge and adjacent items
 * are 10 apart.
 */
package com.valteza.student.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private  int spacing;

    public SpaceItemDecoration(int space) {
        spacing=space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //所有条目都设左边、右边和底部的间距
        outRect.left=spacing;
        outRect.right=spacing;
        outRect.bottom=spacing;
        //第一个条目额外设顶部间距
        if (parent.getChildPosition(view)==0) {
            outRect.top=spacing;
        }

    }
}
