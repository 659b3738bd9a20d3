/*
 * Lists question groups, one row per inner list, each with a title showing that group's question
 * count, a nested grid backed by a new AnswerSheetAdapter2 on every bind, and a footer on the last
 * row. The time string is fixed at construction and shown only on the first row. getView recycles
 * rows through a tag-held HomeworkSubmitViewHolder and calls bindView, which reads the answer mode
 * and answer list at that moment, so setCurrentAnswerModel and setAnswers show only after rows are
 * bound again. Grid taps reach the optional listener as the outer row index and the cell index.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.diyview.MyGridView;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.QuestionsEntity;

import java.util.ArrayList;
import java.util.List;

public class HomeworkSubmitAdapter extends BaseAdapter {
    private Context context;
    private List<List<QuestionsEntity>> data;
    private List<HomeworkAnswerEntity> answers;
    /**
     * Value 1 builds the grid without answers and uses the first footer; any other value passes
     * the answers and uses the second footer.
     */
    private int answerModel = 1;
    private String timeString;
    private OnQuestionClickListener listener;

    public HomeworkSubmitAdapter(Context context, List<List<QuestionsEntity>> data, String time) {
        this.context = context;
        this.data = data;
        this.timeString = time;

        // Starts empty so that a non-1 mode bound before setAnswers gives the grid an empty list,
        // not null.
        answers = new ArrayList<>();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not clickable as list items; only cells of the inner grid react to taps.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<QuestionsEntity> entity = getItem(position);
        HomeworkSubmitViewHolder viewHolder;
        // A recycled row reuses its tagged holder, which is why bindView sets every view's state
        // on each call.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.submit_homework_sub_layout, null
            );
            viewHolder = new HomeworkSubmitViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HomeworkSubmitViewHolder) convertView.getTag();
        }
        bindView(viewHolder, entity, position);
        return convertView;
    }


    /**
     * 绑定数据
     *
     * @param holder
     * @param entity
     */
    private void bindView(HomeworkSubmitViewHolder holder,
                          List<QuestionsEntity> entity, final int position) {
        // For example, a group of 5 questions shows 题目(5).
        holder.titleText.setText("题目(" + entity.size() + ")");
        // INVISIBLE keeps the label's space on later rows, unlike GONE.
        if (position == 0) {
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.INVISIBLE);
        }
        holder.timeText.setText(timeString);

        if (answerModel == 1) {
            holder.gridView.setAdapter(new AnswerSheetAdapter2(context, entity, answerModel));
            // The footer goes only on the last row, so with 4 groups only position 3 shows it;
            // both footers are set in every branch so recycled rows drop stale ones.
            if (position == getCount() - 1) {
                holder.bottomView1.setVisibility(View.VISIBLE);
                holder.bottomView2.setVisibility(View.GONE);
            } else {
                holder.bottomView1.setVisibility(View.GONE);
                holder.bottomView2.setVisibility(View.GONE);
            }
        } else {
            holder.gridView.setAdapter(new AnswerSheetAdapter2(context,
                    entity, answerModel, answers));
            if (position == getCount() - 1) {
                holder.bottomView1.setVisibility(View.GONE);
                holder.bottomView2.setVisibility(View.VISIBLE);
            } else {
                holder.bottomView1.setVisibility(View.GONE);
                holder.bottomView2.setVisibility(View.GONE);
            }
        }

        // position is the final outer index captured for this row; the listener field is read when
        // a cell is tapped, so setting it after binding still works.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                if (null!=listener) {
                    listener.onQuestionClick(position,position2);
                }

            }
        });
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public List<QuestionsEntity> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // ViewHolder类
    class HomeworkSubmitViewHolder {
        public TextView timeText;
        public TextView titleText;
        public MyGridView gridView;
        public View bottomView1, bottomView2;

        public HomeworkSubmitViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.answer_title_tv);
            timeText = (TextView) view.findViewById(R.id.answer_time_tv);
            gridView = (MyGridView) view.findViewById(R.id.grid_view);
            bottomView1 = (View) view.findViewById(R.id.rl_sub_bottom_1);
            bottomView2 = (View) view.findViewById(R.id.rl_sub_bottom_2);
        }
    }

    // 题目点击事件接口
    public interface OnQuestionClickListener {
        //点击题目item事件
        void onQuestionClick(int position, int position2);
    }

    /**
     * 设置题目item点击事件
     * @param listener
     *            事件接口
     */
    public void setListener(OnQuestionClickListener listener) {
        this.listener = listener;
    }

    /**
     * 获取作业答题的模式
     * @return
     *            作业答题模式
     */
    public int getCurrentAnswerModel(){
        return answerModel;
    }

    /**
     * 设置当前作业的答题模式
     * @param currentAnswerModel
     *            作业的答题模式
     */
    public void setCurrentAnswerModel(int currentAnswerModel) {
        // Stored only; existing grids keep their adapters until they are bound again.
        this.answerModel = currentAnswerModel;
    }

    /**
     * 设置用户的答案
     * @param answerEntity
     *            答案对象
     */
    public void setAnswers(List<HomeworkAnswerEntity> answerEntity){
        // Keeps the given reference; it reaches grids through the adapters built on the next bind.
        this.answers = answerEntity;
    }
}
