/*
 * Sends class and profile requests through StudentApi and keeps the student's class list, current
 * class and profile, which callers fill through the setters. The stored fields start as null.
 * updateStudentInfo reads the current class and the profile, so both must be set before it is
 * called.
 */
package com.valteza.student.api;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.StudentProFileEntiry;
import com.valteza.student.request.StudentApi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentClassModel {
    private StudentApi api = new StudentApi();
    private List<ClassEntity> classList;
    private ClassEntity currentClass;
    private StudentProFileEntiry profile;

    public void requestClassByCode(String classCode, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classCode", classCode);
        // The class code goes in the body under the key classCode, the same key the other class
        // lookups use.
        api.getClassOfClassCodeV3Alt(jsonObject, callback, requestCode);
    }

    public ClassEntity getCurrentClass() {
        return currentClass;
    }

    public List<ClassEntity> getClassList() {
        return classList;
    }

    public void requestInitClasses(ResponseCallback callback, int requestCode) throws JSONException {
        api.getProfile(new JSONObject(), callback, requestCode);
    }

    public StudentProFileEntiry getProfile() {
        return profile;
    }

    public void requestProfile(ResponseCallback callback, int requestCode) throws JSONException {
        api.getSchoolClasses(new JSONObject(), callback, requestCode);
    }

    public void setCurrentClass(ClassEntity currentClass) {
        this.currentClass = currentClass;
    }

    public void setClassList(List<ClassEntity> classList) {
        this.classList = classList;
    }

    public void setProfile(StudentProFileEntiry profile) {
        this.profile = profile;
    }

    public void updateStudentInfo(ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Throws NullPointerException if setCurrentClass or setProfile has not supplied a value
        // yet.
        jsonObject.put("classCode", currentClass.getClassCode());
        jsonObject.put("userName", getProfile().getUserName());
        api.loginFinished(jsonObject, callback, requestCode);
    }
}
