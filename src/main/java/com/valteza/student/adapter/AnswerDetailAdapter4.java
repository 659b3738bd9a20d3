/*
 * Shows homework answers grouped by grading state. Each row is one key of a map from state key to
 * answer entries, with a header and one tappable cell per entry. The constructor and updateData
 * copy the map's keys into titles, and getCount, getTitle and getItem all index that array, so a
 * row position maps to a key in the map's own iteration order. Each row's holder rebuilds its
 * cells on every bind and reports taps through OnAnswerClickListener with the state key and the
 * entry's list position.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.AnswerDetailEntity;
import com.valteza.student.util.ScreenUtils;

import java.util.List;
import java.util.Map;

/**
 * 习题检查adapter
 */

public class AnswerDetailAdapter4 extends BaseAdapter {
    /**
     * Source of the rows; replaced whole by updateData and never edited in place here.
     */
    private Map<String, List<AnswerDetailEntity>> dataMap;
    /**
     * Snapshot of dataMap's keys, so it must be rebuilt whenever dataMap changes or row positions
     * would point to stale keys.
     */
    private String[] titles;
    private Context context;
    private OnAnswerClickListener listener;
    private LayoutInflater inflater;
    private int itemWidth;

    public AnswerDetailAdapter4(Context context, Map<String, List<AnswerDetailEntity>> dataMap, OnAnswerClickListener listener) {
        this.context = context;
        this.dataMap = dataMap;
        refreshTitles();
        this.listener = listener;
        inflater = LayoutInflater.from(this.context);
        itemWidth = (int) (ScreenUtils.getScreenWidth(context) * 0.35);
    }

    /**
     * Sizes the array to the current key set; with an empty map getCount returns 0 and no rows are
     * drawn.
     */
    private void refreshTitles() {
        titles = null;
        titles = new String[dataMap.keySet().size()];
        dataMap.keySet().toArray(titles);
    }

    @Override
    public List<AnswerDetailEntity> getItem(int position) {
        // Looks the list up by the row's key, so a null list stored in the map comes back as null,
        // and bind treats that like an empty list.
        return dataMap.get(getTitle(position));
    }

    public String getTitle(int position) {
        return titles[position];
    }

    /**
     * Order matters: titles must be rebuilt before notifyDataSetChanged so that the redraw reads
     * the new keys.
     */
    public void updateData(Map<String, List<AnswerDetailEntity>> dataMap) {
        this.dataMap = dataMap;
        refreshTitles();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerDetailViewHolder holder;
        // Inflates a row only when none is recycled; the holder is kept in the view's tag so a
        // reused row skips the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.new_check_homework_item_view, parent, false);
            holder = new AnswerDetailViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AnswerDetailViewHolder) convertView.getTag();
        }
        holder.bind(getTitle(position), getItem(position));
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class AnswerDetailViewHolder {
        private ViewGroup.LayoutParams layoutParams;
        private LinearLayout container, answerContainer;
        private TextView titleTv, countTv, indexTv;
        private View audioIco;
        private ImageView stateIco;
        public AnswerDetailViewHolder(View itemView) {
            container = (LinearLayout) itemView.findViewById(R.id.big_ll);
            titleTv = (TextView) itemView.findViewById(R.id.item_title_tv);
            countTv = (TextView) itemView.findViewById(R.id.item_count_tv);
            answerContainer = (LinearLayout) itemView.findViewById(R.id.ll_answer_items);
        }

        /**
         * Fills one state row with a header showing the state's label and entry count, then one
         * inflated cell per entry in answerContainer. Example: state "isWrong" with 3 entries
         * gives the label 错误, the text 共3题 and three cells with the error icon.
         */
        public void bind(final String state , List<AnswerDetailEntity> lists) {
            AnswerDetailEntity info;
            reset();
            // A null or empty list adds no cells and leaves the row as it was.
            if (lists == null || lists.size() <= 0){
                return;
            }
            // Recycled rows still hold the previous state's cells, so those are cleared before the
            // new ones are added.
            if(answerContainer!=null) {
                answerContainer.removeAllViews();
            }

            // Maps the state key to its label; a key that matches none of these leaves whatever
            // text the view already had.
            if(state.equals("isRight")){
                titleTv.setText("正确");
            }else if(state.equals("isHalf")){
                titleTv.setText("半对");
            }else if(state.equals("isWrong")){
                titleTv.setText("错误");
            }else if(state.equals("noCorr")){
                titleTv.setText("待批改");
            }else if(state.equals("isOverdue")){
                titleTv.setText("逾期");
            }
            countTv.setText("共" + lists.size() + "题");
            for(int i = 0; i < lists.size(); i++) {
                info =lists.get(i);
                // Captured as final so the click listener reports the entry's position in the
                // list, not its myIndex.
                final int position =i;
                int index = info.getMyIndex();
                View itemView = inflater.inflate(R.layout.answer_detail_item_layout, answerContainer, false);
                stateIco = (ImageView) itemView.findViewById(R.id.answer_state_ico);
                indexTv = (TextView) itemView.findViewById(R.id.answer_index_tv);
                audioIco = itemView.findViewById(R.id.audio_ico);
                // The audio mark appears only when the entry has at least one audio.
                if(info.getAudios() != null && info.getAudios().size()>0){
                    audioIco.setVisibility(View.VISIBLE);
                }else{
                    audioIco.setVisibility(View.GONE);
                }
                if(state.equals("isRight")){
                    stateIco.setImageResource(R.drawable.answer_right_ico);
                    titleTv.setText("正确");
                }else if(state.equals("isHalf")){
                    stateIco.setImageResource(R.drawable.answer_half_ico);
                    titleTv.setText("半对");
                }else if(state.equals("isWrong")){
                    stateIco.setImageResource(R.drawable.answer_error_ico);
                    titleTv.setText("错误");
                }else if(state.equals("noCorr")){
                    stateIco.setImageResource(R.drawable.answer_no_corr_ico);
                    titleTv.setText("待批改");
                }else if(state.equals("isOverdue")){
                    stateIco.setImageResource(R.drawable.answer_overdue_ico);
                    titleTv.setText("逾期");
                    // 逾期题目按列表位置编号
                    index = position;
                }
                // Labels are 1-based: myIndex 4 shows 第5题.
                indexTv.setText("第" + (index + 1) + "题");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With a null listener the cells do nothing when tapped.
                        if (listener != null)
                            listener.onAnswerClick(state,position);
                    }
                });
                answerContainer.addView(itemView);
            }
        }


        private void reset() {

        }


    }
    public interface OnAnswerClickListener {/**答案点击事件*/
        /**
         * Receives the row's state key and the tapped entry's position within that state's list.
         */
        void onAnswerClick(String state,int position);
    }
}
