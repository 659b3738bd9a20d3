/*
 * One pie-chart slice: a result type, how many answers fall into it, and its share.
 */
package com.valteza.student.entity;

/**
 * 饼图的一块。
 */
public class PieChartDataEntity {

    private int type;// 1 正确，2 半对，3 错误，4 未批改
    private int count;
    /**
     * Never derived from count in this class, so a caller that changes count must update it too.
     */
    private float proportion;

    public int getCount() {
        return count;
    }

    public float getProportion() {
        return proportion;
    }

    public int getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
    }

    public void setType(int type) {
        this.type = type;
    }
}
