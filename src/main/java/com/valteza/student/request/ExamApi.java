/*
 * Requests exam data: the full exam list, one exam's details and the original paper images. Each
 * method stamps the caller's params with the common header under "requestHeader", posts the JSON
 * text to one fixed path, and logs the path with the body under the listener's class.
 */
package com.valteza.student.request;

import com.valteza.student.base.HttpClient;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 考试相关的API
 */

public class ExamApi extends HttpClient {
    /**
     * 接口:获取全部考试列表
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getAllExamList(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // The header has to be added before toString, because the posted body is a snapshot of
        // params taken at that point.
        params.put("requestHeader", buildCommonParams());
        String url = "/student/get_all_examList";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + params.toString());
    }

    /**
     * 接口:学生获取某一场考试详情
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getExamDetail(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        params.put("requestHeader", buildCommonParams());
        String url = "/student/get_exam_detail";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口:获取原卷
     */
    public void getExamOriginImage(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        params.put("requestHeader", buildCommonParams());
        // This path is under /common, while the two methods above use /student paths.
        String url = "/common/get_exam_origin_image";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }
}
