/*
 * One row of learning statistics that compares the student's own figure with the average and the
 * maximum, with a type code, a display name and a url.
 */
package com.valteza.student.entity;

/**
 * 学习统计的一项数据。负数表示没有数据。
 */
public class CountStatisticsDataEntity {

    private int type;
    private String dataName;
    /**
     * Per the class note, zero is a real figure and any value below zero means no data. Test for a
     * negative value before drawing or comparing data, averageData or maxData.
     */
    private int data;// 我的数据
    private int averageData;// 平均数据
    private int maxData;// 最高数据
    private String url;

    public int getAverageData() {
        return averageData;
    }

    public int getData() {
        return data;
    }

    public String getDataName() {
        return dataName;
    }

    public int getMaxData() {
        return maxData;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAverageData(int averageData) {
        this.averageData = averageData;
    }

    public void setData(int data) {
        this.data = data;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public void setMaxData(int maxData) {
        this.maxData = maxData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
