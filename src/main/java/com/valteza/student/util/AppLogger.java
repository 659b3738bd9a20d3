/*
 * Appends timestamped log lines to a per-day file through a single shared instance. Every level
 * method funnels into write; info and log both record at INFO. Nothing is written while
 * AppConfig.loggingEnabled is off.
 */
package com.valteza.student.util;

import com.valteza.student.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 本地日志：每天一个文件 AppConfig.LOG_DIR/log-yyyyMMdd.txt，每行为 时间 [级别] 类名: 内容。
 * 以前的日志文件由每日的日志上传压缩后上传。
 */
public class AppLogger {

    private static AppLogger instance;

    private AppLogger() {
    }

    public static synchronized AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }

    public void info2(Class cls, String msg) {
        write("INFO", cls, msg);
    }

    public void info(Class cls, String msg) {
        info2(cls, msg);
    }

    public void log(Class cls, String msg) {
        info2(cls, msg);
    }

    public void debug(Class cls, String msg) {
        write("DEBUG", cls, msg);
    }

    public void trace2(Class cls, String msg) {
        write("TRACE", cls, msg);
    }

    public void error2(Class cls, String msg) {
        write("ERROR", cls, msg);
    }

    /**
     * 追加一行到当天的日志文件
     */
    private synchronized void write(String level, Class cls, String msg) {
        if (!AppConfig.loggingEnabled) {
            return;
        }
        Date now = new Date();
        File dir = new File(AppConfig.LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name and the line timestamp come from the same Date, so a line written at
        // midnight lands in the file that matches its own time.
        File file = new File(dir, "log-" + DateUtils.compactDateFormat.format(now) + ".txt");
        String line = DateUtils.dateTimeFormat.format(now) + " [" + level + "] "
                + cls.getName() + ": " + msg + "\n";
        try {
            FileOutputStream out = new FileOutputStream(file, true);
            out.write(line.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
