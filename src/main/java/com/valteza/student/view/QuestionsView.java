/*
 * Declares what a question-answering screen offers: its questions, current index, total count,
 * answer text, class and subject ids, title view and text, and a finished flag. It also accepts
 * calls to submit, show questions, messages, a title or the result, set a loading state and set an
 * ActionCallback.
 */
package com.valteza.student.view;

import android.widget.TextView;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.util.DialogUtils.ActionCallback;

import java.util.List;

public interface QuestionsView {

    void submitAnswer();

    List<QuestionsEntity> getQuestions();

    int getCurrentIndex();

    String getAnswerText();

    String getClassId();

    int getTotalCount();

    BaseActivity getContext();

    TextView getTitleView();

    int getSubjectId();

    boolean isFinished();

    void showMessage(String message);

    void setLoading(boolean isLoading);

    void setDataModel(ActionCallback callback);

    void showQuestions(List<QuestionsEntity> questions);

    String getTitleText();

    void showTitle(String string);

    void showResult();
}
