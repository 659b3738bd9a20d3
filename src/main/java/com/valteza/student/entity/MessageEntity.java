/*
 * Serializable message shown to the student. It carries text, audio, a link, the sender, class and
 * subject, and related homework, question and knowledge point ids, plus per-receiver knowledge
 * data. compareTo sorts by createTime descending, so newer messages come first; read state and
 * type play no part in the order.
 */
package com.valteza.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 消息。按发送时间排序，新的在前。
 */
public class MessageEntity implements Serializable, Comparable<MessageEntity> {

    /**
     * A fixed serialVersionUID keeps stored messages readable while the fields stay compatible.
     */
    private static final long serialVersionUID = -6720306546467907042L;
    private int messageID;
    private int messageType;
    private int classID;
    private String className;
    private String subjectName;
    private String title;
    private String content;
    private String textMessage;
    private String audioMessage;// 语音消息地址
    /**
     * Seconds, so a media API taking milliseconds needs audioTime * 1000; for example, 15 becomes
     * 15000.
     */
    private int audioTime;// 语音时长，秒
    private String url;
    private String tag;
    private String timeScope;
    private String senderName;
    /**
     * Seconds, so multiply by 1000 for java.util.Date. This is the only field compareTo reads.
     */
    private long createTime;// 秒
    /**
     * Read through getIsRead and getIsShow rather than isRead-style accessors, so JavaBeans
     * introspection names the properties isRead and isShow.
     */
    private boolean isRead;
    private boolean isShow;// 是否弹出通知
    /**
     * The lower-case id spelling is matched exactly by getHomeworkid and setHomeworkid.
     */
    private int homeworkid;
    private int questionID;
    private int knowledgeID;
    private String knowledgeName;
    private int knowledgeLevel;
    /**
     * Stored by reference and null until set. Serializing a message succeeds only if this list and
     * each ReceiversData element are Serializable.
     */
    private List<ReceiversData> receivers;// 接收者的知识点掌握情况

    public String getAudioMessage() {
        return audioMessage;
    }

    public int getAudioTime() {
        return audioTime;
    }

    public int getClassID() {
        return classID;
    }

    public String getClassName() {
        return className;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getHomeworkid() {
        return homeworkid;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public boolean getIsShow() {
        return isShow;
    }

    public int getKnowledgeID() {
        return knowledgeID;
    }

    public int getKnowledgeLevel() {
        return knowledgeLevel;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public int getMessageID() {
        return messageID;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getQuestionID() {
        return questionID;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ReceiversData> getReceivers() {
        return receivers;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getTag() {
        return tag;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public String getTimeScope() {
        return timeScope;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setAudioMessage(String audioMessage) {
        this.audioMessage = audioMessage;
    }

    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setHomeworkid(int homeworkid) {
        this.homeworkid = homeworkid;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setKnowledgeID(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setKnowledgeLevel(int knowledgeLevel) {
        this.knowledgeLevel = knowledgeLevel;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public void setReceivers(List<ReceiversData> receivers) {
        this.receivers = receivers;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public void setTimeScope(String timeScope) {
        this.timeScope = timeScope;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int compareTo(MessageEntity another) {
        // The arguments are swapped to give descending order. With times 500 and 300,
        // Long.compare(300, 500) returns -1 for the 500 message, so it sorts first. Two messages
        // from the same second compare as 0 even though equals is not overridden, so a TreeSet
        // keeps only one of them.
        return Long.compare(another.createTime, createTime);
    }
}
