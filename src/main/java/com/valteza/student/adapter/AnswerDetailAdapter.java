/*
 * Shows answer results grouped by state: each list row is one state key, such as "isRight" or
 * "isWrong", with a horizontal strip of question chips. The map's keys are copied into an array
 * that fixes row order and count; refresh copies them again before notifying, so map changes show
 * only after refresh. Chip taps go to OnAnswerClickListener with the row's state and the chip's
 * position, and a touch listener from the caller is attached to each strip's scroll view.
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
import com.valteza.student.entity.AnswerDetailEntity;

import java.util.List;
import java.util.Map;

public class AnswerDetailAdapter extends BaseAdapter {
    private Map<String, List<AnswerDetailEntity>> bigData;
    private Context context;
    private LayoutInflater inflater;
    private OnAnswerClickListener listener;
    private View.OnTouchListener touchListener;
    private String[] keys;

    public AnswerDetailAdapter(Context context, Map<String, List<AnswerDetailEntity>> bigData, OnAnswerClickListener listener, View.OnTouchListener touchListener) {
        this.context = context;
        this.bigData = bigData;
        initKeys();
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.touchListener = touchListener;
    }

    /**
     * Row order follows the map's iteration order at the time of the copy.
     */
    private void initKeys() {
        keys = null;
        keys = new String[bigData.keySet().size()];
        bigData.keySet().toArray(keys);
    }

    @Override
    public List<AnswerDetailEntity> getItem(int position) {
        return bigData.get(getGroupKey(position));
    }

    /**
     * 获取该位置分组的key
     */
    public String getGroupKey(int position) {
        return keys[position];
    }

    public void refresh() {
        initKeys();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<AnswerDetailEntity> rowData = getItem(position);
        AnswerRowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.answer_details_list_layout, parent, false);
            holder = new AnswerRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AnswerRowHolder) convertView.getTag();
        }
        holder.bind(getGroupKey(position), rowData);
        return convertView;
    }

    public void setOnAnswerClickListener(OnAnswerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnAnswerClickListener {
        void onAnswerClick(String state, int index);
    }

    class AnswerRowHolder {
        private LinearLayout answerLayout;
        private HorizontalScrollView scrollView;
        private ImageView stateIco;
        private TextView indexTv;
        private View audioIco;

        public AnswerRowHolder(View v) {
            answerLayout = (LinearLayout) v.findViewById(R.id.ll_answer_items);
            scrollView = (HorizontalScrollView) v.findViewById(R.id.scroll_view_h);
        }

        /**
         * Removing old chips first is needed because the holder is reused across rows; without it,
         * chips from the previous state would stay.
         */
        public void bind(final String state, List<AnswerDetailEntity> rowData) {
            if (answerLayout != null) {
                answerLayout.removeAllViews();
            }
            for (int i = 0; i < rowData.size(); i++) {
                AnswerDetailEntity entity = rowData.get(i);
                int index = entity.getMyIndex();
                final int itemIndex = i;
                View view = inflater.inflate(R.layout.answer_detail_item_layout, answerLayout, false);
                // These holder fields serve only as temporaries for the chip being built.
                stateIco = (ImageView) view.findViewById(R.id.answer_state_ico);
                indexTv = (TextView) view.findViewById(R.id.answer_index_tv);
                audioIco = view.findViewById(R.id.audio_ico);
                //是否有音频
                if (entity.getAudios() != null && entity.getAudios().size() > 0) {
                    audioIco.setVisibility(View.VISIBLE);
                } else audioIco.setVisibility(View.GONE);
                //正确
                if (state.equals("isRight"))
                    stateIco.setImageResource(R.drawable.answer_right_ico);
                    //半对
                else if (state.equals("isHalf"))
                    stateIco.setImageResource(R.drawable.answer_half_ico);
                    //错误
                else if (state.equals("isWrong"))
                    stateIco.setImageResource(R.drawable.answer_error_ico);
                    //未批改
                else if (state.equals("noCorr"))
                    stateIco.setImageResource(R.drawable.answer_no_corr_ico);
                    //已过期
                else if (state.equals("isOverdue")) {
                    stateIco.setImageResource(R.drawable.answer_overdue_ico);
                    // Overdue chips number by position in the row instead of by the entity's own
                    // index; for example, the third overdue chip shows 第3题 (question 3), while a
                    // chip whose myIndex is 4 shows 第5题 (question 5).
                    index = i;
                }
                indexTv.setText("第" + (index + 1) + "题");
                // The click reports the chip's position within this row, not the displayed
                // question number.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onAnswerClick(state, itemIndex);
                    }
                });
                answerLayout.addView(view);
            }
            scrollView.setOnTouchListener(touchListener);
        }
    }
}
