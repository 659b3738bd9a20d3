/*
 * Sends message-list requests through one MessageRequest. Each method builds its own body and
 * passes the callback and requestID through unchanged.
 */
package com.valteza.student.api;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.request.MessageRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel
{

    private MessageRequest messageApi;

    public MessageModel()
    {
        messageApi = new MessageRequest();
    }

    /**
     * Sends an empty body, so the request carries no paging or filter fields.
     */
    public void requestMessageList(ResponseCallback callback, int requestID)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        messageApi.getMessageList(request, callback, requestID);
    }

    /**
     * Takes the id and type from a MessageEntity and sends them to readCommonMessageList.
     */
    public void requestMessageStatus(MessageEntity entity, ResponseCallback callback, int requestID)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("messageID", entity.getMessageID());
        request.put("messageType", entity.getMessageType());

        messageApi.readCommonMessageList(request, callback, requestID);
    }

    /**
     * Builds the same two fields from raw ints and sends them to deleteCommonMessage, not to the
     * read call.
     */
    public void requestMessageRead(int messageID, int messageType, ResponseCallback callback,
                                   int requestID)
            throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("messageID", messageID);
        request.put("messageType", messageType);

        messageApi.deleteCommonMessage(request, callback, requestID);
    }

}
