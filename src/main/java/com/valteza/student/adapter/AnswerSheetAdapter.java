/*
 * Backs a list of question groups, one row per inner list, and each row holds a nested grid whose
 * AnswerSheetAdapter2 is rebuilt from that group on every bind. getView recycles rows through a
 * tag-held AnswerSheetViewHolder and calls bindView, which picks the grid adapter and the footer
 * from the answer mode. The mode and the answers are fields read at bind time, so
 * setCurrentAnswerModel and setAnswers show only after rows are bound again. Grid taps reach the
 * optional listener as the outer row index plus the cell index.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.diyview.MyGridView;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.QuestionsEntity;

import java.util.ArrayList;
import java.util.List;

public class AnswerSheetAdapter extends BaseAdapter {
    private Context context;
    private List<List<QuestionsEntity>> data;
    private List<HomeworkAnswerEntity> answers;
    /**
     * Mode 1 builds the grid adapter without answers and uses the first footer; any other value
     * passes the answers and uses the second footer.
     */
    private int currentAnswerModel = 1;
    private String timeString;
    private OnQuestionClickListener listener;

    public AnswerSheetAdapter(Context context, List<List<QuestionsEntity>> data) {
        this.context = context;
        this.data = data;

        // Starts empty so that a non-1 mode bound before setAnswers hands the grid an empty list,
        // not null.
        answers = new ArrayList<>();
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<QuestionsEntity> entity = getItem(position);
        AnswerSheetViewHolder viewHolder;
        // Inflates and builds a holder only for a fresh row; a recycled row reuses the holder
        // stored in its tag, which is why bindView resets every view on each call.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.submit_homework_sub_layout,
                    null);
            viewHolder = new AnswerSheetViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AnswerSheetViewHolder) convertView.getTag();
        }
        bindView(viewHolder,entity,position);
        return convertView;
    }


    /**
     * 绑定数据
     *
     * @param viewHolder
     * @param entity
     */
    private void bindView(AnswerSheetViewHolder viewHolder,
                          List<QuestionsEntity> entity, final int position) {
        // The time label shows only on the first row; INVISIBLE keeps its layout space on later
        // rows, unlike GONE.
        if (position==0) {
            viewHolder.timeText.setVisibility(View.VISIBLE);
        }else {
            viewHolder.timeText.setVisibility(View.INVISIBLE);
        }
        viewHolder.timeText.setText(timeString);

        // Both branches set both footers on every bind, so a recycled row never keeps a footer
        // from its old position; the footer appears only on the last row, e.g. with 3 groups only
        // at position 2.
        if (currentAnswerModel!=1) {
            viewHolder.gridView.setAdapter(new AnswerSheetAdapter2(context, entity,currentAnswerModel,answers));
            if (position==getCount()-1){
                viewHolder.bottomView1.setVisibility(View.GONE);
                viewHolder.bottomView2.setVisibility(View.VISIBLE);
            }else {
                viewHolder.bottomView1.setVisibility(View.GONE);
                viewHolder.bottomView2.setVisibility(View.GONE);
            }
        }else {
            viewHolder.gridView.setAdapter(new AnswerSheetAdapter2(context, entity,currentAnswerModel));
            if (position==getCount()-1){
                viewHolder.bottomView1.setVisibility(View.VISIBLE);
                viewHolder.bottomView2.setVisibility(View.GONE);
            }else {
                viewHolder.bottomView1.setVisibility(View.GONE);
                viewHolder.bottomView2.setVisibility(View.GONE);
            }
        }
        // position is the outer row index captured as final, and position2 is the tapped cell in
        // the grid; the listener field is read at tap time, so one set after binding still gets
        // clicks.
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                if (null!=listener) {
                    listener.onQuestionClick(position, position2);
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

    /**
     * 获取作业答题的模式
     * @return
     *            作业答题模式
     */
    public int getCurrentAnswerModel(){
        return currentAnswerModel;
    }

    /**
     * 设置当前作业的答题模式
     * @param currentAnswerModel
     *            作业的答题模式
     */
    public void setCurrentAnswerModel(int currentAnswerModel) {
        this.currentAnswerModel = currentAnswerModel;
    }

    /**
     * 设置用户的答案
     * @param answerEntity
     *            答案对象
     */
    public void setAnswers(List<HomeworkAnswerEntity> answerEntity){
        this.answers = answerEntity;
    }
    // ViewHolder类
    class AnswerSheetViewHolder {
        public TextView timeText;
        public TextView titleText;
        public MyGridView gridView;
        public RelativeLayout titleLayout;
        public View bottomView1, bottomView2;

        public AnswerSheetViewHolder(View view) {
            titleLayout = (RelativeLayout) view
                    .findViewById(R.id.answer_title_layout);
            // The title bar is hidden once when the holder is built, and bindView never shows it
            // again.
            titleLayout.setVisibility(View.GONE);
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


}
