/*
 * The constructor sets the question index, the local file path and the uploaded file name. Only
 * getters are offered, so changing any value needs a new entity.
 */
package com.valteza.student.entity;

/**
 * 待上传的主观题答案图片。
 */
public class SubjectiveAnswerEntity {

    private int index;// 题目序号
    private String filePath;// 本地文件
    private String fileName;// 上传后的文件名

    public SubjectiveAnswerEntity(int index, String filePath, String fileName) {
        this.index = index;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getIndex() {
        return index;
    }
}
