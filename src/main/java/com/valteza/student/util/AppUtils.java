/*
 * Static helpers used across the app: click throttling, dial and browser intents, camera-mode
 * sync, cache size and clearing, demo question data, and short display strings for subjects and
 * scores. Demo data is read from assets or from the app's files directory. Text is read whole
 * through readText as UTF-8. I/O failures are printed and become null or a no-op instead of being
 * thrown.
 */
package com.valteza.student.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.valteza.student.MyApplication;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.GoodsParameterEntity;
import com.valteza.student.entity.QuestionsEntity;
import com.valteza.student.entity.SubjectEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用通用工具类
 */
public class AppUtils {

    // 演示作业题目（assets）
    private static final String MOCK_QUESTIONS_ASSET = "mock_questions.json";
    // 演示错题本题目（assets）
    private static final String MOCK_WRONGBOOK_ASSET = "mock_wrongbook.json";
    // 演示作业的作答记录（应用私有目录）
    private static final String ANSWERED_QUESTIONS_FILE = "answered_questions.json";
    // 两次点击的最小间隔（毫秒）
    private static final long MIN_CLICK_INTERVAL = 1000;

    /**
     * Shared by every caller in the process, so a tap anywhere blocks taps everywhere for the next
     * second.
     */
    private static long lastClickTime = 0;

    /**
     * 是否为快速重复点击：距上次有效点击不足1秒时返回 true
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Only accepted clicks move lastClickTime, so rapid tapping does not extend the window.
        // For example, a click at t is accepted, one at t+600 is rejected, and one at t+1000 is
        // accepted because 1000 is not below the limit.
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 拨打客服电话（号码为 AppConfig.savedText）
     */
    public static void callPhone(Context context) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
        // itself.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConfig.savedText));
        context.startActivity(intent);
    }

    /**
     * 用浏览器打开外部链接
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 检查拍照上传模式：把保存的相机模式同步到应用，模式为 0（应用内相机）或 1（系统相机）时返回 true
     */
    public static boolean checkUploadMode(BaseActivity activity) {
        int mode = CameraModeHelper.getInstance(activity).getCameraMode();
        // The saved mode is copied to the application even when it is neither 0 nor 1.
        activity.app.setCameraMode(mode);
        return mode == 0 || mode == 1;
    }

    /**
     * 缓存大小，如 "1.25MB"
     */
    public static String getCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        // Converts bytes to megabytes with two divisions by 1024, e.g. 1,310,720 bytes gives 1.25
        // before formatting.
        return AppConfig.TWO_DECIMAL_FORMAT.format(size / 1024.0 / 1024.0) + "MB";
    }

    /**
     * 清除缓存
     */
    public static void clearCache(Context context) {
        FileUtil.deleteRecursively(context.getCacheDir());
        FileUtil.deleteRecursively(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        // The null check covers a missing external cache directory; both that case and a
        // nonexistent path count as 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then adds nothing.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * 读取演示作业的题目（JSON）
     */
    public static String copyQuestionsFromAssets(Context context) {
        return readAsset(context, MOCK_QUESTIONS_ASSET);
    }

    /**
     * 读取演示错题本的题目（JSON）
     */
    public static String readWrongQuestions(Context context) {
        return readAsset(context, MOCK_WRONGBOOK_ASSET);
    }

    /**
     * 保存演示作业的作答记录
     */
    public static void saveQuestions(ArrayList<QuestionsEntity> questions) {
        File file = new File(MyApplication.getAppContext().getFilesDir(), ANSWERED_QUESTIONS_FILE);
        try {
            // Opened without append, so each save replaces the previous record with the full JSON
            // list.
            FileOutputStream out = new FileOutputStream(file);
            out.write(JSON.toJSONString(questions).getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取演示作业的作答记录（JSON），没有记录时返回 null
     */
    public static String readAnsweredQuestions() {
        File file = new File(MyApplication.getAppContext().getFilesDir(), ANSWERED_QUESTIONS_FILE);
        if (!file.exists()) {
            return null;
        }
        try {
            return readText(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readAsset(Context context, String name) {
        try {
            return readText(context.getAssets().open(name));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        // Reads 1 KB chunks until read returns -1, then closes the stream and decodes all the
        // bytes as UTF-8.
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * 写测试日志
     */
    public static void writeTestLog(String text) {
        AppLogger.getInstance().debug(AppUtils.class, text);
    }

    /**
     * 商品包含的科目：超过两科时每科取首字，否则用全名
     */
    public static String abbreviateGoods(List<GoodsParameterEntity> services) {
        StringBuilder builder = new StringBuilder();
        if (services != null) {
            for (GoodsParameterEntity entity : services) {
                // Whether only first characters are used depends on the list size, not on
                // position. Three or more names become initials, e.g. Math, English, Physics gives
                // MEP, while two names give MathEnglish with no separator.
                appendName(builder, entity.getSubjectName(), services.size() > 2);
            }
        }
        return builder.toString();
    }

    /**
     * 科目列表：超过两科时每科取首字，否则用全名
     */
    public static String abbreviateSubjects(List<SubjectEntity> subjects) {
        StringBuilder builder = new StringBuilder();
        if (subjects != null) {
            for (SubjectEntity entity : subjects) {
                appendName(builder, entity.getSubjectName(), subjects.size() > 2);
            }
        }
        return builder.toString();
    }

    private static void appendName(StringBuilder builder, String name, boolean firstCharOnly) {
        if (firstCharOnly) {
            // An empty name adds nothing when only initials are used.
            if (name.length() > 0) {
                builder.append(name.substring(0, 1));
            }
        } else {
            builder.append(name);
        }
    }

    /**
     * 分数显示：整数不带小数，否则保留一位小数
     */
    public static String formatScore(double score) {
        // Whole values use the integer format, so 85.0 shows as 85, while 85.5 goes to the
        // one-decimal format.
        if (score == Math.floor(score)) {
            return AppConfig.INTEGER_FORMAT.format(score);
        }
        return AppConfig.ONE_DECIMAL_FORMAT.format(score);
    }

    /**
     * 四舍五入取整
     */
    public static int roundToInt(double value) {
        // Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2; the
        // long result is then cast to int.
        return (int) Math.round(value);
    }
}
