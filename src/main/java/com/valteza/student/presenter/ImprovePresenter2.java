/*
 * Submits a student's answers for an improvement task and shows the resulting rates in the
 * improvement view. submitHomework marks the knowledge point, checks the network, shows a progress
 * dialog and copies every answered question into the view's answer list. If all questions are
 * answered, it posts request 1012. onResult sends that reply to onImproveLoaded, which shows the
 * data and clears or reports a knowledge error. updateImproveView then chooses between a "finish"
 * state and a "refuel" state from the task target or from two proficiency values.
 */
package com.valteza.student.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.diyview.WaveView;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.ImproveDataEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.api.KnowledgeModel;
import com.valteza.student.view.ImproveView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImprovePresenter2 extends BasePresenter {

    private KnowledgeModel model;
    private ImproveView view;

    public ImprovePresenter2(ImproveView view) {
        this.view=view;
        model=new KnowledgeModel();
    }

    /**
     * Loads a string resource and replaces every occurrence of tag with dText; an empty resource
     * gives "".
     */
    private String getFormattedString(int contentId,String tag,String dText){
        String text=view.getContext().getString(contentId);
        return !TextUtils.isEmpty(text) ? text.replace(tag,dText):"";
    }

    private void onImproveLoaded(String result,int type){
        try {
            JSONObject jsonObject=new JSONObject(result);
            // When the header check passes, the whole reply object is mapped to ImproveDataEntity.
            // Otherwise the view receives null and the header's msg is both shown and reported for
            // this student and knowledge point.
            if(checkResponseHeader(jsonObject,view.getContext(),type)){
                view.showImprove(JSON.parseObject(jsonObject.toString(), ImproveDataEntity.class));
                model.clearKnowledgeError(view.getContext(),
                        String.valueOf(view.getContext().app.getStudentInfo().getStudentID()),
                        String.valueOf(view.getTask().getKnowledgeID()));
            }else{
                view.showImprove(null);
                showError(jsonObject.optJSONObject("responseHeader").optString("msg"));
                model.reportKnowledgeError(view.getContext(),
                        String.valueOf(view.getContext().app.getStudentInfo().getStudentID()),
                        String.valueOf(view.getTask().getKnowledgeID()),
                        jsonObject.optJSONObject("responseHeader").optString("msg"));
            }
        } catch (Exception e) {
            logException(getClass(),"error_1",e);
        }

    }

    private void requestImproveData(){
        try {
            if(checkNetwork(view.getContext())){
                // Sends the answers collected by fillHomeworkAnswers with request code 1012, which
                // onResult routes to onImproveLoaded.
                model.submitKnowledgePromotion(view,view.getCount2(),this,1012);
            }
        } catch (Exception e) {
            logException(getClass(),"error_3",e);
        }
    }

    /**
     * Rebuilds the view's answer list in question order and stops at the first question with an
     * empty answer. In that case the answers before it stay in the list, a snackbar is shown, the
     * progress dialog from submitHomework is dismissed and false is returned. Consuming time is
     * always recorded as 0.
     */
    private boolean fillHomeworkAnswers(){
        view.getHomeworkAnswers().clear();
        boolean complete=true;
        for(int i=0;i<view.getQuestions().size();i++){
            String userAnswer= view.getQuestions().get(i).getUserAnswer();
            if(!userAnswer.equals("")){
                HomeworkAnswerEntity homeworkAnswerEntity=new HomeworkAnswerEntity();
                homeworkAnswerEntity.setAnswer(userAnswer);
                homeworkAnswerEntity.setAnswerID(view.getQuestions().get(i).getAnswerID());
                homeworkAnswerEntity.setIs_right(view.getQuestions().get(i).getIsRight());
                homeworkAnswerEntity.setQuestionID(view.getQuestions().get(i).getQuestionID());
                homeworkAnswerEntity.setQuestionType(view.getQuestions().get(i).getQuestionType());
                homeworkAnswerEntity.setQuestionConsumingTime(0);
                view.getHomeworkAnswers().add(homeworkAnswerEntity);
            }else{
                complete=false;
                break;
            }
        }
        if(!complete){
            view.getContext().showSnackbar(view.getContext().getString(R.string.homework_not_completed));
            view.getContext().dismissProgressDialog();
        }
        return complete;
    }

    /**
     * Refuel state: fills the improve_tv2 strings with the right rate and proficiency scaled by
     * 100 and formatted with INTEGER_FORMAT. It uses the down icon and gives the button the
     * lecture text plus the GOTO_WEIKE_PAGE tag.
     */
    private void showRefuelState(ImproveDataEntity data, TextView tv1, TextView tv2, TextView tv3, ImageView imageView,Button button, String text){
        tv1.setText(getFormattedString(R.string.improve_tv2_top,"?",AppConfig.INTEGER_FORMAT.format(data.getRightRate()*100)+"%"));
        tv2.setText(getFormattedString(R.string.improve_tv2_bottom,"?",AppConfig.INTEGER_FORMAT.format(data.getProficiency()*100)+"%"));
        tv3.setText(text);
        imageView.setImageResource(R.drawable.knowledge_down_54);
        button.setTag("com.valteza.student.GOTO_WEIKE_PAGE");
        button.setText(R.string.lectures_tv);
    }

    /**
     * Finish state: same percentages, but with the improve_tv1 strings, the up icon, the
     * continue-to-improve text and the CONTINUE_TO_IMPROVE tag.
     */
    private void showFinishState(ImproveDataEntity data, TextView tv1, TextView tv2, TextView tv3, ImageView imageView,Button button, String text){
        tv1.setText(getFormattedString(R.string.improve_tv1_top,"?",AppConfig.INTEGER_FORMAT.format(data.getRightRate()*100)+"%"));
        tv2.setText(getFormattedString(R.string.improve_tv1_bottom,"?",AppConfig.INTEGER_FORMAT.format(data.getProficiency()*100)+"%"));
        tv3.setText(text);
        imageView.setImageResource(R.drawable.knowledge_up_54);
        button.setText(R.string.continue_to_improve);
        button.setTag("com.valteza.student.CONTINUE_TO_IMPROVE");
    }



    /**
     * Same thresholds as in DiagnosisPresenter: 0.795 and above is green (0), 0.6049 and below is
     * red (2), anything else is yellow (1).
     */
    public String getRateColor(float rightRate,WaveView mWaveview) {
        String color;
        if (rightRate >= 0.795F) {
            mWaveview.setColorId(0);
            color = "green";
        } else if (rightRate <= 0.6049F) {
            mWaveview.setColorId(2);
            color = "red";
        } else {
            mWaveview.setColorId(1);
            color = "yellow";
        }
        return color;
    }

    /**
     * Numbers the current questions by position and appends them as one new group; repeated calls
     * keep adding groups, and a null or empty question list adds nothing.
     */
    public void collectQuestions(){
        if(view.getQuestions()!=null&&view.getQuestions().size()>0){
            List<QuestionsEntity> questionsEntityList=new ArrayList<>();
            for(int i = 0; i< view.getQuestions().size(); i++){
                view.getQuestions().get(i).setMyIndex(i);
                questionsEntityList.add(view.getQuestions().get(i));
            }
            view.getQuestionGroups().add(questionsEntityList);
        }
    }

    public void updateImproveView(float t1_1, float t1_2, ImproveDataEntity data, TextView tv1, TextView tv2, TextView tv3, ImageView imageView, Button button,LinearLayout ll_bg){
        //判断任务目标是否达成
        if(view.getTask()!=null){
            // Target and proficiency are both scaled to percent, formatted with INTEGER_FORMAT and
            // parsed back, so the comparison uses formatted values. For example, 0.8 and 0.65 give
            // 80 and 65, and the refuel text reports a gap of 15%.
            double pDest=Double.parseDouble(AppConfig.INTEGER_FORMAT.format(view.getTask().getProficiencyDest()*100.0));
            double pIm=Double.parseDouble(AppConfig.INTEGER_FORMAT.format(data.getProficiency()*100.0));
            if(pIm< pDest){
                showRefuelState(data,tv1,tv2,tv3,imageView,button,getFormattedString(R.string.fail_continue_to_refuel,"?",AppConfig.INTEGER_FORMAT.format(pDest-pIm)+"%"));
                ll_bg.setBackgroundColor(view.getContext().getResources().getColor(R.color.color_ab3b3a));
            }else{
                showFinishState(data,tv1,tv2,tv3,imageView,button,view.getContext().getString(R.string.finish_work_tv));
                // This overrides the text that showFinishState just set, so the order of these
                // calls matters.
                button.setText("完成任务");
                view.getButton().setVisibility(View.GONE);
                ll_bg.setBackgroundColor(view.getContext().getResources().getColor(R.color.color_86c166));
            }
        }else if(t1_1> t1_2){//判断是否掌握度提高
            showFinishState(data,tv1,tv2,tv3,imageView,button,view.getContext().getString(R.string.continue_to_refuel));
            ll_bg.setBackgroundColor(view.getContext().getResources().getColor(R.color.color_86c166));
            button.setText("完成任务");
        }else{
            showRefuelState(data,tv1,tv2,tv3,imageView,button,view.getContext().getString(R.string.goto_improve));
            ll_bg.setBackgroundColor(view.getContext().getResources().getColor(R.color.color_ab3b3a));
        }
    }

    public void submitHomework(){
        try {
            // Marking the knowledge point is done first in its own try block, so a failure here is
            // only printed and does not stop the submission below.
            model.markKnowledgeLearned(view.getContext(),String.valueOf(view.getContext().app.getStudentInfo().getStudentID()),
                    String.valueOf(view.getTask().getKnowledgeID()));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(checkNetwork(view.getContext())){
                // The dialog shown here is dismissed either by fillHomeworkAnswers when an answer
                // is missing or by onResult when the reply arrives.
                view.getContext().showProgressDialog();
                if(fillHomeworkAnswers()){
                    requestImproveData();
                }
            }
        } catch (Exception e) {
            logException(getClass(),"error_2",e);
        }
    }

    public void showError(String msg){
        model.showKnowledgeError(view.getContext(),msg);
    }


    @Override
    public void onResult(Object... obj) {
        final int type=(Integer)obj[0];
        final String result=(String)obj[1];
        // The dialog is dismissed on the calling thread before the UI work is posted, and for
        // every request code.
        view.getContext().dismissProgressDialog();
        view.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(type==1012){
                    onImproveLoaded(result,type);
                }
            }
        });
    }
}
