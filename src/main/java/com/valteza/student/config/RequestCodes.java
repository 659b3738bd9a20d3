package com.valteza.student.config;

/**
 * 请求码常量类，定义应用中使用的请求码
 */
public class RequestCodes {
    // 第一个请求码：5000 / First request code: 5000
    public static final int FIRST_REQUEST = 5000;

    // 第二个请求码：5001 / Second request code: 5001
    public static final int SECOND_REQUEST = 5001;
}
