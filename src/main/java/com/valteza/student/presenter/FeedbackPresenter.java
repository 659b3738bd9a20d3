/*
 * Collects a feedback entry of text, photos and a voice clip, uploads the attachments and then
 * submits the entry. Photos come from the camera, which writes to a fixed camera.jpg, or from the
 * gallery; the voice clip is recorded to a fixed record.mp3. Each attachment is added to the
 * view's file list with a generated remote name. uploadAttachments uploads every item with
 * function code 1013 and starts a countdown; onResult lowers it on each upload reply and calls
 * submitFeedback at zero, which sends the entry with code 2004. handleSubmitResult then deletes
 * camera.jpg and finishes the activity.
 */
package com.valteza.student.presenter;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.valteza.student.R;
import com.valteza.student.api.UploadModel;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.FeedBackFileEntity;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.FileUtil;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.view.RecordingView;

import java.io.File;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackPresenter extends BasePresenter {
    private RecordingView view;
    private UploadModel model;
    /**
     * Number of upload replies still awaited; set by uploadAttachments and counted down in
     * onResult.
     */
    private int uploadingTimes=0;

    public FeedbackPresenter(RecordingView view) {
        this.view = view;
        model=new UploadModel();
    }

    /**
     * 添加上传文件的显示框
     *
     * @param type 0(图片),1(录音)
     */
    public void addFeedbackItem(int type) {
        FeedBackFileEntity item = new FeedBackFileEntity();
        // Type 0 reads the photo path from the view's photo Uri; any other type uses the fixed
        // recording path and is stored as type 1.
        item.setUrl(type == 0 ? getFilePathFromUri(view.getPhotoUri()) : getRecordPath());
        item.setType(type == 0 ? 0 : 1);
        item.setFileName(buildFileName(view.getContext().app.getLoginUser().getUserID(), type == 0 ? ".jpg" : ".mp3"));
        // The remote URL is the image base path plus the generated name, for voice clips as well
        // as photos.
        item.setHttpUrl(AppConfig.getImageBasePath() + item.getFileName());
        // Only voice items get a duration; photos get an empty string.
        item.setWhenLong(type == 0 ? "" : view.getRecordDuration());
        view.getFileList().add(item);
        view.getFileAdapter().notifyDataSetChanged();
    }

    /**
     * 添加上传文件的显示框
     */
    public void addFileItem(File file, int type) {
        // Nothing is added for a null or missing file. Here the type is stored as given, and for
        // any type but 0 the local path is the recording path, not the file's own path.
        if(file!=null&&file.exists()){
            FeedBackFileEntity item = new FeedBackFileEntity();
            item.setUrl(type==0?file.getAbsolutePath():getRecordPath());
            item.setType(type);
            item.setFileName(buildFileName(view.getContext().app.getLoginUser().getUserID(), type == 0 ? ".jpg" : ".mp3"));
            item.setHttpUrl(AppConfig.getImageBasePath() + item.getFileName());
            item.setWhenLong(type == 0 ? "" : view.getRecordDuration());
            view.getFileList().add(item);
            view.getFileAdapter().notifyDataSetChanged();
        }
    }

    public boolean isFeedbackEmpty() {
        boolean isEmpty=true;
        // Feedback is non-empty when the text is not exactly empty or at least one attachment is
        // listed, so text of only spaces counts as content.
        if (!"".equals(view.getContentEdit().getText().toString()) || view.getFileList().size() >0) {
           isEmpty=false;
        }
        return isEmpty;
    }

    /**
     * 删除录音文件
     */
    public void deleteRecordFile() {
        File file = new File(AppConfig.RECORD_DIR, "record.mp3");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 插入图片到媒体库
     */
    public Uri insertPhotoToMedia() {
        // insertImage may return null, for example when decodeCameraPhoto returns null; the Uri
        // is then null too.
        String url = MediaStore.Images.Media.insertImage(view.getContext().getContentResolver(), decodeCameraPhoto(), null, null);
        Uri uri = url == null ? null : Uri.parse(url);
        return uri;
    }

    /**
     * 弹出图片选择框
     */
    public PopupWindow showPhotoPopup() {
        // The popup spans the screen width and full height and drops below the view's anchor.
        PopupWindow listPopupWindow = new PopupWindow(view.getPopupView(), view.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        listPopupWindow.setWidth(view.getScreenWidth());
        // With a background drawable set, the focusable and outside-touchable flags let a tap
        // outside the content or the back key dismiss it.
        listPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.color.color_80000000));
        listPopupWindow.setFocusable(true);
        listPopupWindow.setTouchable(true);
        listPopupWindow.setOutsideTouchable(true);
        listPopupWindow.setAnimationStyle(R.style.AppPopupWindowFeedEnterbackAnimation);
        listPopupWindow.showAsDropDown(view.getAnchorView());
        return listPopupWindow;
    }


    /**
     * 开启相册选择
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picked image comes back through the activity's onActivityResult under the gallery
        // request code.
        view.getContext().startActivityForResult(intent, view.getGalleryRequestCode());
    }

    /**
     * 将图片解析成为Bitmap对象
     */

    public Bitmap decodeCameraPhoto(){
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds=false;
        // inSampleSize 2 decodes at half width and half height, a quarter of the pixels: a 4000 by
        // 3000 photo becomes 2000 by 1500. decodeFile returns null if camera.jpg is missing or
        // cannot be decoded.
        opts.inSampleSize=2;
        Bitmap bitmap =BitmapFactory.decodeFile(AppConfig.IMAGE_DIR + "/camera.jpg",opts);
        return  bitmap;
    }

    /**
     * 获取所有图片路径字符串
     */
    public String buildPhotoUrls(){
        StringBuilder sb=new StringBuilder("");
        // Only photo items are joined, with semicolons between them: photo A then photo B gives
        // A;B. The separator test uses the position in the whole list, not among photos.
        for(int i=0;i<view.getFileList().size();i++){
            if(view.getFileList().get(i).getType()==0){
                sb.append(view.getFileList().get(i).getHttpUrl());
                if(i<view.getFileList().size()-1){
                    sb.append(";");
                }
            }
        }
        return sb.toString();
    }


    public  int getTimeSegment(){
        return DateUtils.getSecondOfTime(System.currentTimeMillis());
    }

    /**
     * 获取录制的所有语音
     */
    public String buildVoiceUrls(){
        StringBuilder sb=new StringBuilder("");
        for(int i=0;i<view.getFileList().size();i++){
            if(1==view.getFileList().get(i).getType()){
                // Each voice URL is followed by CRLF, the last one included, so one clip V gives V
                // and a line break.
                sb.append(view.getFileList().get(i).getHttpUrl()+"\r\n");
            }
        }
        return sb.toString();
    }

    public JSONArray getFeedbackUrlArray(){
        JSONArray jArray=new JSONArray();
        // The URLs are copied in the order getFeedbackUrls returns them.
        for (String url:view.getFeedbackUrls()) {
            jArray.put(url);
        }
        return jArray;
    }

    /**
     * 开启相机拍照程序
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定照片保存路径
        Uri uri;
        // From API 24 a file Uri passed in an intent is refused, so the camera gets a content Uri
        // from the FileProvider with this authority; older versions use a plain file Uri.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(view.getContext(), "com.valteza.student.fileProvider",
                    getCameraFile());
        }else{
            uri=Uri.fromFile(getCameraFile());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera writes into camera.jpg, which getCameraFile has just deleted, and the result
        // arrives under the camera request code.
        view.getContext().startActivityForResult(intent, view.getCameraRequestCode());
    }
    
    /**
     * 处理提交请求回调
     */
    public void handleSubmitResult(String result){
        try{
            JSONObject jb=new JSONObject(result);
            // Only a reply that passes the header check for code 2004 closes the progress dialog,
            // removes the camera file and finishes the activity.
            if(super.checkResponseHeader(jb,view.getContext(),2004)){
                view.getContext().dismissProgressDialog();
                //删除临时相机文件
                FileUtil.deleteRecursively(new File(AppConfig.IMAGE_DIR,"/camera.jpg"));
                view.getContext().finish();
            }
        }catch (Exception e){
            super.logException(getClass(),"handle_handleSumbitFeedback_error",e);
        }
    }

    /**
     * 上传附件
     */

    public void uploadAttachments() {
        view.getContext().showProgressDialog();
        // The countdown is set before any upload starts, and every 1013 reply lowers it whether or
        // not that upload succeeded: with three files the third reply reaches zero and triggers
        // submitFeedback. With no files the feedback is submitted at once.
        uploadingTimes=view.getFileList().size();
        if(view.getFileList()!=null&&view.getFileList().size()>0){
            for(int i=0;i<view.getFileList().size();i++) {
                // All uploads start together, each with the item's local path, its generated name
                // and the upload token.
                model.uploadFile(view.getFileList().get(i).getUrl(),view.getFileList().get(i).getFileName(), AppConfig.getUploadToken(), this, 1013);
            }
        }else {
            //如果未附件 ，直接开始提交反馈数据
            submitFeedback();
        }
    }



    public void startRecording( ) {
        try {
            // Recording needs mounted external storage; otherwise a snackbar is shown and the
            // recorder is left untouched.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                view.getContext().showSnackbar("SD卡不存在,请插入SD卡");
                return;
            }
            // MediaRecorder needs this order: audio source, output format, encoder and output
            // file, then prepare before start.
            view.getMediaRecorder().setAudioSource(MediaRecorder.AudioSource.MIC);
            view.getMediaRecorder().setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            view.getMediaRecorder().setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The MPEG-4 AAC audio always goes to the same record.mp3, so a new recording replaces
            // the last one.
            view.getMediaRecorder().setOutputFile(getRecordPath());
            view.getMediaRecorder().prepare();
            view.getMediaRecorder().start();
        } catch (Exception e) {
            super.logException(getClass(),"recordding_error",e);
        }
    }


    public File getCameraFile(){
        File baseFile = new File(AppConfig.IMAGE_DIR);
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        //设置照片保存路径
        File cameraFile = new File(baseFile, "/camera.jpg");
        if (cameraFile.exists()) {
            //如果该文件存在，那么删除它，重新创建
            cameraFile.delete();
        }
        return cameraFile;
    }


    /**
     *  监听所有回调结果
     */

    @Override
    public   void onResult(Object... params){
        int functionCode = (int) params[0];
        String result = (String) params[1];
        switch (functionCode) {
            case 2004:
                //提交反馈
                handleSubmitResult(result);
                break;
            case  1013:
                 // Each upload reply counts down; the feedback is sent once none remain.
                 uploadingTimes--;
                 if(uploadingTimes<=0){
                     //成功上传以后还需要判断所有文件以及上传完毕，完毕后在发请求提交反馈
                     submitFeedback();
                 }

                break;
        }
    }

    /**
     * 获取录音文件路径
     */
    public String getRecordPath(){
        // The directory is created on demand, and the returned path is always the same record.mp3.
        File baseFile = new File(AppConfig.RECORD_DIR);
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        File file=new File(baseFile,"record.mp3");
        return file.getAbsolutePath();
    }

    /**
     * 获取当前录音文件
     */
    private File getRecordFile(){
        // This does not create the directory, so it only points at a recording that may already
        // exist.
        File file=new File(AppConfig.RECORD_DIR,"record.mp3");
        return file;
    }

    public String buildFileName(int userID,String suffix){
        Random random = new Random();
        StringBuilder fileBuilder=new StringBuilder("feedback/");
        fileBuilder.append(DateUtils.currentCompactDateTime());
        fileBuilder.append("_");
        fileBuilder.append(userID);
        fileBuilder.append("_");
        // nextInt(900) gives 0 to 899, so this number is always three digits from 100 to 999; for
        // user 42 a photo name looks like feedback/<time>_42_517.jpg.
        fileBuilder.append(random.nextInt(900)+100);
        fileBuilder.append(suffix);
        return fileBuilder.toString();
    }


    /**
     * 展示图片预览
     */
    public PopupWindow showPhotoPreview(String url ,View.OnClickListener clickListener){
        // The preview shows the image center-cropped by Glide at full width and height, with the
        // given listener attached to the image.
        View contentView = View.inflate(view.getContext(), R.layout.show_feedback_photo_layout, null);
        ImageView photoImg=(ImageView)contentView.findViewById(R.id.feedback_img);
        photoImg.setOnClickListener(clickListener);
        PopupWindow listPopupWindow = new PopupWindow(contentView, view.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        listPopupWindow.setWidth(view.getScreenWidth());
        Glide.with(view.getContext()).load(url).centerCrop().into(photoImg);
        listPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.color.color_80000000));
        listPopupWindow.setFocusable(true);
        listPopupWindow.setTouchable(true);
        listPopupWindow.setOutsideTouchable(true);
        listPopupWindow.showAsDropDown(view.getAnchorView());
        return listPopupWindow;
    }


    public void stopRecording(){
        try{
            // The recorder is stopped and released only when it exists and record.mp3 exists;
            // after release it cannot be reused, and a failing stop is only logged.
            if(view.getMediaRecorder()!=null&&getRecordFile()!=null&&getRecordFile().exists()){
                view.getMediaRecorder().stop();
                view.getMediaRecorder().release();
            }
        }catch (Exception e){
            super.logException(getClass(),"error_1",e);
        }
    }

    public void submitFeedback(){
        try{
            // Without a network the progress dialog opened by uploadAttachments is closed and a
            // snackbar shown, and nothing is sent.
            if(NetworkUtils.isNetworkAvailable(view.getContext())){
                String content=view.getContentEdit().getText().toString();
                int feedbackType=view.getFeedbackType();
                int feedbackType2=view.getFeedbackSubType();
                int workID=view.getWorkID();
                model.submitFeedback(buildVoiceUrls(),content,buildPhotoUrls(),feedbackType,feedbackType2,workID,getFeedbackUrlArray(),this,2004);
            }else{
                view.getContext().dismissProgressDialog();
                view.getContext().showSnackbar(view.getContext().getString(R.string.not_network));
            }
        }catch (Exception e){
            super.logException(getClass(),"request_sumbitFeedback_error",e);
        }
    }

    public  String getFilePathFromUri(Uri uri){
        String path="";
        // A file: Uri already holds the path; any other Uri is resolved by reading the MediaStore
        // DATA column from the first row of a query.
        if(uri.toString().startsWith("file:")){
            path=uri.getPath();
        }else{
            ContentResolver contentResolver = view.getContext().getContentResolver();
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor =contentResolver.query(uri , projection, null, null, null);
            cursor.moveToFirst();//数据指针移动到第一条记录
            int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);//获取字段的index
            path =cursor.getString(idx);
        }
        return path;
    }
}
