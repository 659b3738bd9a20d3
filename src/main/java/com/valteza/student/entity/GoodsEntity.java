/*
 * Serializable VIP product with a name, a description, current and original prices, a payment
 * flag, and the subjects it covers.
 */
package com.valteza.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * VIP 商品。
 */
public class GoodsEntity implements Serializable {

    private static final long serialVersionUID = -1600005325935282871L;
    private String commodity;// 商品名称
    private String content;
    /**
     * Prices are ints, so they hold whole units with no fraction. The saving is total_fee - fee;
     * for example, 300 and 200 give 100.
     */
    private int fee;// 现价
    private int total_fee;// 原价
    private int isPay;
    /**
     * Serializing a product succeeds only if this list's own class is Serializable too. Each
     * GoodsParameterEntity element already is.
     */
    private List<GoodsParameterEntity> serviceList;// 包含的科目

    public String getCommodity() {
        return commodity;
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

    public List<GoodsParameterEntity> getServiceList() {
        return serviceList;
    }

    public int getTotal_fee() {
        return total_fee;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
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

    public void setServiceList(List<GoodsParameterEntity> serviceList) {
        this.serviceList = serviceList;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }
}
