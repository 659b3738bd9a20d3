/*
 * Attachment to a feedback report, either an image or a recording. It keeps the local path, the
 * file name, the remote httpUrl and, for recordings, the duration as text.
 */
package com.valteza.student.entity;

/**
 * 意见反馈的附件。
 */
public class FeedBackFileEntity {

    private int type;// 0 图片，1 录音
    /**
     * url is the local file and httpUrl the remote address. They are set separately, and neither
     * is derived from the other.
     */
    private String url;// 本地路径
    /**
     * Stored as a string, so it is kept as given and never summed or compared as a number here.
     */
    private String whenLong;// 录音时长
    private String fileName;
    private String httpUrl;

    public String getFileName() {
        return fileName;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getWhenLong() {
        return whenLong;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWhenLong(String whenLong) {
        this.whenLong = whenLong;
    }
}
