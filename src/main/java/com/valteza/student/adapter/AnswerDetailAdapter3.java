/*
 * Binds one answer-detail cell per question in a five-column grid: it sizes each cell from the
 * screen width, fills and colors the score circle from the entity's status and scores, labels the
 * question, and shows how many classmates answered it right. setData swaps the list and the
 * section id without notifying, so the caller must trigger a redraw afterwards. A tap on a cell
 * opens WebViewActivity with the whole list, the tapped index, the section id and a type value, so
 * the detail screen can page through every question.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valteza.student.R;
import com.valteza.student.activity.WebViewActivity;
import com.valteza.student.entity.AnswerDetailEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲堂课 作答明细界面gridListView 适配器
 */
public class AnswerDetailAdapter3 extends BaseRecyclerAdapter<AnswerDetailEntity> {
    /**
     * Needed in every bind for the window service, resources and starting the activity, so
     * adapters must come from the constructor that sets it.
     */
    public Context context;
    /**
     * A value above zero makes cells label the question with the entity's code; zero or below
     * falls back to the entity's own index.
     */
    public long sectionId;

    private AnswerDetailAdapter3(int layoutResId, List<AnswerDetailEntity> data) {
        super(layoutResId, data);
    }

    public AnswerDetailAdapter3(Context context, int layoutResId, List<AnswerDetailEntity> data) {
        super(layoutResId, data);
        this.context = context;
    }

    /**
     * The list must be an ArrayList, because bindItem casts it so the click bundle can carry it
     * with putSerializable.
     */
    public void setData(List<AnswerDetailEntity> items, long sectionId) {
        this.sectionId = sectionId;
        this.items = items;
    }

    @Override
    protected void bindItem(KnowledgeWaveHolder holder, AnswerDetailEntity item) {
        super.bindItem(holder, item);

        // Cell side = (screen width − x20 dimension) / 5 − x6 dimension, used for both width and
        // height so the circle stays square; e.g. with 1080 px, x20 = 40 px and x6 = 12 px: (1080
        // − 40) / 5 = 208, then 208 − 12 = 196 px.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int x80 = context.getResources().getDimensionPixelSize(R.dimen.x20);
        int itemWidth = (dm.widthPixels - x80) / 5;
        int x19 = context.getResources().getDimensionPixelSize(R.dimen.x6);

        itemWidth = itemWidth - x19;
//要加点颜色区分（连对，错题，及未作答）
        holder.setLayoutSize(R.id.class_top_layout, itemWidth, itemWidth);
        holder.setLayoutSize(R.id.student_name_tv, ViewGroup.LayoutParams.WRAP_CONTENT, itemWidth);
        AnswerDetailEntity entity = (AnswerDetailEntity) item;
        // indexOf returns the first equal element's index, so equal duplicate entries all open the
        // detail screen at the first one.
        final int index = items.indexOf(item);
        final ArrayList<AnswerDetailEntity> itemList = (ArrayList<AnswerDetailEntity>) items;
        holder.setItemClickListener(R.id.class_top_layout, entity, new KnowledgeWaveHolder.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("AnswerDetailEntity", itemList);
                bundle.putInt("Index", index);
                bundle.putLong("sectionID", sectionId);
                bundle.putInt("Type", 3);
                startActivityWithBundle(context, bundle, WebViewActivity.class);
            }
        });

        // Statuses 1 and 2 show a grey circle with a dash and hide the total views; status 3 shows
        // the score; any other status leaves the views as the reused holder had them.
        switch (entity.getStatus()) {
            case 1:
            case 2:
                holder.setBackgroundRes(R.id.class_top_layout, R.drawable.circle_gray);
                holder.setText(R.id.score_tv, "-");
                holder.setTextColor2(R.id.score_tv, context.getResources().getColor(R.color.color_adb3b8));
                holder.setVisibility2(R.id.total_scare_tv, View.GONE);
                holder.setVisibility2(R.id.total_scare_tv1, View.GONE);
                holder.setVisibility2(R.id.temp_tv, View.GONE);
                break;
            case 3:
                // Both values get one decimal and a trailing ".0" is dropped; the "score/" plus
                // total form is used only when both are whole, e.g. 3.0 of 5.0 gives "3/" and "5",
                // while 2.5 of 5.0 shows "2.5" with total "5", and 3.0 of 4.5 also takes the
                // decimal form because the else branch sets isDouble back to true.
                String score = String.format("%.1f", entity.getScore());
                String allScore = String.format("%.1f", entity.getQuestionScore());
                boolean isDouble = true;
                if (score.endsWith(".0")) {
                    score = score.substring(0, score.lastIndexOf("."));
                    isDouble = false;
                }
                if (allScore.endsWith(".0")) {
                    allScore = allScore.substring(0, allScore.lastIndexOf("."));
                } else {
                    isDouble = true;
                }
                // 小数点
                if (isDouble) {
                    holder.setText(R.id.score_tv, score);
                    holder.setVisibility2(R.id.total_scare_tv, View.GONE);
                    holder.setVisibility2(R.id.total_scare_tv1, View.VISIBLE);
                    holder.setVisibility2(R.id.temp_tv, View.VISIBLE);
                    holder.setText(R.id.total_scare_tv1, allScore);
                } else {
                    holder.setText(R.id.score_tv, score + "/");
                    holder.setVisibility2(R.id.total_scare_tv, View.VISIBLE);
                    holder.setVisibility2(R.id.total_scare_tv1, View.GONE);
                    holder.setVisibility2(R.id.temp_tv, View.GONE);
                    holder.setText(R.id.total_scare_tv, allScore);
                }
                // Exact equality picks green, so a question worth 0 with score 0 is green rather
                // than red; a partial score is yellow, and a score above the question score
                // matches no branch and keeps the previous background.
                if (entity.getScore() == entity.getQuestionScore()) {
                    holder.setBackgroundRes(R.id.class_top_layout, R.drawable.circle_green);
                } else if (entity.getScore() == 0) {
                    holder.setBackgroundRes(R.id.class_top_layout, R.drawable.circle_red);
                } else if (entity.getScore() < entity.getQuestionScore()) {
                    holder.setBackgroundRes(R.id.class_top_layout, R.drawable.circle_yellow);
                }
                break;
        }
        // getMyIndex is zero-based, so an entity at index 0 is labelled as question 1.
        if (sectionId > 0) {
            holder.setText(R.id.student_name_tv, "第" + entity.getCode() + "题");
        } else {
            holder.setText(R.id.student_name_tv, "第" + (entity.getMyIndex() + 1) + "题");
        }
        // clearDrawables is needed because holders are reused and could still carry the audio icon
        // from another question.
        if (entity.getAudios() != null && entity.getAudios().size() > 0) {
            holder.setDrawableRight(R.id.student_name_tv, context.getResources().getDrawable(R.drawable.audio_ico));
        } else holder.clearDrawables(R.id.student_name_tv);
        // Shows the class-wide count of students who answered correctly.
        holder.setText(R.id.student_ranking_tv, entity.getClassRightNumber() + "人答对");

    }
}
