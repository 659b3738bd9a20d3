/*
 * Feeds a list with one row per map key: each row shows the key as its title and a horizontal
 * strip of wave charts, one per CountReportDataEntity in that key's list. The constructor copies
 * the map's keys into an array, and row positions index that array, so getCount, getItem and keyAt
 * all depend on it. After the map changes, refresh must be called so the array is rebuilt before
 * the list redraws. Row binding colours each wave by proficiency, queues a delayed progress
 * animation on the shared Handler, and shows an up or down arrow when proficiency differs from the
 * previous value.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.os.Handler;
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
import com.valteza.student.entity.CountReportDataEntity;
import com.valteza.student.view.CountReportView;

import java.util.List;
import java.util.Map;

public class AnswerDetailsAdapter extends BaseAdapter {

    private Context context;
    private CountReportView reporter;

    private LayoutInflater inflater;
    /**
     * Snapshot of the map's keys that fixes row order; it follows the map's own iteration order
     * and stays stale until initKeys runs again.
     */
    private String[] keys;

    private Map<String, List<CountReportDataEntity>> bigData;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter;
     * every chart's wave animation is queued here.
     */
    private Handler handler;

    private View.OnClickListener listener;

    private View.OnTouchListener touchListener;

    public AnswerDetailsAdapter(Context context, Map<String, List<CountReportDataEntity>> count, View.OnClickListener listener, CountReportView reporter, View.OnTouchListener onTouchListener) {
        this.context = context;

        this.bigData = count;

        this.listener = listener;

        this.reporter = reporter;

        // Runs after bigData is set, because it reads the map; until it runs, keys is null and
        // getCount would throw.
        initKeys();

        handler = new Handler();

        inflater = LayoutInflater.from(this.context);

        this.touchListener = onTouchListener;
    }

    /**
     * Replaces the snapshot with a new array sized to the current key set. An empty map gives zero
     * rows, and a null map throws.
     */
    private void initKeys() {
        keys = null;
        keys = new String[bigData.keySet().size()];
        bigData.keySet().toArray(keys);
    }

    @Override
    public List<CountReportDataEntity> getItem(int i) {
        // Looks up by the snapshotted key, so a key removed from the map since the last refresh
        // yields null, and the loop in bind then fails inside its try block.
        return bigData.get(keyAt(i));
    }

    public String keyAt(int pos) {
        return keys[pos];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {

        return keys.length;
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {
        AnswerRowViewHolder holder = null;
        // A fresh row view gets a new holder stored in its tag, and a recycled view hands its
        // holder back, so the child lookups run once per row view.
        if (v == null) {
            v = inflater.inflate(R.layout.answer_details_list_layout, viewGroup, false);

            holder = new AnswerRowViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (AnswerRowViewHolder) v.getTag();
        }

        holder.bind(getItem(i), i);
        return v;
    }


    /**
     * Call after changing the map passed in: the key array is rebuilt first, so the new count and
     * keys are in place when the list asks for them.
     */
    public void refresh() {
        initKeys();
        notifyDataSetChanged();
    }

    public class AnswerRowViewHolder {

        private LinearLayout itemsLayout;
        private HorizontalScrollView scrollView;

        private TextView titleText;

        public AnswerRowViewHolder(View v) {
            titleText = (TextView) v.findViewById(R.id.title_tv);
            itemsLayout = (LinearLayout) v.findViewById(R.id.ll_answer_items);
            scrollView = (HorizontalScrollView) v.findViewById(R.id.scroll_view_h);
        }


        private void applyColor(String colorName, WaveView waveView) {
            // Turns the names from colorName into wave colour ids: green is 0, yellow is 1, and
            // any other name, which in practice is red, is 2.
            if ("green".equals(colorName))
                waveView.setColorId(0);
            else if ("yellow".equals(colorName))
                waveView.setColorId(1);

            else
                waveView.setColorId(2);
        }

        public void bind(List<CountReportDataEntity> datas, int pos) {
            try {
                if (null != itemsLayout) {
                    // Recycled rows keep the chart items of their previous binding, so these are
                    // cleared before the new ones are added.
                    itemsLayout.removeAllViews();
                }

                String key = keyAt(pos);

                titleText.setText(key);
                titleText.setVisibility(View.VISIBLE);

                for (CountReportDataEntity row : datas) {

                    // Current and previous proficiency are kept final so the draw-line callback
                    // below can capture them.
                    final float rightRate = (float) row.getProficiency();
                    final float oldRightRate = (float) row.getProficiencyOld();

                    View item = inflater.inflate(R.layout.chart_imageview_layout, itemsLayout, false);


                    final WaveView waveView = (WaveView) item.findViewById(R.id.waveview);
                    ImageView arrowV = (ImageView) item.findViewById(R.id.arrow_ico);
                    TextView showText = (TextView) item.findViewById(R.id.me_feedback_progress_text);
                    TextView nameText = (TextView) item.findViewById(R.id.chart_feedback_image_text);


                    String colorName = colorName(rightRate);
                    applyColor(colorName, waveView);

                    // Queues the wave animation 20 ms later on the shared handler, passing the
                    // rate, both text views, the colour name and the knowledge name.
                    handler.postDelayed(new WaveProgressRunnable(item.getContext(), rightRate, waveView, showText, nameText, colorName, row.getKnowledgeName()), 20);


                    // Exact float comparison: any difference, however small, shows an arrow, which
                    // points up when the rate rose and down when it fell.
                    if (rightRate == oldRightRate) {
                        arrowV.setVisibility(View.GONE);
                    } else {

                        if (rightRate > oldRightRate)
                            arrowV.setImageResource(R.drawable.knowledge_up_54);

                        else
                            arrowV.setImageResource(R.drawable.knowledge_down_54);

                        arrowV.setVisibility(View.VISIBLE);
                    }

                    // The row entity is kept in the tag so the single shared click listener can
                    // tell which chart was tapped.
                    waveView.setTag(row);

                    waveView.setOnClickListener(listener);

                    // When the wave view asks for its line, it draws from the old rate to the new
                    // one across the width it reports.
                    waveView.setDrawLineListener(new WaveView.DrawLineListener() {
                        @Override
                        public void onDrawLine(int maxWidth) {
                            waveView.myDrawLine(oldRightRate, rightRate, maxWidth);
                        }
                    });

                    itemsLayout.addView(item);
                }
                scrollView.setOnTouchListener(touchListener);
            } catch (Exception e) {
                // Any failure while binding, such as a null list for the key, is logged through
                // the reporter's activity instead of propagating; the row then keeps whatever
                // items were added before the failure.
                reporter.getBaseActivity().logException(getClass(), "error_1", e);
            }
        }

        /**
         * A rate of 0.795 or more is green, 0.6049 or less is red, and anything between is yellow;
         * for example, 0.7 gives yellow and 0.6 gives red.
         */
        private String colorName(float rightRate) {
            String color = "green";

            if (rightRate >= 0.795F) {
                color = "green";
            } else if (rightRate <= 0.6049F) {

                color = "red";
            } else {

                color = "yellow";
            }

            return color;
        }
    }
}
