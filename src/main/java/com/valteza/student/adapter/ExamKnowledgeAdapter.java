/*
 * Binds ExamKnowledgeEntity items in a BaseRecyclerAdapter list to a wave-style
 * KnowledgeWaveHolder row and opens KnowledgeDetailsActivity when a row is tapped. bindItem hands
 * the holder the view ids, the Handler made in the constructor, and a click listener. The listener
 * packs the entity and the adapter's class and subject ids into a Bundle. setData swaps in new
 * items and ids; the ids are read when a tap happens, so values set later still reach the detail
 * screen.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.valteza.student.R;
import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.entity.ExamKnowledgeEntity;
import com.valteza.student.entity.StudentKnowledgeEntity;

import java.util.List;

/**
 * 本周测评材料里面的知识点汇总adapter
 */
public class ExamKnowledgeAdapter extends BaseRecyclerAdapter {

    private Context context;
    //传给holder的handler
    private Handler handler;
    //进入知识点详情需要的班级号
    private int classId;
    //科目id
    private int subjectId;

    /**
     * Only stores the new list and ids; no notify method is called here, so redrawing is left to
     * the caller.
     */
    public void setData(List<ExamKnowledgeEntity> datas, int classID,  int subject) {
        this.items = datas;
        this.classId = classID;
        this.subjectId = subject;
    }

    private ExamKnowledgeAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    public ExamKnowledgeAdapter(Context context, int layoutResId, List<ExamKnowledgeEntity> examKnowledgeEntityList) {
        super(layoutResId, examKnowledgeEntityList);
        this.context = context;
        this.items = examKnowledgeEntityList;
        // new Handler() binds to the Looper of the thread that builds the adapter, so construction
        // must happen on a thread with a Looper, normally the main thread.
        this.handler = new Handler();
    }

    @Override
    protected void bindItem(KnowledgeWaveHolder helper, Object item) {
        super.bindItem(helper, item);
        final ExamKnowledgeEntity entity = (ExamKnowledgeEntity) item;
        helper.bindWaveItem(context, handler, R.id.waveview, R.id.me_feedback_progress_text, R.id.chart_feedback_image_text, R.id.arrow_ico,
                entity, new KnowledgeWaveHolder.ItemClickListener() {
                    @Override
                    public void onItemClick(View parent, Object item) {
                        //进入知识点详情页面
                        Bundle bundle = new Bundle();
                        // The detail screen receives a StudentKnowledgeEntity built from the exam
                        // entity, not the exam entity itself.
                        bundle.putSerializable("StudentKnowledgeEntity", new StudentKnowledgeEntity(entity));
                        //知识点层级
                        bundle.putInt("knowledgeLevel", 3);
                        // classId and subjectId are adapter fields read at tap time, not values
                        // copied when the row was bound.
                        bundle.putInt("classID", classId);
                        bundle.putString("timeScope", "4M");
                        //标记来源界面
                        bundle.putString("From", "NewWeekExamFragment");
                        bundle.putInt("SubjectId", subjectId);
                        startActivityWithBundle(context, bundle, KnowledgeDetailsActivity.class);
                    }
                });
    }
}
