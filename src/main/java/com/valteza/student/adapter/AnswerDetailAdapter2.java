/*
 * Shows a vertical list with one row per key of a map from a status key to knowledge entities,
 * each row holding a horizontal strip of wave charts, one per entity. The keys are copied into an
 * array by refreshKeys, and that array alone decides row count and order, so the map must not
 * change without a following call to refresh. Each bind empties the row's strip and inflates a
 * chart per entity. It colors the chart from the row key, starts its fill animation through the
 * shared Handler after 20 ms, and routes clicks to the listener given at construction, with the
 * entity as the view tag.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.config.AppConfig;
import com.valteza.student.diyview.WaveProgressRunnable;
import com.valteza.student.diyview.WaveView;
import com.valteza.student.entity.StudentKnowledgeEntity;

import java.util.List;
import java.util.Map;

/**
 * 知识漩涡适配器
 */
public class AnswerDetailAdapter2 extends BaseAdapter {
    /**
     * Snapshot of the map's key set; row i shows the list stored under keys[i], in the map's own
     * iteration order.
     */
    private String[] keys = null;
    private Context context;
    private LayoutInflater inflater;
    private Map<String, List<StudentKnowledgeEntity>> dataMap;
    private View.OnClickListener itemClickListener;
    /**
     * Created on the constructing thread, so the animations it posts run on that thread's looper;
     * one Handler is shared by all rows.
     */
    private Handler handler;

    public AnswerDetailAdapter2(Context context, Map<String, List<StudentKnowledgeEntity>> datas, View.OnClickListener itemClickListener) {
        this.context = context;
        this.dataMap = datas;
        // Must run before any getCount call, since getCount reads keys.length and keys starts as
        // null.
        refreshKeys();
        inflater = LayoutInflater.from(this.context); //得到一个LayoutInfalater对象用来导入布局

        this.itemClickListener = itemClickListener;
        handler = new Handler();
    }

    private String getKeyAt(int position) {
        return keys[position];
    }

    /**
     * Builds a fresh array sized to the current key count and fills it from the key set; an empty
     * map gives zero rows.
     */
    private void refreshKeys() {
        keys = null;
        keys = new String[dataMap.keySet().size()];
        dataMap.keySet().toArray(keys);
    }

