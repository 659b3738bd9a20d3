/*
 * Lets the message presenter read and replace the page's message list, append a single message,
 * reach its adapter and toggle the refresh indicator.
 */
package com.valteza.student.view;

import com.valteza.student.adapter.MessageListAdapter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.MessageEntity;

import java.util.List;

/**
 * The message list page.
 */
public interface MessageView {

    BaseActivity getContext();

    List<MessageEntity> getMessages();

    void setMessages(List<MessageEntity> events);

    void addMessage(MessageEntity message);

    MessageListAdapter getAdapter();

    void setRefreshing(boolean flag);
}
