/*
 * Drives a practice ("improve") screen. submitAnswers shows a progress dialog, then collectAnswers
 * copies each question's answer into the view's answer list. Only if no answer is empty does
 * requestImproveData send them with request code 1012. onResult dismisses the dialog and, on the
 * UI thread, passes code 1012 to handleImproveResponse. On success that method shows the parsed
 * ImproveDataEntity and then loads the student's knowledge list; on failure it shows null,
 * displays the header message and reports it. Other public methods style the result page by score,
 * pick a wave colour band, group the questions, and open or record knowledge items through
 * KnowledgeModel.
 */
package com.valteza.student.presenter;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.api.KnowledgeModel;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.diyview.WaveView;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.ImproveDataEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.view.ImproveView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImprovePresenter extends BasePresenter{
    private ImproveView view ;
    private KnowledgeModel model;

    private StudentKnowledgeEntity knowledge;

    public ImprovePresenter(ImproveView view) {
        this.view = view;
        model = new KnowledgeModel();
    }

    /**
     * 收集答案
     */
    private boolean collectAnswers() {
        //clear old data first
        view.getHomeworkAnswers().clear();
        // Reads the questions in order. The first empty answer stops the loop, and the answers
        // already copied for earlier questions stay in the list even though false is returned. A
        // null answer throws here instead of counting as unanswered.
        boolean canSubmit = true;
        for (int j = 0; j < view.getQuestions().size(); j++) {
            String hUserAnswer = view.getQuestions().get(j).getUserAnswer();
            if (hUserAnswer.equals("")) {
                canSubmit = false;
                break;
            } else {
                HomeworkAnswerEntity hAnswer = new HomeworkAnswerEntity();
                hAnswer.setAnswer(hUserAnswer);
                hAnswer.setAnswerID(view.getQuestions().get(j).getAnswerID());
                hAnswer.setIs_right(view.getQuestions().get(j).getIsRight());
                hAnswer.setQuestionID(view.getQuestions().get(j).getQuestionID());
                hAnswer.setQuestionType(view.getQuestions().get(j).getQuestionType());
                // No timing is tracked, so every answer reports a consuming time of zero.
                hAnswer.setQuestionConsumingTime(0L);
                view.getHomeworkAnswers().add(hAnswer);
            }
        }
        // This failure path closes the dialog that submitAnswers opened; on the success path the
        // dialog stays open until onResult.
        if (!canSubmit) {
            view.getContext().showToast(view.getContext().getString(R.string.homework_not_completed));
            view.getContext().dismissProgressDialog();
        }
        return canSubmit;
    }

    /**
     * 请求点拔数据
     */
    private void requestImproveData() {
        try {
            if (checkNetwork(view.getContext())) {
                // 1012: request code of the improve call
                model.submitKnowledgePromotion(view, view.getCount2(), this, 1012);
            }
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }
    /**
     * 根据成绩显示不同的页面风格（加油和进步啦）
     */
    public void updateStatusColor(float grade, float mScore, ImproveDataEntity data,
                                  TextView mScoreView, TextView mSubScoreView,
                                  TextView mContentSpan, ImageView gradeIconView,
                                  Button improveBtn, LinearLayout ll_bg) {
        // A strictly higher grade picks the green "keep it up" style. An equal or lower grade
        // picks the red "go improve" style. For example, grade 0.8 with mScore 0.7 gives the green
        // style, and 0.7 with 0.7 gives the red one.
        if (grade > mScore) {
            showDayUpStatus(data,mScoreView,mSubScoreView,mContentSpan,gradeIconView,improveBtn,
                    view.getContext().getString(R.string.continue_to_refuel));
            ll_bg.setBackgroundColor(view.getContext().getResources().getColor(R.color.color_86c166));
        } else {
            showImproveStatus(data,mScoreView,mSubScoreView,mContentSpan,gradeIconView,improveBtn,
                    view.getContext().getString(R.string.goto_improve));
            ll_bg.setBackgroundColor(view.getContext().getResources().getColor(R.color.color_ab3b3a));
        }
    }

    public String resolveWaveColor(float mScore, WaveView mWaveview) {
        String color;
        // Three bands with inclusive edges: 0.795 or more is green (colour id 0), 0.6049 or less
        // is red (id 2), and anything between is yellow (id 1). For example, 0.7 gives yellow.
        if (mScore >= 0.795f) {
            mWaveview.setColorId(0);
            color = "green";
        } else if (mScore <= 0.6049f) {
            mWaveview.setColorId(2);
            color = "red";
        } else {
            mWaveview.setColorId(1);
            color = "yellow";
        }
        return color;
    }

    /**
     * 收集点拔题目列表
     */
    public void collectQuestionList() {
        // A null or empty question list adds no group.
        if (view.getQuestions() != null && view.getQuestions().size() > 0) {
            List<QuestionsEntity> hList = new ArrayList<>();
            for (int i = 0; i < view.getQuestions().size(); i++) {
                // Each question is stamped with its position, and the same entity objects go into
                // the group without copying, so later edits to a question show up in the group
                // too.
                view.getQuestions().get(i).setMyIndex(i);
                hList.add((view.getQuestions().get(i)));
            }
            // Every call appends a new group, so calling this twice adds the same questions twice.
            view.getQuestionGroups().add(hList);
        }
    }

    /**
     * 显示点拔结果
     */
    private void showImproveStatus(ImproveDataEntity data, TextView mScoreView,
                                   TextView mSubScoreView, TextView mContentSpan, ImageView gradeIconView,
                                   Button improveBtn, String content) {
        // The "?" in the template is replaced by the percentage. A right rate of 0.85 becomes
        // about 85 before formatting with INTEGER_FORMAT, and then "%" is appended.
        mScoreView.setText(
                getTemplateString(R.string.daydayup_tv2_top, "?",
                        AppConfig.INTEGER_FORMAT.format(data.getRightRate() * 100.0F) + "%"));
        mSubScoreView.setText(
                getTemplateString(R.string.improve_tv2_bottom, "?",
                        AppConfig.INTEGER_FORMAT.format(data.getProficiency() * 100.0F) + "%"));
        mContentSpan.setText(content);
        gradeIconView.setImageResource(R.drawable.knowledge_down_54);
    }

    /**
     * Same layout as showImproveStatus, but uses the tv1 templates and the upward icon.
     */
    private void showDayUpStatus(ImproveDataEntity data, TextView mScoreView,
                                 TextView mSubScoreView, TextView mContentSpan, ImageView gradeIconView,
                                 Button improveBtn, String content) {
        mScoreView.setText(
                getTemplateString(R.string.daydayup_tv1_top, "?",
                        AppConfig.INTEGER_FORMAT.format(data.getRightRate() * 100.0F) + "%"));
        mSubScoreView.setText(
                getTemplateString(R.string.improve_tv1_bottom, "?",
                        AppConfig.INTEGER_FORMAT.format(data.getProficiency() * 100.0F) + "%"));
        mContentSpan.setText(content);
        gradeIconView.setImageResource(R.drawable.knowledge_up_54);
    }

    public void openKnowledge(int kId){
        try {
            model.openKnowledge(view.getContext(), String.valueOf(kId));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void loadKnowledgeDetail(int kId) {
        try {
            model.openKnowledgeDetail(view.getContext(), String.valueOf(kId));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void markKnowledgeRead(int kId) {
        // The record is keyed by the logged-in student's id from the app object, sent together
        // with the knowledge id as strings.
        model.syncKnowledgeRecord(view.getContext(), String.valueOf(view.getContext().app.getStudent().getStudentID()), String.valueOf(kId));
    }

    public void submitAnswers(){
        try {
            if (checkNetwork(view.getContext())) {
                // The dialog is shown before the answers are checked, so each exit has to close
                // it: collectAnswers closes it when an answer is missing, and onResult closes it
                // when a reply arrives.
                view.getContext().showProgressDialog();
                if (collectAnswers()) {
                    requestImproveData();
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    /**
     * 显示点拔请求失败原因
     */
    public void showError(String msg){
        model.showKnowledgeError(view.getContext(), msg);
    }

    /**
     * 处理点拔返回结果
     */
    private void handleImproveResponse(String response, int requestCode) {
        try {
            JSONObject object = new JSONObject(response);
            if (checkResponseHeader(object, view.getContext(), requestCode)) {
                // The whole reply object is parsed, so the fields of ImproveDataEntity are read
                // from top-level keys next to the response header.
                ImproveDataEntity mData = JSON.parseObject(object.toString(), ImproveDataEntity.class);
                view.showImprove(mData);
                // This nested try keeps a failure while loading the knowledge list from reaching
                // the outer catch after the result is already shown.
                try {
                    model.loadKnowledgeList(view.getContext(), String.valueOf(view.getContext().app.getStudent().getStudentID()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                view.showImprove(null);
                // If the reply has no responseHeader object, optJSONObject returns null and the
                // call throws. The outer catch then logs it as "error_1", and the feedback report
                // is never sent.
                showError(object.optJSONObject("responseHeader").optString("msg"));
                //上报点拔错误信息
                try {
                    model.reportKnowledgeFeedback(view.getContext(),String.valueOf(view.getContext().app.getStudent().getStudentID()),object.optJSONObject("responseHeader").optString("msg"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    /**
     * 将string中的旧值替换成要需要的新值
     */
    private String getTemplateString(int resoudId, String oldValue, String newValue) {
        String weekTemp = view.getContext().getString(resoudId);
        // An empty template yields an empty string. Otherwise String.replace swaps every
        // occurrence of oldValue, not just the first.
        if (!TextUtils.isEmpty(weekTemp)) {
            return weekTemp.replace(oldValue, newValue);
        } else {
            return "";
        }
    }

    @Override
    public void onResult(Object... params) {
        final int requestCode = (Integer) params[0];
        final String response = (String) params[1];
        // The dialog is dismissed on the delivering thread for every request code, before the
        // reply is posted to the UI thread.
        view.getContext().dismissProgressDialog();
        view.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requestCode == 1012) {
                    handleImproveResponse(response, requestCode);
                }
            }
        });
    }
}
