/*
 * Declares what an answering screen offers: question groups as a list of lists, answers, the
 * current questions and answer text, and a timer text with the time left, along with actions to
 * move on, submit, finish and load questions.
 */
package com.valteza.student.view;

import android.widget.TextView;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.QuestionsEntity;

import java.util.List;

public interface AnswerView {

    void setCurrentIndex(int index);

    int getQuestionCount();

    List<List<QuestionsEntity>> getQuestionGroups();

    List<HomeworkAnswerEntity> getAnswers();

    void submit();

    String getHint();

    List<QuestionsEntity> getCurrentQuestions();

    String getAnswerText();

    BaseActivity getContext();

    int getAnswerCount();

    void showNextQuestion();

    TextView getTimerText();

    long getTimeLeft();

    void finishExam();

    String getSubject();

    void loadQuestions();
}
