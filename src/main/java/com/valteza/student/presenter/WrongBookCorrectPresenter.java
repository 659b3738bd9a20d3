/*
 * Drives the wrong-question correction screen: a scanned sheet is matched against the homework
 * model, the server's wrong-question list is merged with the scan's recognised answers, and the
 * grouped lists are pushed to an embedded web page through view.showText. On submit, the answers
 * are validated, each subjective answer's image is uploaded, and the final correction request is
 * sent only once every upload has reported back. The model requests results through onResult,
 * where an integer request code (1007, 1058, 1060 or 1013) selects the handler. The model's
 * grouped lists, wrong-answer list and group-count map are state shared by every step, so their
 * contents depend on which of these methods ran before.
 */
package com.valteza.student.presenter;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.homework.HomeworkInfo;
import com.google.zxing.client.homework.QuestionInfo;
import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.OneKeyCorrectActivity;
import com.valteza.student.api.HomeworkManager;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.SubjectiveAnswerEntity;
import com.valteza.student.entity.UploadCallbackEntity;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.entity.WrongbookAnswerEntity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.PermissionUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.util.UpdateHelper;
import com.valteza.student.view.TextPairView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WrongBookCorrectPresenter extends BasePresenter {

    private BaseActivity activity;
    private HomeworkManager model;
    private TextPairView view;
    /**
     * True from the moment the correction request is sent until a failed or crashed reply resets
     * it; it blocks a second send while upload callbacks keep calling submitCorrections.
     */
    private boolean submitting=false;
    /**
     * Set only on a successful correction reply; onExit uses it to choose between returning to
     * MainActivity and asking before quitting.
     */
    private boolean submitSuccess=false;
    /**
     * Counts failed upload callbacks across all files of this presenter, not per file; reaching 10
     * stops retrying.
     */
    private int retryCount =0;
    /**
     * Time when the current batch of uploads began; the upload and submit handlers both measure
     * elapsed seconds from it.
     */
    private long startTime;
    /**
     * Once the answered-id count reaches this size, the scan screen swaps which of two text views
     * is visible.
     */
    private static final int LARGE_LIST_SIZE=30;

    public WrongBookCorrectPresenter(TextPairView view) {
        this.view = view;
        // The activity comes from the view, so every dialog and snackbar call goes through the
        // view's owning screen.
        model=new HomeworkManager();
        activity=view.getContext();
    }

    /**
     * 整理主观题答案，生成上传的文件名
     */
    private List<SubjectiveAnswerEntity> prepareSubjectiveAnswers(){
        // Each subjective answer (question type 3 or above, except 7) is given a remote file name,
        // and its answer is rewritten to the remote address before upload. The group-count map is
        // refilled with each remote address as key and its index in the wrong-answer list as
        // value. The 1013 handler removes a key when that upload succeeds, and submitCorrections
        // waits until the map is empty.
        model.getGroupCounts().clear();
        List<SubjectiveAnswerEntity> saveList=new ArrayList<>();
        for (int i = 0; i < model.getWrongAnswers().size(); i++) {
            if (model.getWrongAnswers().get(i).getQuestionType()>=3&&
                    model.getWrongAnswers().get(i).getQuestionType() != 7) {
                String path=model.getWrongAnswers().get(i).getMyAnswer();
                String fileName=buildFileName("answer/",
                        model.getWrongAnswers().get(i).getErrorAnswerID(),".jpg");
                saveList.add(new SubjectiveAnswerEntity(i,path,fileName));
                model.getWrongAnswers().get(i)
                        .setMyAnswer(AppConfig.getImageBasePath()+fileName);
                model.getGroupCounts().put(model.getWrongAnswers().get(i).getMyAnswer(),i);
            }
        }
        return  saveList;
    }

    /**
     * 请求上传的Token
     * */
    public void requestUploadToken() {
        try {
            // The reply carries request code 1007, which onResult passes to
            // handleUploadTokenResult.
            model.loadWrongBookList(this, 1007);
        }catch (Exception e){
            super.logException(getClass(),"error_1",e);
        }
    }

    /**
     * 处理扫码识别的结果
     * */
    public void onHomeworkScanned(HomeworkInfo homework) {
        try {
            // Only the offline case dismisses the progress dialog here; a null homework returns
            // without any message.
            if(checkNetwork(activity)) {
                if (homework != null) {
                    // A false result from loadHomework is reported as another student's sheet.
                    if (model.loadHomework(homework)) {
                        // An empty question list after loading is treated as a repeated or
                        // unrecognised scan; otherwise request 1058 fetches the wrong questions,
                        // and handleWrongBookResult merges them.
                        if (model.getHomeworkInfo().getQuestionList().size() > 0) {
                            model.submitHomework(this, 1058);
                        } else {
                            activity.dismissProgressDialog();
                            activity.showSnackbar("重复扫描或未识别");
                        }
                    } else {
                        activity.dismissProgressDialog();
                        activity.showSnackbar("请勿提交其他学生的错题");
                    }
                }
            }else{
                activity.dismissProgressDialog();
            }
        }catch (Exception e){
            activity.dismissProgressDialog();
            super.logException(getClass(),"error_2",e);
        }
    }

    /**
     * 验证并转交所有答案（主客观）
     */
    private boolean validateAnswers() {
        // Builds new entities from every grouped question before sorting them, so later edits to
        // the wrong-answer list (such as clearAnswerAt) change these objects and not the displayed
        // groups. Entries with status 1 or 4 must carry an answer; all other statuses go to the
        // selected-question list.
        model.getWrongAnswers().clear();
        model.getSelectedQuestions().clear();
        List<List<WrongBookQuestionEntity>> selectedList = new ArrayList<>();
        for (int i = 0; i < model.getGroupedLists().size(); i++) {
            ArrayList<WrongBookQuestionEntity> tempList = new ArrayList<>();
            for (WrongBookQuestionEntity question : model.getGroupedLists().get(i)) {
                tempList.add(new WrongBookQuestionEntity(question));
            }
            selectedList.add(tempList);
        }
        boolean flag = true;
        if (selectedList.size() > 0) {
            for (List<WrongBookQuestionEntity> tempList : selectedList) {
                // The break only leaves the inner loop; clearing the flag is what stops later
                // groups from being checked, so the wrong-answer list holds just the entries
                // accepted before the first failure.
                if (flag) {
                    for (WrongBookQuestionEntity entity : tempList) {
                        if (entity.getStatus() == 1 || entity.getStatus() == 4) {
                            String answer = entity.getMyAnswer();
                            if (!TextUtils.isEmpty(answer)) {
                                if (entity.getQuestionType() == 1 ||
                                        entity.getQuestionType() == 7) {
                                    // Types 1 and 7 accept a single character only; for example, a
                                    // recognised answer "AB" fails, the page is told through
                                    // wrongSubmit(), and validation returns false.
                                    if (answer.length() > 1) {
                                        flag = false;
                                        view.getContext().showSnackbar(view.getContext().getString(R.string.unidentified_tv));
                                        activity.dismissProgressDialog();
                                        view.showText("javascript:wrongSubmit()");
                                        break;
                                    }
                                }
                                model.getWrongAnswers().add(entity);
                            } else {
                                flag = false;
                                view.getContext().showSnackbar(view.getContext().getString(R.string.unidentified_tv));
                                activity.dismissProgressDialog();
                                view.showText("javascript:wrongSubmit()");
                                break;
                            }
                        } else {
                            model.getSelectedQuestions().add(entity);
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 提交错题订正
     */
    private synchronized void submitCorrections() {
        try {
            if (model.getWrongAnswers().size() > 0) {
                // When uploads are still pending, the call silently does nothing; the last
                // successful upload callback sends the request.
                if(model.getGroupCounts().size()==0&&!submitting) {
                    submitting=true;
                    model.submitWrongAnswers(this, 1060);
                }
            } else {
                activity.dismissProgressDialog();
                activity.showSnackbar("没有需要订正的错题");
            }
        }catch (Exception e){
            activity.dismissProgressDialog();
            super.logException(getClass(),"error_4",e);
        }
    }

    /**
     * 提交订正
     */
    private void submitAnswers() {
        try {
            if (checkNetwork(activity)) {
                activity.showProgressDialog();
                // Validation clears and refills the wrong-answer list, and
                // prepareSubjectiveAnswers then reads it, so this order is required.
                if (validateAnswers()) {
                    boolean hasLost = false;
                    List<SubjectiveAnswerEntity> saves=prepareSubjectiveAnswers();
                    if(saves!=null&&saves.size()>0) {
                        startTime=System.currentTimeMillis();
                        for (SubjectiveAnswerEntity entity : saves) {
                            File file = new File(entity.getFilePath());
                            if (file.exists() && file.length() > 0) {
                                // After the first missing or empty file, later files are not
                                // passed to the model; files before it were already handed to
                                // uploadFile.
                                if (!hasLost) {
                                    model.uploadFile
                                            (file, entity.getFileName(), this, 1013);
                                }
                            }else {
                                hasLost = true;
                                if(file.exists()){
                                   AppLogger.getInstance().error2(getClass(),
                                           "[FileError] "+file.getAbsolutePath()+" Length:"+file.length());
                                   // A zero-length file is removed as well as logged, so the next
                                   // attempt sees it as missing.
                                   file.delete();
                                }else{
                                   AppLogger.getInstance().error2(getClass(),
                                           "[FileNotExists] "+file.getAbsolutePath());
                                }
                                // The index refers to the wrong-answer list and not to a group;
                                // clearAnswerAt then finds the displayed question by id.
                                clearAnswerAt(entity.getIndex());
                            }
                        }
                        // The keys of lost files stay in the group-count map, so callbacks for
                        // uploads already started never let submitCorrections send; the page is
                        // reloaded with the cleared answers for the student to redo.
                        if (hasLost) {
                            view.showText("javascript:initDataQuestion(" + JSON.toJSONString(model.getGroupedLists()) + ")");
                            activity.showSnackbar("答案丢失,请修改未识别的错题.");
                            activity.dismissProgressDialog();
                            view.showText("javascript:wrongSubmit()");
                        }
                    }else{
                        // With no subjective answers there is nothing to upload, so the correction
                        // request is sent at once.
                        submitCorrections();
                    }
                }
            }
        }catch (Exception e){
            super.logException(getClass(),"error_3",e);
        }
    }

    /**
     * 处理Token请求的结果
     * */
    public void handleUploadTokenResult(String result,int resultCode) {
        try {
            JSONObject obj = new JSONObject(result);
            // On a valid header, the upload token and image root are stored both in AppConfig for
            // this run and in SettingsStore, together with the formatted time of this fetch. A
            // root value R becomes "R/" so that file names can be appended directly.
            if (checkResponseHeader(obj,view.getContext(),resultCode)) {
                String token = obj.optString("uploadToken");
                AppConfig.setImageBasePath(obj.optString("uploadurlRoot") + "/");
                AppConfig.setUploadToken(token);
                SettingsStore.getInstance().setImgBasePath(AppConfig.getImageBasePath());
                SettingsStore.getInstance().setUploadToken(token);
                SettingsStore.getInstance().setLastUploadTokenData(DateUtils.formatDate(System.currentTimeMillis()));
            }
        }catch (Exception e){
            super.logException(getClass(),"error_6",e);
        }
    }

    /**
     * 处理获取所有错题的结果
     *
     */
    private void handleWrongBookResult(String result,int resultCode) {
        try {
            JSONObject obj = new JSONObject(result);
            if(checkResponseHeader(obj,activity,resultCode)){
                // Each returned question starts with an empty answer and takes its class and
                // wrong-book ids from the scanned homework; its answer is then filled from the
                // scan data found by question id, if any.
                List<WrongBookQuestionEntity> list = JSON.parseArray
                        (obj.optJSONArray("wrongAnswerList").toString(), WrongBookQuestionEntity.class);
                if (list != null && list.size() > 0) {
                    for (WrongBookQuestionEntity question : list) {
                        question.setMyAnswer("");
                        question.setClassID((int)model.getHomeworkInfo().getClassID());
                        question.setWrongbookID(model.getHomeworkInfo().getHomeworkOrWrongBookID());
                        QuestionInfo info = model.getQuestionInfo(question.getQuestionID());
                        if(info != null){
                            // The question-type codes that mark a choice-style scan differ by
                            // homework type: 0 or 2 when the type is 1, and 1, 2 or 7 otherwise.
                            if(model.getHomeworkInfo().getType()==1) {
                                if (info.getQT() == 0 || info.getQT() == 2) {
                                    StringBuilder answer = new StringBuilder();
                                    // Recognised choices are joined in order; for example, 'A' and
                                    // 'C' give "AC", which checkAnswer compares with the right
                                    // answer for the question type.
                                    for (Character key : info.getChoiceResultVec()) {
                                        answer.append(key);
                                    }
                                    question.setMyAnswer(answer.toString());
                                    question.setIs_right(checkAnswer(question.getRightAnswer(),
                                            answer.toString(), question.getQuestionType()));
                                } else {
                                    if (question.getQuestionType() >= 3 &&
                                            question.getQuestionType() != 7) {
                                        // Subjective answers point at the scanned picture in the
                                        // temporary image folder as "<picPath>.jpg"; submitAnswers
                                        // later uploads this local file.
                                        question.setMyAnswer
                                                (AppConfig.TEMP_IMAGE_DIR + File.separator + info.getPicPath() + ".jpg");
                                    }
                                }
                            }else{
                                if(info.getQT()==1||info.getQT()==2||info.getQT()==7){
                                    StringBuilder answer = new StringBuilder();
                                    for (Character key : info.getChoiceResultVec()) {
                                        answer.append(key);
                                    }
                                    question.setMyAnswer(answer.toString());
                                    question.setIs_right(checkAnswer(question.getRightAnswer(),
                                            answer.toString(), question.getQuestionType()));
                                }else{
                                    if (question.getQuestionType() >= 3 &&
                                            question.getQuestionType() != 7) {
                                        question.setMyAnswer
                                                (AppConfig.TEMP_IMAGE_DIR+File.separator+info.getPicPath() + ".jpg");
                                    }
                                }
                            }
                        }
                    }
                    // Groups are keyed by the sheet's QR id, so scanning the same sheet again
                    // replaces its group instead of adding one.
                    model.getGroupedQuestions().put(model.getHomeworkInfo()
                            .getQRID(), list);
                    model.getGroupedLists().clear();
                    for (String key : model.getGroupedQuestions().keySet()) {
                        // Inserting each group at index 0 reverses the map's key order; only the
                        // group that ends up first is flagged as a new scan.
                        model.getGroupedLists().add(0, model.getGroupedQuestions().get(key));
                    }
                    for (int i = 0; i < model.getGroupedLists().size(); i++) {
                        for (WrongBookQuestionEntity question : model.getGroupedLists().get(i)) {
                            if (i == 0) {
                                question.setNewScan(true);
                            } else {
                                question.setNewScan(false);
                            }
                        }
                    }
                    // The page is reloaded with every group, not only the new one, so page indexes
                    // match the model's outer and inner list positions.
                    view.showText("javascript:initDataQuestion(" + JSON.toJSONString(model.getGroupedLists()) + ")");
                    // Widget updates are posted with runOnUiThread so that Android views are
                    // touched on the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The count shown comes from the model's answered-id set, not from the
                            // size of the list just parsed.
                            view.getTextView3().setText("共扫描" + model.getAnsweredIds().size() + "道错题");
                            if(model.getAnsweredIds().size()>=LARGE_LIST_SIZE){
                                view.getTextView2().setVisibility(View.VISIBLE);
                                view.getTextView1().setVisibility(View.GONE);
                            }
                        }
                    });
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showSnackbar("没有找到该错题！");
                        }
                    });
                }
            }
        }catch (Exception e){
            super.logException(getClass(),"error_7",e);
        }
    }
    /**
     * 处理提交错题订正的结果
     */
    private void handleSubmitResult(String result,int resultCode) {
        try {
            // Elapsed seconds since the uploads began; for example, 2345 ms becomes 2.345 before
            // the shared format is applied.
            double index= (double)(System.currentTimeMillis()-startTime);
            String time= AppConfig.TWO_DECIMAL_FORMAT.format(index/1000.0);
            JSONObject obj = new JSONObject(result);
            if(checkResponseHeader(obj,activity,resultCode)) {
                // On success, submitting stays true, which keeps any later call from sending
                // again; the page receives the server's results through confirmDataQuestion.
                submitSuccess=true;
                List<WrongbookAnswerEntity> submitAnswers=JSON.parseArray(obj
                        .optJSONArray("results").toString(),WrongbookAnswerEntity.class);
                view.showText("javascript:confirmDataQuestion(" + JSON.toJSONString(submitAnswers) + ")");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.getView2().setVisibility(View.GONE);
                        view.getView1().setVisibility(View.VISIBLE);
                    }
                });
                // Reporting errors are printed and ignored so they cannot block the success
                // message.
                try {
                    model.reportHomeworkStart(activity,time,
                            String.valueOf(activity.app.getStudentInfo().getStudentID()),
                            String.valueOf(model.getHomeworkInfo().getHomeworkOrWrongBookID()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.showSnackbar("提交成功");
            }else{
                try {
                    model.reportHomeworkErrorDetail(activity,time,
                            String.valueOf(activity.app.getStudentInfo().getStudentID()),
                            String.valueOf(model.getHomeworkInfo().getHomeworkOrWrongBookID()),
                            obj.optJSONObject("responseHeader").optString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.showSnackbar("提交失败");
                // Resetting the flag lets the user press submit again after a rejected reply.
                submitting=false;
            }
        }catch (Exception e){
            // A parse failure also releases the flag so that a retry is possible.
            submitting=false;
            super.logException(getClass(),"error_5",e);
        }
    }

    /**
     * 删除指定位置错题订正的答案
     */
    private void clearAnswerAt(int index) {
        // The index must be valid for the wrong-answer list. Because that list holds copies, the
        // answer is also cleared in the displayed groups, but only in the first entry with the
        // same question id, so the page can show it as empty.
        int id=model.getWrongAnswers().get(index).getQuestionID();
        model.getWrongAnswers().get(index).setMyAnswer("");
        boolean update=false;
        for(List<WrongBookQuestionEntity> list:model.getGroupedLists()) {
            if(!update) {
                for (WrongBookQuestionEntity temp : list) {
                    if (temp.getQuestionID()==id) {
                        temp.setMyAnswer("");
                        update=true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onResult(Object... objects) {
        // Element 0 is the request code and element 1 the response text; for code 1013, element 2
        // holds the upload callback entity.
        int type= (int) objects[0];
        String result= (String) objects[1];
        switch (type){
            case 1058:
                handleWrongBookResult(result,type);
                // The progress dialog is closed after the list and submit replies; the token reply
                // (1007) leaves it unchanged.
                activity.dismissProgressDialog();
                break;
            case 1060:
                handleSubmitResult(result,type);
                activity.dismissProgressDialog();
                break;
            case 1007:
                handleUploadTokenResult(result,type);
                break;
            case 1013:
                // An upload counts as successful only if its result starts with "http" and does
                // not contain "error".
                if(result.startsWith("http")&&!result.contains("error")) {
                    DecimalFormat df=AppConfig.TWO_DECIMAL_FORMAT;
                    double index=(double)(System.currentTimeMillis()-startTime);
                    String time=df.format(index/1000.0);
                    // A matching key marks one finished subjective upload; a result with no key is
                    // reported as an error, yet submitCorrections is still called, and it sends
                    // only once the map is empty.
                    if(model.getGroupCounts().containsKey(result)){
                        model.getGroupCounts().remove(result);
                        try {
                            model.reportHomeworkTime(activity,time,
                                    String.valueOf(activity.app.getStudentInfo().getStudentID()),
                                    String.valueOf(model.getHomeworkInfo().getHomeworkOrWrongBookID()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        UploadCallbackEntity callback= (UploadCallbackEntity) objects[2];
                        try {
                            model.reportHomeworkError(activity,time,
                                    String.valueOf(activity.app.getStudentInfo().getStudentID()),
                                    String.valueOf(model.getHomeworkInfo().getHomeworkOrWrongBookID()),
                                    callback.getError());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    submitCorrections();
                }else{
                    UploadCallbackEntity callback= (UploadCallbackEntity) objects[2];
                    // State codes -5 and -6 jump the counter to the limit, so they end retrying at
                    // once; otherwise the same file is uploaded again until the tenth failure,
                    // which closes the screen.
                    retryCount++;
                    if(callback.getStateCode()==-5||callback.getStateCode()==-6)
                        retryCount=10;
                    if(retryCount<10) {
                        model.uploadFile
                                (new File(callback.getFilePath()),
                                        callback.getFileName(), this,type);
                    }else{
                        activity.showSnackbar("提交错题失败,请重新尝试");
                        activity.finish();
                    }
                }
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_back_btn:
                onExit();
                break;
            case R.id.continue_scan_btn:
                // Both the granted and the already-permitted paths start the scanner with the same
                // extras and request code 1057, so any change to the extras must be made in both.
                if (PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    intent.putExtra("isFirst", false);
                    intent.putExtra("url", AppConfig.getApiBaseUrl());
                    intent.putExtra("id",activity.app.getStudentInfo().getStudentID());
                    intent.putExtra("version", UpdateHelper.getVersionName(activity));
                    intent.putExtra("client", "AndroidStudent");
                    intent.putExtra("token", AppConfig.currentText);
                    intent.putExtra("udid", Build.SERIAL + ";" +
                            Build.VERSION.RELEASE + ";" + Build.MODEL);
                    activity.startActivityForResult(intent, 1057);
                } else {
                    PermissionUtils.requestPermission(activity, Manifest.permission.CAMERA, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted(boolean all) {
                            Intent intent = new Intent(activity, CaptureActivity.class);
                            intent.putExtra("isFirst", false);
                            intent.putExtra("url", AppConfig.getApiBaseUrl());
                            intent.putExtra("id", activity.app.getStudentInfo().getStudentID());
                            intent.putExtra("version", UpdateHelper.getVersionName(activity));
                            intent.putExtra("client", "AndroidStudent");
                            intent.putExtra("token", AppConfig.currentText);
                            intent.putExtra("udid", Build.SERIAL + ";" +
                                    Build.VERSION.RELEASE + ";" + Build.MODEL);
                            activity.startActivityForResult(intent, 1057);
                        }

                        @Override
                        public void onDenied(boolean never) {
                            // Shown when the camera permission is denied; OK opens the app
                            // settings, and the other buttons do nothing.
                            DialogUtils.showCommonAlertDialogWithCallback(activity, "提示",
                                    "您永久拒绝了学海助手的一项权限请求，将导致您无法使用作业拍照或者其他重要功能，是否立即前往授予权限？",
                                    "前往设置", "取消", "",
                                    true, new DialogUtils.DialogButtonCallback() {
                                        @Override
                                        public void onOk(Dialog dialog, Bundle bundle) {
                                            PermissionUtils.openAppSettings(activity);
                                        }

                                        @Override
                                        public void onCancel2(Dialog dialog) {

                                        }

                                        @Override
                                        public void onOther(Dialog dialog) {

                                        }
                                    });
                        }
                    });
                }
                break;
            case R.id.submit_answer_btn:
                try {
                    // The report is sent before submitAnswers and its failure is ignored, so
                    // submission goes on regardless.
                    model.reportStudent(activity,String.valueOf(activity.app.getStudentInfo().getStudentID()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                submitAnswers();
                break;
            case R.id.submit_ok_btn:
                onExit();
                break;
        }
    }

    public void onH5Call(String message){
        try {
            // The host part names the page's action; other hosts are only logged. A missing or
            // non-numeric index throws, and the catch below logs it.
            String body = super.extractHost(message);
            Map<String, String> params = super.parseUrlParams(message);
            if (body.equals("onLookQuestions")){
                int outindex = Integer.parseInt(params.get("outIndex"));
                int index = Integer.parseInt(params.get("inIndex"));
                // The outer index picks a group and the inner index a question in it, matching the
                // grouped lists the page was given.
                WrongBookQuestionEntity question=model.getGroupedLists().get(outindex).get(index);
                Bundle bundle = new Bundle();
                bundle.putInt("Type", 1);
                bundle.putSerializable("WrongBookQuestionEntity", question);
                // The indices go out with the question so that onRedoResult can put the corrected
                // answer back into the same slot.
                bundle.putIntArray("indexs",new int[]{outindex,index});
                activity.openActivity(OneKeyCorrectActivity.class, bundle);
            }
            AppLogger.getInstance().info2(getClass(),"[H5Result]"+message);
        }catch (Exception e){
            super.logException(getClass(),"error_8",e);
        }
    }

    public void onExit(){
        // After a successful submit, MainActivity is opened with the redo action and a list
        // holding 1; otherwise the user must confirm before the screen closes.
        if(submitSuccess){
            Bundle bundle=new Bundle();
            ArrayList<Integer> actions=new ArrayList<>();
            actions.add(1);
            bundle.putIntegerArrayList("SubmitSuccess",actions);
            activity.openActivityWithBundleAndAction(MainActivity.class,
                    bundle, "com.valteza.student.REDO_WRONG_BOOK");
        }else{
            DialogUtils.showRemindAllStudentsPopup(activity,view.getTextView3(),
                    activity.getString(R.string.common_prompt),
                    activity.getString(R.string.want_to_quit_correction),
                    activity.getString(R.string.alert_ok),
                    activity.getString(R.string.cancel), null, new DialogUtils.PopupButtonCallback() {
                        @Override
                        public void onCancel3() {

                        }

                        @Override
                        public void onOther() {

                        }

                        @Override
                        public void onCommit(Bundle bundle) {
                            activity.finish();
                        }
                    });
        }
    }

    public void onRedoResult(Intent intent){
        // Only the redo-question action with a data bundle is handled; any other result is
        // ignored.
        if(intent!=null&&!TextUtils.isEmpty(intent.getAction())){
            String action=intent.getAction();
            Bundle bundle=intent.getBundleExtra("data");
            if(action.equals("com.valteza.student.REDO_QUESTION")&&bundle!=null){
                int[] indexs=bundle.getIntArray("indexs");
                WrongBookQuestionEntity question= (WrongBookQuestionEntity) bundle.getSerializable("WrongBookQuestionEntity");
                // The stored indices must still match the grouped lists; a rescan between opening
                // and returning rebuilds those lists.
                model.getGroupedLists().get(indexs[0]).get(indexs[1]).setMyAnswer(question.getMyAnswer());
                int type=question.getQuestionType();
                // Only types 1 and 2 are graded again here; other types keep their previous
                // is_right value.
                if(type==1||type==2){
                    model.getGroupedLists().get(indexs[0]).get(indexs[1]).setIs_right
                            (checkAnswer(question.getRightAnswer(),question.getMyAnswer(),type));
                }
                // The page updates just the one question at the given outer and inner position.
                view.showText("javascript:updataQuestion("+indexs[0]+","+indexs[1]+","+JSON.toJSONString(question)+")");
            }
        }
    }
}
