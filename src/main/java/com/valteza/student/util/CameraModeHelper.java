/*
 * Keeps the camera mode and the manual-mode flag in the "setting_xml" private preferences, all
 * through one shared instance.
 */
package com.valteza.student.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.valteza.student.MyApplication;

/**
 * 关于相机模式选择设置的辅助类
 */
@SuppressLint("CommitPrefEdits")
public class CameraModeHelper {
    private Context context;
    public static CameraModeHelper instance;
    private SharedPreferences preferences;

    private static final String PREF_NAME = "setting_xml";
    private static final String KEY_CAMERA_MODE = "camera_mode_key";
    private static final String KEY_MANUAL = "is_manual_value";

    private CameraModeHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREF_NAME, 0);
    }

    /**
     * 单例模式获取实例
     */
    public synchronized static CameraModeHelper getInstance(Context context) {
        // Synchronized, so only one instance is ever made; only the context from the first call is
        // kept, and later ones are ignored.
        if (instance == null) {
            instance = new CameraModeHelper(context);
        }
        return instance;
    }

    public int getCameraMode() {
        // Returns 1 for the mode and false for manual until a value has been saved.
        return preferences.getInt(KEY_CAMERA_MODE, 1);
    }

    public boolean isManualMode() {
        return preferences.getBoolean(KEY_MANUAL, false);
    }

    public void setCameraMode(int cameraMode) {
        // Updates the application's in-memory mode as well as the stored one; commit writes
        // synchronously.
        MyApplication.getInstance().setCameraMode(cameraMode);
        preferences.edit().putInt(KEY_CAMERA_MODE, cameraMode).commit();
    }

    public void setManualMode(boolean isManual) {
        preferences.edit().putBoolean(KEY_MANUAL, isManual).commit();
    }
}
