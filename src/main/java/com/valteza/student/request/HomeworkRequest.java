/*
 * Wraps each homework, wrong-book, message, export and advertising call in this class as a single
 * POST through the inherited HttpClient helpers, plus two file uploads. Every JSON method follows
 * the same three steps: it stores buildCommonParams() under the "requestHeader" key of the
 * caller's JSONObject, passes the serialized object, a fixed path, the callback and the request
 * code to post (or postWithEntity), then logs the path and body under the callback's class. The
 * caller's object is changed in place, so it still holds the header after the call. The two upload
 * methods build no JSON and read the upload token from AppConfig at call time.
 */
package com.valteza.student.request;

import com.valteza.student.base.HttpClient;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.HomeworkTitleInfo;
import com.valteza.student.util.AppLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送关于作业的请求
 *
 */
public class HomeworkRequest extends HttpClient {

    /**
     * 获取老师辅助
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getTeachingAssists(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        // JSONObject.put replaces any existing "requestHeader" entry, so a body object reused
        // across calls carries only the value buildCommonParams returns now, never two headers.
        json.put("requestHeader", buildCommonParams());
        // The header must be put before toString, because the string is the body post sends; a
        // caller body {"page":1} goes out holding both "page" and "requestHeader".
        post(json.toString(), "/student/get_my_teaching_assists", callback, requestCode);
        // Logging runs only after post returns and calls callback.getClass(), so a null callback
        // throws NullPointerException here even though the request was already handed to post.
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_my_teaching_assists]" + json.toString());
    }
    /**
     * 获取上传token
     *
     * @param json
     * @param callback
     */
    public void getUploadToken(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        // Only posts the request; nothing in this method stores a returned token, and the upload
        // methods below read their token from AppConfig instead.
        json.put("requestHeader", buildCommonParams());
        // Same path string as WrongBookRequest.getUploadToken, so either class sends an identical
        // request.
        post(json.toString(), "/common/get_upload_token", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/common/get_upload_token]" + json.toString());
    }

