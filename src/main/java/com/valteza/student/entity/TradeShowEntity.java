/*
 * Pairs a numeric trade type with the name to display for it; the code holds no list of valid
 * types.
 */
package com.valteza.student.entity;

/**
 * 可显示的交易类型。
 */
public class TradeShowEntity {

    private int tradeType;
    private String tradeName;

    public String getTradeName() {
        return tradeName;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }
}
