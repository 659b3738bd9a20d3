/*
 * Loads a daily practice set from the server and tracks how the student moves through it in an H5
 * page, then hands the results to a submit screen. requestPromotion starts the fetch with this
 * presenter as callback and tag 2013. onResult routes that tag to handleResult, which builds
 * currentKnowledge and passes the parsed set to the view. onH5Result dispatches page messages by
 * their host: index changes record answers on the view's question list, and an end message opens
 * the submit page. openSubmitPage, openKnowledgePage and stopPractice read currentKnowledge, which
 * is only set after a successful handleResult.
 */
package com.valteza.student.presenter;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valteza.student.activity.SubmitDaydayupActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.PromotionEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.util.AppLogger;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class DayDayUpPresenter extends BasePresenter {

    private com.valteza.student.view.DayDayUpView view;

    private com.valteza.student.api.HomeworkModel2 model;

    /**
     * Null until handleResult accepts a response; it is rebuilt on each accepted response, and
     * getCurrentKnowledge returns it unchanged.
     */
    private StudentKnowledgeEntity currentKnowledge;

    /**
     * Zero-based position in the question list, set from page messages; the title shows it plus
     * one.
     */
    private int currentIndex = 0;

    public DayDayUpPresenter(com.valteza.student.view.DayDayUpView view) {
        this.view = view;
        this.model = new com.valteza.student.api.HomeworkModel2();
    }

    // ── Private helpers ──────────────────────────────────────────────────────

    /**
     * Handles the "onIndexChange" message from the WebView.
     * Parses the URL params, validates the question, and records the user's answer.
     */
    private void handleIndexChange(String data) throws Exception {
        // Integer.parseInt throws NumberFormatException when a parameter is absent or not numeric;
        // the exception reaches the catch in onH5Result.
        Map<String, String> params = parseUrlParams(data);
        int questionID = Integer.parseInt(params.get("questionID"));
        // The index is updated before the answer checks, so it moves even when the answer is later
        // ignored.
        currentIndex = Integer.parseInt(params.get("index"));
        String userAnswer = params.get("userAnswer");
        // An answer containing "http:" is not recorded, but onH5Result still calls updateIndex
        // afterwards.
        if (userAnswer.contains("http:")) {
            return;
        }
        // The answer is stored only if the question at this index has the reported ID; on a
        // mismatch the list is left unchanged.
        if(view.getPromotion().getQuestionList().get(currentIndex).getQuestionID()==questionID){
            String rightAnswer = view.getPromotion().getQuestionList().get(currentIndex).getRightAnswer();
            int QuestionType = view.getPromotion().getQuestionList().get(currentIndex).getQuestionType();
            boolean isRight = checkAnswer(rightAnswer, userAnswer, QuestionType);
            view.getPromotion().getQuestionList().get(currentIndex).setIsRight(isRight);
            view.getPromotion().getQuestionList().get(currentIndex).setUserAnswer(userAnswer);
        }
    }

    /**
     * Updates the current page index from a message URL and refreshes the title bar.
     * Also called for onTitle and buttonNextQuestion messages.
     */
    private void updateIndex(String data) throws Exception {
        // Null data resets to the first question. For example, index=2 shows question 3 of
        // view.getCount().
        if (data != null) {
            Map<String, String> params = parseUrlParams(data);
            currentIndex = Integer.parseInt(params.get("index"));
        } else {
            currentIndex = 0;
        }
        view.getDayDayUpActivity().showQuestion(currentIndex + 1, view.getCount());
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public void requestPromotion() {
        try {
            // The request is sent only when the network check passes; its reply comes back through
            // onResult with tag 2013.
            if (checkFragmentNetwork(view.getBaseActivity())) {
                model.requestDailyProgress(this, view.getDayDayUpActivity().getClassId(), 2013);
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    public StudentKnowledgeEntity getCurrentKnowledge() {
        return currentKnowledge;
    }

    public void handleResult(String data, int Event) {
        PromotionEntity promotion;
        try {
            JSONObject response = new JSONObject(data);
            // When the header check fails, or parsing throws, the view receives null instead of a
            // set.
            if (checkFragmentResponseHeader(response, view.getBaseActivity(), Event)) {
                promotion = JSON.parseObject(response.toString(), PromotionEntity.class);
                currentKnowledge = new StudentKnowledgeEntity();
                currentKnowledge.setKnowledgeID(promotion.getKnowledgeID());
                currentKnowledge.setKnowledgeLevel(promotion.getKnowledgeLevel());
                currentKnowledge.setKnowledgeName(promotion.getKnowledgeName());
                // The knowledge fields are copied from the set, and the old proficiency is fixed
                // at -0.10f.
                currentKnowledge.setProficiencyOld(-0.10f);
                view.showPromotion(promotion);
            } else {
                Log.e("DBC", "获取天天练失败！！");
                view.showPromotion(null);
            }
        } catch (Exception e) {
            view.showPromotion(null);
            e.printStackTrace();
            logException(getClass(), "error_17", e);
        }
    }

    public void onH5Result(String data) {
        String message = extractHost(data);
        try {
            // Null, empty and onReady messages are ignored, as are unknown hosts; every message is
            // still logged below.
            if (message != null && message.length() > 0 && !message.equals("onReady")) {
                if (message.equals("onIndexChange")) {
                    handleIndexChange(data);
                    updateIndex(data);
                } else if (message.equals("isEnd")) {
                    openSubmitPage();
                } else if (message.equals("onTitle")) {
                    updateIndex(data);
                } else if (message.equals("buttonNextQuestion")) {
                    updateIndex(data);
                }
            }
            AppLogger.getInstance().info2(getClass(), "[H5Result]" + data);
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }

    /**
     * Returns false at the first question whose answer is the empty string; an empty list returns
     * true.
     */
    public boolean isAllAnswered() {
        for (QuestionsEntity question : view.getPromotion().getQuestionList()) {
            if (question.getUserAnswer().equals(""))
                return false;
        }
        return true;
    }

    public void openKnowledgePage() {
        try {
            model.openKnowledgePage(view.getBaseActivity(), String.valueOf(currentKnowledge.getKnowledgeID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPractice() {
        try {
            model.openKnowledgeRecord(view.getBaseActivity(), String.valueOf(currentKnowledge.getKnowledgeID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadStudentPromotion() {
        try {
            model.openStudentHomework(view.getBaseActivity(), String.valueOf(view.getBaseActivity().app.getUserInfo().getStudentID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openSubmitPage() {
        Bundle bundle = new Bundle();
        // Answers are bundled only when the view position is 0; the position itself is always sent
        // as AnswerMode.
        if (view.getPosition() == 0) {
            bundle.putSerializable("HomeworkAnswerEntity",
                    (Serializable) view.getAnswers());
        }
        bundle.putSerializable("StudentKnowledgeEntity", getCurrentKnowledge());
        bundle.putInt("classID", view.getPromotion().getClassID());
        bundle.putInt("promotionID", view.getPromotion().getPromotionID());
        bundle.putInt("AnswerMode", view.getPosition());
        bundle.putString("Action", view.getTitle());
        bundle.putSerializable("Homeworks",
                (Serializable) view.getPromotion().getQuestionList());
        bundle.putInt("SubjectId", view.getDayDayUpActivity().getSubjectId());
        bundle.putInt("questionCount", view.getDayDayUpActivity().getQuestionCount());
        view.getBaseActivity().openActivityWithBundle(SubmitDaydayupActivity.class, bundle);
    }

    @Override
    public void onResult(Object... objects) {
        // objects[0] carries the request tag and objects[1] the response JSON; replies with other
        // tags are ignored.
        int tag = (int) objects[0];
        String jsonData = (String) objects[1];
        if (tag == 2013) {
            handleResult(jsonData, tag);
        }
    }
}