    /**
     * 获取错题题目
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getWrongBookQuestions(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The path uses the mixed-case "wrongBook" segment; WrongBookRequest.getWrongbookQuestions
        // posts to a lowercase "wrongbook" path, which is a different string.
        post(json.toString(), "/student/get_wrongBook_questionList", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_wrongBook_questionList]" + json.toString());
    }

    /**
     * 获取导出错题本的权限
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getExportWrongBookPower(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        // As in every JSON method here, the header is added before serializing so the request body
        // includes it.
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/student/get_export_wrongbook_power", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_export_wrongbook_power]" + json.toString());
    }

    /**
     * 获取所有作业错题
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getHomeworkWrongBookQuestions(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Differs from getWrongBookQuestions only by the "homework_" path segment; the body
        // handling is identical.
        post(json.toString(), "/student/get_homework_wrongBook_questionList", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_homework_wrongBook_questionList]" + json.toString());
    }


    /**
     * 获取错题集 列表
     * @param json
     * @param requestCode
     * @param callback
     * @throws JSONException
     */
    public void getWrongBookThemeList(JSONObject json,int requestCode, ResponseCallback callback) throws JSONException {
        // Unlike most methods here, this one takes requestCode before callback; the types differ,
        // so a call with the arguments swapped fails to compile rather than misrouting.
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/student/get_wrongBook_theme_list", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_wrongBook_theme_list]" + json.toString());
    }

    /**
     * 获取错题集 题目
     * @param json
     * @param requestCode
     * @param callback
     * @throws JSONException
     */
    public void getWrongBookThemeQuestions(JSONObject json,int requestCode, ResponseCallback callback) throws JSONException {

        json.put("requestHeader", buildCommonParams());
        // Shares the (json, requestCode, callback) parameter order of getWrongBookThemeList, while
        // post still receives callback before requestCode.
        post(json.toString(), "/student/get_wrongBook_theme_questions", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_wrongBook_theme_questions]" + json.toString());


    }

    /**
     * 查询是否提交过作业
     *
     * @param callback
     * @param requestCode
     */
    public void hasSubmittedHomework(ResponseCallback callback, int requestCode) throws JSONException {
        // Builds its own empty JSONObject, so the body sent holds only the "requestHeader" entry
        // and callers cannot add fields to it.
        JSONObject json = new JSONObject();
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/student/hasSubmittedSomeHomework", callback, requestCode);
        // The logged body is just the header, since that is the only key in the object.
        AppLogger.getInstance().info2(callback.getClass(), "[/student/hasSubmittedSomeHomework]" + json.toString());
    }

    /**
     * 阅读老师留言
     *
     * @param json
     * @param callback
     */
    public void readCommonMessage(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Posts to the same path as MessageRequest.readCommonMessageList, spelling included, so
        // the two methods send identical requests.
        post(json.toString(), "/message/read_commom_message", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/message/read_commom_message]" + json.toString());
    }

    /**
     * 提交作业答案
     *
     * @param json
     * @param callback
     */
    public void submitHomework(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Plain post with no entity; submitHomeworkWithTitle posts to this same path through
        // postWithEntity.
        post(json.toString(), "/student/submit_homework", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/submit_homework]" + json.toString());
    }
    /**
     * 提交作业答案（附带作业信息）
     *
     * @param json
     * @param callback
     */
    public void submitHomeworkWithTitle(JSONObject json, ResponseCallback callback, int requestCode, HomeworkTitleInfo info) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Same path as submitHomework, but info is passed to postWithEntity; this method does not
        // add info to the JSON body, so what is done with it is decided inside postWithEntity.
        postWithEntity(json.toString(), "/student/submit_homework", callback, requestCode,info);
        // The log line matches submitHomework exactly, so logs do not show which of the two
        // variants sent the request.
        AppLogger.getInstance().info2(callback.getClass(), "[/student/submit_homework]" + json.toString());
    }

    /**
     * 提交错题本答案
     *
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void submitWrongBookQuestion(JSONObject json, ResponseCallback callback, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The wrongBook-question submission uses the mixed-case path;
        // WrongBookRequest.submitWrongbookMulti posts to a separate lowercase path.
        post(json.toString(), "/student/submit_wrongBook_question", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/submit_wrongBook_question]" + json.toString());
    }

    /**
     * 上传作业图片
     * @param info
     * @param file
     * @param key
     * @param callback
     * @param requestCode
     */
    public void uploadHomeworkImage(HomeworkTitleInfo info,File file,
                           String key, ResponseCallback callback,
                           int requestCode){
        // The token is read from AppConfig at each call, so an upload uses whatever AppConfig
        // returns at that moment; no JSONException is declared because no JSON is built.
        uploadWithEntity(info,file, key, AppConfig.getUploadToken(), callback, requestCode);
        // Only the key is logged, not the file or token, and uploadImage uses the same
        // "[UploadImg]" prefix, so log lines do not show which method uploaded.
        AppLogger.getInstance().info2(callback.getClass(), "[UploadImg]" + key);
    }
    /**
     * 上传图片
     * @param file
     * @param key
     */
    public void uploadImage(File file,
                            String key, ResponseCallback callback,
                            int requestCode){
        // Unlike uploadHomeworkImage, no HomeworkTitleInfo is passed and uploadFile is called
        // instead of uploadWithEntity.
        uploadFile(file, key, AppConfig.getUploadToken(), callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[UploadImg]" + key);
    }

    /**
     * 加载天天进步的信息
     * @param json
     * @param callback
     * @param requestCode
     */
    public void getDailyProgress(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Posts to the "/student/daydayup" path with the caller's body plus the header.
        post(json.toString(), "/student/daydayup", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/daydayup]" + json.toString());

    }

    /**
     * 导出PDF
     * @param json
     * @param callback
     * @param requestCode
     */
    public void exportHomeworkPdf(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Each of the three export methods posts to its own path; only the path string differs
        // between them.
        post(json.toString(), "/student/export_homework_pdf", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/export_homework_pdf]" + json.toString());
    }

    /**
     * 导出作业错题
     * @param json
     * @param callback
     * @param requestCode
     */
    public void exportHomeworkWrongBook(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/student/export_homework_wrong_book", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/export_homework_wrong_book]" + json.toString());
    }

    /**
     * 导出错题集详情
     * @param json
     * @param callback
     * @param requestCode
     */
    public void exportWrongBook(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Same three steps as the other exports, against the "/student/export_wrong_book" path.
        post(json.toString(), "/student/export_wrong_book", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/export_wrong_book]" + json.toString());
    }

    /**
     * 获取所有作业
     * @param json
     * @param callback
     * @param requestCode
     */
    public void getAllHomeworkList(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The list and detail methods below follow the same pattern; the caller's JSON carries any
        // paging or id fields, since nothing is added here except the header.
        post(json.toString(), "/student/get_all_homeworkList", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_all_homeworkList]" + json.toString());
    }

    /**
     * 获取作业解析
     * @param json
     * @param callback
     * @param requestCode
     */
    public void getAnswerDetail(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/student/get_answer_detail", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_answer_detail]" + json.toString());
    }

    /**
     * 获取作业详情
     * @param json
     * @param callback
     * @param requestCode
     */
    public void getFeedHomework(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Detail and list use separate paths, "get_feed_homework" and "get_feed_homeworkList",
        // that differ only by suffix.
        post(json.toString(), "/student/get_feed_homework", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_feed_homework]" + json.toString());
    }

    /**
     * 获取作业列表
     * @param json
     * @param callback
     * @param requestCode
     */
    public void getFeedHomeworkList(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/student/get_feed_homeworkList", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_feed_homeworkList]" + json.toString());
    }

    /**
     * 获取最近作业概要
     * @param json
     * @param callback
     * @param requestCode
     */
    public void getRecentHomeworksSummary(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/student/get_recent_homeworks_summary", callback, requestCode);
        // Logging follows post, so the logged body includes the header that was sent.
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_recent_homeworks_summary]" + json.toString());
    }

    /**
     * 教学题目
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void getTeachingQuestions(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/student/get_teaching_questions", callback, requestCode);
        // Same put, post, log order as the other methods; a JSONException from put stops the call
        // before anything is posted.
        AppLogger.getInstance().info2(callback.getClass(), "[/student/get_teaching_questions]" + json.toString());
    }

    /**
     * 激活广告
     * @param json
     * @param callback
     * @param requestCode
     * @throws JSONException
     */
    public void activateAdvertising(JSONObject json,ResponseCallback callback,int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The path segment is "active_advertising" as written, and the log prefix repeats it.
        post(json.toString(), "/student/active_advertising", callback, requestCode);
        AppLogger.getInstance().info2(callback.getClass(), "[/student/active_advertising]" + json.toString());
    }
}
