/*
 * Holds one order line as a plain mutable bean. Each field is private and is read and written only
 * through its own getter and setter, with no checks, defaults or derived values. It is
 * Serializable, so an instance and its list of GoodsParameterEntity items can be written to a
 * stream or passed where a serialized object is required.
 */
package com.valteza.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单。
 */
public class OrderItemEntity implements Serializable {

    /**
     * Fixed serialization version id; changing it makes instances serialized under the old value
     * fail to read back with an InvalidClassException.
     */
    private static final long serialVersionUID = -8927289600163149756L;
    private int tradeType;
    private String commodity;
    private String content;
    private String commodityUrl;
    private int commodityNumber;
    private int fee;
    /**
     * Kept apart from fee; nothing here computes one from the other, so whoever fills the object
     * must set both.
     */
    private int total_fee;
    private int isPay;
    private String payType;
    private long payTime;// 秒
    /**
     * Stored by reference as given and may be null; the getter returns the same list, so a
     * caller's changes show up here. Its elements must be serializable at runtime for the whole
     * order line to serialize.
     */
    private List<GoodsParameterEntity> serviceList;

    public String getCommodity() {
        return commodity;
    }

    public int getCommodityNumber() {
        return commodityNumber;
    }

    public String getCommodityUrl() {
        return commodityUrl;
    }

    public String getContent() {
        return content;
    }

    public int getFee() {
        return fee;
    }

    public int getIsPay() {
        return isPay;
    }

    public long getPayTime() {
        return payTime;
    }

    public String getPayType() {
        return payType;
    }

    public List<GoodsParameterEntity> getServiceList() {
        return serviceList;
    }

    public int getTotal_fee() {
        return total_fee;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }

    public void setCommodityNumber(int commodityNumber) {
        this.commodityNumber = commodityNumber;
    }

    public void setCommodityUrl(String commodityUrl) {
        this.commodityUrl = commodityUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setServiceList(List<GoodsParameterEntity> serviceList) {
        this.serviceList = serviceList;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }
}
