/*
 * Helps decode, combine and store bitmaps: a sample size keeps decoded images within size limits,
 * and both save paths go through saveBitmap, which creates the target directory, writes
 * full-quality JPEG and returns null on failure.
 */
package com.valteza.student.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.valteza.student.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * 计算解码采样率（2 的幂，大于 8 时取 8 的倍数）
     *
     * @param minSideLength  最短边下限，-1 表示不限
     * @param maxNumOfPixels 像素总数上限，-1 表示不限
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // Smallest factor that keeps w*h/size² within the pixel cap; for example, 4000x3000 with a
        // cap of 1,000,000 gives ceil(sqrt(12)) = 4.
        int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // Largest factor that keeps both sides at or above minSideLength, or 128 when there is no
        // minimum.
        int upperBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initialSize;
        // The pixel cap wins when the two bounds conflict, and with no side minimum the lower
        // bound is used, so with neither limit set the result is 1.
        if (upperBound < lowerBound) {
            initialSize = lowerBound;
        } else if (minSideLength == -1) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }
        // Up to 8 the size rounds up to a power of two (3 becomes 4); above 8 it rounds up to a
        // multiple of 8 (10 becomes 16).
        if (initialSize <= 8) {
            int size = 1;
            while (size < initialSize) {
                size <<= 1;
            }
            return size;
        }
        return (initialSize + 7) / 8 * 8;
    }

    /**
     * 从文件加载图片
     */
    public static Bitmap loadBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 上下拼接两张图片，宽度取较宽者，空白处为白色
     */
    public static Bitmap mergeVertically(Bitmap top, Bitmap bottom) {
        // The narrower image stays left-aligned over the white fill; for example, 100x50 above
        // 80x30 yields 100x80 with a 20-pixel white strip beside the bottom image.
        int width = Math.max(top.getWidth(), bottom.getWidth());
        Bitmap result = Bitmap.createBitmap(width, top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return result;
    }

    /**
     * 保存图片（JPEG）。name 为绝对路径时直接使用，否则存到作业图片目录；图片为空时返回 null
     */
    public static File saveBitmapWithName(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(name);
        if (!file.isAbsolute()) {
            file = new File(AppConfig.HOMEWORK_IMAGE_DIR, name);
        }
        return saveBitmap(bitmap, file);
    }

    /**
     * 以时间戳加随机数为文件名保存到临时图片目录，返回文件路径
     */
    public static String saveBitmapWithRandomName(Bitmap bitmap) {
        // The random part, 0 to 99, is appended after the millisecond time with no separator.
        String name = System.currentTimeMillis() + "" + new Random().nextInt(100) + ".jpg";
        File file = saveBitmap(bitmap, new File(AppConfig.TEMP_IMAGE_DIR, name));
        return file == null ? null : file.getAbsolutePath();
    }

    private static File saveBitmap(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
