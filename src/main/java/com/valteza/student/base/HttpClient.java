/*
 * Sends the app's HTTP calls through one shared OkHttp client, uploads files with the Qiniu
 * UploadManager, and reports every outcome through ResponseCallback.onResult with the caller's
 * request type first. Each post builds a new key, sends "002" + key + the DES-encrypted parameter
 * to a URL under AppConfig's API base, and decodes "002" or "001" prefixed replies before passing
 * the text back. get skips all of this and returns the raw Response. Failed uploads are retried up
 * to three attempts in total, counted by one static counter shared by both upload methods.
 */
package com.valteza.student.base;

import android.os.Build;
import android.util.Log;

import com.valteza.student.MyApplication;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.HomeworkTitleInfo;
import com.valteza.student.entity.UploadCallbackEntity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.DesUtils;
import com.valteza.student.util.UpdateHelper;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient{
    /**
     * Content type of every post body, even though the body is the prefixed cipher text.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    private static UploadManager uploadManager;
    /**
     * Counts failed upload attempts in a row. It is static, so uploadWithEntity, uploadFile and
     * uploads running at the same time all share it. It is reset to 0 on a success or after the
     * third failure.
     */
    private static int uploadRetryCount = 0;
    /**
     * One static client for every instance, so connections and the dispatcher are reused across
     * requests.
     */
    private static OkHttpClient httpClient = new OkHttpClient();

    /**
     * 拼接请求地址
     * @param url 相对地址
     * @return 绝对地址
     * */
    private String buildUrl(String url){
        StringBuffer sb = new StringBuffer();
        // The two parts are joined with no separator, so the base URL or url must supply the slash
        // between them.
        sb.append(AppConfig.getApiBaseUrl()).append(url);
        return sb.toString();
    }

    /**
     * 生成客户端秘钥
     * */
    public static String generateSecretKey(){
        String secretKey = "Valteza01";
        // The current millisecond time string is encrypted with itself as the key. The last 8
        // characters are kept, or a shorter result is padded with '0'; for example, a 5-character
        // result gets three zeros. If encryption throws, the fixed initial value is returned.
        String commonKey = String.valueOf(System.currentTimeMillis());
        try {
            String temp = DesUtils.encryptWithKey(commonKey,commonKey);
            if(temp.length() > 8){
                secretKey = temp.substring(temp.length() - 8 ,temp.length());
            }else{
                secretKey = temp;
                for(int i=0;i<8 - temp.length();i++){
                    secretKey += "0";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return secretKey;
    }

    /**
     * 异步请求
     */
    private void enqueueRequest(Request request, Callback callback) {
        // Returns at once; the callback fires later on an OkHttp worker thread, not the UI thread.
        httpClient.newCall(request).enqueue(callback);
    }


    /**
     * 上传(需传入作业信息实体)
     *
     * @param entity  作业信息实体
     * @param file     文件对象
     * @param callback 回调接口
     */
    protected static void uploadWithEntity(HomeworkTitleInfo entity,File file,String fileName, String uploadToken,
                                           ResponseCallback callback,int requestType){
        // The manager is built on the first upload with AppConfig.DEFAULT_ZONE and reused after
        // that.
        if (uploadManager == null) {
            uploadManager = new UploadManager(new com.qiniu.android.storage.Configuration.Builder()
                    .zone(AppConfig.DEFAULT_ZONE)
                    .build());
        }
        uploadManager.put(file, fileName, uploadToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // With a null callback the outcome is dropped and no retry is made.
                        if (null != callback) {
                            if (info.isOK()) {
                                uploadRetryCount = 0;
                                // The success result is (requestType, image base path + key, file,
                                // entity).
                                callback.onResult(requestType,AppConfig.getImageBasePath()+key,file,entity);
                                AppLogger.getInstance().trace2(callback.getClass(),"[uploadResult]"+key+":"+response.toString());
                                //上传成功
                            }else{
                                //上传失败
                                uploadRetryCount++;
                                if(uploadRetryCount>=3){
                                    uploadRetryCount = 0;
                                    UploadCallbackEntity uploadResult = new UploadCallbackEntity();
                                    uploadResult.setSuccess(false);
                                    uploadResult.setFileName(key);
                                    uploadResult.setFilePath(file.getAbsolutePath());
                                    uploadResult.setStateCode(info.statusCode);
                                    if(response != null){
                                        uploadResult.setError(response.toString());
                                        AppLogger.getInstance().trace2(callback.getClass(),"[uploadResult]"+key+":"+response.toString());
                                    }else{
                                        uploadResult.setError(info.toString());
                                        AppLogger.getInstance().trace2(callback.getClass(),"[uploadResult]"+key+":"+info.toString());
                                    }
                                    // Here the entity comes second and "error" third, unlike the
                                    // success call, so onResult must tell the two apart by
                                    // argument position and type.
                                    callback.onResult(requestType,entity,"error",uploadResult);
                                }else{
                                    uploadWithEntity(entity,file,fileName,uploadToken,callback,requestType);
                                }
                            }
                        }
                    }
                }, null);
    }


    /**
     * 上传
     *
     * @param file     文件对象
     * @param callback 回调接口
     */
    protected static void uploadFile(final File file,String fileName, String uploadToken,
                                     final ResponseCallback callback,final int requestType){
        if (uploadManager == null) {
            uploadManager = new UploadManager(new com.qiniu.android.storage.Configuration.Builder()
                    .zone(AppConfig.DEFAULT_ZONE)
                    .build());
        }
        uploadManager.put(file, fileName, uploadToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (null != callback) {
                            if (info.isOK()) {
                                uploadRetryCount = 0;
                                // The success result is (requestType, image base path + key,
                                // file), without an entity.
                                callback.onResult(requestType,AppConfig.getImageBasePath()+key,file);
                                AppLogger.getInstance().trace2(callback.getClass(),"[uploadResult]"+key+":"+response.toString());
                            } else {
                                //上传失败
                                uploadRetryCount++;
                                if(uploadRetryCount>=3){
                                    uploadRetryCount = 0;
                                    UploadCallbackEntity uploadResult = new UploadCallbackEntity();
                                    uploadResult.setSuccess(false);
                                    uploadResult.setFileName(key);
                                    uploadResult.setFilePath(file.getAbsolutePath());
                                    uploadResult.setStateCode(info.statusCode);
                                    if(response != null){
                                        uploadResult.setError(response.toString());
                                        AppLogger.getInstance().trace2(callback.getClass(),"[uploadResult]"+key+":"+response.toString());
                                    }else{
                                        uploadResult.setError(info.toString());
                                        AppLogger.getInstance().trace2(callback.getClass(),"[uploadResult]"+key+":"+info.toString());
                                    }
                                    // The error result is (requestType, "error",
                                    // UploadCallbackEntity), with no file argument.
                                    callback.onResult(requestType,"error",uploadResult);
                                }else{
                                    uploadFile(file,fileName,uploadToken,callback,requestType);
                                }
                            }
                        }
                    }
                }, null);
    }

    /**
     * 转码
     *
     * @param srcString 加密的字符串
     */
    public String decrypt(String srcString){
        // Returns "" if DesUtils.decrypt throws, and the exception is only printed.
        String result = "";
        try {
            result = DesUtils.decrypt(srcString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 转码
     *
     * @param srcString 加密的字符串
     * @param key 秘钥
     */
    public String decryptWithKey(String srcString,String key){
        String result = "";
        try {
            result = DesUtils.decryptWithKey(srcString,key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 转码
     *
     * @param srcString 待加密的字符串
     * @param key 秘钥
     */
    public String encryptWithKey(String srcString,String key){
        String result = "";
        try {
            result = DesUtils.encryptWithKey(srcString,key);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure this fixed text is returned instead of cipher text, and post appends it
            // after the key just the same.
            result = "DES encode faild";
        }
        return result;
    }

    /**
     * 构建请求公共参数
     * @return 参数实例
     * */
    protected JSONObject buildCommonParams() throws JSONException {
        JSONObject params = new JSONObject();
        // ID stays -1 when no student is logged in. The token is AppConfig.currentText, set by
        // saveLoginInfo and emptied by logout, and udid joins serial, OS release and model with
        // ';'.
        int uid = -1;
        if(MyApplication.getAppContext().getStudent() != null){
            uid = MyApplication.getAppContext().getStudent().getStudentID();
        }
        params.put("ID", uid);
        params.put("client", "AndroidStudent"); //客户端名称
        params.put("token", AppConfig.currentText);
        StringBuffer sb = new StringBuffer();
        sb.append(Build.SERIAL).append(";")
                .append(Build.VERSION.RELEASE).append(";")
                .append(Build.MODEL);
        params.put("udid", sb.toString()); //获取设备序列号
        params.put("version", UpdateHelper.getVersionName(MyApplication.getAppContext())); //应用版本号
        return params;
    }

    /**
     * Get请求方法
     * @param url         地址字符串
     * @param callback    响应回调
     * @param requestType 请求类型*/
    protected void get(String url,final ResponseCallback callback,final int requestType){
        if(httpClient == null){
            httpClient = new OkHttpClient();
        }

        // The url is used as given, not passed through buildUrl, and is not encrypted. The
        // callback gets the Response, or null after an IO failure, so the receiver must read or
        // close the body.
        Request request = new Request.Builder()
                .url(url)
                .build();
        enqueueRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != callback) {
                    callback.onResult(requestType, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != callback) {
                    callback.onResult(requestType, response);
                }
            }
        });
    }

    protected void post(String parameter,String url,final ResponseCallback callback,final int requestType) {
        if(httpClient == null){
            httpClient = new OkHttpClient();
        }
        // The body is "002" + key + encryptWithKey(parameter, key). A new key per call means the
        // same parameter is encrypted differently each time.
        String key = generateSecretKey();
        String result = "002"+key;
        String str = encryptWithKey(parameter,key);
        result += str;
        RequestBody body = RequestBody.create(jsonMediaType, result);
        Request request = new Request.Builder()
                .url(buildUrl(url))
                .post(body)
                .build();
        Log.e("DBC","["+requestType+"] post-->"+request.url());
        enqueueRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != callback) {
                    // Only request type 1012 is reported on failure, as (-999, "timeOut"). Every
                    // other type is only logged, and its callback never fires.
                    if (requestType == 1012) {
                        callback.onResult(-999,"timeOut");
                    }
                    AppLogger.getInstance().error2(callback.getClass(), "[Result:" + requestType + "]" + e.toString());
                }
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {


                if (null != callback) {
                    // string() reads and closes the body. For a "002" reply, characters 3 to 10
                    // are the key and the cipher text starts at 11; for example "002ABCDEFGH..."
                    // uses key "ABCDEFGH". A "001" reply goes to DesUtils.decrypt after the same
                    // 11-character prefix, and any other reply passes through unchanged.
                    String value = response.body().string();
                    Log.e("DBC","请求完成---"+requestType+"-"+value);
                    if(value.startsWith("002")){
                        value = decryptWithKey(value.substring(11,value.length()),value.substring(3,11));
                    }else if(value.startsWith("001")){
                        value = decrypt(value.substring(11,value.length()));
                    }

                    callback.onResult(requestType,value);
                    AppLogger.getInstance().trace2(callback.getClass(),"[Result:"+requestType+"]"+value);
                }
            }
        });

    }


    /**
     * Post请求方法
     *
     * @param parameter   参数字符串
     * @param url         地址字符串
     * @param callback    响应回调
     * @param requestType 请求类型
     * @param titleInfo 作业数据实体
     */
    protected void postWithEntity(String parameter,String url,final ResponseCallback callback,final int requestType,final HomeworkTitleInfo titleInfo){
        if(httpClient == null){
            httpClient = new OkHttpClient();
        }

        // Same body encryption and reply decoding as post. titleInfo is passed back as the third
        // onResult argument on success and on failure.
        String key = generateSecretKey();
        String result = "002"+key;
        String str = encryptWithKey(parameter,key);
        result += str;
        RequestBody body = RequestBody.create(jsonMediaType, result);
        Request request = new Request.Builder()
                .url(buildUrl(url))
                .post(body)
                .build();
        enqueueRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != callback) {
                    // 1012 keeps its -999 resend path; other callers get their own code with a
                    // body that is not JSON, so their result handler reports the failed submit.
                    callback.onResult(requestType == 1012 ? -999 : requestType,"timeOut",titleInfo);
                    AppLogger.getInstance().error2(callback.getClass(), "[Result:" + requestType + "]" + e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != callback) {
                    String value = response.body().string();
                    if(value.startsWith("002")){
                        value = decryptWithKey(value.substring(11,value.length()),value.substring(3,11));
                    }else if(value.startsWith("001")){
                        value = decrypt(value.substring(11,value.length()));
                    }
                    callback.onResult(requestType,value,titleInfo);
                    AppLogger.getInstance().trace2(callback.getClass(),"[Result:"+requestType+"]"+value);
                }
            }
        });
    }

}
