/*
 * Connects the knowledge-practice screens to analytics and to the promotion submission endpoint.
 * Each tracker method forwards its arguments unchanged to one AnalyticsEvents call.
 * submitKnowledgePromotion is the only network path: it reads answers and IDs from an ImproveView,
 * builds a map, converts it to fastjson text and parses that into an org.json object for
 * PromotionRequest, with the result returned through the callback.
 */
package com.valteza.student.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.PromotionRequest;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.view.ImproveView;

public class KnowledgeModel {

    private PromotionRequest apiClient = new PromotionRequest();

    /**
     * Same continue event that HomeworkModel2.openKnowledgePage fires.
     */
    public void openKnowledge(Context context, String konwledgeId) {
        AnalyticsEvents.trackTiantianlianSubmitContinue(context, konwledgeId);
    }

    public void openKnowledgeDetail(Context context, String knowledgeId) {
        AnalyticsEvents.trackTiantianlianSubmitPromotion(context, knowledgeId);
    }

    public void markKnowledgeLearned(Context context, String studentId, String knowledgeId) {
        AnalyticsEvents.trackKnowledgeDetailPromote(context, studentId, knowledgeId);
    }

    public void reportKnowledgeError(Context context, String studentId, String knowledgeId, String errorReason) {
        AnalyticsEvents.trackKnowledgeDetailPromoteFail(context, studentId, knowledgeId, errorReason);
    }

    /**
     * Fires the promote-success event; nothing is cleared here.
     */
    public void clearKnowledgeError(Context context, String studentId, String knowledgeId) {
        AnalyticsEvents.trackKnowledgeDetailPromoteSuccess(context, studentId, knowledgeId);

    }

    public void syncKnowledgeRecord(Context context, String studentId, String konwledgeId) {
        AnalyticsEvents.trackTiantianlianSubmit(context, studentId, konwledgeId);
    }

    public void reportKnowledgeFeedback(Context context, String studentId, String errorContent) {
        AnalyticsEvents.trackTiantianlianSubmitFail(context, studentId, errorContent);
    }


    /**
     * Fires the submit-success event only.
     */
    public void loadKnowledgeList(Context context, String studentId) {
        AnalyticsEvents.trackTiantianlianSubmitSuccess(context, studentId);
    }


    /**
     * 提交提升练习答案
     *
     * @throws Exception
     */
    public void submitKnowledgePromotion(ImproveView paperView, int fromWhere, ResponseCallback responseCallback, int requestType) throws Exception {
        // 获取答案
        Map<String, Object> params = new HashMap<>();
        // The answers object goes in as returned; fastjson decides how it is written when the map
        // is serialized below.
        params.put("answers", paperView.getHomeworkAnswers());
        // classID is taken from getPosition and promotionID from getIndex, so the view must hold
        // those IDs in those values.
        params.put("classID", paperView.getPosition());
        params.put("promotionID", paperView.getIndex());
        // Time spent is always sent as 0.
        params.put("totalConsumingTime", 0);
        params.put("fromWhere", fromWhere);
        // The round trip through fastjson text turns the map and the answers object into an
        // org.json object; JSONObject's String constructor can throw JSONException, which the
        // broad throws clause covers.
        apiClient.submitPromotionTask(new JSONObject(JSON.toJSONString(params)), responseCallback, requestType);
    }

    public void showKnowledgeError(Context context, String error) {
        AnalyticsEvents.trackPromoteErrorStatistics(context, error);
    }


}
