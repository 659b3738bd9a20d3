/*
 * Wraps class-related server calls and holds the class list for the class adapter. Each request
 * method packs its arguments into a JSONObject and passes it, with the caller's callback and
 * apiCode, to the ClassApi made in the constructor. The constructor also builds a
 * ClassListAdapter2 from the list, a new BasicDataDao, the item-click listener and the context.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.adapter.ClassListAdapter2;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.request.ClassApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassManager {
    private Context context;
    private ClassListAdapter2 classModel;
    private List<ClassEntity> classes;
    private ClassApi requestClient;
    private BasicDataDao localStore;
    private ClassListAdapter2.OnClassItemClickListener listener;
    public ClassManager(Context context, ClassListAdapter2.OnClassItemClickListener listener){
        this.context=context;
        this.listener=listener;
        requestClient=new ClassApi();
        classes=new ArrayList<>();
        localStore=new  BasicDataDao();
        // The adapter is handed the list object that exists at construction time; setClassList
        // later replaces only this field's reference.
        classModel = new ClassListAdapter2(classes,localStore, listener,context);
    }
    //加入班级
    public void joinClass(String classCode,ResponseCallback listener,int apiCode) throws JSONException {
        JSONObject json=new JSONObject();
        // The request body is a one-key object holding the code exactly as given.
        json.put("classCode",classCode);
        requestClient.applyClass(json,listener,apiCode);
    }

    public void joinSchoolClass(int schoolClassID,String password,ResponseCallback listener,int apiCode) throws JSONException {
        JSONObject json=new JSONObject();
        // Both the class ID and the password go into the same body.
        json.put("schoolClassID",schoolClassID);
        json.put("password",password);
        requestClient.leaveClass(json,listener,apiCode);
    }

    public ClassListAdapter2 getClassModel() {
        return classModel;
    }

    //获取班级列表
    public void getMyClasses(ResponseCallback listener,int apiCode) throws JSONException {
        JSONObject json=new JSONObject();
       // Sends an empty body; the result arrives only through the callback, and nothing here fills
       // classes.
       requestClient.getSchoolClasses(json,listener,apiCode);
    }


    public List<ClassEntity> getClassList() {
        return classes;
    }

    /**
     * Stores the caller's list itself rather than copying its entries.
     */
    public void setClassList(List<ClassEntity> myClass) {
        this.classes=myClass;
    }
}
