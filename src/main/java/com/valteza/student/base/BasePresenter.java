/*
 * Shared helpers for presenters. They store login state in SettingsStore and keep copies in the
 * application object and in AppConfig.currentText. They also launch gallery, camera and crop
 * intents whose results return to the calling activity's onActivityResult, parse URLs, set push
 * tags, check server response headers and grade answers. The token in AppConfig.currentText is
 * read by updateProfile and buildCommonParams and emptied by logout, so updateProfile needs a
 * student already stored by saveLoginInfo. ResponseCallback, which this class implements, is the
 * interface HttpClient reports results through, so subclasses receive network replies in onResult.
 */
package com.valteza.student.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.config.AppConfig;
import com.valteza.student.diyview.ImageProcessor;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.ResultHeaderEntity;
import com.valteza.student.entity.StudentEntity;
import com.valteza.student.entity.StudentProFileEntiry;
import com.valteza.student.entity.VipSubjectEntity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.ImageUtils;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.util.SettingsStore;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * 基础控制器,提供登录信息保存、图片选取、推送设置等通用功能。
 */

public abstract class BasePresenter implements ResponseCallback{


    /**
     * 日志记录
     * @param className 类名
     *  @param eCode 错误码
     * @param e 异常对象
     * */
    public void logException(Class className, String eCode, Exception e){
        // Console output is skipped for role 2, but the AppLogger entry below is written for every
        // role.
        if(AppConfig.getUserRole() != 2){
            Log.i("Leo", className.getSimpleName()+"_"+eCode+":"+e.toString());
        }
        AppLogger.getInstance().error2(className,"[Exception]"+e.toString());
    }

    /**
     * 保存用户登陆信息
     * @param token app认证口令
     * @param student 学生对象
     * */
    protected void saveLoginInfo(String token, StudentEntity student){
        // The token goes both to persistent settings and to AppConfig.currentText, which
        // buildCommonParams sends with each request. The student is stored as fastjson text, and
        // its mobile number becomes the last user id.
        SettingsStore.getInstance().setToken(token);
        AppConfig.currentText = token;
        SettingsStore.getInstance().setLoginState(true);
        SettingsStore.getInstance().setUser(JSON.toJSONString(student));
        SettingsStore.getInstance().setLastUserId(student.getMobile());
        MyApplication.getAppContext().setStudent(student);
    }

    /**
     * 更新用户档案信息
     * @param profileEntiry 用户档案
     * */
    protected void updateProfile(StudentProFileEntiry profileEntiry){
        // The student is marked as having a profile even when profileEntiry is null, and in that
        // case the old profile object is kept. This needs a student already set in the application
        // object.
        MyApplication.getAppContext().getStudent().setHasProfile(true);
        if(profileEntiry != null){
            MyApplication.getAppContext().getStudent().setProFile(profileEntiry);
        }
        // Passing AppConfig.currentText keeps the stored token unchanged while the serialized
        // student is rewritten with the new profile.
        saveLoginInfo(AppConfig.currentText,MyApplication.getAppContext().getStudent());
    }

    /**
     * 打开手机相册拾取照片
     * @param context 上下文
     * */
    public void pickImage(BaseActivity context,String imgName)
    {
        //创建存储目录
        File outputImage = new File(AppConfig.HOMEWORK_IMAGE_DIR);
        if (!outputImage.exists()) {
            outputImage.mkdirs();
        }

        // A leftover file with this name is deleted, and its absolute path is stored in the
        // application object so the code handling request 1023 can find the target path there.
        File file = new File(outputImage.getAbsolutePath(),imgName);
        if(file.exists()){
            file.delete();
        }
        MyApplication.getAppContext().setAnswerImgName(file.getAbsolutePath());

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picked image's URI comes back to the activity's onActivityResult under request code
        // 1023, which the handler must match.
        context.startActivityForResult(intent, 1023);
    }


    public String extractHost(String url){
        String[] arts1 = url.split("\\?");
        String[] arts2 = arts1[0].split("\\/\\/");
        return arts2[1];
    }

