/*
 * Submits a student's homework answers. It builds answer entities from the current questions,
 * uploads image files for answers whose question type marks them as file answers, and sends the
 * answer list once the uploads have succeeded. Replies arrive in onResult by request code: 1013
 * for each file upload, 1012 for the answer submit, 1007 for an upload token, 2024 for the
 * wrong-answer list and -999 for a timed-out request. Pending uploads are tracked in
 * answerIndexMap, while the submitting flag, retriesLeft and retryCount limit how often submits
 * and uploads repeat. Failures lead to showSubmitError, which reports the state and then either
 * opens MainActivity with an error action or shows a retry popup after refreshing the upload
 * token, whose reply then triggers the upload of log files.
 */
package com.valteza.student.presenter;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.api.HomeworkSubmitModel;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.entity.SubjectiveAnswerEntity;
import com.valteza.student.entity.UploadCallbackEntity;
import com.valteza.student.entity.WrongbookAnswerEntity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.FileUtil;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.AnswerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 页面中作业提交相关代码 */
public class HomeworkSubmitPresenter extends BasePresenter {

    private AnswerView view;

    private HomeworkSubmitModel request;

    /**
     * Set once the upload-failure popup has been shown, so later failed uploads are only logged.
     */
    private boolean errorReported = false;
    /**
     * Counts upload failures across all files of a submit. Retries stop at 10, and a successful
     * submit reports this value as its retry count.
     */
    private int retryCount = 0;
    /**
     * Set just before the uploads or the direct submit start; the elapsed time from here feeds the
     * timing logs.
     */
    private long submitStartTime = 0;
    /**
     * Number of automatic resubmits left after a -999 timeout; starting at 1, a timed-out submit
     * is retried once.
     */
    private int retriesLeft = 1;
    /**
     * Keys are the rewritten answer URLs of files still waiting for a successful upload, and
     * values are their answer indexes. submitHomework sends only when this map is empty.
     */
    private Map<String, Integer> answerIndexMap;
    private List<WrongbookAnswerEntity> wrongAnswers = new ArrayList<>();
    /**
     * Guards against sending the answer list twice; only the -999 retry branch clears it.
     */
    private boolean submitting = false;

    public HomeworkSubmitPresenter(AnswerView view) {
        this.view = view;
        request = new HomeworkSubmitModel();
        answerIndexMap = new HashMap<>();
    }

    /**
     * 收集主观题信息并构建文件请求参数
     *
     * @return 主观题文件参数
     */
    private List<SubjectiveAnswerEntity> collectSubjectiveAnswers() {
        answerIndexMap.clear();
        List<SubjectiveAnswerEntity> entityList = new ArrayList<>();

        for (int i = 0; i < view.getAnswers().size(); i++) {
            // Question types 3 and above, except type 7, hold a local image path as their answer
            // and need an upload.
            if (view.getAnswers().get(i).getQuestionType() >= 3 && view.getAnswers().get(i).getQuestionType() != 7) {
                String filePath = view.getAnswers().get(i).getAnswer();
                String url = buildFileName("answer/", view.getAnswers().get(i).getAnswerID(), ".jpg");
                SubjectiveAnswerEntity entity = new SubjectiveAnswerEntity(i, filePath, url);
                //更改list中地址路径
                view.getAnswers().get(i).setAnswer(AppConfig.getImageBasePath() + url);
                entityList.add(entity);
                // Keyed by the new full URL, which is compared with the reply string of each
                // successful 1013 upload.
                answerIndexMap.put(view.getAnswers().get(i).getAnswer(), i);
            }
        }
        return entityList;
    }

