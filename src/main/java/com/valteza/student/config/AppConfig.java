/*
 * Holds the app's shared configuration as static state: fixed constants, storage directory paths
 * under external storage, shared number and date formatters, and mutable values that other code
 * reads and writes directly. The environment-dependent getters call getUserRole, which reads
 * SettingsStore on every call, so a changed environment takes effect on the next call with no
 * caching here. The image base path and the upload token use a two-level lookup: a value set in
 * memory wins, and when it is empty the getter falls back to SettingsStore. Static initializers
 * run in textual order, so the formatters exist before the static block sets their rounding.
 */
package com.valteza.student.config;

import android.os.Environment;

import com.valteza.student.util.SettingsStore;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class AppConfig {

    public static final float SCALE_LARGE = 0.795f;
    public static final float SCALE_SMALL = 0.6049f;

    // 封面图片地址
    public static final String COVER_IMAGE_URL = "http://assets.learnportal.example/school/cover/brightlearn.png";
    public static final String AGREEMENT_URL = "https://www.learnportal.example/agreement/";
    public static final String PRIVACY_URL = "https://assets.learnportal.example/html/privacy_protocol.html";
    public static final String HOMEWORK_HELP_URL = "https://assets.brightlearn.example/brightlearn/app/html/how_to_dohomework.html";

    public static final int PAGE_SIZE = 10;
    // 默认文本常量
    public static final String DEFAULT_TEXT = "";
    public static final int MAX_RETRY_COUNT = 5;

    public static boolean loggingEnabled = true;
    public static String currentText = DEFAULT_TEXT;
    // 空文本常量
    public static final String EMPTY_TEXT = "";
    // 空白文本常量
    public static final String BLANK_TEXT = "";

    // 应用根目录路径
    public static final String ROOT_DIR =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"StudyDesk" + File.separator +"Student";
    // 版本目录路径
    public static final String VERSION_DIR =   ROOT_DIR + File.separator +"Version";
    // 日志目录路径
    public static final String LOG_DIR =   ROOT_DIR + File.separator +"Logs";
    // 图片目录路径
    public static final String IMAGE_DIR =   ROOT_DIR + File.separator +"Image";
    // 临时图片目录路径
    public static final String TEMP_IMAGE_DIR =   IMAGE_DIR + File.separator+"Temp";
    // 作业图片目录路径
    public static final String HOMEWORK_IMAGE_DIR =   IMAGE_DIR + File.separator+"BrightlearnHomework";
    // 录音目录路径
    public static final String RECORD_DIR =   ROOT_DIR + File.separator +"Record";

    // 截图目录路径
    public static final String SCREENSHOT_DIR =   IMAGE_DIR + File.separator+"Screenshot";

    // 示例数据目录路径
    public static final String EXAMPLE_DATA_DIR =   ROOT_DIR+File.separator+"exampleData";

    // 图片基础路径字符串
    private static String imageBasePath ="";

    /**
     * 构建固定的上传区域
     *
     * @param upHost      Primary upload host
     * @param upHostBackup Backup upload host
     * @param upIp        Primary upload IP
     * @param upIp2       Secondary upload IP
     * @return Configured zone
     */
    private static Zone buildZone(String upHost, String upHostBackup,
                                 String upIp, String upIp2) {
        // The primary and backup addresses share this one IP list, so both hosts fall back to the
        // same two IPs.
        String[] upIpList = new String[] { upIp, upIp2 };
        ServiceAddress serviceAddress = new ServiceAddress("http://" + upHost, upIpList);
        ServiceAddress serviceAddressBackup = new ServiceAddress("http://" + upHostBackup, upIpList);

        return new FixedZone(serviceAddress, serviceAddressBackup);
    }
    // 默认区域配置
    public static final Zone DEFAULT_ZONE = buildZone("","","","" );

    // 裁剪临时文件名
    public static String CROP_TEMP_FILE_NAME     = "doing_crop_img.jpg";
    public static String tokenText = "";
    public static String pendingText = "";
    public static String draftText = "";
    /**
     * Twenty entries, all set to EMPTY_TEXT; the array is public and non-final, so other code may
     * replace it or edit its slots.
     */
    public static String[] PLACEHOLDERS = {EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,
            EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,
            EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT};
    public static String selectedText = "";
    // 上传令牌字符串
    private static String uploadToken =EMPTY_TEXT;

    // 国家代码
    public static String COUNTRY_CODE = "86";

    // 邮箱格式正则
    public static final String EMAIL_REGEX = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    // 整数格式化器
    public static DecimalFormat INTEGER_FORMAT = new DecimalFormat("0");

    // 一位小数格式化器
    public static DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("0.0");

    // 两位小数格式化器
    public static DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("0.00");

    // 三位小数格式化器
    public static DecimalFormat THREE_DECIMAL_FORMAT = new DecimalFormat("0.000");

    // 日期格式化器
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static String savedText = "";

    // 所有格式化器均四舍五入
    static {
        // HALF_UP replaces DecimalFormat's default HALF_EVEN, so ties round away from zero:
        // INTEGER_FORMAT formats 2.5 as 3 rather than 2, and ONE_DECIMAL_FORMAT formats 0.25 as
        // 0.3 rather than 0.2. The format fields are not final, so assigning a new instance to one
        // drops this setting.
        INTEGER_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
        ONE_DECIMAL_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
        TWO_DECIMAL_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
        THREE_DECIMAL_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
    }


    // 用户角色
    public static int getUserRole(){

        // Read from SettingsStore on every call; getApiBaseUrl and the URL getters branch on this
        // value, with 2 selecting the HTTPS hosts.
        return SettingsStore.getInstance().getEnvironment();

    }

    // 获取图片基础路径
    public static String getImageBasePath() {
        // An empty in-memory path means none was set, so the stored value is used;
        // setImageBasePath(null) would make this equals call throw.
        if (imageBasePath.equals("")){
            return SettingsStore.getInstance().getImgBasePath();
        }
        return imageBasePath;
    }

    // 获取API基础URL
    public static String getApiBaseUrl(){
        // Role 0 reads a base URL from SettingsStore, role 2 returns a fixed HTTPS endpoint on
        // port 443, and roles 1 and 3 and any other value return an empty string.
        int userRole = getUserRole();
        if (userRole == 0) {
            return SettingsStore.getInstance().getTestBaseUrl();
        } else if(userRole==1){
            return "";
        } else if(userRole==2){
            return "https://www.learnportal.example:443/vdr";
        } else if (userRole == 3) {
            return "";
        } else {
            return "";
        }
    }

    // set上传令牌
    public static void setUploadToken(String uploadToken) {
        AppConfig.uploadToken = uploadToken;
    }

    // get上传令牌
    public static String getUploadToken() {
        // Same lookup as getImageBasePath: a token set through setUploadToken wins, otherwise the
        // stored one is returned; the field must not be set to null.
        if (uploadToken.equals("")){
            return SettingsStore.getInstance().getUploadToken();
        }
        return uploadToken;
    }

    // get邀请URL
    public static String getInvitationUrl() {
        // Only role 2 gets the HTTPS host; every other role, including 0, gets the plain HTTP host
        // on port 8080.
        if (getUserRole() == 2) {
            return "https://www.learnportal.example/pk/invitationByStudent";
        } else {
            return  "http://www.brightlearn.example:8080/pk/invitationByStudent";
        }
    }

    /**
     * 获取组邀请URL
     * @return 组邀请URL
     */
    public static String getGroupInviteUrl() {
        // The returned string ends with class_code=$ as written; this method inserts no class
        // code.
        if (getUserRole() == 2) {
            return "https://www.learnportal.example/group-invite?class_code=$";
        } else {
            return  "http://www.brightlearn.example:8080/group-invite?class_code=$";
        }
    }

    /**
     * 获取帮助页面URL
     * @return 帮助页面URL
     */
    public static String getHelpUrl(){
        if (getUserRole() == 2) {
            return "";
        } else {
            return "";
        }
    }

    /**
     * 获取VIP协议URL
     * @return VIP协议URL
     */
    public static String getVipAgreementUrl() {
        // Same role split as getInvitationUrl.
        if (getUserRole() == 2) {
            return "https://www.learnportal.example/om/vip_agreement";
        } else {
            return  "http://www.brightlearn.example:8080/om/vip_agreement";
        }
    }

    // set图片基础路径
    public static void setImageBasePath(String imageBasePath) {
        // Only the in-memory field changes; SettingsStore is not written, so the value lasts only
        // for this process.
        AppConfig.imageBasePath = imageBasePath;
    }
}
