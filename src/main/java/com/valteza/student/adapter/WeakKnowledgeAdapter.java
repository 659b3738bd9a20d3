/*
 * Shows WeakKnowledgeEntity rows as WaveView charts. Each bind colors the wave by proficiency
 * band, creates a WaveProgressRunnable for the row, stores it in drawers under the row's position,
 * and posts it on the handler after 20 ms. An arrow shows whether proficiency rose or fell
 * compared with the old value. refreshProgress later goes through every stored runnable and calls
 * setProgressData on its wave.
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
import com.valteza.student.entity.WeakKnowledgeEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeakKnowledgeAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener listener;
    private List<WeakKnowledgeEntity> datas;
    private LayoutInflater inflater;

    /**
     * Keyed by position, so binding the same position again replaces its entry. LinkedHashMap
     * keeps the order in which positions were first added, and refreshProgress walks them in that
     * order.
     */
    private Map<Integer, WaveProgressRunnable> drawers;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * adapter.
     */
    private Handler handler;

    /**
     * Does nothing until at least one row has been bound.
     */
    public void refreshProgress(){
        if (drawers!=null&&drawers.size()>0) {
            for (Integer i:drawers.keySet()){
                drawers.get(i).getWaveView().setProgressData();
            }
        }
    }

    public WeakKnowledgeAdapter(List<WeakKnowledgeEntity> datas, Context context, View.OnClickListener listener) {
        this.datas = datas;
        this.context = context;
        this.listener = listener;
        // The map is created empty here; entries are added only in bindItem.
        handler = new Handler();
        drawers=new LinkedHashMap<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public WeakKnowledgeEntity getItem(int i) {
        return datas.get(i);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        WeakKnowledgeHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.chart_imageview_layout, arg2, false);
            holder = new WeakKnowledgeHolder(view);
            view.setTag(holder);
        } else {
            holder = (WeakKnowledgeHolder) view.getTag();
        }
        final WeakKnowledgeEntity knowledge = getItem(position);
        holder.bindItem(position, knowledge);
        return view;
    }

    public class WeakKnowledgeHolder {
        private WaveView waveView;
        private TextView progressText, chartText;
        private ImageView arrowIcon;

        public WeakKnowledgeHolder(View view) {
            waveView = (WaveView) view.findViewById(R.id.waveview);
            progressText = (TextView) view.findViewById(R.id.me_feedback_progress_text);
            chartText = (TextView) view.findViewById(R.id.chart_feedback_image_text);
            arrowIcon = (ImageView) view.findViewById(R.id.arrow_ico);
        }

        /**
         * Sets the wave color id and returns the matching color name, which is passed on to the
         * progress runnable. A rate of 0.795 or more is green, with id 0; 0.6049 or less is red,
         * with id 2; anything between is yellow, with id 1. For example 0.80 is green, 0.70 is
         * yellow and 0.60 is red.
         */
        public String applyRateColor(float rate, WaveView waveView, int i) {
            String color;
            if (rate >= 0.795f) {
                waveView.setColorId(0);
                color = "green";
            } else if (rate <= 0.6049f) {
                waveView.setColorId(2);
                color = "red";
            } else {
                waveView.setColorId(1);
                color = "yellow";
            }
            return color;
        }

        public void bindItem(final int i, WeakKnowledgeEntity knowledge) {
            final float rightRate = (float) knowledge.getProficiency();
            final float oldRate = (float) knowledge.getProficiencyOld();
            String color = applyRateColor(rightRate, waveView, i);

            drawers.put(
                    i,
                    new WaveProgressRunnable(context, rightRate, waveView, progressText,
                            chartText, color, knowledge.getKnowledgeName())
            );
            // The runnable that was just stored is posted with a 20 ms delay.
            handler.postDelayed(drawers.get(i), 20);

            // The comparison uses the strings TWO_DECIMAL_FORMAT produces, so two rates that
            // format the same hide the arrow even if the floats differ. Otherwise the arrow points
            // up when the rate rose and down when it fell.
            if (AppConfig.TWO_DECIMAL_FORMAT.format(oldRate).equals(
                    AppConfig.TWO_DECIMAL_FORMAT.format(rightRate))) {
                arrowIcon.setVisibility(View.GONE);
            } else {
                arrowIcon.setVisibility(View.VISIBLE);
                if (oldRate < rightRate) {
                    arrowIcon.setImageResource(R.drawable.knowledge_up_54);
                } else {
                    arrowIcon.setImageResource(R.drawable.knowledge_down_54);
                }
            }

            // This callback compares the raw floats instead, so it can draw the line between the
            // old and new rates even while the arrow is hidden.
            waveView.setDrawLineListener(new WaveView.DrawLineListener() {

                @Override
                public void onDrawLine(int height) {
                    if (rightRate != oldRate) {
                        waveView.myDrawLine(oldRate, rightRate, height);
                    }
                }
            });
            // The entity is stored in the wave's tag, so the outer click listener can read it from
            // the view it receives.
            waveView.setTag(knowledge);
            waveView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onClick(arg0);
                    }
                }
            });
        }
    }

}
