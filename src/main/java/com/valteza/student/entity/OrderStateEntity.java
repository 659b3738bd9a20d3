/*
 * Carries the payment state of an order as a plain mutable bean with no logic or checks. Unlike
 * OrderItemEntity it is not Serializable, so it cannot go where a serialized object is required.
 */
package com.valteza.student.entity;

/**
 * 订单的支付状态。
 */
public class OrderStateEntity {

    private int tradeType;// 2 错题本，3 商品，其余为 VIP
    /**
     * Kept as a raw string; nothing here checks or maps its value.
     */
    private String trade_state;
    private String title;
    private String vipName;
    private String subjectNameListString;
    private int total_fee;
    /**
     * Stored as a string rather than a number, so no date parsing or formatting happens in this
     * class.
     */
    private String deadline;

    public String getDeadline() {
        return deadline;
    }

    public String getSubjectNameListString() {
        return subjectNameListString;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal_fee() {
        return total_fee;
    }

    public String getTrade_state() {
        return trade_state;
    }

    public int getTradeType() {
        return tradeType;
    }

    public String getVipName() {
        return vipName;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setSubjectNameListString(String subjectNameListString) {
        this.subjectNameListString = subjectNameListString;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }

    public void setTrade_state(String trade_state) {
        this.trade_state = trade_state;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }
}
