/*
 * Holds the header of a server reply: a success flag, a numeric code, a message and the server's
 * timestamp, as a plain bean with no logic.
 */
package com.valteza.student.entity;

/**
 * 接口返回的 responseHeader。
 */
public class ResultHeaderEntity {

    /**
     * Defaults to false until set, so an unfilled header reads as unsuccessful.
     */
    private boolean successful;
    private int code;// 44 表示需要更新版本
    private String msg;
    private long serverTimestamp;// 服务器时间，秒

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
