package com.valteza.student.view;

import android.widget.TextView;

import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.entity.CountTaskEntity;
import com.valteza.student.entity.DiagnosisEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.entity.QuestionsEntity;

import java.util.List;
import java.util.Map;

/**
 * The diagnosis page of a knowledge point inside the knowledge details activity: task, progress,
 * messages and the right/wrong pie chart.
 */
public interface DiagnosisView {

    BaseFragmentActivity getBaseActivity();

    KnowledgeDetailsActivity getKnowledgeDetailsActivity();

    void showTask(CountTaskEntity task);

    void showMessages(List<MessageEntity> messageBoardList);

    /**
     * Progress is drawn from one rate to another; proficiency is a separate int level.
     */
    void showProgress(float fromRate, float toRate, int proficiency);

    void showDiagnosis(DiagnosisEntity diagnosis);

    /**
     * Right and wrong questions under the keys "isRight" and "isWrong".
     */
    Map<String, List<QuestionsEntity>> getQuestionMap();

    /**
     * Text views are handed out as an array, so the order matters to the caller.
     */
    TextView[] getTextViews();

    /**
     * Stores the total question count that getType returns.
     */
    void setIndex(int i);

    int getType();
}
