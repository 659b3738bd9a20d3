/*
 * Requests the wrong-book trade list from PaymentRequest and fires the real-wrong-book analytics
 * events. The subject ID list is copied into a JSON array, empty when the list is null or empty,
 * and sent under subjectIDList with the fixed request type 2012.
 */
package com.valteza.student.api;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.PaymentRequest;
import com.valteza.student.util.AnalyticsEvents;

public class SubjectModel2 {
    private PaymentRequest apiClient = new PaymentRequest();

    /**
     * Same conversion as SubjectGoodsModel.toJsonArray: null or empty gives [], otherwise the IDs
     * keep their order.
     */
    private JSONArray toJsonArray(List<Integer> list) {
        JSONArray array = new JSONArray();
        if (list != null && list.size() > 0) {
            for (Integer integer : list) {
                array.put(integer);
            }
        }
        return array;
    }


    public void requestWrongBookTradeList(List<Integer> subjectIdList, ResponseCallback callback) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("subjectIDList", toJsonArray(subjectIdList));
        // Request type is fixed at 2012, so the callback must recognise that code.
        apiClient.getWrongBookTradeList(params, callback, 2012);
    }

    public void openStudyPage(Context context, String studentId) {
        AnalyticsEvents.trackRealwrongbookPv(context, studentId);
    }


    /**
     * The subject name is forwarded to the buy-book event as given.
     */
    public void saveSubjectName(Context context, String studentId, String subjuectName) {
        AnalyticsEvents.trackRealwrongbookBuybookEvent(context, studentId, subjuectName);

    }

    public void openSubjectSetting(Context context, String studentId) {
        AnalyticsEvents.trackRealwrongbookOrder(context, studentId);

    }

    public void openStudyRecord(Context context, String studentId) {
        AnalyticsEvents.trackRealwrongbookSubject(context, studentId);
    }
}
