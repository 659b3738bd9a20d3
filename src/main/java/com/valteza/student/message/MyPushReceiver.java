package com.valteza.student.message;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 极光推送消息接收器
 */
public class MyPushReceiver extends  JPushMessageReceiver{
}
