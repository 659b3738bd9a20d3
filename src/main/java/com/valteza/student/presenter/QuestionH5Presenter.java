/*
 * Loads a question list under action code 1048, hands it to the MessageView2, and tracks which
 * page the embedded web page shows. onH5Message handles "onTitle" and "onPlayVideo" callback URLs.
 * The "onPlayVideo" case also passes the page and audio indexes to view.updateProgress.
 * getCurrentIndex exposes the last reported page.
 */
package com.valteza.student.presenter;

import com.alibaba.fastjson.JSON;
import com.valteza.student.api.QuestionModel;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.MessageView2;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QuestionH5Presenter extends BasePresenter {
    private MessageView2 view;
    private QuestionModel model;
    private int currentIndex = 0;

    public QuestionH5Presenter(MessageView2 view) {
        this.view = view;
        model = new QuestionModel();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void onResult(Object... result) {
        int actionCode = (Integer) result[0];
        String resultValue = (String) result[1];
        if (actionCode == 1048) {
            handleQuestionResult(resultValue, actionCode);
        }
        // Runs for every action code, so the loading dialog closes even for results this presenter
        // does not parse.
        view.getContext().dismissProgressDialog();
    }

    //加载作业
    public void loadQuestions() {
        try {
            if (checkNetwork(view.getContext())) {
                model.requestQuestionDetail(view, this, 1048);
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    /**
     * H5消息回调处理
     *
     * @param url H5回调地址
     */
    public void onH5Message(String url) {
        try {
            String host = extractHost(url);
            // Parameters are parsed before the host check, so a malformed URL fails here and is
            // only logged.
            Map<String, String> params = parseUrlParams(url);
            if (host != null && host.length() > 0) {
                if (host.equals("onTitle")) {
                    currentIndex = Integer.parseInt(params.get("index"));
                } else if (host.equals("onPlayVideo")) {  //开始视频
                    int audioIndex = Integer.parseInt(params.get("audioIndex"));
                    int index = Integer.parseInt(params.get("pageIndex"));
                    currentIndex = index;
                    view.updateProgress(index, audioIndex);
                }
            }
            AppLogger.getInstance().info2(getClass(), "[H5Result]" + url);
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }

    //解析作业回调结果
    private void handleQuestionResult(String result, int actionCode) {
        try {
            JSONObject object = new JSONObject(result);
            if (checkResponseHeader(object, view.getContext(), actionCode)) {
                // Questions come from the answerList array. A reply without that array makes
                // toString throw, which ends in the catch block.
                List<QuestionsEntity> questions = JSON.parseArray(object.optJSONArray("answerList").toString(), QuestionsEntity.class);//解析题目列表
                view.showQuestions(questions);
            } else {
                view.getContext().showSnackbar("获取数据失败");
            }
        } catch (Exception e) {
            // A parse error still reaches the view, as a null list. A failed header check instead
            // shows a snackbar and never calls showQuestions.
            view.showQuestions(null);
            logException(getClass(), "error_2", e);
        }
    }
}