    /**
     * Splits the query after the first '?' on '&', then each pair on '='. For example,
     * "x?a=1&b&c=2=3" gives a=1, b="" and c=2, since only the first two pieces of a pair are read.
     * Values are not URL-decoded, a repeated key keeps its last value, and a URL with no query
     * returns an empty map.
     */
    public Map<String, String> parseUrlParams(String url)throws Exception{
        Map<String, String> prams = new HashMap<>();
        String[] arts = null;
        arts = url.split("\\?");
        if(arts !=null && arts.length>1){
            arts = arts[1].split("&");
            if(arts !=null && arts.length>0){
                for(String para : arts){
                    String[] pArts =  para.split("=");
                    if(pArts.length>1){
                        prams.put(pArts[0],pArts[1]);
                    }else{
                        prams.put(pArts[0],"");
                    }
                }
            }
        }

        return prams;
    }

    /**
     * 保存推送标签
     * @param classEntities 班级信息
     * */
    public void setJPushTags(List<ClassEntity> classEntities){
        // Each class id becomes one tag string, and the LinkedHashSet drops duplicate ids while
        // keeping list order. A null or empty list still passes an empty set to setTags.
        Set<String> tags = new LinkedHashSet<String>();
        if(classEntities != null && classEntities.size() > 0){
            for(ClassEntity classEntity : classEntities){
                tags.add(""+classEntity.getClassID());
            }
        }
        // The callback body is empty, so the returned status is never read.
        JPushInterface.setTags(MyApplication.getAppContext(), tags, new TagAliasCallback() {
            @Override
            public void gotResult(int status, String alias, Set<String> tags) {
            }
        });
    }

    /**
     * 关闭引导页
     * @param tag 引导标识
     * @param foreverClose 是否永久关闭
     * */
    public void dismissGuide(String tag, boolean foreverClose){
        // Closing forever clears the stored flag for the tag. The matching in-memory show flag
        // below is turned off either way, so the guide stays hidden for the rest of this run. A
        // tag not listed changes no in-memory flag.
        if(foreverClose){
            SettingsStore.getInstance().clearTagFlag(tag);
        }
        if(tag.equals("doing_guide_key")){
            MyApplication.getAppContext().showDoingGuide = false;
        }else if(tag.equals("check_guide_key")){
            MyApplication.getAppContext().showCheckGuide = false;
        }else if(tag.equals("wrong_guide_key")){
            MyApplication.getAppContext().showWrongGuide = false;
        }else if(tag.equals("count_guide_key")){
            MyApplication.getAppContext().showCountGuide = false;
        }else if(tag.equals("chart_guide_key")){
            MyApplication.getAppContext().showChartGuide = false;
        }else if(tag.equals("knowledge_tree_guide_key")){
            MyApplication.getAppContext().showKnowledgeTreeGuide = false;
        }else if(tag.equals("improve_guide_key")){
            MyApplication.getAppContext().showImproveGuide = false;
        }else if(tag.equals("degree_guide_key")){
            MyApplication.getAppContext().showDegreeGuide = false;
        }else if(tag.equals("my_class_guide_key")){
            MyApplication.getAppContext().showMyClassGuide = false;
        }else if(tag.equals("show_audio_guide_key")){
            MyApplication.getAppContext().showAudioGuide = false;
        }else if(tag.equals("me_guide_key")){
            MyApplication.getAppContext().showMeGuide = false;
        }else if(tag.equals("count_k_guide_key")){
            MyApplication.getAppContext().showCountKGuide = false;
        }
    }

    /**
     * 停止推送
     * */
    public void stopPush()
    {
        // The isPushStopped check means stopPush, and resumePush below, is only called when the
        // state actually changes.
        if(!JPushInterface.isPushStopped(MyApplication.getAppContext())){
            JPushInterface.stopPush(MyApplication.getAppContext());
        }
    }

    /**
     * 重新开始
     * */
    public void resumePush()
    {
        if(JPushInterface.isPushStopped(MyApplication.getAppContext())){
            JPushInterface.resumePush(MyApplication.getAppContext());
        }
    }

