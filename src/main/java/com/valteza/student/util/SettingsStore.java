/*
 * Keeps the app's persisted settings in one lazily created singleton over SharedPreferences. Most
 * methods read or write one key in the default preferences file. User JSON lives in a separate
 * file opened on first use. Version and update data go through methods that take a Context and
 * write to a third file named by versionInfoKey. Writes use apply(), so the value in memory
 * changes at once and the disk write happens in the background. A key never written reads as the
 * default given at each call, which is how first-run, version and guide flags work.
 */
package com.valteza.student.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.valteza.student.MyApplication;
import com.valteza.student.entity.StudentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences the lint warning about an edit() with no commit; each edit in this class is finished
 * with apply().
 */
@SuppressLint("CommitPrefEdits")
public class SettingsStore {
    private static final String tokenKey = "token_key";// 用于接口调用的token
    /**
     * Used as a boolean key in the default file; because the key text itself holds the version,
     * changing the string makes isFirstVersionLaunch see an unwritten key and return its default
     * true again.
     */
    private static final String appVersionKey = "version_3.2.0";// app版本号
    /**
     * This value names a separate preferences file, not a key; setUser and getUser open it lazily
     * into userPrefs.
     */
    private static final String userFileNameKey = "user_xml_file_name";
    private static final String userKey = "user_key";
    private static final String loginStateKey = "login_state_key"; // 用户登录状态
    /**
     * Read by isConfigSaved with default false, so a changed key string reads as not saved until
     * markConfigSaved runs.
     */
    private static final String configSavedKey = "config_data_is_save_key_2.0.0";
    private static final String lastUserIdKey = "last_userid_key";// 上次的账号id
    private static final String lastUploadTokenDataKey = "last_get_upload_token_data_key";// 最后上传令牌数据
    private static final String uploadTokenKey = "get_upload_token_key";// 上传口令
    private static final String imgBasePathKey = "img_base_path_key";
    /**
     * Names a third preferences file, used by the static long helpers and the update-data methods,
     * all of which take a caller's Context instead of using the singleton's prefs.
     */
    private static final String versionInfoKey = "version_info";// 版本判断
    private static final String lastVersionDateKey = "last_get_version_date";// 最后更新日期
    private static final String versionUpdateDataKey = "version_update_data";// 版本更新信息
    private static final String newMsgCountKey = "new_msg_count_key";// 新信息数
    /**
     * Public key names for one-shot guide flags; they can be passed to isTagEnabled, which
     * defaults to true, and clearTagFlag, which writes false.
     */
    public static final String doingGuideKey = "doing_guide_key";
    public static final String checkGuideKey = "check_guide_key";
    public static final String wrongGuideKey = "wrong_guide_key";
    public static final String countGuideKey = "count_guide_key";
    public static final String meGuideKey = "me_guide_key";
    public static final String countKGuideKey = "count_k_guide_key";
    public static final String chartGuideKey = "chart_guide_key";
    public static final String knowledgeTreeGuideKey = "knowledge_tree_guide_key";
    public static final String improveGuideKey = "improve_guide_key";
    public static final String degreeGuideKey = "degree_guide_key";

    public static final String myClassGuideKey = "my_class_guide_key";

    public static final String showAudioGuideKey = "show_audio_guide_key";
    public static final String showOnekeyHomeworkListKey = "show_onekey_homeowrk_list_key";
    public static final String demoTipKey = "demo_tip_key"; // 演示题提示

    // 拍摄模式
    public static final String photographModeKey = "photograph_mode_key";
    public static final String isFirstPhotographKey = "is_first_photograph_key";


    private static final String uploadLogDateKey = "upload_log_date";
    // 是否已读帮助文档关键字
    private static final String haveReadHelperKey = "have_read_helper";

    private static final String isFirstOnePagePhotoKey = "is_first_one_page_photo"; // 是否第一次单页拍照
    private static final String isFirstShowPhotoTypeKey = "is_first_show_photo_type";


