/*
 * Image helpers working on packed ARGB ints stored row-major at index y * width + x: grayscale,
 * inversion, smoothing, separable Gaussian blur, colour-dodge blending and rebuilding a gray
 * Bitmap. The public entry points binarize and otsuBinarize convert a Bitmap to luma. They choose
 * a threshold between the mean dark and mean light gray levels by maximising between-class
 * variance, and return a new black-and-white ARGB_8888 Bitmap. The source bitmap is never written
 * to. loadPixels stores its input in static fields, so that state is shared by every caller.
 */
package com.valteza.student.diyview;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageProcessor {


    /**
     * Static state set only by loadPixels; each call overwrites what an earlier call stored.
     */
    private static int sourceWidth;
    private static int sourceHeight;
    private static Bitmap source;
    private static int pixels[];

    /**
     * 彩色照片转灰度
     *
     * @param pixels 像素点数组
     * @param width  图像宽度
     * @param height 图像高度
     * @return 对应灰度图
     */
    private static int[] toGrayscale(int pixels[], int width, int height) {

        try {
            int result[] = new int[width * height];
            for (int x = 0; x < width - 1; x++) {

                for (int y = 0; y < height - 1; y++) {

                    // Only the low 24 bits are read, so alpha is ignored and the result holds
                    // plain gray levels, not ARGB colours.
                    int p = pixels[y * width + x];
                    int R = (p & 0x00FF0000) >> 16; //提取R
                    int G = (p & 0x0000FF00) >> 8; //提取G
                    int B = p & 0x000000FF; //提取B

                    int gray = (R * 2 + G * 2 + B * 2) / 5; //根据经验公式转为灰度

                    result[y * width + x] = gray; //填入数组
                }
            }
            return result;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    /**
     * 图像反色
     *
     * @param pixels 像素点数组
     * @return 反色后的数组
     */
    private static int[] invert(int[] pixels) {

        try {
            int result[] = new int[pixels.length];
            for (int i = 0; i < pixels.length; i++) {

                // Expects gray levels in 0 to 255 (not packed colours); for example 30 becomes
                // 225.
                result[i] = 255 - pixels[i]; //灰度值区间[0, 255]，取反
            }
            return result;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    /**
     * 对已转为灰度的像素数组做平滑操作
     *
     * @param pixels 像素点数组
     * @param width  原图宽
     * @param height 原图高
     * @return 模糊后的像素点数组
     */
    private static int[] smooth(int[] pixels, int width, int height) {

        int result[] = new int[pixels.length];
        for (int x = 0; x < width; x++) {

            for (int y = 0; y < height; y++) {

                // Border pixels have no full 3x3 neighbourhood, so they are written as 0 instead
                // of reading outside the array.
                if (x == 0 || x == width - 1 || y == 0 || y == height - 1) {
                    result[y * width + x] = 0;
                } else {

                    //使用3*3窗口
                    result[y * width + x] = (pixels[(y - 1) * width + (x - 1)] +
                            pixels[(y - 1) * width + x] +
                            pixels[(y - 1) * width + (x + 1)] * 2 +
                            pixels[y * width + (x - 1)] * 2 +
                            pixels[y * width + x] * 2 +
                            pixels[y * width + (x + 1)] * 2 +
                            pixels[(y + 1) * width + (x - 1)] +
                            pixels[(y + 1) * width + x] * 2 +
                            pixels[(y + 1) * width + (x + 1)]) / 16;
                }
            }
        }
        return result;
    }

    /**
     * 高斯模糊
     *
     * @param pixels 像素数组
     * @param width  图像宽度
     * @param height 图像高度
     * @param radius 模糊半径
     * @param sigma  标准差
     * @return 模糊后的数组
     */
    private static int[] gaussianBlur(int pixels[], int width, int height, int radius, float sigma) {

        //使用一维高斯矩阵

        //正态分布参数，均值为0，t = -1 / (2 * sigma ^ 2)
        float pi = (float) (1 / (Math.sqrt(2 * Math.PI) * sigma));
        // With t = -1 / (2 * sigma^2), exp(i * t * i) is the Gaussian exp(-i^2 / (2 * sigma^2)).
        float t = -1 / (2 * sigma * sigma);

        /*产生均值为0标准差为sigma的正态分布并求得相应的权重:
            e ^ -(x^2) / (2*sigma^2)*/

        float weights[] = new float[radius * 2 + 1];

        //填充数组，并计算权重和
        float sum = 0;
        // Index j is offset i shifted by radius; radius 2 fills five weights for offsets -2 to 2.
        for (int i = -radius, j = 0; i <= radius; i++, j++) {

            weights[j] = (float) (pi * Math.exp(i * (t * i)));
            sum += weights[j];
        }

        //计算每个权重占总数的比例
        for (int i = 0; i < weights.length; i++) {

            // After this loop the weights add up to 1, so the constant factor pi cancels out.
            weights[i] /= sum;
        }

        /*实现横向滤波
         * 对半径范围内未越界的点按权重求加权平均，sum_weight记录实际参与计算的权重之和*/
        for (int y = 0; y < height; y++) {

            for (int x = 0; x < width; x++) {

                float red = 0, green = 0, blue = 0;
                // sum_weight holds only the weights of neighbours inside the image. Near an edge
                // the average is renormalised: at x = 0 with radius 2, only offsets 0 to 2 count,
                // and they are divided by their own sum, so edges are not darkened.
                float sum_weight = 0;
                for (int rx = -radius; rx <= radius; rx++) {

                    //跳过超出左右边界的点
                    if ((x + rx) >= 0 && (x + rx) < width) {

                        int index = y * width + x + rx;
                        red += ((pixels[index] & 0x00FF0000) >> 16) * weights[radius + rx];
                        green += ((pixels[index] & 0x0000FF00) >> 8) * weights[radius + rx];
                        blue += (pixels[index] & 0x000000FF) * weights[radius + rx];
                        sum_weight += weights[radius + rx];
                    }
                }

                // Writes into the caller's array in place, with alpha forced to opaque; the
                // vertical pass below reads these horizontally filtered values, and the same array
                // is returned.
                pixels[y * width + x] = (int) (red / sum_weight) << 16 |
                        (int) (green / sum_weight) << 8 |
                        (int) (blue / sum_weight) |
                        0xff000000;
            }
        }

        //实现竖向滤波
        for (int x = 0; x < width; x++) {

            for (int y = 0; y < height; y++) {

                float red = 0, green = 0, blue = 0;
                float sum_weight = 0;
                for (int ry = -radius; ry <= radius; ry++) {

                    //跳过超出上下边界的点
                    if ((y + ry) >= 0 && (y + ry) < height) {

                        // Walks down column x, stepping one row (width entries) per offset.
                        int index = (y + ry) * width + x;
                        red += ((pixels[index] & 0x00FF0000) >> 16) * weights[radius + ry];
                        green += ((pixels[index] & 0x0000FF00) >> 8) * weights[radius + ry];
                        blue += (pixels[index] & 0x000000FF) * weights[radius + ry];
                        sum_weight += weights[radius + ry];
                    }
                }

                pixels[y * width + x] = (int) (red / sum_weight) << 16 |
                        (int) (green / sum_weight) << 8 |
                        (int) (blue / sum_weight) |
                        0xFF000000;
            }
        }

        return pixels;
    }

    /**
     * 颜色减淡实现素描特效
     *
     * @param blur 已模糊处理的灰色像素点数组
     * @param gray 像素点数组
     * @return 减淡变换处理后的像素点数组
     */
    private static int[] colorDodge(final int[] blur, final int[] gray, int width, int height) {

        try {
            int[] result = new int[blur.length];
            for (int x = 0; x < width; x++) {

                for (int y = 0; y < height; y++) {

                    int index = y * width + x;
                    int a = blur[index];
                    int b = gray[index];

                    // Dodge blend of gray b by blur a; a at most 255 keeps the divisor at 1 or
                    // more. Example: a = 128, b = 100 gives 100 + 12800 / 128 = 200.
                    int c = b + (b * a) / (256 - a);
                    // Scales c by (c / 255)^2 to darken mid tones: 200 becomes 200 * 0.615, about
                    // 123.
                    c = (int) (c * (c * c * 1.0f / 255 / 255));
                    // Clamps bright results to 255, for example when a is near 255.
                    result[index] = Math.min(c, 255);
                }
            }
            return result;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    /**
     * 图像二值化
     *
     * @param srcBitmap 待处理Bitmap
     * @return 二值化后的Bitmap
     */
    public static Bitmap binarize(Bitmap srcBitmap) {
        return otsuBinarize(srcBitmap);

    }

    /**
     * 按类间方差最大选取阈值进行二值化
     *
     * @param srcBitmap 待处理Bitmap
     * @return 二值化后的Bitmap
     */
    public static Bitmap otsuBinarize(Bitmap srcBitmap) {
        /**
         * 获取位图的宽
         */
        int width = srcBitmap.getWidth();

        /**
         * 获取位图的高
         */
        int height = srcBitmap.getHeight();
        int TotalPixel = width * height;
        // Gray values are kept column-major as [x][y], separate from the row-major colorBuffer.
        int pixels[][] = new int[width][height];

        /**
         * 获得位图的RGB值
         */
        int[] colorBuffer = new int[TotalPixel];
        // Fills colorBuffer row by row with stride width; the same buffer is later reused for the
        // output.
        srcBitmap.getPixels(colorBuffer, 0, width, 0, 0, width, height);
        long valueSum = 0;
        // Every pixel, including row 0 and column 0, is converted and counted in TotalPixel.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int index = y * width + x;
                int r = (colorBuffer[index] >> 16) & 0xff;
                int g = (colorBuffer[index] >> 8) & 0xff;
                int b = colorBuffer[index] & 0xff;
                // Standard luma weights map white to 255, so later thresholds work in 0 to 255.
                int value = (int) (r * 0.299 + g * 0.587 + b * 0.114);
                // Repeats the gray value in all three channels; only the low byte is read
                // afterwards.
                pixels[x][y] = (value << 16) + (value << 8) + value;
                valueSum += value;
            }
        }
        // Mean gray level of the whole image: the first split point and the overall mean used in
        // the variance.
        int zmin = (int) (valueSum / TotalPixel);
        int object = 0;
        int objectSum = 0;
        int background = 0;
        int backgroundSum = 0;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int grayvalue = pixels[i][j] & 0xFF;
                // Pixels darker than the mean count as object, the rest as background; each side's
                // mean is computed below.
                if (grayvalue < zmin) {
                    objectSum += (pixels[i][j] & 0XFF);
                    object++;
                } else {
                    backgroundSum += (pixels[i][j] & 0XFF);
                    background++;
                }
            }
        }
        // A uniform image puts every pixel on one side; a count of 1 avoids dividing by zero, and
        // that side's mean becomes 0.
        if (object == 0)
            object = 1;
        if (background == 0)
            background = 1;
        objectSum = objectSum / object;
        backgroundSum = backgroundSum / background;
        // Candidate thresholds run from the dark mean to the light mean inclusive; means 40 and
        // 200 give 161 candidates.
        int classseSum = backgroundSum - objectSum + 1;
        float variance[] = new float[classseSum];
        // Each candidate rescans the whole image, so the cost is candidates times pixels.
        for (int t = objectSum, k = 0; t < backgroundSum + 1; t++, k++) {
            int n0 = 0, n1 = 0;
            int m0 = 0, m1 = 0;
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    int gv = pixels[i][j] & 0XFF;
                    // Gray values up to and including t go to class 1 (dark), the rest to class 0.
                    if (gv < t + 1) {
                        m1 += (pixels[i][j] & 0XFF);
                        n1++;
                    } else {
                        m0 += (pixels[i][j] & 0XFF);
                        n0++;
                    }
                }
            }
            if (n0 != 0) {
                m0 = m0 / n0;
            }
            if (n1 != 0) {
                m1 = m1 / n1;
            }
            // Between-class variance: each class's share of the pixels times the squared distance
            // of its integer mean from the overall mean.
            variance[k] = (n0 * 1.0f / TotalPixel) * (m0 - zmin) * (m0 - zmin) + (n1 * 1.0f / TotalPixel) * (m1 - zmin) * (m1 - zmin);
        }
        float max1 = variance[0];
        int findk = 0;
        // The strict comparison keeps the first candidate on ties.
        for (int i = 1; i < classseSum; i++) {
            if (max1 < variance[i]) {
                max1 = variance[i];
                findk = i;
            }
        }

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int index = y * width + x;
                int v = pixels[x][y] & 0xFF;
                // findk + objectSum turns the winning index back into a gray level; with dark mean
                // 40 and findk 60, pixels below 100 turn black.
                if (v < findk + objectSum) {
                    colorBuffer[index] = Color.rgb(0, 0, 0);

                } else
                    colorBuffer[index] = Color.rgb(255, 255, 255);
            }
        }
        // The result is a new bitmap built from colorBuffer, so srcBitmap keeps its pixels.
        Bitmap result = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        result.setPixels(colorBuffer, 0, width, 0, 0, width,
                height);
        return result;
    }

    /**
     * 分解一张位图为像素点数组
     *
     * @param bitmap 要分解的位图
     */
    private static void loadPixels(final Bitmap bitmap) {

        Bitmap target;
        target = bitmap;
        source = target;
        sourceWidth = source.getWidth();
        sourceHeight = source.getHeight();
        pixels = new int[sourceWidth * sourceHeight];
        // Reads the whole bitmap row-major into the shared static pixels array.
        source.getPixels(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
    }

    private static Bitmap buildBitmapFromGray(final int pix[], int gPix[], int w, int h) {

        try {
            // pix and gPix must have the same length and hold w * h entries.
            int size = pix.length;
            for (int i = 0; i < size; i++) {

                int G = gPix[i];
                int A = pix[i] & 0xFF000000;
                // Keeps alpha from pix and copies gray G into R, G and B; G must be 0 to 255, or
                // its bits spill into the neighbouring channel. gPix is overwritten in place.
                int color = A | (G << 16) | (G << 8) | G;
                gPix[i] = color;
            }

            //使用灰度像素数组组建位图
            Bitmap bitmap = Bitmap.createBitmap(gPix, w, h, Bitmap.Config.ARGB_8888);
            return bitmap;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }
}