    /**
     * 裁剪图片
     * @param uri 图片目录
     * */
    public void cropImage(BaseActivity context,Uri uri) {
        //创建存储目录
        File outputImage = new File(AppConfig.TEMP_IMAGE_DIR);
        if (!outputImage.exists()) {
            outputImage.mkdirs();
        }
        Uri uri2;
        // From API 24 a file URI may not be handed to another app, so a FileProvider content URI
        // is built instead. Every crop writes to the same CROP_TEMP_FILE_NAME in TEMP_IMAGE_DIR.
        if(Build.VERSION.SDK_INT>=24){
            uri2 = FileProvider.getUriForFile(context,"com.valteza.student.fileProvider",new File(outputImage.getAbsolutePath(),AppConfig.CROP_TEMP_FILE_NAME));
        }else{
            uri2 = Uri.fromFile(new File(outputImage.getAbsolutePath(),AppConfig.CROP_TEMP_FILE_NAME));
        }
        // These extras ask the crop activity to write a JPEG to uri2 instead of returning bitmap
        // data. The result comes back under request code 1021.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri2);

        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        context.startActivityForResult(intent,1021);
    }

    //获取焦点
    public void focusEditText(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden but hides it when it is already
        // showing, so calling this with the keyboard up closes it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 拍摄照片
     * @param context 当前Activity
     * @param imgName 图片名称
     * */
    public void captureImage(BaseActivity context, String imgName)
    {
        //创建存储目录
        File outputImage = new File(AppConfig.HOMEWORK_IMAGE_DIR);
        if (!outputImage.exists()) {
            outputImage.mkdirs();
        }
        File file = new File(outputImage.getAbsolutePath(),imgName);

        // The URI is built from the path before the stale file is deleted. The camera then writes
        // a fresh picture at that path, which is stored in the application object for the handler
        // of request code 1020.
        Uri uri;
        if(Build.VERSION.SDK_INT>=24){
            uri = FileProvider.getUriForFile(context,"com.valteza.student.fileProvider",file);
        }else{
            uri = Uri.fromFile(file);
        }

        if(file.exists()){
            file.delete();
        }
        MyApplication.getAppContext().setAnswerImgName(file.getAbsolutePath());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        context.startActivityForResult(intent, 1020);
    }

    /**
     * 判断Activity界面是否被打开
     * @param clz Activity类
     * @return True 已经被打开过 False 没有被打开过
     * */
    public boolean isActivityOpen(Class clz){
        List<Activity> activities = MyApplication.getAppContext().getActivities();
        if(activities != null){
            for(Activity activity : activities){
                // Classes are compared with ==, so an open subclass of clz does not count. A null
                // activity list gives false.
                if(activity.getClass() == clz){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 对图片做二值化处理
     * @param image 图片引用
     * @return 二值化后的图片
     */
    public Bitmap readBitmap(SoftReference<Bitmap> image)
    {
        // get() returns null once the soft reference has been cleared, so the caller must keep the
        // bitmap reachable until this call returns.
        Bitmap bitmap = image.get();
        Bitmap tmp = ImageProcessor.binarize(bitmap);

        return tmp;
    }

    /**
     * 是否是新的一天
     * @return True是新的一天,False非新的一天
     * */
    protected boolean isNewDay()
    {
        long timestamp=System.currentTimeMillis();
        String lastVersionDay = SettingsStore.getInstance().getLastVersionDate();
        // Both dates pass through the same DateUtils format, so any difference, including a clock
        // set backwards, counts as a new day. The stored date is not updated here.
        String currentVersionDay = DateUtils.formatDate(timestamp);
        if(!lastVersionDay.equals(currentVersionDay))
        {
            return true;
        }else{
            return false;
        }
    }

    /**
     *  结束指定Activity
     * @param cls Class
     * */
    public void finishActivity(Class cls){
        List<Activity> activities = MyApplication.getAppContext().getActivities();
        if(activities != null){
            for(Activity activity : activities){
                // Only the first activity of exactly this class is finished; other instances of
                // the same class stay open.
                if(activity.getClass() == cls){
                    activity.finish();
                    return;
                }
            }
        }
    }


    /**
     * 隐藏软键盘
     * @param context BaseActivity
     * */
    public void hideKeyboard(BaseActivity context){
        InputMethodManager imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null){
            // The decor view's window token identifies this activity's window, so the keyboard is
            // hidden whichever view inside it has focus.
            imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 隐藏软键盘
     * @param context BaseFragmentActivity
     * */
    public void hideKeyboardFragment(BaseFragmentActivity context){
        InputMethodManager imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null){
            // Same steps as hideKeyboard, for a BaseFragmentActivity.
            imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 截取屏幕快照并保存
     * @param context BaseActivity
     * */
    public String captureScreenBase64(BaseActivity context){
        View view = context.getWindow().getDecorView().getRootView();
        // The old cache is destroyed before the rebuild so getDrawingCache returns the current
        // screen, not a snapshot kept from an earlier call. The returned string is whatever
        // saveBitmapWithRandomName returns.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap screen = view.getDrawingCache();
        String fileName = ImageUtils.saveBitmapWithRandomName(screen);
        return fileName;
    }

    /**
     * 截取屏幕快照并保存
     * @param context BaseFragmentActivity
     * */
    public String captureFragmentScreenBase64(BaseFragmentActivity context){
        // Same snapshot steps as captureScreenBase64, for a BaseFragmentActivity.
        View view = context.getWindow().getDecorView().getRootView();
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap screen = view.getDrawingCache();
        String fileName = ImageUtils.saveBitmapWithRandomName(screen);
        return fileName;
    }


    /**
     * 压缩获取图片实体
     * @param context 当前Activity
     * @param  imgUri  图片uri资源
     * */
    public Bitmap decodeSampledBitmap(Context context, Uri imgUri){
        Bitmap scaledBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            //通过BitmapFactory.Options设置inJustDecodeBounds为true,之后options就带有了图片的一些原始信息
            BitmapFactory.decodeStream(context.getContentResolver().openInputStream(imgUri), null ,options);
            // calculateSampleSize gets the bounds read by the first pass, -1, and the screen area
            // in pixels, and picks the power-of-two shrink factor for the real decode. The stream
            // is opened a second time because the first decode has already read the first one.
            options.inSampleSize = ImageUtils.calculateSampleSize(options, -1, MyApplication.getAppContext().screenWidth*MyApplication.getAppContext().screenHeight);
            options.inJustDecodeBounds = false;
            scaledBitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(imgUri), null ,options);
        } catch (Exception e) {
            // On any failure, such as an unreadable URI, the error is logged and null is returned.
            logException(getClass(),"BasePresenter_error_1", e);
        }
        return scaledBitmap;
    }

    /**
     * 退出登录
     * */
    public void logout(){

        // Clears the in-memory student, class index and homework flags, then empties the token in
        // both AppConfig and storage. The last user id written by saveLoginInfo is left in place.
        MyApplication.getAppContext().setStudent(null);
        MyApplication.getAppContext().setClassIndex(0);
        MyApplication.getAppContext().setChangeHomework(false);
        MyApplication.getAppContext().setNeedChangeHomework(false);
        AppConfig.currentText = "";

        //保存
        SettingsStore.getInstance().setToken(AppConfig.currentText);
        SettingsStore.getInstance().setLoginState(false);
        SettingsStore.getInstance().setUser("");
    }


    /**
     * 生成文件拼接名称(前缀日期_uid_随机数后缀)
     * @param type 文件前缀
     * @param uid 用户ID
     * */
    public String buildFileName(String type,int uid,String ext){
        // nextInt(900)+100 always yields three digits, 100 to 999. For example, type "img_", uid
        // 42 and ext ".jpg" give "img_" + compact date-time + "_42_" + three digits + ".jpg". No
        // dot is added, so ext must include it.
        int random = (new Random().nextInt(900))+100;
        StringBuffer sb = new StringBuffer();
        return sb.append(type)
                    .append(DateUtils.currentCompactDateTime())
                    .append("_").append(uid)
                    .append("_").append(random).append(ext)
                    .toString();
    }


    /**
     * 获取对应科目的到期时间
     * */
    public VipSubjectEntity getVipSubject(int subjectId){
        // Returns the first entry whose subject id matches. With no student, no profile or no
        // match, it returns a new empty VipSubjectEntity rather than null.
        if(MyApplication.getAppContext().getStudent() != null && MyApplication.getAppContext().getStudent().getProFile() != null ){
            for (VipSubjectEntity subjectEntity:MyApplication.getAppContext().getStudent().getProFile().getTerm_of_validity()){
                if(subjectEntity.getSubjectID() == subjectId){
                    return subjectEntity;
                }
            }
        }
        return new VipSubjectEntity();
    }

    // 活动界面弹窗
    public PopupWindow createMatchPopupWindow(Context context, View v, int pw){
        // A popup of width pw and full height. The background drawable together with
        // outside-touchable lets a tap outside dismiss it, and focusable lets the back key close
        // it.
        PopupWindow popupWindow = new PopupWindow(v, pw,ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(pw);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_80000000));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    // 活动界面弹窗
    public PopupWindow createWrapPopupWindow(Context context, View v, int pw){
        // Same setup as createMatchPopupWindow, but the height follows the content.
        PopupWindow popupWindow = new PopupWindow(v, pw,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(pw);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_80000000));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * 检查服务器返回头
     * @param data 返回头部数据
     * @param context 当前Activity
     * @param requestType 当前请求类型
     * @return True成功,False失败
     * */
    protected boolean checkResponseHeader(JSONObject data, BaseActivity context,int requestType){
        // data must contain a responseHeader object. The server time is stored before success is
        // checked, so it updates on failures too. On failure the progress dialog is closed and the
        // server message is shown, so callers only need to stop. requestType is not read.
        String headerString = data.optJSONObject("responseHeader").toString();
        ResultHeaderEntity resultHeader = JSON.parseObject(headerString, ResultHeaderEntity.class);
        context.app.setServerTime(resultHeader.getServerTimestamp());
        boolean success = resultHeader.isSuccessful();
        if(!success){
            context.dismissProgressDialog();
            context.showSnackbar(resultHeader.getMsg());
        }
        return success;
    }

    /**
     * 检查服务器返回头
     * @param data 返回头部数据
     * @param context 当前Activity
     * @param requestType 当前请求类型
     * @return True成功,False失败
     * */
    protected boolean checkFragmentResponseHeader(JSONObject data, BaseFragmentActivity context, int requestType){
        // Same header checks as checkResponseHeader, for a BaseFragmentActivity.
        String headerString = data.optJSONObject("responseHeader").toString();
        ResultHeaderEntity resultHeader = JSON.parseObject(headerString, ResultHeaderEntity.class);
        context.app.setServerTime(resultHeader.getServerTimestamp());
        boolean success = resultHeader.isSuccessful();
        if(!success){
            context.dismissProgressDialog();
            context.showSnackbar(resultHeader.getMsg());
        }
        return success;
    }



    /**
     * 检查是否存在网络
     * @param context 上下文
     * @return True存在,False不存在*/
    protected boolean checkNetwork(BaseActivity context){
        // The no-network message is shown here, so a caller only has to return on false.
        if(!NetworkUtils.isNetworkAvailable(context))
        {
            context.showSnackbar(context.getString(R.string.not_network));
            return false;
        }
        return true;
    }


    /**
     * 检查是否存在网络
     * @param context 上下文
     * @return True存在,False不存在*/
    protected boolean checkFragmentNetwork(BaseFragmentActivity context)
    {
        if(!NetworkUtils.isNetworkAvailable(context))
        {
            context.showSnackbar(context.getString(R.string.not_network));
            return false;
        }
        return true;
    }

    /**
     * 判断用户答题的正确性
     * @param standardAnswer 标准答案
     * @param userAnswer 用户答案
     * @param questionType 问题类型
     * @return True 正确,False错误
     * */
    public boolean checkAnswer(String standardAnswer,String userAnswer, int questionType) {
        boolean res = false;
        // Types 1 and 7 compare whole strings, ignoring case. Type 2 splits the standard answer on
        // '|' and needs a user answer of exactly that many characters containing every right
        // option. For example, "A|C" accepts "CA" or "ac" but rejects "A" and "ABC". Any other
        // type returns false.
        switch (questionType) {
            case 1:
            case 7:
                res = userAnswer.equalsIgnoreCase(standardAnswer) ? true : false;
                break;
            case 2: //多选
                String[] rightAnswers = standardAnswer.split("\\|");
                if (userAnswer.length() == rightAnswers.length) {
                    // A standard answer such as "|" splits into no options. This check keeps an
                    // empty user answer from passing in that case.
                    res = rightAnswers.length > 0;
                    for (String rightAnswer : rightAnswers) {
                        if (!userAnswer.toUpperCase().contains(rightAnswer.toUpperCase())) {
                            res = false;
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }

        return res;
    }
}
