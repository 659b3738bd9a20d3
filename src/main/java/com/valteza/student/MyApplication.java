/*
 * Application subclass holding process-wide state shared by the screens. This includes a static
 * instance, static flags, screen size, the current student, a list of activities and many
 * selection indexes and change flags. onCreate sets the instance and loads screen metrics, the
 * camera mode and the saved token, so the static accessors return null before it runs. Many
 * getters and setters are aliases of one field, so a write through any alias changes what all of
 * them return.
 */
package com.valteza.student;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.valteza.student.config.AppConfig;
import com.valteza.student.database.DatabaseHelper;
import com.valteza.student.entity.StudentEntity;
import com.valteza.student.util.CameraModeHelper;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.util.SnackbarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序类：保存当前学生、打开的界面及各页面间共享的状态
 */
public class MyApplication extends Application {

    /**
     * Assigned in onCreate; getInstance and getAppContext return null before then.
     */
    private static MyApplication instance;

    // 各页面间共享的静态标记
    public static boolean sInitialized = false;
    public static boolean sEnabled = false;
    public static boolean sPopupShowing = false;
    public static boolean sAppActive = false;
    public static boolean isDangerousOpt = false;
    public static boolean avoidDangerousOpt = false;
    // 护眼提醒：最后一次开始连续使用的时间、提醒弹窗是否已显示
    public static long lastActiveTime = System.currentTimeMillis();
    public static boolean popupShown = false;

    /**
     * Pixel size read once in onCreate and never updated in this class.
     */
    public int screenWidth;
    public int screenHeight;
    public boolean hasLoadedData = false;
    public boolean isVip = false;
    public boolean checkGuide = false;
    public boolean mobileLogin = false;
    public boolean profileDirty = false;
    public boolean useSecondLogo = false;
    public boolean showOnekeyHomeworkList = false;

    // 新手引导是否显示
    public boolean showDoingGuide = true;
    public boolean showCheckGuide = true;
    public boolean showWrongGuide = true;
    public boolean showCountGuide = true;
    public boolean showChartGuide = true;
    public boolean showKnowledgeTreeGuide = true;
    public boolean showImproveGuide = true;
    public boolean showDegreeGuide = true;
    public boolean showMyClassGuide = true;
    public boolean showAudioGuide = true;
    public boolean showMeGuide = true;
    public boolean showCountKGuide = true;