    /**
     * Looks the row's list up by key, so the list comes from the map as it is now, while the key
     * comes from the last refreshKeys.
     */
    @Override
    public List<StudentKnowledgeEntity> getItem(int position) {
        return dataMap.get(getKeyAt(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    /**
     * Reuses a recycled row and its holder when given one, and always rebinds, because bindItems
     * rebuilds the whole chart strip.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerDetailHolder detailHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.answer_details_list_layout, parent, false);
            detailHolder = new AnswerDetailHolder(convertView);
            convertView.setTag(detailHolder);
        } else {
            detailHolder = (AnswerDetailHolder) convertView.getTag();
        }
        detailHolder.bindItems(getItem(position), position);
        return convertView;
    }

    /**
     * 刷新界面
     */
    public void refresh() {
        // Re-reads the keys before notifying, so the list sees keys added to or removed from the
        // map since the last refresh.
        refreshKeys();
        notifyDataSetChanged();
    }

    public class AnswerDetailHolder {
        private TextView titleView;
        private LinearLayout itemsLayout;
        private HorizontalScrollView scrollView;

        public AnswerDetailHolder(View v) {
            titleView = (TextView) (v.findViewById(R.id.title_tv));
            itemsLayout = (LinearLayout) v.findViewById(R.id.ll_answer_items);
            scrollView = (HorizontalScrollView) v.findViewById(R.id.scroll_view_h);
        }

        /**
         * Writes the row title for a key and returns the matching color name: "is_best" gives
         * green, "is_weak" gives red, and any other key gives yellow. title must not be null.
         */
        private String setStatusText(String title, TextView titleView) {
            String colorName = "green";
            if (title.equals("is_best")) {
                titleView.setText("优秀");
                colorName = "green";
            } else if (title.equals("is_weak")) {
                titleView.setText("薄弱");
                colorName = "red";
            } else {
                titleView.setText("中等");
                colorName = "yellow";
            }
            return colorName;
        }

        /**
         * Maps a color name to the WaveView color id: green 0, yellow 1, anything else 2.
         */
        private void setWaveColor(String colorName, WaveView waveView) {
            //设置波形
            if ("green".equals(colorName)) {
                waveView.setColorId(0);
            } else if ("yellow".equals(colorName)) {
                waveView.setColorId(1);
            } else {
                waveView.setColorId(2);
            }
        }

        public void bindItems(List<StudentKnowledgeEntity> entityList, int position) {
            try {
                if (itemsLayout != null) {
                    // Clears charts left by the previous binding of a recycled row; without this
                    // the strip would keep the old entities and append the new ones.
                    itemsLayout.removeAllViews();
                }
                String title = getKeyAt(position);
                titleView.setVisibility(View.VISIBLE);
                StudentKnowledgeEntity entity = null;
                for (int i = 0; i < entityList.size(); i++) {
                    entity = entityList.get(i);
                    final float proficiency = entity.getProficiency();
                    final float proficiencyOld = entity.getProficiencyOld();

                    View layout = inflater.inflate(R.layout.chart_imageview_layout, itemsLayout, false);
                    WaveView waveView = layout.findViewById(R.id.waveview);
                    ImageView arrowImage = layout.findViewById(R.id.arrow_ico);
                    TextView progressText = layout.findViewById(R.id.me_feedback_progress_text);
                    TextView flagImageText = layout.findViewById(R.id.chart_feedback_image_text);

                    String colorName = "green";
                    // The title and color depend only on the row key, so every chart in one row
                    // shares the same color.
                    colorName = setStatusText(title, titleView);//get color name
                    //设置波形
                    setWaveColor(colorName, waveView);
                    String knowledgeName = entity.getKnowledgeName();
                    // The runnable gets the entity's proficiency, the chart's views, the row color
                    // and the knowledge name, and is posted to run after 20 ms.
                    WaveProgressRunnable runnable = new WaveProgressRunnable(layout.getContext(), proficiency,
                            waveView, progressText,
                            flagImageText, colorName, knowledgeName + "");
                    handler.postDelayed(runnable, 20);

                    // Exact float comparison: the arrow is hidden only when proficiency equals
                    // proficiencyOld; otherwise it points up for a rise and down for a fall, e.g.
                    // 0.6 to 0.7 shows the up arrow.
                    if (proficiency == proficiencyOld) {
                        arrowImage.setVisibility(View.GONE);
                    } else {
                        if (proficiency > proficiencyOld) {
                            arrowImage.setImageResource(R.drawable.knowledge_up_54);
                        } else {
                            arrowImage.setImageResource(R.drawable.knowledge_down_54);
                        }
                        arrowImage.setVisibility(View.VISIBLE);
                    }

                    // The entity is stored as the tag so the shared click listener can tell which
                    // chart was tapped.
                    waveView.setTag(entity);
                    waveView.setOnClickListener(itemClickListener);
                    // When the WaveView asks to draw its line it passes a height, and the captured
                    // old and new proficiency are forwarded with it.
                    waveView.setDrawLineListener(new WaveView.DrawLineListener() {
                        @Override
                        public void onDrawLine(int lineHeight) {
                            waveView.myDrawLine(proficiencyOld, proficiency, lineHeight);
                        }
                    });
                    itemsLayout.addView(layout);
                }
                entity = null;
            } catch (Exception e) {
                // Any failure while binding leaves the row part-built and is only logged, and not
                // logged at all for user role 2.
                if (AppConfig.getUserRole() != 2) {
                    Log.i("Max", getClass().getSimpleName() + "_error_1:" + e.toString());
                }
            }
        }
    }
}
