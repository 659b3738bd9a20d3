/*
 * The result of one file upload: a success flag, a state code, the file's name and local path, and
 * error text, each filled through a setter.
 */
package com.valteza.student.entity;

/**
 * 文件上传的结果。
 */
public class UploadCallbackEntity {

    private boolean success;
    private int stateCode;
    private String fileName;
    private String filePath;
    /**
     * Holds the error message; nothing here ties it to the success flag or the state code, so a
     * caller sets each one separately.
     */
    private String error;

    public String getError() {
        return error;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