    private StudentEntity student;
    /**
     * The live list is returned by getActivities, so callers add and remove entries directly.
     * onTerminate finishes every entry in order.
     */
    private List<Activity> activities = new ArrayList<>();
    /**
     * Defaults to 1 until onCreate replaces it with the stored mode.
     */
    private int cameraMode = 1;
    /**
     * Starts as an empty string, so the path getters return "" until setAnswerImgName is called.
     */
    private String answerImgName = "";
    private int classIndex = 0;
    private int homeworkIndex = 0;
    private int homeworkId = 0;
    private int questionIndex = 0;
    private int examClassIndex = 0;
    private int examIndex = 0;
    private int examId = 0;
    private int subjectPosition = 0;
    private int classCount = 0;
    private boolean classDirty = false;
    private boolean homeworkDirty = false;
    private boolean refreshNeeded = false;
    private boolean needChangeExam = false;
    private boolean selectionChanged = false;
    private boolean downLoading = false;
    private boolean fastPhotograph = false;
    private long serverTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        SnackbarUtils.registerActivityCallbacks(this);
        // The persisted mode overrides the field default on each process start.
        cameraMode = CameraModeHelper.getInstance(this).getCameraMode();
        // 恢复上次登录保存的口令
        AppConfig.currentText = SettingsStore.getInstance().getToken();
    }

    /**
     * Returns the same object as getInstance.
     */
    public static MyApplication getAppContext() {
        return instance;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 退出应用：关闭所有打开的界面
     */
    @Override
    public void onTerminate() {
        // Iterating a copy lets finish() callbacks change the live list without a
        // ConcurrentModificationException. Android only calls onTerminate in emulated processes,
        // not on production devices.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        super.onTerminate();
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public DatabaseHelper getDbHelper() {
        // Asks DatabaseHelper for its instance on every call; nothing is cached here.
        return DatabaseHelper.getInstance(this);
    }

    /**
     * 当前学生，未登录时读取本地保存的用户
     */
    public StudentEntity getStudent() {
        // Loaded lazily from SettingsStore and cached. If the store has no user, null is returned
        // and the lookup repeats on the next call.
        if (student == null) {
            student = SettingsStore.getInstance().getUser();
        }
        return student;
    }

    /**
     * Setting null makes the next getStudent reload from SettingsStore.
     */
    public void setStudent(StudentEntity student) {
        this.student = student;
    }

    /**
     * This getter and the five after it all return getStudent(), so they share its lazy load and
     * cache.
     */
    public StudentEntity getUserInfo() {
        return getStudent();
    }

    public StudentEntity getStudentInfo() {
        return getStudent();
    }

    public StudentEntity getCurrentUser() {
        return getStudent();
    }

    public StudentEntity getUserData() {
        return getStudent();
    }

    public StudentEntity getCurrentStudent() {
        return getStudent();
    }

    public StudentEntity getLoginUser() {
        return getStudent();
    }

    /**
     * Reads the same mobileLogin field that setMobileMode writes.
     */
    public boolean isThirdPartyLogin() {
        return mobileLogin;
    }

    public void setMobileMode(boolean mobileMode) {
        this.mobileLogin = mobileMode;
    }

    // 拍照模式：0 应用内相机，1 系统相机
    public int getCameraMode() {
        return cameraMode;
    }

    /**
     * Returns the camera mode itself, so the upload mode and camera mode can never differ.
     */
    public int getUploadMode() {
        return getCameraMode();
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public boolean isFastPhotograph() {
        return fastPhotograph;
    }

    // 拍照答案的图片路径
    public void setAnswerImgName(String answerImgName) {
        this.answerImgName = answerImgName;
    }

    /**
     * getPhotoPath and getCaptureImagePath forward here, so all three return the value stored by
     * setAnswerImgName.
     */
    public String getCapturePath() {
        return answerImgName;
    }

    public String getPhotoPath() {
        return getCapturePath();
    }

    public String getCaptureImagePath() {
        return getCapturePath();
    }

    public int getClassIndex() {
        return classIndex;
    }

    public void setClassIndex(int classIndex) {
        this.classIndex = classIndex;
    }

    /**
     * Alias of getClassIndex; the two setters below also write classIndex.
     */
    public int getCurrentClassIndex() {
        return getClassIndex();
    }

    public void setCurrentClassIndex(int classIndex) {
        setClassIndex(classIndex);
    }

    public void setSelectedClassIndex(int classIndex) {
        setClassIndex(classIndex);
    }

    public int getHomeworkIndex() {
        return homeworkIndex;
    }

    public void setHomeworkIndex(int homeworkIndex) {
        this.homeworkIndex = homeworkIndex;
    }

    public int getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(int homeworkId) {
        this.homeworkId = homeworkId;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public int getExamClassIndex() {
        return examClassIndex;
    }

    public void setExamClassIndex(int examClassIndex) {
        this.examClassIndex = examClassIndex;
    }

    public int getExamIndex() {
        return examIndex;
    }

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    /**
     * 重置待跳转的作业、题目、考试位置
     */
    public void resetSelectionIndex(int index) {
        // One value goes to all three positions; for example, resetSelectionIndex(0) sets all
        // three to 0. classIndex, examClassIndex and the ids are left unchanged.
        homeworkIndex = index;
        questionIndex = index;
        examIndex = index;
    }

    public int getSubjectPosition() {
        return subjectPosition;
    }

    public void setSubjectPosition(int subjectPosition) {
        this.subjectPosition = subjectPosition;
    }

    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }

    // 班级数据是否有变化
    public boolean isClassDirty() {
        return classDirty;
    }

    public void setClassDirty(boolean classDirty) {
        this.classDirty = classDirty;
    }

    /**
     * This setter and the three after it all write classDirty, the flag isClassDirty returns.
     */
    public void setClassDataChanged(boolean changed) {
        setClassDirty(changed);
    }

    public void setClassListChanged(boolean changed) {
        setClassDirty(changed);
    }

    public void setClassDataLoaded(boolean changed) {
        setClassDirty(changed);
    }

    public void setClassInfoLoaded(boolean changed) {
        setClassDirty(changed);
    }

    // 作业数据是否有变化
    public boolean isHomeworkDirty() {
        return homeworkDirty;
    }

    public void setHomeworkDirty(boolean homeworkDirty) {
        this.homeworkDirty = homeworkDirty;
    }

    /**
     * This setter and the three after it all write homeworkDirty, the flag isHomeworkDirty
     * returns.
     */
    public void setChangeHomework(boolean changed) {
        setHomeworkDirty(changed);
    }

    public void setChanageHomework(boolean changed) {
        setHomeworkDirty(changed);
    }

    public void setHomeworkChanged(boolean changed) {
        setHomeworkDirty(changed);
    }

    public void setNeedChangeHomework(boolean changed) {
        setHomeworkDirty(changed);
    }

    public boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    /**
     * Alias that writes refreshNeeded.
     */
    public void setNeedRefresh(boolean refreshNeeded) {
        setRefreshNeeded(refreshNeeded);
    }

    public void setNeedChangeExam(boolean needChangeExam) {
        this.needChangeExam = needChangeExam;
    }

    public void setSelectionChanged(boolean selectionChanged) {
        this.selectionChanged = selectionChanged;
    }

    public boolean isDownLoading() {
        return downLoading;
    }

    public void setDownLoading(boolean downLoading) {
        this.downLoading = downLoading;
    }

    // 服务器时间（秒）
    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
}
