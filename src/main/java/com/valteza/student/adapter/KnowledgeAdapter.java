/*
 * Shows knowledge points as one wave chart per list row, coloured by proficiency and animated
 * through a shared Handler. A selected index greys out every item except the selected one, and −1
 * means no selection, so all items keep their proficiency colours. Each chart shows an arrow when
 * the current and previous proficiency format differently, draws a line between them when they
 * differ at all, and reports clicks to the OnItemActionListener along with the adapter's level.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.config.AppConfig;
import com.valteza.student.diyview.WaveProgressRunnable;
import com.valteza.student.diyview.WaveView;
import com.valteza.student.entity.StudentKnowledgeEntity;

import java.util.List;

/**
 * Knowledge list adapter
 */

public class KnowledgeAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<StudentKnowledgeEntity> items;
    private Handler handler;

    private boolean animate = true;

    private OnItemActionListener listener;

    /**
     * Passed back unchanged to the listener with every click.
     */
    private int level;
    /**
     * A value of −1 means no selection; any other value greys out every other position.
     */
    private int selectedIndex;

    public KnowledgeAdapter(Context context, List<StudentKnowledgeEntity> items, int selectedIndex, int level, OnItemActionListener l) {
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.items = items;

        inflater = LayoutInflater.from(this.context);
        handler = new Handler();

        this.level = level;

        this.listener = l;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public StudentKnowledgeEntity getItem(int i) {

        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {
        KnowledgeViewHolder holder = null;
        if (null == v) {
            v = inflater.inflate(R.layout.chart_imageview_layout, viewGroup, false);
            holder = new KnowledgeViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (KnowledgeViewHolder) v.getTag();
        }

        holder.bind(i, getItem(i));
        return v;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Takes effect only when rows are bound again, for example after notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public class KnowledgeViewHolder {

        private WaveView waveView;

        private TextView progressText;
        private TextView feedbackText;

        private ImageView arrowIcon;

        public KnowledgeViewHolder(View v) {
            waveView = (WaveView) v.findViewById(R.id.waveview);
            progressText = (TextView) v.findViewById(R.id.me_feedback_progress_text);
            feedbackText = (TextView) v.findViewById(R.id.chart_feedback_image_text);
            arrowIcon = (ImageView) v.findViewById(R.id.arrow_ico);
        }

        /**
         * Selection overrides proficiency. With selectedIndex 2, position 0 is gray (id 3)
         * whatever its rate. At position 2, or with no selection, 0.8 gives green (0), 0.5 gives
         * red (2) and 0.7 gives yellow (1). The colour id is set on the wave as a side effect.
         */
        public String pickColor(float rightRate, WaveView waveView, int pos) {

            String colorName = "green";
            if (pos != selectedIndex && selectedIndex != -1) {
                colorName = "gray";
                waveView.setColorId(3);
            } else if (rightRate >= 0.795F) {
                colorName = "green";
                waveView.setColorId(0);
            } else if (rightRate <= 0.6049F) {
                colorName = "red";
                waveView.setColorId(2);
            } else {
                colorName = "yellow";
                waveView.setColorId(1);
            }

            return colorName;
        }

        public void bind(final int position, StudentKnowledgeEntity item) {
            final float rightRate = item.getProficiency();
            final float oldRightRate = item.getProficiencyOld();

            // pickColor runs while the runnable is built, so the wave colour id is set at once and
            // the runnable receives the matching colour name.
            handler.postDelayed(new WaveProgressRunnable(context, rightRate, waveView, progressText, feedbackText, pickColor(rightRate, waveView, position), item.getKnowledgeName()), 20);

            // Compares both rates after formatting them with AppConfig.ONE_DECIMAL_FORMAT, so two
            // rates that format the same hide the arrow even when they differ.
            if (AppConfig.ONE_DECIMAL_FORMAT.format(oldRightRate).equals(AppConfig.ONE_DECIMAL_FORMAT.format(rightRate))) {
                arrowIcon.setVisibility(View.GONE);
            } else {
                arrowIcon.setVisibility(View.VISIBLE);
                if (oldRightRate < rightRate)
                    arrowIcon.setImageResource(R.drawable.knowledge_up_54);
                else
                    arrowIcon.setImageResource(R.drawable.knowledge_down_54);
            }

            waveView.setDrawLineListener(new WaveView.DrawLineListener() {
                @Override
                public void onDrawLine(int maxWidth) {

                    // Uses an exact comparison, unlike the arrow check, so a change too small to
                    // show an arrow still draws a line.
                    if (rightRate != oldRightRate)
                        waveView.myDrawLine(oldRightRate, rightRate, maxWidth);
                }
            });
            waveView.setTag(item);
            // A new listener on every bind captures this row's position, so a recycled view
            // reports the position it shows now.
            waveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener)
                        listener.onItemAction(position, level, v);
                }
            });

        }
    }

    public interface OnItemActionListener {
        void onItemAction(int position, int level, View v);
    }
}
