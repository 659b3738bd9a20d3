/*
 * Describes one shop item as a Serializable bean with no logic: identity, display text and images,
 * stock, delivery text, prices, trade type and a service description string. Each field is set and
 * read only through its plain getter and setter, so no value is checked or derived. Fields that
 * are never set stay null or 0.
 */
package com.valteza.student.entity;

import java.io.Serializable;

/**
 * 商城商品。
 */
public class ProductEntity implements Serializable {

    /**
     * Fixed serialization version id; changing it makes instances serialized earlier fail to read
     * back with an InvalidClassException.
     */
    private static final long serialVersionUID = -4474727776983438437L;
    private int commodityID;
    private String commodity;
    private String commodityIcon;
    private String commodityUrl;
    private String commodityIntroduction;
    private String commodityIntroductionUrl;
    /**
     * Never decremented or checked here; a count of 0 is simply stored.
     */
    private int commodityCount;// 库存
    private String content;
    /**
     * Stored as text, not as a numeric time, so nothing here can compare or calculate with it.
     */
    private String expressTime;
    private int fee;
    /**
     * Independent of fee and commodityCount; no total is computed in this class, so both price
     * fields must be set by whoever fills it.
     */
    private int total_fee;
    private int tradeType;
    /**
     * A single string rather than a parsed structure; it is not parsed into separate service items
     * in this class.
     */
    private String serviceDict;

    public String getCommodity() {
        return commodity;
    }

    public int getCommodityCount() {
        return commodityCount;
    }

    public String getCommodityIcon() {
        return commodityIcon;
    }

    public int getCommodityID() {
        return commodityID;
    }

    public String getCommodityIntroduction() {
        return commodityIntroduction;
    }

    public String getCommodityIntroductionUrl() {
        return commodityIntroductionUrl;
    }

    public String getCommodityUrl() {
        return commodityUrl;
    }

    public String getContent() {
        return content;
    }

    public String getExpressTime() {
        return expressTime;
    }

    public int getFee() {
        return fee;
    }

    public String getServiceDict() {
        return serviceDict;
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

    public void setCommodityCount(int commodityCount) {
        this.commodityCount = commodityCount;
    }

    public void setCommodityIcon(String commodityIcon) {
        this.commodityIcon = commodityIcon;
    }

    public void setCommodityID(int commodityID) {
        this.commodityID = commodityID;
    }

    public void setCommodityIntroduction(String commodityIntroduction) {
        this.commodityIntroduction = commodityIntroduction;
    }

    public void setCommodityIntroductionUrl(String commodityIntroductionUrl) {
        this.commodityIntroductionUrl = commodityIntroductionUrl;
    }

    public void setCommodityUrl(String commodityUrl) {
        this.commodityUrl = commodityUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExpressTime(String expressTime) {
        this.expressTime = expressTime;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setServiceDict(String serviceDict) {
        this.serviceDict = serviceDict;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }
}
