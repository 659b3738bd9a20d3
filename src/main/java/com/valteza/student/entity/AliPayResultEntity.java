/*
 * Wraps the raw map from the Alipay SDK, reading its resultStatus, result and memo entries once at
 * construction into fields that have only getters.
 */
package com.valteza.student.entity;

import java.util.Map;

/**
 * 支付宝 SDK 返回的结果：resultStatus、result、memo 三项。
 */
public class AliPayResultEntity {

    private String resultStatus;
    private String result;
    private String memo;

    /**
     * Any key missing from rawResult leaves its field null, and a null map throws
     * NullPointerException on the first get.
     */
    public AliPayResultEntity(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
