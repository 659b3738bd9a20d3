/*
 * Reads and updates the student profile through a StudentApi made in the constructor, passing the
 * caller's callback and apiCode along.
 */
package com.valteza.student.api;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.entity.StudentProFileEntiry;
import com.valteza.student.request.StudentApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager {
    private StudentApi requestClient;

    public ProfileManager() {
        this.requestClient = new StudentApi();
    }

    public void getStudentProfile(ResponseCallback listener, int apiCode) throws JSONException {
        JSONObject verify = new JSONObject();
        // The read request carries an empty body.
        requestClient.getProfile(verify, listener, apiCode);
    }

    public void updateStudentProfile(StudentProFileEntiry profile, ResponseCallback listener, int apiCode) throws JSONException {
        // Copies five profile fields into the body; a getter that returns null makes
        // JSONObject.put drop that key, so the field is left out of the request.
        JSONObject json = new JSONObject();
        json.put("birthday", profile.getBirthday());
        json.put("headPhoto", profile.getHeadPhoto());
        json.put("sexID", profile.getSexID());
        json.put("userName", profile.getUserName());
        json.put("email", profile.getEmail());
        requestClient.updateProfile(json, listener, apiCode);
    }
}
