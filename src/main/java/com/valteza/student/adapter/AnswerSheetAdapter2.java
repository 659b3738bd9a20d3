/*
 * Backs a grid or list of answer-sheet cells, one per question, each showing a state icon and a
 * one-based question number. getView reuses cells through a holder stored in the view tag. It
 * picks the icon by answerModel: in mode 1 the icon shows whether the question has a user answer;
 * in any other mode it shows correctness, read from the parallel answers list at the same
 * position.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.QuestionsEntity;

import java.util.List;

/**
 * 答题列表适配器
 */
public class AnswerSheetAdapter2 extends BaseAdapter {
    private Context context;
    private List<QuestionsEntity> questions;
    private List<HomeworkAnswerEntity> answers;
    /**
     * Defaults to 1; any other value switches getView to correctness display, which reads answers.
     */
    private int answerModel = 1;

    /**
     * Leaves answers null, so this form only suits answerModel 1, the one mode that never touches
     * answers.
     */
    public AnswerSheetAdapter2(Context context, List<QuestionsEntity> data, int currentAnswerModel) {
        this.context = context;
        this.questions = data;
        this.answerModel = currentAnswerModel;
    }

    /**
     * answers is indexed by the same position as questions, so it must hold at least as many
     * entries, in the same order.
     */
    public AnswerSheetAdapter2(Context context, List<QuestionsEntity> data, int currentAnswerModel, List<HomeworkAnswerEntity> answers) {
        this.context = context;
        this.questions = data;
        this.answers = answers;
        this.answerModel = currentAnswerModel;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public QuestionsEntity getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionsEntity entity = getItem(position);
        AnswerSheetViewHolder mViewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.answer_sheet_item_layout, null);
            mViewHolder = new AnswerSheetViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (AnswerSheetViewHolder) convertView.getTag();
        }

        if(answerModel == 1){
            // getUserAnswer must not be null here; an empty string counts as not completed.
            if((entity.getUserAnswer().length() > 0)){
                mViewHolder.stateIcon.setImageResource(R.drawable.answer_completed);
            }else {
                mViewHolder.stateIcon.setImageResource(R.drawable.answer_not_completed);
            }
        }else{
            // Only question types 1, 2 and 7 are graded from answers; every other type gets the
            // not-completed icon in this mode.
            if (entity.getQuestionType() == 1 || entity.getQuestionType() == 2 || entity.getQuestionType() == 7) {
                if (answers.get(position).getIs_right()) {
                    mViewHolder.stateIcon.setImageResource(R.drawable.answer_completed);
                } else {
                    mViewHolder.stateIcon.setImageResource(R.drawable.answer_error);
                }
            } else {
                mViewHolder.stateIcon.setImageResource(R.drawable.answer_not_completed);
            }
        }
        // myIndex is zero-based, so a value of 0 is shown as "1".
        mViewHolder.indexText.setText(String.valueOf(entity.getMyIndex()+1));
        return convertView;
    }

    /**
     * Holds the two child views so that recycled cells skip findViewById.
     */
    class AnswerSheetViewHolder {
        public ImageView stateIcon;
        public TextView indexText;

        public AnswerSheetViewHolder(View v) {
            this.stateIcon = (ImageView) v.findViewById(R.id.question_state_ico);
            this.indexText = (TextView) v.findViewById(R.id.question_index_tv);
        }
    }
}
