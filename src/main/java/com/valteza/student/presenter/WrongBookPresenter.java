/*
 * Drives redoing wrong questions inside a web page, which calls handleJsCall with a URL-style
 * string: the host names the action and the parameters carry question data. Types 1 and 2 are
 * checked locally and submitted at once under code 1019. Type 3 photo answers are captured, kept
 * per question index in filePaths and uploaded under code 1013, then submitted by a deferred
 * SubmitTask. onResult retries failed uploads and passes submit replies to handleAnswerResult.
 * currentIndex, filePaths, startTime and pendingSubmit are shared across these steps.
 */
package com.valteza.student.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.PopupWindow;

import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.UploadCallbackEntity;
import com.valteza.student.api.HomeworkErrorModel;
import com.valteza.student.opencv.OpenCvMainActivity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.ImageUtils;
import com.valteza.student.util.PermissionUtils;
import com.valteza.student.view.WrongBookView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class WrongBookPresenter extends BasePresenter implements View.OnClickListener {
    private WrongBookView view;
    private HomeworkErrorModel model;
    private BaseActivity activity;
    private int currentIndex=0;//当前第几题下标(0~n-1)
    /**
     * Holds one local photo path per question index. A later shot for the same index is merged
     * into it by uploadAnswerFile.
     */
    private Map<Integer,String> filePaths;
    /**
     * Set when onSubmit arrives; the seconds elapsed since then are reported with each result.
     */
    private long startTime;
    /**
     * Bound to the looper of the thread that builds the presenter; pendingSubmit is posted to it.
     */
    private Handler handler = new Handler();
    /**
     * Counts upload attempts for the current question. showQuestionAt resets it to 1, and reaching
     * 20 stops retrying.
     */
    private int retryCount = 1;

    public WrongBookPresenter(com.valteza.student.view.WrongBookView view){
        this.view=view;
        model=new HomeworkErrorModel();
        activity=view.getContext();
        // Starts at the view's index until the page reports another one through showQuestionAt or
        // onPlayVideo.
        currentIndex=view.getCurrentIndex();
        filePaths = new HashMap<>();
    }

    /**
     * 开始一题做题状态
     * */
    public void reportPageStart(){
        try {
            // Exceptions from page tracking are printed and swallowed so the caller carries on.
            model.openHomeworkDetail(view.getContext(),String.valueOf(view.getContext().app.getStudent().getStudentID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 一题做题结束状态
     * */
    public void reportPageEnd(){
        try {
            model.loadHomeworkStatus(view.getContext(),String.valueOf(view.getContext().app.getStudent().getStudentID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 关闭对话框
     * */
    private void dismissPopup(PopupWindow window){
        if(window!=null&&window.isShowing()){
            window.dismiss();
        }
    }
    /**
     * 上传图片
     * */
    private void uploadBitmap(final Bitmap bitmap){
        // A null bitmap is ignored without any message.
        if(bitmap!=null){
            // Saving runs off the calling thread, and from this background thread uploadFile,
            // saveStudentAnswer and view.refresh are called.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //处理图片
                    SoftReference<Bitmap> temp=new SoftReference<Bitmap>(bitmap);
                    // The bitmap is written to the app's capture path, the same path
                    // handleActivityResult deletes after decoding a camera shot.
                    File tempFile = ImageUtils.saveBitmapWithName(temp.get(), activity.app.getCapturePath());
                    if(tempFile!=null&&tempFile.exists()&&tempFile.length()>0){
                        uploadFile(tempFile);
                    }else{
                        view.refresh();
                        view.getContext().showSnackbar("上传图片失败");
                    }
                    // The bitmap is recycled after saving, so callers must not use it afterwards.
                    if(temp.get()!=null){
                        temp.get().recycle();
                    }
                }
            }).start();
        }
    }
    /**
     * 上传图片
     * */
    private void uploadFile(File file){
        if (file!=null&&file.exists()&&file.length() > 0) {
            uploadAnswerFile(file.getAbsolutePath());
        }
    }
    /**
     * 解析总结果
     * */
    private void handleAnswerResult(String result, int requestCode){
        try {
            JSONObject jsonResult=new JSONObject(result);
            DecimalFormat df=AppConfig.TWO_DECIMAL_FORMAT;
            // Elapsed time in seconds, formatted with AppConfig.TWO_DECIMAL_FORMAT. For example,
            // 12345 ms since startTime gives 12.345 before formatting.
            String answerTime = df.format((double)(System.currentTimeMillis()  - startTime)/1000);
            if(checkResponseHeader(jsonResult,view.getContext(),requestCode)){
                // An accepted header puts the page into answer mode, reports state 1 and records
                // progress. A rejected header reports state 0 with the header's msg text.
                view.showMessage("javascript:onAnswerMode()");
                model.reportWrongBookState(view,1);
                // The inner try keeps a failed progress record from skipping setVisible below.
                try {
                    model.recordHomeworkProgress(view.getContext(),answerTime,String.valueOf(view.getContext().app.getStudent().getStudentID()),String.valueOf(view.getWrongQuestions().get(getCurrentIndex()).getHomeworkID()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.setVisible(true);
            }else{
                model.reportWrongBookState(view,0);
                try {
                    model.reportHomeworkIssue(view.getContext(),answerTime,String.valueOf(view.getContext().app.getStudent().getStudentID()),String.valueOf(view.getWrongQuestions().get(getCurrentIndex()).getHomeworkID()),jsonResult.optJSONObject("responseHeader").optString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            logException(getClass(),"error_2",e);
        }
    }
    /**
     * Deferred submission of a photo answer. When posted to the handler, it submits the uploaded
     * image URL under code 1019 with result false and score 0.
     */
    private class SubmitTask implements Runnable{
        private int errorAnswerId;
        private String url;
        private int questionId;
        private int  questionType;
        private ResponseCallback listener;

        public SubmitTask(int errorAnswerId,String url,int questionId, int questionType,ResponseCallback listener){
            this.errorAnswerId=errorAnswerId;
            this.url=url;
            this.questionId=questionId;
            this.questionType=questionType;
            this.listener=listener;
        }

        public String getUrl() {
            return url;
        }

        public int getErrorAnswerId() {
            return errorAnswerId;
        }

        public int getQuestionId() {
            return questionId;
        }

        public int getQuestionType() {
            return questionType;
        }

        @Override
        public void run() {
            try {
                model.submitErrorAnswer(errorAnswerId,false,url,questionId,questionType,0,listener, 1019);
            }catch (Exception e){
                logException(WrongBookPresenter.this.getClass(),"error_3",e);
            }
        }
    }

    /**
     * Set by submitAnswer for type 3 questions and posted in onResult once the image upload under
     * code 1013 succeeds.
     */
    private SubmitTask pendingSubmit;

    /**
     * 处理删除按钮
     * */
    private void deletePhoto(String jsCall) throws Exception{
        // Null params end the call quietly.
        Map<String,String> params = parseUrlParams(jsCall);
        if(params==null){
            return;
        }
        // A missing questionID makes parseInt throw, which handleJsCall logs. The photo is touched
        // only when the ID matches the question at currentIndex.
        int questionID = Integer.parseInt(params.get("questionID"));
        //对比题目ID，只有相同才进行以下操作
        if(questionID == view.getWrongQuestions().get(currentIndex).getQuestionID()){
            // The saved photo for this index is deleted from disk and its entry removed, so the
            // next shot is not merged onto it.
            if(filePaths.containsKey(currentIndex)){
                File tempPhoto = new File(filePaths.get(currentIndex));
                if(tempPhoto.exists()){
                    tempPhoto.delete();
                }
                filePaths.remove(currentIndex);
            }
        }
    }
    /**
     * 处理显示几题
     * */
    private void showQuestionAt(String jsCall) throws Exception{
        // Every question switch restarts the upload retry count.
        retryCount = 1;
        if(jsCall!=null){
            Map<String,String> params = parseUrlParams(jsCall);
            // A missing index parameter throws out to the caller, while a null jsCall resets to
            // the first question without changing the title.
            currentIndex = Integer.parseInt(params.get("index"));
            view.setSubject(getQuestionIndexTitle(currentIndex));
        }else{
            currentIndex=0;
        }
    }
    /**
     * 提交答案
     * */
    private void submitAnswer(String jsCall) throws Exception{
        Map<String,String> params = parseUrlParams(jsCall);
        // Nothing is submitted unless parameters exist, index equals currentIndex and questionID
        // matches the question at that index.
        if(params!=null&&params.size() > 0){
            int questionType = Integer.parseInt(params.get("questionType"));
            int index = Integer.parseInt(params.get("index"));
            int questionId = Integer.parseInt(params.get("questionID"));
            String userAnswer = params.get("userAnswer");
            // errorAnswerId is read before the index check, so an index outside the question list
            // throws even when the submit would be ignored.
            int errorAnswerId = view.getWrongQuestions().get(index).getErrorAnswerID();
            if(index==currentIndex){
                if(view.getWrongQuestions().get(index).getQuestionID()==questionId){
                    File tempPhoto;
                    switch (questionType){
                        case 1:
                        case 2:
                            // Types 1 and 2 score 100 when checkAnswer accepts the answer and 0
                            // otherwise, and are submitted directly under code 1019.
                            boolean result = checkAnswer(view.getWrongQuestions().get(index).getRightAnswer(),userAnswer,questionType);
                            int questionScore=0;
                            if(result){
                                questionScore=100;
                            }
                            view.getWrongQuestions().get(currentIndex).setIsReDoing(true);
                            // The index is added to the view's ID list before the submit reply
                            // arrives.
                            view.getIdList().add(index);
                            model.submitErrorAnswer(errorAnswerId,result,userAnswer,questionId,questionType,questionScore,this, 1019);
                            break;
                        case 3:
                            //验证
                            tempPhoto = new File(filePaths.get(index));
                            if(tempPhoto.exists() && tempPhoto.length() > 0){
                                view.getContext().showProgressDialog();
                                // The relative name from buildFileName is used for the upload. The
                                // same name prefixed with AppConfig.getImageBasePath() is kept as
                                // the URL for the later submit.
                                String url = buildFileName("answer/",errorAnswerId,".jpg");
                                model.uploadErrorImage(filePaths.get(index),url,this, 1013);
                                url = AppConfig.getImageBasePath()+url;
                                // The submit waits until onResult sees the upload succeed.
                                pendingSubmit=new SubmitTask(errorAnswerId,url,questionId,questionType,this);
                            }else{
                                view.getContext().showSnackbar("提交错题失败,请重试.");
                                // An empty or missing photo closes the screen after the message.
                                view.getContext().finish();
                            }
                            break;
                    }
                }
            }
        }
    }
    /**
     * 保存答案
     * */
    public void saveStudentAnswer(File destImage){
        // The page receives the local path through a javascript call, with the path placed between
        // single quotes as it is.
        view.showMessage("javascript:setStudentAnswer('" + destImage.getAbsolutePath() + "')");
        // Any earlier path for this index is replaced by the new one.
        if(filePaths.containsKey(currentIndex)){
            filePaths.remove(currentIndex);
        }
        filePaths.put(currentIndex,destImage.getAbsolutePath());
        view.refresh();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
    /**
     * 获取下一个图片名称
     * */
    public String createImageName(){
        // Joins the user ID, error answer ID, question ID and a random 0–99 with no separators.
        // For example, 12, 345, 67 and 8 give 12345678.jpg.
        return ""+view.getContext().app.getStudent().getUserID()+view.getWrongQuestions().get(currentIndex).getErrorAnswerID()+view.getWrongQuestions().get(currentIndex).getQuestionID()+(new Random().nextInt(100))+".jpg";
    }
    /**
     * 构造popupWindow
     * */
    public PopupWindow createPopupWindow(View parent,int width){
        // A height of -1 is ViewGroup.LayoutParams.MATCH_PARENT.
        PopupWindow result = new PopupWindow(parent,width,-1);
        result.setWidth(width);
        result.setBackgroundDrawable(parent.getContext().getResources().getDrawable(R.color.color_80000000));
        // Focusable and touchable outside, with the background drawable set, so a touch outside
        // the popup can dismiss it.
        result.setFocusable(true);
        result.setTouchable(true);
        result.setOutsideTouchable(true);
        return result;
    }
    /**
     * 描述显示第几题标题文字
     * */
    public String getQuestionIndexTitle(int index){
        // Every '?' in the string is replaced. Type 3 with a positive homework ID uses the
        // detail's code; all other cases use the 1-based position, so myIndex 0 shows 1.
        String result = view.getContext().getString(R.string.question_index);
        if(view.getType()==3){
            if(view.getHomeworkId()>0){
                return result.replaceAll("\\?",view.getAnswerDetails().get(index).getCode());
            }else{
                return result.replaceAll("\\?",""+(view.getAnswerDetails().get(index).getMyIndex()+1));
            }
        }else{
            return result.replaceAll("\\?",""+(view.getAnswerDetails().get(index).getMyIndex()+1));
        }
    }
    /**
     * 处理js调用
     * */
    public void handleJsCall(final String jsCall){
        try {
            // The action is the host part of the call string. An empty or null host only logs the
            // call.
            String jsMethod = extractHost(jsCall);
            if(jsMethod!=null&&jsMethod.length() > 0){
                if(jsMethod.equals("takePhoto")){
                    // All three permissions must be held; otherwise they are requested and capture
                    // starts from the callback.
                    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if(PermissionUtils.hasPermissions(view.getContext(),permissions)){
                        // checkUploadMode gates capture. Mode 0 opens the OpenCV activity with the
                        // file name in the bundle, mode 1 captures through the camera, and other
                        // values do nothing.
                        if(AppUtils.checkUploadMode(activity)){
                            try {
                                // The page's index is applied before the image is named. If that
                                // fails, the call is logged and the old index is kept.
                                showQuestionAt(jsCall);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppLogger.getInstance().info2(getClass(),"[H5Result]"+jsCall);
                            }
                            if(activity.app.getUploadMode()==0){
                                String fileName = createImageName();
                                Bundle bundle = new Bundle();
                                bundle.putString("FileName", fileName);
                                view.getContext().openActivity(OpenCvMainActivity.class,bundle);
                            }else if(activity.app.getUploadMode()==1) {
                                captureImage(view.getContext(), createImageName());
                            }
                        }
                    }else{
                        PermissionUtils.requestPermissions(view.getContext(), permissions, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted(boolean allGranted) {
                                //通过权限则进行操作，否则不做处理
                                if(allGranted){
                                    // This path does not call showQuestionAt, so the image is
                                    // named for whatever currentIndex already holds.
                                    if(AppUtils.checkUploadMode(activity)){
                                        if(activity.app.getUploadMode()==0){
                                            String fileName = createImageName();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FileName", fileName);
                                            view.getContext().openActivity(OpenCvMainActivity.class,bundle);
                                        }else if(activity.app.getUploadMode()==1) {
                                            captureImage(view.getContext(), createImageName());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDenied(boolean neverAskAgain) {
                                //永久拒绝时提示前往设置
                                if(neverAskAgain){
                                    // Only a permanent denial shows the dialog; an ordinary denial
                                    // does nothing.
                                    DialogUtils.showCommonAlertDialogWithCallback(view.getContext(), "提示", "您永久拒绝了示例学堂使用拍照权限，将导致您无法使用作业拍照错题订正等重要功能，是否立即前往授予权限？", "前往设置", "取消", "", true, new DialogUtils.DialogButtonCallback() {
                                        @Override
                                        public void onOk(Dialog alertDialog, Bundle data) {
                                            PermissionUtils.openAppSettings(view.getContext());
                                        }

                                        @Override
                                        public void onCancel2(Dialog alertDialog) {

                                        }

                                        @Override
                                        public void onOther(Dialog alertDialog) {

                                        }
                                    });
                                }
                            }
                        });
                    }
                }else if(jsMethod.equals("onTitle")){
                    showQuestionAt(jsCall);
                }else if(jsMethod.equals("onIndexChange")){
                }else if(jsMethod.equals("buttonNextQuestion")){
                    showQuestionAt(jsCall);
                }else if(jsMethod.equals("onReady")){
                    view.getContext().dismissProgressDialog();
                }else if(jsMethod.equals("isEnd")){
                }else if(jsMethod.equals("deletePhoto")){
                    deletePhoto(jsCall);
                }else if(jsMethod.equals("onTitle")){
                    showQuestionAt(jsCall);
                }else if(jsMethod.equals("onSubmit")){
                    if(checkNetwork(view.getContext())){
                        // startTime is set only when the network check passes, and the timings in
                        // onResult and handleAnswerResult are measured from it.
                        startTime=System.currentTimeMillis();
                        submitAnswer(jsCall);
                    }
                }else if(jsMethod.equals("onLargeImg")){
                    view.setPosition(currentIndex);
                }else if(jsMethod.equals("onPlayVideo")){
                    try {
                        model.openHomeworkList(view.getContext(),String.valueOf(view.getContext().app.getStudent().getStudentID()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // audioIndex and pageIndex must both be present, and the page index also
                    // becomes the current question.
                    Map<String,String> params = parseUrlParams(jsCall);
                    int audioIndex = Integer.parseInt(params.get("audioIndex"));
                    currentIndex = Integer.parseInt(params.get("pageIndex"));
                    view.updateCount(currentIndex,audioIndex);
                }
            }
            // Every call, handled or not, is logged unless an exception above skipped this line.
            AppLogger.getInstance().info2(getClass(),"[H5Result]"+jsCall);
        } catch (Exception e) {
            logException(getClass(),"error_1",e);
        }
    }
    /**
     * 处理结果回调
     * */
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
       
        // Gallery (1023) and crop (1021) results need the returned Intent. The camera result 1020
        // is handled without data, since the photo is read from the capture path.
        if(data!=null){
            if(requestCode==1023){
                //选择相册以后的回调
                Uri photoUri = data.getData();
                cropImage(view.getContext(),photoUri);
            }else if(requestCode==1021&&resultCode == Activity.RESULT_OK){
                view.getContext().showProgressDialog();
                //显示裁剪图
                File saveFile=new File(AppConfig.TEMP_IMAGE_DIR,AppConfig.CROP_TEMP_FILE_NAME);
                Uri resultUri = null;
                // From Android N on, a content URI from the app's FileProvider is used instead of
                // a file URI.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    resultUri = FileProvider.getUriForFile(view.getContext(),"com.valteza.student.fileProvider", saveFile);
                } else {
                    resultUri = Uri.fromFile(saveFile);
                }
                // The decoded bitmap is saved and uploaded on a background thread by uploadBitmap.
                uploadBitmap(decodeSampledBitmap(view.getContext(),resultUri));
            }
        }
        if(requestCode==1020){
            // This branch runs whatever the resultCode, as long as the capture file exists.
            File tempPhoto = new File(view.getContext().app.getCapturePath());
            if(tempPhoto.exists()){
                view.setLoadingState(false);
                Uri uri = null;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(view.getContext(),"com.valteza.student.fileProvider", tempPhoto);
                } else {
                    uri = Uri.fromFile(tempPhoto);
                }
                Bitmap capturedBitmap = decodeSampledBitmap(view.getContext(),uri);
                // Deletes the capture file once it is decoded and before the upload thread
                // saves its own copy at the capture path.
                tempPhoto.delete();
                uploadBitmap(capturedBitmap);
            }
        }
    }

    @Override
    public void onClick(View v) {
        PopupWindow window = (PopupWindow) v.getTag(R.id.tag_popup_window);
        String tagName = (String) v.getTag(R.id.tag_tagname);
        switch (v.getId()){
            // The temporary close passes false and the forever close passes true, as in the
            // knowledge presenter.
            case R.id.close_temp_btn:
                dismissPopup(window);
                dismissGuide(tagName,false);
                break;
            case R.id.close_forever_btn:
                dismissPopup(window);
                dismissGuide(tagName,true);
                break;
        }
    }

    public PopupWindow showPopupForResource(int layoutId,View parent,String tagName) {
        return view.getContext().showPopupWindow(layoutId,tagName, parent, this);
    }
    /**
     * 处理本地图片
     * */
    public void uploadAnswerFile(String fileUrl){
        //判断后再提交
        File tempPhoto = new File(fileUrl);
        Bitmap mergedPhoto;
        // The file must exist and be non-empty; otherwise the view refreshes and the failure is
        // shown and logged.
        if(tempPhoto.exists() && tempPhoto.length() > 0) {
            // If this index already has a photo, the earlier and new photos are combined by
            // ImageUtils.mergeVertically, with the earlier one passed first. The result is saved
            // under a fresh name, so several shots become one answer.
            if(filePaths.containsKey(currentIndex)){
                mergedPhoto = ImageUtils.mergeVertically(ImageUtils.loadBitmapFromPath(filePaths.get(currentIndex)),ImageUtils.loadBitmapFromPath(fileUrl));
                saveStudentAnswer(ImageUtils.saveBitmapWithName(mergedPhoto,createImageName()));
            }else{
                saveStudentAnswer(tempPhoto);
            }
            AppLogger.getInstance().info2(getClass(),"[DoingWrongbookSuccess:] "+new File(fileUrl).getName()+" length:"+tempPhoto.length());
        }else{
            view.refresh();
            view.getContext().showSnackbar("上传答案失败,请重试");
            AppLogger.getInstance().error2(getClass(),"[DoingWrongbookFail:]"+new File(fileUrl).getName()+" length:"+tempPhoto.length());
        }
    }

    @Override
    public void onResult(Object... params) {
        // params[0] is the request code and params[1] the reply text; for failed uploads,
        // params[2] carries an UploadCallbackEntity.
        int type = (int) params[0];
        String result = (String) params[1];
        if(type==1013){
            view.getContext().dismissProgressDialog();
            // An upload counts as successful when the reply starts with http and contains no
            // "error".
            if(result.startsWith("http")&&!result.contains("error")){
                DecimalFormat df=AppConfig.TWO_DECIMAL_FORMAT;
                String answerTime = df.format((double)(System.currentTimeMillis()  - startTime)/1000);
                try {
                    model.recordHomeworkTime(view.getContext(),answerTime,String.valueOf(view.getContext().app.getStudent().getStudentID()),String.valueOf(view.getWrongQuestions().get(getCurrentIndex()).getHomeworkID()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The deferred submit is posted to the handler, and the question is marked as
                // redoing before its reply.
                if(pendingSubmit!=null){
                    handler.post(pendingSubmit);
                    view.getIdList().add(currentIndex);
                    view.getWrongQuestions().get(currentIndex).setIsReDoing(true);
                }
            }else{
                UploadCallbackEntity callbackEntity = (UploadCallbackEntity) params[2];
                // State codes -1, -5 and -6 jump the count to 20, so no retry follows. Otherwise,
                // starting from 1, each of the first 18 failures retries with the same file and
                // name, and the 19th gives up.
                retryCount++;
                if(callbackEntity.getStateCode()==-1||callbackEntity.getStateCode()==-5||callbackEntity.getStateCode()==-6){
                    retryCount=20;
                }
                if (retryCount < 20) {
                    model.uploadErrorImage(callbackEntity.getFilePath(), callbackEntity.getFileName(),this, type);
                }else{
                    DecimalFormat df=AppConfig.TWO_DECIMAL_FORMAT;
                    String answerTime = df.format((double)(System.currentTimeMillis()  - startTime)/1000);
                    try {
                        model.reportHomeworkError(view.getContext(),answerTime,String.valueOf(view.getContext().app.getStudent().getStudentID()),String.valueOf(view.getWrongQuestions().get(getCurrentIndex()).getHomeworkID()),callbackEntity.getError());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Giving up reports the failure, then opens MainActivity with the fail action,
                    // the error answer ID and the error text.
                    model.reportWrongBookFail(view,pendingSubmit.getErrorAnswerId(),pendingSubmit.getQuestionId());
                    Bundle bundle=new Bundle();
                    bundle.putInt("ErrorAnswerID",pendingSubmit.getErrorAnswerId());
                    bundle.putString("Error",callbackEntity.getError());
                    view.getContext().openActivityWithBundleAndAction(MainActivity.class,bundle, "com.valteza.student.SUBMIT_WRONG_BOOK_FAIL");
                }
            }
        }else if(type==1019){
            handleAnswerResult(result,type);
        }
    }

}
