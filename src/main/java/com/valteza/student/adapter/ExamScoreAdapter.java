/*
 * Binds exam score entries into equal-width cells so that all entries share one screen width. The
 * column count is the list size, set by the constructor and by setScores. Each bind divides the
 * screen width, less a fixed padding, by that count and applies the result to the title and count
 * cells.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.valteza.student.R;
import com.valteza.student.entity.ExamScoreEntity;

import java.util.List;

/**
 * 评分列表的适配器
 */

public class ExamScoreAdapter extends BaseRecyclerAdapter {

    private Context context;
    private int columnCount;

    @Override
    protected void bindItem(KnowledgeWaveHolder holder, Object item) {
        super.bindItem(holder, item);
        // With an empty list, columnCount is 0, so this guard skips the division and leaves the
        // cells as the base binding set them.
        if (columnCount > 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.x30);
            // For example, a 1080 px screen with 60 px padding and 4 scores gives (1080 − 60) / 4
            // = 255 px per cell.
            int width = (outMetrics.widthPixels - padding) / columnCount;
            ExamScoreEntity scoreEntity = (ExamScoreEntity) item;
            holder.setLayoutSize(R.id.score_detail_title, context.getResources().getDimensionPixelSize(R.dimen.x40), width);
            holder.setLayoutSize(R.id.score_detail_count, context.getResources().getDimensionPixelSize(R.dimen.x40), width);
            holder.setText(R.id.score_detail_title, scoreEntity.getScoreName());
            // A non-empty count title is shown in place of the numeric count.
            if (TextUtils.isEmpty(scoreEntity.getCountTitle())) {
                holder.setText(R.id.score_detail_count,  scoreEntity.getCount() + "");
            } else
                holder.setText(R.id.score_detail_count, scoreEntity.getCountTitle());
        }

    }

    /**
     * Replaces the items and the column count together but does not notify the adapter; a null
     * list throws.
     */
    public void setScores(List<ExamScoreEntity> data) {
        this.items = data;
        columnCount = data.size();
    }

    private ExamScoreAdapter(int itemLayoutId, List items) {
        super(itemLayoutId, items);
    }

    public ExamScoreAdapter(Context context, int itemLayoutId, List<ExamScoreEntity> data) {
        super(itemLayoutId, data);
        this.context = context;
        columnCount = data.size() ;
    }
}
