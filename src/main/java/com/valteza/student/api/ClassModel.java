/*
 * Builds small JSON request bodies for class membership and class lookup, and hands each one to
 * one StudentApi instance along with the caller's ResponseCallback and request code. The callback
 * and request code are passed through unchanged. The class keeps no state between calls, so the
 * methods can be called in any order.
 */
package com.valteza.student.api;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.StudentApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassModel {
    private StudentApi api = new StudentApi();

    public void joinClass(String classID, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The class is sent by its code under the key classCode, not by a numeric ID, even though
        // the parameter is named classID.
        jsonObject.put("classCode", classID);
        api.applyClass(jsonObject, callback, requestCode);
    }

    public void getClassList(ResponseCallback callback, int requestCode) throws JSONException {
        // The body is an empty JSON object, so the result depends only on what StudentApi attaches
        // to the request.
        api.getClasses(new JSONObject(), callback, requestCode);
    }

    public void queryClassInfo(String classCode, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classCode", classCode);
        api.getClassOfClassCode(jsonObject, callback, requestCode);
    }

    public void exitClass(String classID, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classCode", classID);
        api.joinClass(jsonObject, callback, requestCode);
    }

    public void joinClassWithPassword(String classCode, int classCount, String password,ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classCode", classCode);
        // The int classCount is sent under the key classID, next to the string classCode and the
        // password.
        jsonObject.put("classID", classCount);
        jsonObject.put("password", password);
        api.leaveClass(jsonObject, callback, requestCode);
    }
}
