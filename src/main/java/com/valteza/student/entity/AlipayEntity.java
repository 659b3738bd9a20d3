/*
 * Holds an Alipay order: the order string used to launch Alipay and its out_trade_no, each stored
 * and read through a plain getter and setter.
 */
package com.valteza.student.entity;

/**
 * 支付宝下单结果。
 */
public class AlipayEntity {

    private String alipayData;// 调起支付宝的订单串
    private String out_trade_no;

    public String getAlipayData() {
        return alipayData;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setAlipayData(String alipayData) {
        this.alipayData = alipayData;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}