    /**
     * Public keys for feature switches; their getters below default to false, so a feature stays
     * off until its setter stores true.
     */
    public static final String isShowWrongBookKey = "is_show_wrong_book"; // 错题本
    public static final String isShowVipKey = "is_show_vip"; // VIP
    public static final String isShowTradeListKey = "is_show_trade_list";
    public static final String isShowWrongbookCorrectKey = "is_show_wrongbook_correct"; // 错题订正
    public static final String wrongbookCorrectMsgKey = "wrongbook_correct_msg"; // 错题订正通知

    public static final String isShowSleepmodeKey = "is_show_sleepmode"; // 护眼模式
    /**
     * Integer settings whose getters default to 45 * 60 = 2700 for continue time and 3 * 60 = 180
     * for sleep and renew time when nothing has been stored.
     */
    public static final String continueTimeKey = "continue_time";
    public static final String sleepTimeKey = "sleep_time";
    public static final String renewTimeKey = "renewtime";

    private static final String isReadAgreementKey = "is_read_agreement";

    /**
     * Opened on the first setUser or getUser call, not in the constructor.
     */
    private SharedPreferences userPrefs;
    /**
     * The default preferences file that holds nearly every key here; the constructor sets it and
     * ensurePrefs re-fetches it if it is null.
     */
    private SharedPreferences defaultPrefs;

    /**
     * Created by getInstance on first call and returned on later calls.
     */
    private static SettingsStore instance;


