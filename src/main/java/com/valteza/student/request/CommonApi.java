package com.valteza.student.request;

import com.valteza.student.base.HttpClient;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：通用请求接口
 */

public class CommonApi extends HttpClient {

    /**
     * 获取数据
     *
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getData(ResponseCallback listener, int requestFlag) throws JSONException {
        // The body is built here rather than passed in, so each call sends only "info" set to an
        // empty string plus the header.
        JSONObject params = new JSONObject();
        params.put("info", "");
        params.put("requestHeader", buildCommonParams());
        String url = "/common/get_data";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 获取交易展示信息
     *
     * @param listener    返回回调
     * @param requestFlag 请求标识
     */
    public void getTradeShow(ResponseCallback listener, int requestFlag) throws JSONException {
        // The body holds nothing but the header.
        JSONObject params = new JSONObject();
        params.put("requestHeader", buildCommonParams());
        String url = "/student/get_trade_show";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 下载文件
     *
     * @param url         下载链接
     * @param listener    返回回调
     * @param requestFlag 请求标识
     */
    public void downloadFile(String url, ResponseCallback listener, int requestFlag) throws JSONException {
        get(url, listener, requestFlag);
        // This request is a GET to a full URL that is passed in; no common header or body is sent.
        AppLogger.getInstance().info2(listener.getClass(), "[DownLoadFile]" + url);
    }

    /**
     * 检查版本
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void checkVersion(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Same path and steps as StudentApi.checkVersion.
        params.put("requestHeader", buildCommonParams());
        String url = "/common/check_version";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口：学生信任设备登录
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void studentLoginTrusted(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Trusted-device login follows the same four steps; only the path is logged, not the
        // params.
        params.put("requestHeader", buildCommonParams());
        String url = "/V3/student/student_login_trusted";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]");
    }

}
