/*
 * Asks for a weekly report export by posting the caller's params, plus the common header, to one
 * fixed path and then logging the call.
 */
package com.valteza.student.request;

import com.valteza.student.base.HttpClient;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：周报接口类
 */

public class ReportApi extends HttpClient {
    /**
     * 导出周报
     *
     * @param params      参数
     * @param listener    返回回调
     * @param requestFlag 请求标识
     */
    public void exportWeekReport(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        params.put("requestHeader", buildCommonParams());
        String url = "/common/export_week_report";
        post(params.toString(), url, listener, requestFlag);
        // The log comes after post, so a null listener fails only at this getClass call.
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }
}