    /**
     * 从班级列表中查找当前班级名称
     *
     * @return 班级名称
     */
    private String getClassName() {
        String className = "";
        try {
            // view.getHint() holds the class ID as text. A non-numeric value is logged, and both
            // that case and a missing class leave the name empty.
            int classID = Integer.parseInt(view.getHint());
            for (ClassEntity entity : view.getContext().app.getUserInfo().getMyClass()) {
                if (entity.getClassID() == classID) {
                    className = entity.getClassName();
                    break;
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
        return className;
    }

    /**
     * 请求上传Token
     */
    private void requestUploadToken() {
        try {
            if (checkNetwork(view.getContext()))
                request.requestUnfinished(this, 1007);
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    /**
     * 构建日志文件上传路径
     *
     * @param fileName 文件名称
     * @return 返回日志上传路径
     */
    private String buildLogPath(String fileName) {
        return "log/student/" + fileName;
    }

    /**
     * 作业提交后的结果处理
     *
     * @param result json
     * @param type   type
     */
    private void handleSubmitResult(String result, int type) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (checkResponseHeader(jsonObject, view.getContext(), type)) {
                //标记作业已提交
                markHomeworkSubmitted();
                // Reporting "1" marks a successful submit; showSubmitError reports "0:" plus the
                // message instead.
                request.reportHomeworkState(view, "1");
                // 记录提交耗时日志
                double costTime = System.currentTimeMillis() - submitStartTime;
                costTime = costTime / 1000;
                String dValue = AppConfig.TWO_DECIMAL_FORMAT.format(costTime);
                request.reportHomeworkCount(view, "" + view.getQuestionCount(), dValue, "" + retryCount);
                // A failure while saving the timing record is only printed and does not undo the
                // successful submit.
                try {
                    request.saveHomeworkTimeRecord(view.getContext(), dValue, view.getSubject(), String.valueOf(view.getContext().app.getUserInfo().getStudentID()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                jsonObject = jsonObject.optJSONObject("responseHeader");
                // 记录提交耗时与错误信息日志
                double costTime = System.currentTimeMillis() - submitStartTime;
                costTime = costTime / 1000;
                String dValue = AppConfig.TWO_DECIMAL_FORMAT.format(costTime);
                String msg = jsonObject.optString("msg");
                // Response code 3 counts as a server error, which makes showSubmitError go
                // straight to MainActivity without the retry popup.
                boolean isServerError = (jsonObject.optInt("code") == 3);
                showSubmitError(msg, isServerError);
                try {
                    request.saveHomeworkErrorRecord(view.getContext(), dValue, view.getSubject(), String.valueOf(view.getContext().app.getUserInfo().getStudentID()), msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // If the reply cannot be parsed, the exam is ended and the screen closed.
            view.finishExam();
            view.getContext().finish();
            logException(getClass(), "error_1", e);
        }
    }


    /**
     * 提交作业
     */
    private synchronized void submitHomework() {
        try {
            // buildHomeworkAnswers fills answers with one entry per current question, so unequal
            // sizes stop the submit and close the screen instead of sending.
            if (view.getAnswers().size() != view.getCurrentQuestions().size()) {
                view.getContext().showSnackbar("提交作业失败,请重试!");
                view.getContext().finish();
                return;
            }
            // This runs after every successful upload and also directly when there are no files.
            // The empty-map check means only the call after the last upload sends, submitting
            // blocks a second send, and getAnswerCount must also equal 1.
            if (view.getAnswerCount() == 1 && (answerIndexMap.size() == 0) && !submitting) {
                submitting = true;
                request.submitHomeworkAnswers(view.getAnswers(), view.getHint(), view.getSubject(), view.getTimeLeft(), this, 1012);
                AppLogger.getInstance().info2(getClass(), "[SubmitHomework] " + view.getSubject());
            }
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }

    /**
     * 构建答案数据
     *
     * @return true=答案数据构建完成，否则false
     */
    private boolean buildHomeworkAnswers() {
        boolean isOk = false;
        //清除原来数据
        view.getAnswers().clear();
        //构建提交数据
        for (int i = 0; i < view.getCurrentQuestions().size(); i++) {
            String userAnswer = view.getCurrentQuestions().get(i).getUserAnswer();
            // Any unanswered question aborts the whole build, and answers then holds only the
            // entries added before it.
            if (userAnswer.equals("")) {
                view.getContext().showSnackbar(view.getContext().getString(R.string.homework_not_completed));
                view.finishExam();
                return isOk;
            }
            HomeworkAnswerEntity answerEntity = new HomeworkAnswerEntity();
            answerEntity.setAnswer(userAnswer);
            answerEntity.setAnswerID(view.getCurrentQuestions().get(i).getAnswerID());
            answerEntity.setIs_right(view.getCurrentQuestions().get(i).getIsRight());
            answerEntity.setQuestionID(view.getCurrentQuestions().get(i).getQuestionID());
            answerEntity.setQuestionType(view.getCurrentQuestions().get(i).getQuestionType());
            view.getAnswers().add(answerEntity);
        }
        isOk = true;
        return isOk;
    }

    /**
     * 重新作答，清除用户答案数据
     *
     * @param position 下标
     */
    private void clearUserAnswer(int position) {
        // With the answer reset to empty, buildHomeworkAnswers rejects the homework until this
        // question is answered again. The reset is also persisted through saveQuestionAnswer.
        view.getCurrentQuestions().get(position).setUserAnswer("");
        //主观题导致作业重新作答,将该题用户答案初始化
        request.saveQuestionAnswer(view.getCurrentQuestions().get(position), view.getContext().app.getUserInfo().getUserID(), view.getHint(), view.getSubject());
    }

    public String getMissingFileMessage() {
        return "0:{file not exists} sid:" +
                view.getContext().app.getUserInfo().getStudentID() + " hid:" +
                view.getSubject();
    }

    private void showSubmitError(String errorMsg, boolean isServerError) {
        Bundle data = new Bundle();
        data.putString("HomeworkId", view.getSubject());
        data.putString("HomeworkName", view.getAnswerText());
        data.putString("ClassName", getClassName());
        data.putInt("Count", view.getQuestionCount());
        data.putBoolean("ErrorType", isServerError);
        data.putString("Error", errorMsg);
        request.reportHomeworkState(view, "0:" + errorMsg);
        // Server errors go straight to MainActivity. Other errors first request a new upload token
        // and then show the retry popup on the UI thread.
        if (isServerError)
            view.getContext().openActivityWithBundleAndAction(MainActivity.class, data, "com.valteza.student.SUBMIT_HOMEWORK_ERROR");
        else {
            requestUploadToken();
            view.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String className = getClassName();
                    String title = view.getAnswerText();
                    DialogUtils.showRemindAllStudentsPopup(view.getContext(), view.getTimerText(), "提示", className + title + "提交失败,请重试", "重新提交", "取消", null, new DialogUtils.PopupButtonCallback() {
                        @Override
                        public void onCommit(Bundle bundle) {
                            // The retry button opens MainActivity with the same bundle and action
                            // as the server-error path; the cancel callback does nothing.
                            view.getContext().openActivityWithBundleAndAction(MainActivity.class, data, "com.valteza.student.SUBMIT_HOMEWORK_ERROR");
                        }

                        @Override
                        public void onCancel3() {
                        }

                        @Override
                        public void onOther() {

                        }
                    });
                }
            });
        }
    }

    /**
     * 标记作业已提交
     */
    private void markHomeworkSubmitted() {
        // Status "1" is stored with the user ID, subject, hint and time left, and the view then
        // moves on through showNextQuestion on the UI thread.
        request.updateHomeworkStatus(view.getContext().app.getUserInfo().getUserID(), view.getSubject(), view.getHint(), "1", view.getTimeLeft() + "");
        view.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showNextQuestion();
            }
        });
    }

    public void requestWrongAnswers() {
        try {
            if (checkNetwork(view.getContext())) {
                // hint and subject are parsed as integers; a non-numeric value throws, is logged,
                // and no request is sent. The reply comes back under code 2024.
                request.submitHomework(Integer.parseInt(view.getHint()), Integer.parseInt(view.getSubject()), true, 0, this, 2024);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_20", e);
        }
    }

    public void parseWrongAnswers(String result, int type) {
        try {
            JSONObject object = new JSONObject(result);
            // This reply is not passed through checkResponseHeader. A missing "wrongAnswerList"
            // sets wrongAnswers to null, and an empty list loads nothing.
            JSONArray array = object.optJSONArray("wrongAnswerList");
            List<WrongbookAnswerEntity> tempList = array == null ? null : JSON.parseArray(array.toString(), WrongbookAnswerEntity.class);
            wrongAnswers = tempList;
            if (wrongAnswers != null && wrongAnswers.size() > 0) {
                view.loadQuestions();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseUploadToken(String result, int type) {
        try {
            JSONObject obj = new JSONObject(result);
            if (checkResponseHeader(obj, view.getContext(), type)) {
                String token = obj.optString("uploadToken");
                // A slash is appended to the returned root because collectSubjectiveAnswers
                // concatenates the upload name onto it directly.
                AppConfig.setImageBasePath(obj.optString("uploadurlRoot") + "/");
                AppConfig.setUploadToken(token);
                SettingsStore.getInstance().setImgBasePath(AppConfig.getImageBasePath());
                SettingsStore.getInstance().setUploadToken(token);
                // The token, base path and fetch date are stored both in AppConfig and in
                // SettingsStore.
                SettingsStore.getInstance().setLastUploadTokenData(DateUtils.formatDate(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * 为试题设置下标并加入分组列表
     */
    public void indexQuestions() {
        //下标处理
        if (view.getCurrentQuestions() != null && view.getCurrentQuestions().size() > 0) {
            List<QuestionsEntity> questions = new ArrayList<>();
            for (int i = 0; i < view.getCurrentQuestions().size(); i++) {
                // Each question's myIndex becomes its position, so three questions get 0, 1 and 2,
                // and all of them go into one new group added to the question groups.
                view.getCurrentQuestions().get(i).setMyIndex(i);
                questions.add(view.getCurrentQuestions().get(i));
            }
            view.getQuestionGroups().add(questions);
        }
    }

    /**
     * 删除作业文件
     */
    public void deleteHomeworkFiles(Context context, String hid) {
        request.clearHomework(context, hid);
    }

    /**
     * 提交答案
     */
    public void submitHomeworkAnswers() {
        try {
            if (checkNetwork(view.getContext())) {
                // view.submit() runs before the answers are validated, so it is called even when
                // buildHomeworkAnswers then rejects an unfinished homework.
                view.submit();
                if (buildHomeworkAnswers()) {
                    List<SubjectiveAnswerEntity> fileList = collectSubjectiveAnswers();
                    submitStartTime = System.currentTimeMillis();
                    if (fileList != null && fileList.size() > 0) {
                        // The view's current index is set to the number of files to upload.
                        view.setCurrentIndex(fileList.size());
                        boolean existError = false;
                        for (SubjectiveAnswerEntity fileEntity : fileList) {
                            boolean needHandle = true;
                            File file = new File(fileEntity.getFilePath());
                            // A missing or zero-length file cannot be uploaded. An empty file is
                            // deleted, the answer is cleared so the student must redo it, and the
                            // missing-file message is reported.
                            if (!file.exists() || file.length() <= 0L) {
                                needHandle = false;
                                if (file.exists()) {
                                    AppLogger.getInstance().error2(this.getClass(), "[FileError] " + file.getAbsolutePath() + " Length:" + file.length());
                                    file.delete();
                                } else {
                                    AppLogger.getInstance().error2(this.getClass(), "[FileNotExists] " + file.getAbsolutePath());
                                }
                                //清空用户作答数据
                                clearUserAnswer(fileEntity.getIndex());
                                request.reportHomeworkProgress(view, getMissingFileMessage());
                            }

                            // After one file has failed, no later file in the list is uploaded,
                            // although files before it have already been sent.
                            if (needHandle && !existError)
                                request.uploadHomeworkFile(file, fileEntity.getFileName(), this, 1013);
                            else
                                existError = true;
                        }
                        // Any bad file ends the exam and takes the non-server error path, so the
                        // student sees the retry popup.
                        if (existError) {
                            view.finishExam();
                            showSubmitError("{file not exists}", false);
                        }

                    } else {
                        // With no files to upload, the answer list is sent at once.
                        submitHomework();
                    }
                    // This report is made as soon as the uploads or the submit have been started,
                    // not after their replies arrive.
                    request.reportHomeworkFinish(view);
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    @Override
    public void onResult(Object... data) {
        int requestType = (int) data[0];
        String result = (String) data[1];
        switch (requestType) {
            //上传到服务器，得到结果回调
            case 1012:
                view.finishExam();
                handleSubmitResult(result, requestType);
                break;
            //上传主观题答案文件回调
            case 1013:
                // A reply counts as a successful upload only if it starts with "http" and does not
                // contain "error"; its URL is then removed from the pending map.
                if (result.startsWith("http") && !result.contains("error")) {
                    if (answerIndexMap.containsKey(result)) {
                        answerIndexMap.remove(result);
                        request.reportHomeworkProgress(view, "1");
                        //图片上传成功请求提交答案,发日志
                        double costTime = System.currentTimeMillis() - submitStartTime;
                        costTime = costTime / 1000;
                        String dValue = AppConfig.TWO_DECIMAL_FORMAT.format(costTime);
                        try {
                            request.saveHomeworkTime(view.getContext(), dValue, view.getSubject(), String.valueOf(view.getContext().app.getUserInfo().getStudentID()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Called for every successful upload, but it sends only once the pending map
                    // is empty.
                    submitHomework();
                } else {
                    //上传失败,重试上传,超过次数后提示失败
                    UploadCallbackEntity callbackEntity = (UploadCallbackEntity) data[2];
                    retryCount++;
                    // State codes -5 and -6 skip the remaining retries. For example, a first
                    // failure with code -5 sets retryCount to 10 and goes straight to the error.
                    if (callbackEntity.getStateCode() == -5 || callbackEntity.getStateCode() == -6)
                        retryCount = 10;
                    // Otherwise the same file is uploaded again with the same request code. The
                    // ninth failure counted across all files still retries, and the tenth gives
                    // up.
                    if (retryCount < 10) {
                        File file = new File(callbackEntity.getFilePath());
                        request.uploadHomeworkFile(file, callbackEntity.getFileName(), this, requestType);
                    } else {
                        if (!errorReported) {
                            errorReported = true;
                            view.finishExam();
                            showSubmitError(callbackEntity.getError(), false);
                        }
                        // 记录上传耗时与错误信息日志
                        double costTime = System.currentTimeMillis() - submitStartTime;
                        costTime = costTime / 1000;
                        String dValue = AppConfig.TWO_DECIMAL_FORMAT.format(costTime);
                        try {
                            request.saveHomeworkError(view.getContext(), dValue, view.getSubject(), String.valueOf(view.getContext().app.getUserInfo().getStudentID()), callbackEntity.getError());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            //上传Token回调,随后上传日志文件
            case 1007:
                parseUploadToken(result, requestType);
                uploadLogFiles();
                break;
            case 2024:
                parseWrongAnswers(result,requestType);
                break;
            //请求超时,按剩余次数重新提交
            case -999:
                // retriesLeft starts at 1, so the first timeout clears submitting and resubmits,
                // and a second timeout shows the error.
                if (retriesLeft <= 0) {
                    view.finishExam();
                    showSubmitError("RequestTimeOut", false);
                } else {
                    --retriesLeft;
                    submitting = false;
                    submitHomework();
                }
                break;
        }
    }

    /**
     * 上传历史日志文件
     */
    public void uploadLogFiles() {
        try {
            if (NetworkUtils.isConnected(view.getContext())) {
                String lastUploadDate = SettingsStore.getInstance().getUploadLogDate();
                String currentDate = DateUtils.compactDateFormat.format(new Date());
                // Log files are handled only when the stored upload date differs from today's
                // compact date; on a match nothing is touched.
                if (!(lastUploadDate.equals(currentDate))) {
                    // 上传日志文件
                    File logDir = new File(AppConfig.LOG_DIR);
                    if (logDir.exists()) {
                        File[] listFiles = logDir.listFiles();
                        if (listFiles != null && listFiles.length > 0) {
                            for (File file : listFiles) {
                                boolean needHandle = true;
                                //文件不存在或无内容,直接删除
                                if (null == file || !file.exists() || file.length() <= 0L) {
                                    needHandle = false;
                                    file.delete();
                                }
                                //跳过当日日志文件
                                if (needHandle) {
                                    String fileName = file.getName();
                                    // The date is the part after the first "-" in the file name. A
                                    // name with no "-" throws, and the outer catch logs it, which
                                    // stops the loop for the remaining files.
                                    String fileDate = fileName.split("-")[1];
                                    // Files whose date part contains today's date are skipped.
                                    if (fileDate.contains(DateUtils.compactDateFormat.format(new Date()))) {
                                        needHandle = false;
                                    }
                                }
                                //对需要上传的文件,先压缩,然后发起上传请求
                                if (needHandle) {
                                    // A .txt log is zipped next to itself, the text file is
                                    // deleted, and the zip is uploaded under log/student/. An
                                    // existing .zip is uploaded as it is, and files with other
                                    // extensions are skipped.
                                    if (file.getName().endsWith("txt")) {
                                        File zipFile = new File(file.getParent(), file.getName().replace("txt", "zip"));
                                        FileUtil.zipFile(file, zipFile);
                                        file.delete();
                                        request.uploadHomeworkFile(zipFile, buildLogPath(zipFile.getName()), this, 1054);
                                    } else if (file.getName().endsWith("zip")) {
                                        request.uploadHomeworkFile(file, buildLogPath(file.getName()), this, 1054);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_15", e);
        }
    }
}
