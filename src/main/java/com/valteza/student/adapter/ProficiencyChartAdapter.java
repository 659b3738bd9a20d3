/*
 * Renders one list row per knowledge group from a map of group names to task entities: the row
 * title is the map key, and a horizontal strip holds one wave chart per entity. keys is a snapshot
 * of the map's key order taken in the constructor and again by refresh, and the count and position
 * lookups use that snapshot, so refresh must run after the map changes. Each chart is colored by
 * the current proficiency, animated by a WaveProgressRunnable posted to the shared handler, given
 * an up or down arrow against the previous proficiency, and tagged with its entity for the shared
 * click listener.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.diyview.WaveProgressRunnable;
import com.valteza.student.diyview.WaveView;
import com.valteza.student.entity.CountTaskEntity;
import com.valteza.student.view.CountReportView;

import java.util.List;
import java.util.Map;

/**
 * 能力测评图表
 */
public class ProficiencyChartAdapter extends BaseAdapter {
    private Context context;
    private String[] keys;
    private Map<String, List<CountTaskEntity>> dataMap;
    /**
     * Shared by every chart; it receives the WaveView whose tag holds that chart's
     * CountTaskEntity.
     */
    private View.OnClickListener clickListener;
    /**
     * Only used to reach the base activity for logging bind failures.
     */
    private CountReportView logger;
    private android.os.Handler handler;
    private View.OnTouchListener touchListener;
    private LayoutInflater inflater;

    public ProficiencyChartAdapter(Context context, Map<String, List<CountTaskEntity>> bigData, View.OnClickListener listener, CountReportView logger, View.OnTouchListener touchListener) {
        this.context = context;
        this.dataMap = bigData;
        this.clickListener = listener;
        this.logger = logger;
        loadKeys();
        handler = new android.os.Handler();
        this.touchListener = touchListener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Row order follows the map's key iteration order, so it is stable only for a map with ordered
     * keys such as LinkedHashMap or TreeMap.
     */
    private void loadKeys() {
        keys = null;
        keys = new String[dataMap.keySet().size()];
        dataMap.keySet().toArray(keys);
    }

    @Override
    public List<CountTaskEntity> getItem(int position) {
        // Looks up through the snapshot, so a key removed from the map since the last refresh
        // yields null.
        return dataMap.get(getKeyAt(position));
    }

    public String getKeyAt(int position) {
        return keys[position];
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ProficiencyHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.answer_details_list_layout, viewGroup, false);
            holder = new ProficiencyHolder(view);
            view.setTag(holder);
        } else {
            holder = (ProficiencyHolder) view.getTag();
        }
        List<CountTaskEntity> taskEntities = getItem(position);
        holder.bind(taskEntities, position);
        return view;
    }

    public void refresh() {
        loadKeys();
        notifyDataSetChanged();
    }


    public class ProficiencyHolder {
        private TextView titleView;
        private HorizontalScrollView  scrollView;
        private LinearLayout itemsLayout;

        public ProficiencyHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.title_tv);
            itemsLayout = (LinearLayout) view.findViewById(R.id.ll_answer_items);
            scrollView = (HorizontalScrollView) view.findViewById(R.id.scroll_view_h);
        }

        public void bind(List<CountTaskEntity> item, final int position) {
            try {
                if (itemsLayout != null) {
                    // Recycled rows still hold the previous group's charts, so the strip is
                    // emptied before new ones are added.
                    itemsLayout.removeAllViews();
                }
                String knowledgeName = getKeyAt(position);
                titleView.setText(knowledgeName);
                titleView.setVisibility(View.VISIBLE);

                for (CountTaskEntity entity : item) {
                    // 昨日能力
                    final float areaOld = (float) entity.getProficiencyOld();
                    final float area = (float) entity.getProficiency();

                    // Inflated with the strip as parent for its layout params but not attached; it
                    // is added once fully set up at the end of the loop.
                    View layout = inflater.inflate(R.layout.chart_imageview_layout, itemsLayout, false);

                    final WaveView waveView = (WaveView) layout.findViewById(R.id.waveview);
                    final ImageView arrowView = (ImageView) layout.findViewById(R.id.arrow_ico);
                    TextView progressText = (TextView) layout.findViewById(R.id.me_feedback_progress_text);
                    TextView imageText = (TextView) layout.findViewById(R.id.chart_feedback_image_text);

                    String color = rateToColor(area);
                    setWaveColor(color, waveView);
                    // 进度动画
                    handler.postDelayed(new WaveProgressRunnable(layout.getContext(), area, waveView, progressText, imageText, color, entity.getKnowledgeName()), 20);

                    // Values are compared after the cast to float; the arrow hides only on exact
                    // equality, e.g. 0.72 against 0.70 shows the up arrow.
                    if (area == areaOld) {
                        arrowView.setVisibility(View.GONE); //不显示昨日能力
                    } else {
                        if (area > areaOld) {
                            arrowView.setImageResource(R.drawable.knowledge_up_54); // 箭头向上
                        } else {
                            arrowView.setImageResource(R.drawable.knowledge_down_54); // 箭头向下
                        }
                        arrowView.setVisibility(View.VISIBLE);
                    }
                    waveView.setTag(entity);
                    waveView.setOnClickListener(clickListener);
                    // The WaveView supplies the height it draws with, and the old and new
                    // proficiency captured here are handed back for drawing its line.
                    waveView.setDrawLineListener(new WaveView.DrawLineListener() {
                        @Override
                        public void onDrawLine(int height) {
                            waveView.myDrawLine(areaOld, area, height);
                        }
                    });

                    itemsLayout.addView(layout);
                }
                scrollView.setOnTouchListener(touchListener);
            } catch (Exception e) {
                logger.getBaseActivity().logException(getClass(), "error_1", e);
            }
        }

        /**
         * Thresholds: 0.795 and above is green, 0.6049 and below red, anything between yellow;
         * e.g. 0.8 gives green, 0.7 yellow, 0.6 red.
         */
        private String rateToColor(float rightRate) {
            if (rightRate >= 0.795f) {
                return "green";
            } else if (rightRate <= 0.6049f) {
                return "red";
            } else {
                return "yellow";
            }
        }

        /**
         * Maps the color name to WaveView color ids 0, 1 and 2; any name other than green or
         * yellow, including red, gets 2.
         */
        private void setWaveColor(String color, WaveView waveView) {
            if ("green".equals(color)) {
                waveView.setColorId(0);
            } else if ("yellow".equals(color)) {
                waveView.setColorId(1);
            } else {
                waveView.setColorId(2);
            }
        }
    }
}
