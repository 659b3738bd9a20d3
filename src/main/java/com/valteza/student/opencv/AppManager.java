/*
 * Holds one static fast-mode flag shared by every caller in the process; it starts false each time
 * the process starts.
 */
package com.valteza.student.opencv;

/**
 * 拍照界面的全局状态：是否为快速拍照模式（进程内有效）
 */
public class AppManager {

    private static boolean fastMode = false;

    public static boolean isFastMode() {
        return fastMode;
    }

    public static void setFastMode(boolean fastMode) {
        AppManager.fastMode = fastMode;
    }
}
