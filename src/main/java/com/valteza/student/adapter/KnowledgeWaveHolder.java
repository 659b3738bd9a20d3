/*
 * Wraps one RecyclerView row and offers chainable setters that find child views by id through a
 * per-holder cache. bindWaveItem is the main path. It reads an entity's current and previous
 * proficiency, picks a color by threshold, posts the fill animation, shows an up or down arrow,
 * and routes wave clicks to an ItemClickListener with the entity. The setters cast the found view
 * to the type they need, so each id must name a view of that type.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.config.AppConfig;
import com.valteza.student.diyview.WaveProgressRunnable;
import com.valteza.student.diyview.WaveView;
import com.valteza.student.entity.AnswerDetailEntity;
import com.valteza.student.entity.ExamKnowledgeEntity;
import com.valteza.student.util.SpaceItemDecoration;

import java.util.HashMap;

/**
 * “知识漩涡”图列表ViewHolder
 */
public class KnowledgeWaveHolder extends RecyclerView.ViewHolder {
    /**
     * Cache from view id to found child view, filled lazily by findView and kept as long as the
     * holder.
     */
    private HashMap<Integer, View> viewCache;

    public KnowledgeWaveHolder(View itemView) {
        super(itemView);
        this.viewCache = new HashMap();
    }

    /**
     * Colors by proficiency thresholds: p of at least 0.795 is green (id 0), p of at most 0.6049
     * is red (id 2), anything between is yellow (id 1); e.g. 0.7 gives yellow. The name is
     * returned for the animation runnable.
     */
    private String setWaveColor(float p, WaveView waveView) {
        String colorName = "";
        if (p >= 0.795f) {
            waveView.setColorId(0);
            colorName = "green";
        } else if (p <= 0.6049f) {
            waveView.setColorId(2);
            colorName = "red";
        } else {
            waveView.setColorId(1);
            colorName = "yellow";
        }
        return colorName;
    }

    /**
     * Each call adds another decoration, so calling it again on a rebind stacks spacing on the
     * same RecyclerView.
     */
    public KnowledgeWaveHolder addDecoration(Integer viewId, SpaceItemDecoration decoration) {
        RecyclerView view = (RecyclerView) findView(viewId);
        view.addItemDecoration(decoration);
        return this;
    }

    public KnowledgeWaveHolder clearDrawables(Integer viewId) {
        TextView view = (TextView) findView(viewId);
        if (view != null) {
            view.setCompoundDrawables(null, null, null, null);
        }
        return this;
    }