    /**
     * 在版本信息文件中保存long值
     *
     * @param context
     * @param key
     * @param value
     */
    public static void saveVersionLong(Context context, String key, long value) {
        // Static, so it can be called without the singleton; writes into the versionInfoKey file
        // through the given context, not into defaultPrefs.
        context.getSharedPreferences(versionInfoKey, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /**
     * 从版本信息文件中读取long值
     *
     * @param context
     * @param key
     * @return
     */
    public static long getVersionLong(Context context, String key) {
        // Returns 0 when the key was never saved.
        return context.getSharedPreferences(versionInfoKey, Context.MODE_PRIVATE).getLong(key, 0);
    }

    private SettingsStore() {
        // Loads the default preferences once here; later methods read defaultPrefs directly or
        // through ensurePrefs.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    }

    /**
     * Synchronized so two threads calling this before the first instance exists cannot each
     * construct one.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    // Common

    private void ensurePrefs() {
        // The constructor already assigns defaultPrefs, so this only re-fetches it if the field is
        // null.
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        }
    }

    /**
     * 是否登录
     *
     * @return
     */
    public boolean isLoggedIn() {
        ensurePrefs();
        boolean state = defaultPrefs.getBoolean(loginStateKey, false);
        return state;
    }

    /**
     * 设置登录状态
     *
     * @param state
     */
    public void setLoginState(boolean state) {
        ensurePrefs();
        defaultPrefs.edit().putBoolean(loginStateKey, state).apply();
    }

    /**
     * 是否第一次启动
     *
     * @return
     */
    public boolean isFirstVersionLaunch() {
        ensurePrefs();
        // Default true means a fresh install, or a build whose appVersionKey string differs,
        // reports a first launch until clearVersionFlag stores false.
        return defaultPrefs.getBoolean(appVersionKey, true);
    }

    /**
     * 清除版本标记
     */
    public void clearVersionFlag() {
        ensurePrefs();
        defaultPrefs.edit().putBoolean(appVersionKey, false).apply();
    }

    /**
     * 保存数据到 pref
     *
     * @param key
     * @param msg
     */
    public void saveMsg(String key, String msg) {
        ensurePrefs();
        // Appends "msg" to the caller's key, so saveMsg("notice", ...) writes the key "noticemsg";
        // getMsg must be given the same bare key.
        defaultPrefs.edit().putString(key + "msg", msg).apply();
    }

    /**
     * 读取 pref 数据
     *
     * @param key
     * @return
     */
    public String getMsg(String key) {
        ensurePrefs();
        return defaultPrefs.getString(key + "msg", "");
    }

    /**
     * 设置token的值
     *
     * @param token
     */
    public void setToken(String token) {
        ensurePrefs();
        defaultPrefs.edit().putString(tokenKey, token).apply();
    }


    /**
     * 主要用于接口调用,当token不能为空时,在调用接口.条件应该是!token.equals("")
     *
     * @return
     */
    public String getToken() {
        ensurePrefs();
        // The default is "", so an unset token reads as an empty string.
        return defaultPrefs.getString(tokenKey, "");
    }

    /**
     * 设置上次的账号id
     *
     * @param lastUserId
     */
    public void setLastUserId(String lastUserId) {
        // Uses defaultPrefs without ensurePrefs, relying on the constructor having loaded it.
        defaultPrefs.edit().putString(lastUserIdKey, lastUserId).apply();
    }

    /**
     * 获取上次的账号id
     *
     * @return
     */
    public String getLastUserId() {
        return defaultPrefs.getString(lastUserIdKey, "");
    }

    public void setLastUploadTokenData(String data) {
        ensurePrefs();
        defaultPrefs.edit().putString(lastUploadTokenDataKey, data).apply();
    }

    public String getLastUploadTokenData() {
        ensurePrefs();
        String data = defaultPrefs.getString(lastUploadTokenDataKey, "");
        return data;
    }

    public void setUploadToken(String uploadToken) {
        ensurePrefs();
        defaultPrefs.edit().putString(uploadTokenKey, uploadToken).apply();
    }

    public String getUploadToken() {
        ensurePrefs();
        String key = defaultPrefs.getString(uploadTokenKey, "");
        return key;
    }

    public void setImgBasePath(String data) {
        ensurePrefs();
        defaultPrefs.edit().putString(imgBasePathKey, data).apply();
    }

    public String getImgBasePath() {
        ensurePrefs();
        String key = defaultPrefs.getString(imgBasePathKey, "");
        return key;
    }
    //是否已保存配置信息

    public boolean isConfigSaved() {
        ensurePrefs();
        boolean state = defaultPrefs.getBoolean(configSavedKey, false);
        return state;
    }


    /**
     * 标记用户配置
     */
    public void markConfigSaved() {
        ensurePrefs();
        defaultPrefs.edit().putBoolean(configSavedKey, true).apply();
    }

    /**
     * 保存用户信息(JSON)
     *
     * @param json
     */
    public void setUser(String json) {
        if (userPrefs == null) {
            // Opens the file named by userFileNameKey's value on first use; getUser does the same,
            // so either may run first.
            userPrefs = MyApplication.getAppContext().getSharedPreferences(userFileNameKey, Context.MODE_PRIVATE);
        }
        userPrefs.edit().putString(userKey, json).apply();
    }


    /**
     * 获取用户信息
     *
     * @return
     */
    public StudentEntity getUser() {
        if (userPrefs == null) {
            userPrefs = MyApplication.getAppContext().getSharedPreferences(userFileNameKey, Context.MODE_PRIVATE);
        }
        String toJson = userPrefs.getString(userKey, "");
        // Parses the JSON string saved by setUser with fastjson; nothing is cached, so each call
        // parses the stored text again.
        StudentEntity c = JSON.parseObject(toJson, StudentEntity.class);
        return c;
    }


    //////////////////////////////////////////////////////////////
    /////////////////////// 保存作业id集合 //////////////////////////
    //////////////////////////////////////////////////////////////

    /**
     * 保存作业id集合
     *
     * @param userID
     * @param homeworks
     */
    public void saveHomeworks(int userID, List<Integer> homeworks) {
        ensurePrefs();
        String toJson = JSON.toJSONString(homeworks);
        // The key is the user id as a decimal string, e.g. 42 becomes "42", stored in the default
        // file beside every other key; the list is saved as a JSON array such as [3,7].
        defaultPrefs.edit().putString("" + userID, toJson).apply();
    }

    /**
     * 获取作业id集合
     *
     * @param userID
     */
    public List<Integer> getHomeworks(int userID) {
        ensurePrefs();
        String homeworksStr = defaultPrefs.getString("" + userID, "");
        List<Integer> homeworks = JSON.parseArray(homeworksStr, Integer.class);
        // A null parse result, as when no list was saved for this user, is replaced by an empty
        // list, so callers never get null.
        if (homeworks == null) {
            homeworks = new ArrayList<>();
        }
        return homeworks;
    }


    // 获取新信息条数

    public int getNewMsgCount() {
        ensurePrefs();
        return defaultPrefs.getInt(newMsgCountKey, 0);
    }

    /**
     * 设置新信息条数
     *
     * @param count
     */
    public void setNewMsgCount(int count) {
        ensurePrefs();
        defaultPrefs.edit().putInt(newMsgCountKey, count).apply();
    }


    /**
     * 获取最后更新时间
     *
     * @return
     */
    public String getLastVersionDate() {
        ensurePrefs();
        return defaultPrefs.getString(lastVersionDateKey, "");
    }

    /**
     * 设置最后更新日期
     *
     * @param dateString
     */
    public void setLastVersionDate(String dateString) {
        ensurePrefs();
        defaultPrefs.edit().putString(lastVersionDateKey, dateString).apply();
    }


    public String getVersionUpdateData(Context context) {
        // Reads from the versionInfoKey file, not defaultPrefs, with default "".
        return context.getSharedPreferences(versionInfoKey, Context.MODE_PRIVATE).getString(versionUpdateDataKey, "");
    }

    /**
     * 设置升级数据的存储
     *
     * @param msg
     */
    public void setVersionUpdateData(Context context, String msg) {
        context.getSharedPreferences(versionInfoKey, Context.MODE_PRIVATE).edit().putString(versionUpdateDataKey, msg).apply();
    }

    /**
     * 当前版本对应的标记是否启用
     *
     * @return
     */
    public boolean isKeyEnabled(Context context) {
        // The key is the current version name, so each new version name starts enabled (default
        // true) until clearKeyFlag writes false for it.
        return defaultPrefs.getBoolean(UpdateHelper.getVersionName(context), true);
    }

    /**
     * 关闭当前版本对应的标记
     *
     * @param context
     */
    public void clearKeyFlag(Context context) {
        defaultPrefs.edit().putBoolean(UpdateHelper.getVersionName(context), false).apply();
    }

    //--------------------------------成长数据统计标记位-----------------------------------

    /**
     * 每完成一次作答数加一
     */
    public void incrementQuestionItemCount() {
        // Reads the count, adds one and stores it; a count of 9 becomes 10, which makes
        // isQuestionMilestone true.
        int count = getQuestionItemCount();
        count++;
        defaultPrefs.edit().putInt("questionItemCount", count).apply();
    }

    /**
     * 获取累计完成作答项数量
     *
     * @return
     */
    public int getQuestionItemCount() {
        return defaultPrefs.getInt("questionItemCount", 0);
    }

    /**
     * 清除作业完成标识位
     */
    public void clearHasDoneHomework() {
        defaultPrefs.edit().putBoolean("hasDoneValtezaHomwork", false).apply();
    }

    /**
     * 是否做完作业
     *
     * @return
     */
    public boolean hasDoneHomework() {
        return defaultPrefs.getBoolean("hasDoneValtezaHomwork", false);
    }

    /**
     * 清除标记
     *
     * @param tag
     */
    public void clearTagFlag(String tag) {
        ensurePrefs();
        // Writes false for any tag key; paired with isTagEnabled, whose default true means a tag
        // stays enabled until it is cleared once.
        defaultPrefs.edit().putBoolean(tag, false).apply();
    }

    /**
     * 是否启用
     *
     * @param tag
     * @return
     */
    public boolean isTagEnabled(String tag) {
        ensurePrefs();
        return defaultPrefs.getBoolean(tag, true);
    }


    /**
     * 是否提示演示题不支持的操作
     *
     * @return
     */
    public boolean isDemoTipEnabled() {
        // Uses demoTipKey as a tag, so this is true until clearTagFlag(demoTipKey) runs.
        return isTagEnabled(demoTipKey);
    }

    /**
     * 手机端是否已提交服务器作业数据
     *
     * @return
     */
    public boolean hasSubmitHomework() {
        return defaultPrefs.getBoolean("hasSubmitHomework", false);
    }

    /**
     * 设置是否已提交服务器作业数据
     *
     * @param hasDone
     */
    public void setHasSubmitHomework(boolean hasDone) {
        defaultPrefs.edit().putBoolean("hasSubmitHomework", hasDone).apply();
    }

    // 距上次提醒是否已超过7天
    public boolean isRemindDue() {
        // A reminder time never set reads as 0, so the elapsed value is the whole current epoch
        // time and the result is true.
        long remindTime = defaultPrefs.getLong("lastRemindtime", 0);
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week, which fits in an int; a remind time
        // stored 8 days ago gives true, 6 days ago gives false.
        return System.currentTimeMillis() - remindTime > 7 * 24 * 60 * 60 * 1000;
    }


    /**
     * 提示框更新提示时间
     */
    public void updateRemindTime() {
        defaultPrefs.edit().putLong("lastRemindtime", System.currentTimeMillis()).apply();
    }


    /**
     * 获取环境状态
     *
     * @return
     */
    public int getEnvironment() {
        // Defaults to 2 when setEnvironment has never been called.
        return defaultPrefs.getInt("ENVIRONMENT", 2);
    }

    /**
     * 获取测试环境服务器地址
     */
    public String getTestBaseUrl() {
        // Returns "" when no test URL has been stored.
        return defaultPrefs.getString("TEST_BASE_URL", "");
    }

    /**
     * 设置环境状态
     *
     * @param environment
     */
    public void setEnvironment(int environment) {
        defaultPrefs.edit().putInt("ENVIRONMENT", environment).apply();
    }


    //设置已经读过帮助助手
    public void setHaveReadHelper(boolean isRead) {
        ensurePrefs();
        defaultPrefs.edit().putBoolean(haveReadHelperKey, isRead).apply();
    }

    //设置是否第一次单页拍照
    public void setFirstOnePagePhoto(boolean isfirst) {
        getInstance();
        defaultPrefs.edit().putBoolean(isFirstOnePagePhotoKey, isfirst).apply();
    }

    // 是否已读帮助文档

    public boolean hasReadHelper() {
        ensurePrefs();
        return defaultPrefs.getBoolean(haveReadHelperKey, false);
    }

    //是否第一次单页拍照
    public boolean isFirstOnePagePhoto() {
        ensurePrefs();
        // Default true, so a fresh install reports a first single-page photo until
        // setFirstOnePagePhoto(false) is stored.
        return defaultPrefs.getBoolean(isFirstOnePagePhotoKey, true);

    }

    /**
     * 设置拍照模式
     *
     * @param keyboard
     */
    public void setPhotographMode(boolean keyboard) {
        ensurePrefs();
        defaultPrefs.edit().putBoolean(photographModeKey, keyboard).apply();
    }

    /**
     * 获取拍照模式，默认为true
     *
     * @return
     */
    public boolean isPhotographMode() {
        ensurePrefs();
        // Default true when setPhotographMode has never run.
        return defaultPrefs.getBoolean(photographModeKey, true);
    }

    /**
     * 保存是否第一次按快门
     *
     * @param isFirst
     */
    public void setFirstPhotograph(boolean isFirst) {
        ensurePrefs();
        defaultPrefs.edit().putBoolean(isFirstPhotographKey, isFirst).apply();
    }

    /**
     * 是否第一次按快门
     *
     * @return
     */
    public boolean isFirstPhotograph() {
        ensurePrefs();
        return defaultPrefs.getBoolean(isFirstPhotographKey, true);
    }


    //保存本版本已切换过拍照类型
    public void saveFirstShowPhotoType(Context context) {
        // Stores the current version name instead of a boolean, so the mark applies only to that
        // version.
        defaultPrefs.edit().putString(isFirstShowPhotoTypeKey, UpdateHelper.getVersionName(context)).apply();
    }

    //保存的版本与当前版本一致时返回true
    public boolean isFirstShowPhotoType(Context context) {
        // True only when the stored name equals the current one; the default "" gives false before
        // saveFirstShowPhotoType has run for a non-empty version name, and false again once the
        // version name changes.
        return defaultPrefs.getString(isFirstShowPhotoTypeKey, "").equals(UpdateHelper.getVersionName(context));
    }

    public String getUploadLogDate() {
        ensurePrefs();
        return defaultPrefs.getString(uploadLogDateKey, "");
    }

    public void setUploadLogDate(String date) {
        ensurePrefs();
        defaultPrefs.edit().putString(uploadLogDateKey, date).apply();
    }


    public void setShowWrongBook(boolean isShow) {
        defaultPrefs.edit().putBoolean(isShowWrongBookKey, isShow).apply();
    }

    public void setShowVip(boolean isShow) {
        defaultPrefs.edit().putBoolean(isShowVipKey, isShow).apply();
    }

    public void setShowVipDialogDate(String date) {
        defaultPrefs.edit().putString("showVipDialogDate", date).apply();
    }

    public String getShowVipDialogDate() {
        return defaultPrefs.getString("showVipDialogDate", "");
    }

    public void setShowTradeList(boolean isShow) {
        defaultPrefs.edit().putBoolean(isShowTradeListKey, isShow).apply();
    }

    public void setShowWrongbookCorrect(boolean isShow) {
        defaultPrefs.edit().putBoolean(isShowWrongbookCorrectKey, isShow).apply();
    }

    public void setWrongbookCorrectMsg(String msg) {
        defaultPrefs.edit().putString(wrongbookCorrectMsgKey, msg).apply();
    }

    public void setShowSleepmode(boolean isShow) {
        defaultPrefs.edit().putBoolean(isShowSleepmodeKey, isShow).apply();
    }

    public void setContinueTime(int time) {
        defaultPrefs.edit().putInt(continueTimeKey, time).apply();
    }

    public void setSleepTime(int time) {
        defaultPrefs.edit().putInt(sleepTimeKey, time).apply();
    }

    public void setRenewTime(int time) {
        defaultPrefs.edit().putInt(renewTimeKey, time).apply();
    }

    public void setReadAgreement(boolean isRead) {
        defaultPrefs.edit().putBoolean(isReadAgreementKey, isRead).apply();
    }

    public boolean isShowWrongBook() {
        return defaultPrefs.getBoolean(isShowWrongBookKey, false);
    }

    public boolean isShowVip() {
        return defaultPrefs.getBoolean(isShowVipKey, false);
    }

    public boolean isShowTradeList() {
        return defaultPrefs.getBoolean(isShowTradeListKey, false);
    }

    public boolean isShowWrongbookCorrect() {
        return defaultPrefs.getBoolean(isShowWrongbookCorrectKey, false);
    }

    public String getWrongbookCorrectMsg() {
        return defaultPrefs.getString(wrongbookCorrectMsgKey, "");
    }

    public boolean isShowSleepmode() {
        return defaultPrefs.getBoolean(isShowSleepmodeKey, false);
    }

    public int getContinueTime() {
        return defaultPrefs.getInt(continueTimeKey, 45 * 60);
    }

    public int getSleepTime() {
        return defaultPrefs.getInt(sleepTimeKey, 3 * 60);
    }

    public int getRenewTime() {
        return defaultPrefs.getInt(renewTimeKey, 3 * 60);
    }

    public boolean isReadAgreement() {
        return defaultPrefs.getBoolean(isReadAgreementKey, false);
    }






    //--------------------------------成长数据统计标记位-----------------------------------


    /**
     * 用户导出计数
     */
    public void incrementExportClickCount() {
        int totalCount = getExportClickCount();
        totalCount++;
        // Same read, add one, store pattern as incrementQuestionItemCount.
        defaultPrefs.edit().putInt("exportClickCount", totalCount).apply();
    }

    /**
     * 获取累计导出次数
     *
     * @return
     */
    public int getExportClickCount() {
        return defaultPrefs.getInt("exportClickCount", 0);
    }


    /**
     * 是否达到导出里程碑
     *
     * @return
     */
    public boolean isExportMilestone() {
        // True at counts 3, 6, 9 and so on; the > 0 check excludes 0, since 0 % 3 is also 0.
        return getExportClickCount() > 0 && getExportClickCount() % 3 == 0;
    }

    /**
     * 是否达到答题数量里程碑
     *
     * @return
     */
    public boolean isQuestionMilestone() {
        // True at counts 10, 20, 30 and so on, with 0 excluded the same way; the count is read
        // from prefs twice.
        return getQuestionItemCount() > 0 && getQuestionItemCount() % 10 == 0;
    }

    public boolean hasShowMMHwDialog() {
        // Defaults to false until setHasShowMMHwDialog(true) stores it.
        return defaultPrefs.getBoolean("hasShowMMHwDialog", false);
    }

    public void setHasShowMMHwDialog(boolean hasShow) {
        defaultPrefs.edit().putBoolean("hasShowMMHwDialog", hasShow).apply();
    }


}
