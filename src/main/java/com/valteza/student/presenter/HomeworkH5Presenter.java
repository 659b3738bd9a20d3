/*
 * Connects a homework web page to native question data. loadHomework requests the homework under
 * action code 2006, and onResult parses the JSON reply into a PromotionEntity stored on the
 * PromotionView. While the page runs, onH5Message reads the host of each callback URL. Index
 * changes record the answer and its correctness on the matching question. "isEnd" opens the submit
 * screen with a bundle built from the view. Title and next-question messages only update
 * currentIndex.
 */
package com.valteza.student.presenter;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.valteza.student.activity.SubmitImproveActivity;
import com.valteza.student.api.KnowledgeModel2;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.PromotionEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.entity.ResultHeaderEntity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.PromotionView;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class HomeworkH5Presenter extends BasePresenter {
    private PromotionView view;
    private KnowledgeModel2 model;
    /**
     * Position of the question the page last reported. It is set from the URL's index parameter
     * and reset to 0 only when parseIndexFromUrl gets a null URL.
     */
    private int currentIndex = 0;

    public HomeworkH5Presenter(PromotionView view) {
        this.view = view;
        model = new KnowledgeModel2();
    }

    @Override
    public void onResult(Object... result) {
        // Results arrive as an Object array: element 0 is the action code and element 1 is the raw
        // JSON string.
        int actionCode = (Integer) result[0];
        String resultValue = (String) result[1];
        switch (actionCode) {
            case 2006:
                handleHomeworkResult(resultValue, actionCode);
                break;
        }
    }

    //加载作业
    public void loadHomework() {
        try {
            if (checkFragmentNetwork(view.getBaseActivity())) {
                model.requestKnowledgeLevel(view, this, 2006);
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
        String host = extractHost(url);
        try {
            // Empty hosts and "onReady" are ignored, and unknown hosts fall through with no
            // action. Every URL is still logged below.
            if (host != null && host.length() > 0 && !host.equals("onReady")) {
                if (host.equals("onIndexChange")) {
                    handleIndexChange(url);
                } else if (host.equals("isEnd")) {
                    openSubmitPage();
                } else if (host.equals("onTitle")) {
                    parseIndexFromUrl(url);
                } else if (host.equals("buttonNextQuestion")) {
                    parseIndexFromUrl(url);
                }
            }
            AppLogger.getInstance().info2(getClass(), "[H5Result]" + url);
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }

    //题目切换,记录作答
    private void handleIndexChange(String url) throws Exception {
        Map<String, String> params = parseUrlParams(url);
        // A URL without questionID or index makes parseInt throw. The exception propagates to
        // onH5Message, which only logs it.
        int questionID = Integer.parseInt(params.get("questionID"));
        int index = Integer.parseInt(params.get("index"));
        currentIndex = index;
        String currentAnswer = params.get("userAnswer");
        // An answer holding an http: link is an audio playback notice, so nothing is recorded.
        // currentIndex has already moved by this point.
        if (currentAnswer.contains("http:")) { //音频播放消息
            return;
        }
        // The answer is written only when the question at that index carries the reported ID. For
        // example, index 2 with questionID 57 is ignored unless element 2 has ID 57.
        if (view.getPromotion().getQuestionList().get(index).getQuestionID() == questionID) {
            String rightAnswer = view.getPromotion().getQuestionList().get(index).getRightAnswer();
            int questionType = view.getPromotion().getQuestionList().get(index).getQuestionType();
            //记录正确性
            view.getPromotion().getQuestionList().get(index).setIsRight(checkAnswer(rightAnswer, currentAnswer, questionType));
            view.getPromotion().getQuestionList().get(index).setUserAnswer(currentAnswer);
        }
    }

    //解析作业回调结果
    private void handleHomeworkResult(String result, int actionCode) {
        try {
            JSONObject object = new JSONObject(result);
            // The responseHeader object decides success, and a failed reply gives the view a null
            // promotion. The progress dialog is dismissed in both cases, but not when parsing
            // throws.
            ResultHeaderEntity headerEntity = JSON.parseObject(object.optJSONObject("responseHeader").toString(), ResultHeaderEntity.class);
            if (headerEntity.isSuccessful()) {
                PromotionEntity promotion = JSON.parseObject(object.toString(), PromotionEntity.class);//解析作业对象
                view.setPromotion(promotion);
            } else {
                view.setPromotion(null);
            }
            view.getBaseActivity().dismissProgressDialog();
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    //获取当前题目索引
    private void parseIndexFromUrl(String url) throws Exception {
        if (url != null) {
            Map<String, String> param = parseUrlParams(url);
            currentIndex = Integer.parseInt(param.get("index"));
        } else {
            currentIndex = 0;
        }
    }

    //题目是否全部作答
    public boolean allAnswered() {
        for (QuestionsEntity question : view.getPromotion().getQuestionList()) {
            // Any question with an empty answer returns false. An empty question list returns
            // true.
            if (question.getUserAnswer().equals("")) {
                return false;
            }
        }
        return true;
    }

    //***************************保存知识点****************************/
    public void requestKnowledge(int knowledgeId) {
        model.saveKnowledge(view.getBaseActivity(), String.valueOf(view.getDetailsActivity().app.getStudent().getStudentID()),
                String.valueOf(knowledgeId));
    }

    //进入提交页面
    public void openSubmitPage(){
        //传递信息到提交页面
        Bundle bundle = new Bundle();
        //作答模式为0时,传递作答
        if (view.getSelectedIndex()==0) {
            // Answers are passed only in mode 0, but the mode itself is always put under
            // AnswerMode, so the submit screen can tell which case it received.
            bundle.putSerializable("HomeworkAnswerEntity", (Serializable) view.getAnswers());
        }
        //知识推送参数
        if (view.getPromotion() != null) {
            bundle.putInt("classID", view.getPromotion().getClassID());
            bundle.putInt("promotionID", view.getPromotion().getPromotionID());
        }
        bundle.putInt("AnswerMode", view.getSelectedIndex());//作答模式
        bundle.putString("Action", view.getPromotionCode());
        bundle.putString("From", view.getDetailsActivity().getSource());
        //传递原来的作业信息到提交页面
        if (view.getPromotion() != null) {
            // The class, promotion and question-list extras are left out while no promotion has
            // loaded.
            bundle.putSerializable("Homeworks", (Serializable) view.getPromotion().getQuestionList());
        }
        bundle.putSerializable("StudentKnowledgeEntity", view.getDetailsActivity().getKnowledgeEntity());
        bundle.putSerializable("CountTaskEntity",view.getDetailsActivity().getCountTask());
        view.getBaseActivity().openActivityWithBundle(SubmitImproveActivity.class, bundle);
    }
}
