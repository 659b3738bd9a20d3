/*
 * Sends requests to join a class, leave a class and list a school's classes. Each method adds the
 * common header to the caller's JSON under "requestHeader", posts the serialized object to its
 * fixed path through the inherited post, and then logs the path and body. The listener and
 * requestFlag go to post unchanged.
 */
package com.valteza.student.request;

import com.valteza.student.base.HttpClient;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 班级相关API接口
 */

public class ClassApi extends HttpClient {

    /**
     * 接口:学生申请加入班级
     * @param requestParams     参数
     * @param listener          回调
     * @param requestFlag       请求标识
     */
    public void applyClass(JSONObject requestParams, ResponseCallback listener, int requestFlag) throws JSONException {
        // put replaces any existing "requestHeader" key in the caller's own object, so a reused
        // params object carries the header from the latest call.
        requestParams.put("requestHeader",buildCommonParams());
        String url = "/V3/student/apply_class";
        post(requestParams.toString(),url,listener,requestFlag);
        // This log line runs after post and serializes params again, so the logged body includes
        // the header; a null listener makes getClass throw here, after post has already been
        // called.
        AppLogger.getInstance().info2(listener.getClass(),"[" + url + "]" +
                requestParams.toString());
    }

    /**
     * 接口:学生申请退出班级
     * @param requestParams     参数
     * @param listener          回调
     * @param requestFlag       请求标识
     */
    public void leaveClass(JSONObject requestParams, ResponseCallback listener, int requestFlag) throws JSONException {
        requestParams.put("requestHeader", buildCommonParams());
        String url = "/V3/student/leave_class";
        post(requestParams.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" +
                requestParams.toString());
    }

    /**
     * 接口:根据学校获取班级列表
     * @param requestParams     参数
     * @param listener          回调
     * @param requestFlag       请求标识
     */
    public void getSchoolClasses(JSONObject requestParams, ResponseCallback listener, int requestFlag) throws JSONException {
        requestParams.put("requestHeader",buildCommonParams());
        String url = "/V3/student/get_school_classes";
        post(requestParams.toString(),url,listener,requestFlag);
        AppLogger.getInstance().info2(listener.getClass(),"[" + url + "]" +
                requestParams.toString());
    }
}
