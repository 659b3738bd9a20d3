package com.valteza.student.view;

import android.widget.Button;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.CountTaskEntity;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.ImproveDataEntity;
import com.valteza.student.entity.QuestionsEntity;

import java.util.List;

/**
 * The submit page of a practice (daily practice or improve): the questions, their answer-sheet
 * groups and the answers to send.
 */
public interface ImproveView {

    BaseActivity getContext();

    CountTaskEntity getTask();

    /**
     * Where the submit comes from (1 daily practice, 2 improve).
     */
    int getCount2();

    /**
     * Shows the submit progress dialog.
     */
    void refresh();

    /**
     * Dismisses the submit progress dialog.
     */
    void loadData();

    List<QuestionsEntity> getQuestions();

    /**
     * Each inner list is one answer-sheet group; getQuestions holds the flat list.
     */
    List<List<QuestionsEntity>> getQuestionGroups();

    /**
     * The answers sent on submit.
     */
    List<HomeworkAnswerEntity> getHomeworkAnswers();

    /**
     * The promotion ID.
     */
    int getIndex();

    /**
     * The class ID.
     */
    int getPosition();

    Button getButton();

    void showImprove(ImproveDataEntity improveDataEntity);
}
