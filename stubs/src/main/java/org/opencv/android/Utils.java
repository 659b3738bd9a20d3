/*
 * Replacement for OpenCV's Android helper org.opencv.android.Utils, written from the app's
 * callers: converts between android.graphics.Bitmap (ARGB_8888) and an RGBA CV_8UC4 Mat through
 * pixel arrays.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Converts between Bitmap pixels and RGBA CV_8UC4 Mats in Java, splitting each ARGB int into four
 * bytes and back; matToBitmap first widens 1- or 3-channel Mats to RGBA.
 */
public class Utils {

    /** Bitmap -> RGBA Mat（CV_8UC4，与图片同尺寸） */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        // getPixels 返回未预乘的 ARGB
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = (c >>> 24) & 0xff;
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            if (!unPremultiplyAlpha) {
                r = r * a / 255;
                g = g * a / 255;
                b = b * a / 255;
            }
            data[i * 4] = (byte) r;
            data[i * 4 + 1] = (byte) g;
            data[i * 4 + 2] = (byte) b;
            data[i * 4 + 3] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /** Mat（CV_8UC1/3/4，与图片同尺寸）-> Bitmap */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // A size mismatch throws IllegalArgumentException here, whereas OpenCV's native version
        // raises CvException.
        if (mat.rows() != h || mat.cols() != w) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        Mat rgba = mat;
        if (mat.channels() == 1) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        }
        byte[] data = new byte[w * h * 4];
        rgba.get(0, 0, data);
        if (rgba != mat) {
            rgba.release();
        }
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[i * 4] & 0xff;
            int g = data[i * 4 + 1] & 0xff;
            int b = data[i * 4 + 2] & 0xff;
            int a = data[i * 4 + 3] & 0xff;
            if (!premultiplyAlpha && a != 0 && a != 255) {
                // Mat 中为预乘值，还原为 setPixels 需要的未预乘颜色
                r = Math.min(255, r * 255 / a);
                g = Math.min(255, g * 255 / a);
                b = Math.min(255, b * 255 / a);
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }
}
