package com.valteza.student.request;

import com.valteza.student.base.HttpClient;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 数据分析相关Api
 */

public class AnalysisApi extends HttpClient {
    /**
     * 接口：获取知识点对比分析
     * @param params    参数
     * @param listener  回调
     * @param requestFlag   请求标识符
     * @throws JSONException
     */
    public void getKnowledgesCompareAnalysis(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Every analysis method changes the caller's params in place by adding "requestHeader",
        // posts, then logs the full body with the listener's class.
        params.put("requestHeader", buildCommonParams());
        String url = "/student/get_myknowledges_compare_analysis";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口：获取熟练度分析结果
     * @param params    参数
     * @param listener  回调
     * @param requestFlag   请求标识符
     * @throws JSONException
     */
    public void getProficiencyAnalyseResult(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Like the other "/student" routes, this one has no V3 prefix.
        params.put("requestHeader", buildCommonParams());
        String url = "/student/get_my_proficiency_analyse_result";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口：获取班级学习统计数据
     * @param params    参数
     * @param listener  回调
     * @param requestFlag   请求标识
     * @throws JSONException
     */
    public void getClassStudyStatisticsData(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Class statistics are fetched through the non-V3 route.
        params.put("requestHeader", buildCommonParams());
        String url = "/student/get_my_class_study_statistics_data";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口：获取知识点科目
     * @param params    参数
     * @param listener  回调
     * @param requestFlag   请求标识
     * @throws JSONException
     */
    public void getKnowledgeSubject(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // The subject list comes from the shared "/common" group.
        params.put("requestHeader", buildCommonParams());
        String url = "/common/get_knowledge_subject";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口：获取统计数据
     * @param params    参数
     * @param listener  回调
     * @param requestFlag   请求标识
     * @throws JSONException
     */
    public void getMyStatistics(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Of the analysis calls, only this one goes through the "/V3" route.
        params.put("requestHeader", buildCommonParams());
        String url = "/V3/student/get_my_statistics";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口：获取我的待提升事项列表
     * @param params   参数
     * @param listener  回调
     * @param requestFlag  请求标识
     * @throws JSONException
     */
    public void getMyPromotionTasks(JSONObject params,ResponseCallback listener,int requestFlag)throws JSONException{
            // Same four steps as the other analysis methods.
            params.put("requestHeader", buildCommonParams());
            String url = "/student/get_my_promotion_tasks";
            post(params.toString(), url, listener, requestFlag);
            AppLogger.getInstance().info2(listener.getClass(),"["+url+"]"+params.toString());
    }

}
