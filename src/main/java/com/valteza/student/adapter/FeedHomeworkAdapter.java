/*
 * Renders an answer-sheet grid of homework questions, one status icon and number per question, and
 * reports icon taps to an OnQuestionClickListener. Questions are copied from a map's values into a
 * list in the map's iteration order, and that list backs every position lookup. answerModel picks
 * what the icon shows: 1 means answered or not, and any other value means right or wrong for
 * question types 1, 2 and 7. countAnswered and getAnsweredMap read the same list to summarize
 * which questions have a non-empty answer.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.FeedHomeworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedHomeworkAdapter extends BaseAdapter {

    private List<FeedHomeworkInfo> items = new ArrayList<>();
    private OnQuestionClickListener listener;
    /**
     * 1 selects completion icons in getView; any other value selects correctness icons.
     */
    private int answerModel = 1;

    @Override
    public FeedHomeworkInfo getItem(int position) {
        return (FeedHomeworkInfo) items.get(position);
    }
    public FeedHomeworkAdapter(Context context, Map<Long, FeedHomeworkInfo> items,int answerModel) {
        this.context = context;
        // Map keys are dropped, and the list order follows the map's iteration order.
        for (FeedHomeworkInfo item : items.values()) {
            this.items.add(item);
        }
        this.answerModel =answerModel;
    }

    /**
     * Counts items whose answer string is non-empty; answers "A", "" and "BC" give 2.
     */
    public int countAnswered() {
        int result = 0;
        for (FeedHomeworkInfo item : this.items) {
            if (item.getMyAnswer().length() > 0) {
                result++;
            }
        }
        return result;
    }

    public Map<Long, FeedHomeworkInfo> getAnsweredMap() {
        Map<Long, FeedHomeworkInfo> answers = new HashMap<>();
        for (FeedHomeworkInfo item : this.items) {
            if (item.getMyAnswer().length() > 0) {
                // Keyed by question ID widened to long, so of two items with the same ID only the
                // later one is kept.
                answers.put((long) item.getQuestionID(), item);
            }
        }

        return answers;
    }

    /**
     * Replaces the whole list without calling notifyDataSetChanged, so the grid keeps the old rows
     * until it is notified.
     */
    public void updateItems(Map<Long, FeedHomeworkInfo> answers) {
        this.items.clear();
        for (FeedHomeworkInfo item : answers.values()) {
            this.items.add(item);
        }
    }

    public void setOnItemClickListener(OnQuestionClickListener listener) {
        this.listener = listener;
    }

    private Context context;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        QuestionViewHolder holder;
        final FeedHomeworkInfo item = getItem(position);
        if (convertView == null) {
            convertView =  View.inflate(context, R.layout.answer_sheet_item_layout1, null);
            holder = new QuestionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }
        // Mode 1 only checks whether an answer exists.
        if(answerModel==1){
            if (item.getMyAnswer().length() > 0) {
                holder.stateIco.setImageResource(R.drawable.answer_completed);

            } else {
                holder.stateIco.setImageResource(R.drawable.answer_not_completed);
            }
        }else{
            // Correctness icons apply only to question types 1, 2 and 7; every other type shows
            // the not-completed icon.
            if(item.getQuestionType()==1||item.getQuestionType()==2||item.getQuestionType()==7) {
                if (items.get(position).isIs_right()) {
                    holder.stateIco.setImageResource(R.drawable.answer_completed);
                } else {
                    holder.stateIco.setImageResource(R.drawable.answer_error);
                }
            }else{
                holder.stateIco.setImageResource(R.drawable.answer_not_completed);
            }
        }
        // Numbers are 1-based from myIndex: myIndex 0 shows 1.
        holder.indexTv.setText(""+(item.getMyIndex()+1));
        // Only the icon takes taps; the listener gets myIndex, the adapter position and the item
        // itself.
        holder.stateIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {/**题目跳转*/
                if (listener != null)
                    listener.onItemClick(item.getMyIndex(), position, item);
            }
        });
        return convertView;
    }


    class QuestionViewHolder {
        public ImageView stateIco;
        public TextView indexTv;
        public QuestionViewHolder(View itemView) {
            stateIco = (ImageView) itemView.findViewById(R.id.question_state_ico);
            indexTv = (TextView) itemView.findViewById(R.id.question_index_tv);
        }
    }


    public interface OnQuestionClickListener {/**题目点击事件*/
        void onItemClick(int myIndex, int position, FeedHomeworkInfo item);
    }
}
