/*
 * Declares a message screen that gives its context and message entity, and accepts a progress
 * value with its maximum, a question list to show, and a text message.
 */
package com.valteza.student.view;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.entity.QuestionsEntity;

import java.util.List;

public interface MessageView2 {

    BaseActivity getContext();

    MessageEntity getMessage();

    void updateProgress(int progress,int max);

    void showQuestions(List<QuestionsEntity> questions);

    void showMessage(String msg);
}
