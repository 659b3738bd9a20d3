/*
 * Attaches a PageSnapHelper in both constructors and relays its page-selected events: the position
 * is first stored in currentPosition and then passed to the optional PageChangedListener.
 * resetCurrentPostion sets this view and the snap helper back to position 0 together. LoopAdapter
 * reports Integer.MAX_VALUE items when there is more than one entry, so scrolling appears endless.
 */
package com.valteza.student.diyview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.valteza.student.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 无限循环翻页的横向RecyclerView（轮播用）：LoopAdapter 把位置对数据条数取模，
 * 翻页对齐由 PageSnapHelper 完成，每翻到新的一页回调 PageChangedListener。
 * 回调的位置是适配器位置（可能大于数据条数），由调用方取模。
 */
public class RLoopRecyclerView extends RecyclerView {

    private PageSnapHelper snapHelper;
    private PageChangedListener pageChangedListener;
    /**
     * Changed only by the snap helper's callback and by resetCurrentPostion.
     */
    private int currentPosition = 0;

    public RLoopRecyclerView(Context context) {
        super(context);
        init();
    }

    public RLoopRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        snapHelper = new PageSnapHelper();
        snapHelper.setPageListener(new PageSnapHelper.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (pageChangedListener != null) {
                    pageChangedListener.onPageSelected(position);
                }
            }
        });
        snapHelper.attachToRecyclerView(this);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * 回到第一页（数据刷新前调用）
     */
    public void resetCurrentPostion() {
        currentPosition = 0;
        // The helper is reset as well, so both sides agree on page 0.
        snapHelper.setCurrentPosition(0);
        scrollToPosition(0);
    }

    public void setOnPageChangedListener(PageChangedListener listener) {
        this.pageChangedListener = listener;
    }

    public interface PageChangedListener {
        void onPageSelected(int position);
    }

    /**
     * 循环适配器：有多条数据时条目数为 Integer.MAX_VALUE，绑定时把位置换算成真实数据下标
     */
    public abstract static class LoopAdapter<VH extends ViewHolder> extends Adapter<VH> {

        protected List<MessageEntity> datas = new ArrayList<>();

        public void setData(List<MessageEntity> datas) {
            // The list is stored as given and nothing is notified; the caller must notify the
            // adapter. It must not be null, since getItemCount calls size() on it.
            this.datas = datas;
        }

        @Override
        public int getItemCount() {
            // With zero or one entry the real count is returned, so a single item does not loop
            // and an empty list binds nothing.
            if (datas.size() <= 1) {
                return datas.size();
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // E.g. with 3 entries, adapter position 7 binds entry 7 % 3 = 1. The count is 0 when
            // the list is empty, so this is never reached with size 0.
            onBindRealViewHolder(holder, position % datas.size());
        }

        public abstract void onBindRealViewHolder(VH holder, int position);
    }
}
