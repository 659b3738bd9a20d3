/*
 * Extends PagerSnapHelper to track the adapter position of the selected page and report changes to
 * an OnPageListener. The snap distance is the target view's left offset horizontally and 0
 * vertically. The listener fires from inside that calculation only when the target is already
 * aligned or is the last item flush with the right edge.
 */
package com.valteza.student.diyview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class PageSnapHelper extends PagerSnapHelper {

    OnPageListener pageListener;

    /**
     * Starts at 0, so page 0 is not reported until another position has been recorded.
     */
    int currentPosition = 0;

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                }
            });
        }
    }

    public OnPageListener getPageListener() {
        return pageListener;
    }

    /**
     * Syncs the tracked page without notifying the listener; it returns this for chaining.
     */
    public PageSnapHelper setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        return this;
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int position = ((RecyclerView.LayoutParams) targetView.getLayoutParams()).getViewAdapterPosition();

        int left = targetView.getLeft();
        int right = targetView.getRight();
        int[] out = new int[]{0, 0};
        ViewGroup parentView = (ViewGroup) targetView.getParent();
        // True when the target is the last adapter item and its right edge lines up with the
        // parent's measured width.
        boolean lastItem = (position == layoutManager.getItemCount() - 1) && (right == parentView.getMeasuredWidth());
        // A positive left offset scrolls forward until the view's left edge reaches 0.
        out[0] = left;
        out[1] = 0;

        // 仅在页面已对齐或已滑到最后一项时通知
        if (pageListener != null && currentPosition != position && (out[0] == 0 || lastItem)) {
            currentPosition = position;
            pageListener.onPageSelected(position);
        }


        return out;
    }

    public PageSnapHelper setPageListener(OnPageListener onPageListener) {
        this.pageListener = onPageListener;
        return this;
    }


    public interface OnPageListener {
        void onPageSelected(int position);
    }


}
