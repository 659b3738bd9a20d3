/*
 * Binds leaderboard cells for top students on a BaseRecyclerAdapter, sizing each cell to a fifth
 * of the screen and showing either a numeric score or a level grade. setData swaps in a new list
 * and the score mode, and bindItem reads both for every cell. The public constructor stores the
 * Context that bindItem needs for the window and dimension lookups.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valteza.student.R;
import com.valteza.student.entity.TopStudentsEntity;

import java.util.List;

public class TopStudentsAdapter extends BaseRecyclerAdapter{
    /**
     * true shows getScore with the total label; false shows the level grade.
     */
    public boolean showScore;
    /**
     * Only reassigns the fields; redrawing is left to the caller.
     */
    public void setData(List<TopStudentsEntity> items, boolean showScore){
       this.items = items;
       this.showScore = showScore;
    }
    public Context context;

    private TopStudentsAdapter(int layoutRes, List<TopStudentsEntity> entities) {
        super(layoutRes, entities);
    }

    public TopStudentsAdapter(Context context,int layoutRes, List<TopStudentsEntity> entities) {
        super(layoutRes, entities);
        this.context = context;
    }

    @Override
    protected void bindItem(KnowledgeWaveHolder holder, Object item) {
        super.bindItem(holder, item);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Cell side is the screen width minus the x20 margin, split five ways, minus the x6 gap.
        // If x20 is 40 px and x6 is 12 px on a 1080 px screen, (1080 - 40) / 5 - 12 = 196 px.
        int wight = (outMetrics.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.x20)) / 5 - context.getResources().getDimensionPixelSize(R.dimen.x6);
        // The cell is square; the name view gets the same height with a wrapped width.
        holder.setLayoutSize(R.id.class_top_layout, wight, wight);
        holder.setLayoutSize(R.id.student_name_tv, LinearLayout.LayoutParams.WRAP_CONTENT, wight);
        String score;
        if(showScore){
            score = ((TopStudentsEntity)item).getScore()+"";
            holder.setVisibility2(R.id.total_scare_tv,View.VISIBLE);
        }else{
            score = ((TopStudentsEntity)item).getLevelScore();
            // A grade longer than one character keeps only its first character and shows the
            // separate plus view, so "A+" displays as A with the plus view visible.
            if(((TopStudentsEntity)item).getLevelScore().length()>1){
                holder.setVisibility2(R.id.score_plus_tv,View.VISIBLE);
                score = score.substring(0,1);
            }else {
                // Hidden explicitly because a recycled cell may still show it.
                holder.setVisibility2(R.id.score_plus_tv,View.GONE);
            }
            holder.setVisibility2(R.id.total_scare_tv,View.GONE);
        }
        holder.setText(R.id.score_tv,score);

        holder.setText(R.id.student_name_tv, ((TopStudentsEntity)item).getStudentName());
        // The ranking text is filled in, but the view is hidden in every case.
        holder.setText(R.id.student_ranking_tv, "第" + ((TopStudentsEntity) item).getRanking()+"名");
        holder.setVisibility2(R.id.student_ranking_tv,View.GONE);
    }
}
