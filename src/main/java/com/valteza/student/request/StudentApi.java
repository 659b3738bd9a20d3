package com.valteza.student.request;

import java.io.File;

import com.valteza.student.base.HttpClient;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：学生相关接口类
 */

public class StudentApi extends HttpClient {
    /**
     * 获取班级列表
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getClasses(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Every request in this class follows the same order: the caller's params object is
        // changed in place by adding "requestHeader", then serialized and posted, then logged. A
        // key named "requestHeader" that the caller already set is replaced here.
        params.put("requestHeader", buildCommonParams());
        String url = "/V3/student/get_classes";
        // The body is serialized before the post call, so changes made to params after this line
        // do not reach the request already sent.
        post(params.toString(), url, listener, requestFlag);
        // The log entry comes after post and is tagged with the callback's class, so a null
        // listener fails here only after the request has been dispatched.
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 获取用户的产品
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getProductList(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Unlike getClasses, this path has no "/V3" prefix; the two prefixes mark different server
        // routes, and changing one changes which endpoint is hit.
        params.put("requestHeader", buildCommonParams());
        String url = "/student/get_productList";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 获取我的个人信息
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getProfile(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // The header is built fresh on every call, so each request carries whatever
        // buildCommonParams returns at that moment.
        params.put("requestHeader", buildCommonParams());
        String url = "/student/get_profile";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 获取客户电话
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getCustomerTelephone(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // The "/common" routes are shared with other clients of the server rather than belonging
        // to the student routes.
        params.put("requestHeader", buildCommonParams());
        String url = "/common/get_customer_telephone";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 获得上传token
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getUploadToken(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // The token returned here is what callers later pass as upLoadKey to the upload methods
        // below.
        params.put("requestHeader", buildCommonParams());
        String url = "/common/get_upload_token";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 发送验证码
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void sendVerifyCode(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Logging the full params object writes every field the caller put in, including a phone
        // number, to the app log.
        params.put("requestHeader", buildCommonParams());
        String url = "/user/send_verifycode";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 检查版本
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void checkVersion(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // CommonApi.checkVersion posts to this same path with the same steps, so both methods
        // produce identical requests.
        params.put("requestHeader", buildCommonParams());
        String url = "/common/check_version";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 获取VIP状态
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getMyVipStatus(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Same four steps as the other JSON methods; the only thing that differs between them is
        // the path.
        params.put("requestHeader", buildCommonParams());
        String url = "/common/get_my_vip_status";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 加入班级
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void joinClass(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // This uses the "/student" leave and join routes, while ClassApi.leaveClass uses the
        // "/V3/student" route, so the two leave methods hit different endpoints.
        params.put("requestHeader", buildCommonParams());
        String url = "/student/join_class";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 退出班级
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void leaveClass(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Leaving uses the non-V3 route here; ClassApi.leaveClass posts to
        // "/V3/student/leave_class".
        params.put("requestHeader", buildCommonParams());
        String url = "/student/leave_class";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 上传图片
     *
     * @param file        图片文件
     * @param fileName    文件名称
     * @param upLoadKey   上传token
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void uploadImage(File file, String fileName, String upLoadKey, ResponseCallback listener, int requestFlag) {
        // Uploads skip the common header and JSON body entirely; uploadFile receives the file,
        // name and token as they are passed in.
        uploadFile(file, fileName, upLoadKey, listener, requestFlag);
        // Only the file name is logged, never the token or the file path.
        AppLogger.getInstance().info2(listener.getClass(), "[UploadImg]" + fileName);
    }

    /**
     * 上传图片
     *
     * @param fileName    文件名称
     * @param filePath    文件路径
     * @param upLoadKey   上传token
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void uploadImageFromPath(String filePath, String fileName, String upLoadKey, ResponseCallback listener, int requestFlag) {
        // The path is wrapped in a File without checking that it exists, so a missing file
        // surfaces only inside uploadFile.
        uploadFile(new File(filePath), fileName, upLoadKey, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[UploadImg]" + fileName);
    }

    /**
     * 上传文件
     *
     * @param fileName    文件名称
     * @param filePath    文件路径
     * @param upLoadKey   上传token
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void uploadFileFromPath(String filePath, String fileName, String upLoadKey, ResponseCallback listener, int requestFlag) {
        // Same call as uploadImageFromPath; only the log tag "[UploadFile]" differs, which is how
        // the two kinds of upload are told apart in the log.
        uploadFile(new File(filePath), fileName, upLoadKey, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[UploadFile]" + fileName);
    }


    /**
     * v3短信验证码登录接口
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void loginWithVerifyCode(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Only the path is logged after posting, so the verify code sent for login stays out of
        // the log.
        params.put("requestHeader", buildCommonParams());
        String url = "/V3/student/student_login_with_verifycode";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]");
    }

    /**
     * 提交日志
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void submitLog(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Sending a log goes through the same request path, which itself writes another log line
        // for the submitted content.
        params.put("requestHeader", buildCommonParams());
        String url = "/common/submit_log";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 反馈
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void submitFeedback(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Feedback text is copied into the log exactly as the caller supplied it.
        params.put("requestHeader", buildCommonParams());
        String url = "/common/feedback";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 更新个人信息
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void updateProfile(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Profile updates use the "/V3" route, while getProfile reads from the non-V3
        // "/student/get_profile".
        params.put("requestHeader", buildCommonParams());
        String url = "/V3/student/update_profile";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 提交失败信息
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void submitFailureInformation(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // This log entry is tagged with StudentApi's own class rather than the listener's class,
        // unlike every other method here.
        params.put("requestHeader", buildCommonParams());
        String url = "/student/submit_failure_information";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(this.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口:完成登录
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void loginFinished(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // The same four steps are used for each step of the login flow.
        params.put("requestHeader", buildCommonParams());
        String url = "/V3/student/login_finished";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口:密码登录接口
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void studentLogin(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Only the path is written to the log on the last line of this method.
        params.put("requestHeader", buildCommonParams());
        String url = "/V3/student/student_login";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]");
    }

    /**
     * 接口:请求注册
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void studentRegister(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Only the path is logged for registration, like login.
        params.put("requestHeader", buildCommonParams());
        String url = "/V3/student/student_register";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]");
    }

    /**
     * 接口:学生收货地址-添加
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void addMyAddress(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // The address routes take the plural "addresses" form for add, delete, change and get
        // alike.
        params.put("requestHeader", buildCommonParams());
        String url = "/common/add_my_addresses";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口:学生申请加入班级
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void applyClass(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // ClassApi.applyClass posts to this same path in the same way.
        params.put("requestHeader", buildCommonParams());
        String url = "/V3/student/apply_class";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口:修改密码
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void changePassword(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Only the path is logged; the passwords carried in params are not.
        params.put("requestHeader", buildCommonParams());
        String url = "/V3/student/student_change_password";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]");
    }

    /**
     * 接口:根据邀请码获取班级信息v3
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getClassOfClassCodeV3(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // getClassOfClassCodeV3Alt sends an identical request to this same path.
        params.put("requestHeader", buildCommonParams());
        String url = "/V3/student/get_class_of_classcode";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口:学生收货地址-删除
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void deleteMyAddress(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Deleting an address goes through the same shared "/common" route group as adding one.
        params.put("requestHeader", buildCommonParams());
        String url = "/common/delete_my_addresses";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口:学生收货地址-修改
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void changeMyAddress(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Changing an address uses the same "/common" group as add and delete.
        params.put("requestHeader", buildCommonParams());
        String url = "/common/change_my_addresses";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口:根据学校获取班级列表
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getSchoolClasses(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // ClassApi.getSchoolClasses posts to this same path.
        params.put("requestHeader", buildCommonParams());
        String url = "/V3/student/get_school_classes";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口:根据邀请码获取班级信息v3
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getClassOfClassCodeV3Alt(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // The path and steps are identical to getClassOfClassCodeV3.
        params.put("requestHeader", buildCommonParams());
        String url = "/V3/student/get_class_of_classcode";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口:根据班级邀请码获取班级信息
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getClassOfClassCode(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // This is the non-V3 form of the class-code lookup; the V3 methods above use a different
        // route.
        params.put("requestHeader", buildCommonParams());
        String url = "/student/get_class_of_classcode";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }


    /**
     * 接口:学生收货地址-查看
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getMyAddresses(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // Reading the address list also goes under "/common".
        params.put("requestHeader", buildCommonParams());
        String url = "/common/get_my_addresses";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 接口:获取学生账单列表
     *
     * @param params      参数
     * @param listener    回调
     * @param requestFlag 请求标识
     */
    public void getMyBillingList(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
        // The billing list uses a non-V3 student route.
        params.put("requestHeader", buildCommonParams());
        String url = "/student/get_my_billing_list";
        post(params.toString(), url, listener, requestFlag);
        AppLogger.getInstance().info2(listener.getClass(), "[" + url + "]" + params.toString());
    }

    /**
     * 空实现，不发送请求
     */
    public void placeholder(JSONObject params, ResponseCallback listener, int requestFlag) throws JSONException {
    }
}
