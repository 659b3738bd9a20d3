/*
 * Carries the parameters for starting a WeChat Pay order: app id, partner id, prepay id, package
 * value, nonce string, timestamp, signature and the merchant's out_trade_no. All are strings with
 * plain getters and setters, and nothing is checked or derived here.
 */
package com.valteza.student.entity;

/**
 * 微信支付的下单参数。
 */
public class WeChatPayEntity {

    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * Named packageValue because package is a reserved word in Java and cannot be used as a field
     * name.
     */
    private String packageValue;
    private String noncestr;
    /**
     * Kept as a string rather than a number, so it is passed on exactly as it was set.
     */
    private String timestamp;
    private String sign;
    private String out_trade_no;

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    /**
     * The accessor names keep the underscores of out_trade_no, so renaming the field means
     * renaming both accessors.
     */
    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