    /**
     * Returns the cached view, else searches the item view and stores the result; an id that finds
     * nothing stores null and is searched again on the next call. The unchecked cast means a wrong
     * target type fails at the caller.
     */
    public <T> T findView(Integer viewId) {
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.itemView.findViewById(viewId.intValue());
            this.viewCache.put(viewId, view);
        }
        return (T) view;
    }

    public KnowledgeWaveHolder setImageResource(Integer viewId, Integer resId) {
        ImageView view = (ImageView) findView(viewId);
        if (view != null) {
            view.setImageResource(resId.intValue());
        }
        return this;
    }


    //======================点击的回调接口===========================
    interface ItemClickListener {
        void onItemClick(View view, Object object);
    }

    /**
     * The listener is notified with the AnswerDetailEntity captured here; a null listener makes
     * the click do nothing.
     */
    public void setItemClickListener(Integer layoutID, final AnswerDetailEntity entity, final ItemClickListener listener) {
        ((View) findView(layoutID)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, entity);
                }
            }
        });
    }

    public KnowledgeWaveHolder setAdapter2(Integer viewId, BaseRecyclerAdapter viewAdapter) {
        RecyclerView view = (RecyclerView) findView(viewId);
        view.setAdapter(viewAdapter);
        return this;
    }

    public KnowledgeWaveHolder setLayoutManager2(Integer viewId, RecyclerView.LayoutManager layout) {
        RecyclerView view = (RecyclerView) findView(viewId);
        view.setLayoutManager(layout);
        return this;
    }

    public KnowledgeWaveHolder setText(Integer viewId, String value) {
        TextView view = (TextView) findView(viewId);
        if (view != null) {
            view.setText(value);
        }
        return this;
    }

    public KnowledgeWaveHolder setTextColor2(Integer viewId, int color) {
        TextView view = (TextView) findView(viewId);
        view.setTextColor(color);
        return this;
    }

    /**
     * Bounds are set to the drawable's minimum size because setCompoundDrawables does not size the
     * drawable itself.
     */
    public KnowledgeWaveHolder setDrawableRight(Integer viewId, Drawable drawable) {
        TextView view = (TextView) findView(viewId);
        if (view != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            view.setCompoundDrawables(null, null, drawable, null);
        }
        return this;
    }

    public KnowledgeWaveHolder setBackgroundRes(Integer viewId, int backgroundRes) {
        ((View) findView(viewId)).setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * Takes height before width; the view's parent must be a LinearLayout for the params cast to
     * hold.
     */
    public KnowledgeWaveHolder setLayoutSize(Integer viewId, int height, int width) {
        View tView = findView(viewId);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tView.getLayoutParams();
        linearParams.width = width;
        linearParams.height = height;
        tView.setLayoutParams(linearParams);
        return this;
    }

    public KnowledgeWaveHolder setVisibility2(Integer viewId, int visible) {
        ((View) findView(viewId)).setVisibility(visible);
        return this;
    }

    /**
     * 绑定“知识漩涡”图数据
     */
    public void bindWaveItem(Context context, Handler handler, Integer waveViewId, Integer progressText, Integer feedbackImage, Integer upOrDown, final ExamKnowledgeEntity entity, final ItemClickListener itemClickListener) {
        // The four ids name views in this row; the animation runs on the caller's handler, 20 ms
        // after this call.
        final WaveView waveView = findView(waveViewId);
        TextView progressTextView = (TextView) findView(progressText);
        TextView feedbackImageView = (TextView) findView(feedbackImage);
        ImageView upOrDownImage = findView(upOrDown);

        final float p = entity.getP();
        final float pO = entity.getpO();
        String kN = entity.getkN();

        // 水球百分比动画效果
        handler.postDelayed(new WaveProgressRunnable(context, p,
                waveView, progressTextView, feedbackImageView,
                setWaveColor(p, waveView), kN), 20);

        // 状态箭头显示
        if (AppConfig.TWO_DECIMAL_FORMAT.format(pO).equals(AppConfig.TWO_DECIMAL_FORMAT.format(p))) {
            // The arrow is hidden when pO and p give the same string under
            // AppConfig.TWO_DECIMAL_FORMAT, so floats differing only beyond that format's
            // precision count as unchanged.
            upOrDownImage.setVisibility(View.GONE);
        } else {
            upOrDownImage.setVisibility(View.VISIBLE);
            // p above pO shows the up arrow, otherwise the down arrow.
            if (pO < p) {
                upOrDownImage.setImageResource(R.drawable.knowledge_up_54);
            } else {
                upOrDownImage.setImageResource(R.drawable.knowledge_down_54);
            }
        }

        // 水球波动
        waveView.setDrawLineListener(new WaveView.DrawLineListener() {
            @Override
            public void onDrawLine(int lineHeight) {
                // Uses exact float inequality, unlike the formatted comparison for the arrow, so a
                // tiny change can draw the line while the arrow is hidden.
                if (p != pO) {
                    waveView.myDrawLine(pO, p, lineHeight);
                }
            }
        });

        // 水球点击事件
        waveView.setTag(entity);
        // The entity is also kept as the view tag; clicks reach itemClickListener only when it is
        // not null.
        waveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, entity);
                }
            }
        });
    }

}
