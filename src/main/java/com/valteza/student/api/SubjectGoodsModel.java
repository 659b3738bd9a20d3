/*
 * Requests goods and profile data from PaymentRequest for the VIP center and keeps the returned
 * lists for the screen. requestGoodsList turns a subject ID list into a JSON array and always uses
 * request type 1064; the result reaches the callback, and the caller stores parsed lists through
 * the setters. The other methods fire VIP center analytics events or look up a school name in the
 * local database.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.entity.GoodsEntity;
import com.valteza.student.entity.VipSubjectEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.request.PaymentRequest;
import com.valteza.student.util.AnalyticsEvents;

public class SubjectGoodsModel {

    private PaymentRequest apiClient = new PaymentRequest();

    /**
     * Both lists stay null until their setter runs, so their getters can return null.
     */
    private List<GoodsEntity> goodsList;

    private List<VipSubjectEntity> vipSubjectList;

    private BasicDataDao schoolDao = new BasicDataDao();

    /**
     * Null or empty input gives an empty array, so the request always carries subjectIDList; for
     * example [3, 5] becomes [3,5] and null becomes [].
     */
    private JSONArray toJsonArray(List<Integer> paramList) {
        JSONArray array = new JSONArray();
        if (paramList != null && paramList.size() > 0) {
            for (Integer i : paramList) {
                array.put(i);
            }
        }
        return array;
    }

    public List<GoodsEntity> getGoodsList() {
        return goodsList;
    }

    public void requestGoodsList(List<Integer> subjectIdList, ResponseCallback callback) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("subjectIDList", toJsonArray(subjectIdList));
        // Request type is fixed at 1064, unlike requestProfile, which takes it from the caller.
        apiClient.getTradeList(params, callback, 1064);
    }

    public void requestProfile(ResponseCallback callback, int requestType) throws JSONException {
        apiClient.getProfile(new JSONObject(), callback, requestType);
    }

    /**
     * 根据id加载学校名
     */
    public String getSchoolName3(int id) {
        // The school record is dereferenced directly, so the ID must match a stored school.
        return schoolDao.getSchoolById(id).getSchoolName();
    }

    public List<VipSubjectEntity> getVipSubjectList() {
        return vipSubjectList;
    }

    public void loadStudentGoods(Context context, String id) {
        AnalyticsEvents.trackVipcenterView(context, id);
    }

    public void loadStudentVip(Context context, String id) {
        AnalyticsEvents.trackVipcenterOrder(context, id);
    }

    public void loadSubjectStudy(Context context, String studentID, String subjectId) {
        AnalyticsEvents.trackVipcenterBuyVipClick(context, studentID, subjectId);
    }

    public void loadStudentRecord(Context context, String id) {
        AnalyticsEvents.trackVipcenterSubject(context, id);
    }

    /**
     * Stores the caller's list reference, which getGoodsList then returns as is.
     */
    public void setGoodsList(List<GoodsEntity> goodsList) {
        this.goodsList = goodsList;
    }

    public void setVipSubjectList(List<VipSubjectEntity> subVipList) {
        this.vipSubjectList = subVipList;
    }

}
