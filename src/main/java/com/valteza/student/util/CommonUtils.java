/*
 * Normalises a phone number by stripping every non-digit and then a leading country code.
 */
package com.valteza.student.util;

import com.valteza.student.config.AppConfig;

/**
 * 通用工具类
 */
public class CommonUtils {

    /**
     * 规范手机号：只保留数字，去掉前面的国家代码；null 时为空字符串
     */
    public static String formatMobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        String digits = mobile.replaceAll("[^0-9]", "");
        // Only strings longer than 11 digits lose the prefix, so an 11-digit number that starts
        // with the same digits is kept whole.
        if (digits.length() > 11 && digits.startsWith(AppConfig.COUNTRY_CODE)) {
            digits = digits.substring(AppConfig.COUNTRY_CODE.length());
        }
        return digits;
    }
}
