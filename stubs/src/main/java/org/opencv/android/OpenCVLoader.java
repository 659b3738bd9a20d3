/*
 * Replacement for OpenCV's Android loader (org.opencv.android.OpenCVLoader), written from the
 * app's callers: the OpenCV classes come from the org.openpnp opencv jar, whose natives are
 * loaded here with nu.pattern.OpenCV.loadLocally().
 */
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {

    /** 加载 OpenCV 本地库，成功返回 true */
    public static boolean initDebug() {
        try {
            // Unlike OpenCV, loads through nu.pattern.
            OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
