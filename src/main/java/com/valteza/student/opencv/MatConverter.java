/*
 * Converts OpenCV Mats to Android Bitmaps and finds the four borders of an answer sheet in a
 * photo. detectCorners blurs a shrunken grey copy of the image and runs Canny and a probabilistic
 * Hough transform on it. It keeps the outermost near-horizontal and near-vertical segments, scales
 * them back to full size, and intersects them through LineEquation to get corner points clamped to
 * the image. The found segments go back through the caller's LineSegments object, and the
 * temporary Mats are released before returning.
 */
package com.valteza.student.opencv;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt4;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * Mat 与 Bitmap 的转换，以及在照片里找答题纸四条边、求四个角
 */
public class MatConverter {

    /**
     * 检测时把长边缩到这个像素数，既快又能压掉纸面纹理
     */
    private static final int DETECT_SIZE = 600;

    /**
     * RGBA Mat 转成同尺寸的 ARGB_8888 Bitmap
     */
    public static Bitmap matToBitmap(Mat mat) {
        // The Bitmap is sized from the Mat's columns and rows because Utils.matToBitmap needs the
        // two sizes to match.
        Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bitmap);
        return bitmap;
    }

    public static Bitmap toBitmap(Mat mat) {
        return matToBitmap(mat);
    }

    /**
     * 在图片中找答题纸的四条边（上、下、左、右各取最靠外的一条长直线），把它们放进 segments.lines，
     * 返回四条边两两相交得到的四个角（图片像素坐标），顺序为：右下、左下、左上、右上。
     * 某个方向没有找到边、或交点不存在时返回 null。
     *
     * @param mat RGBA 图片，不会被修改或释放
     */
    public static Point[] detectCorners(Mat mat, LineSegments segments) {
        int width = mat.cols();
        int height = mat.rows();
        // An empty image returns before segments is touched, so segments.lines keeps whatever it
        // held before.
        if (width == 0 || height == 0) {
            return null;
        }
        // The image is only ever shrunk, never enlarged: a 3000×4000 photo gives 600/4000 = 0.15
        // and a 450×600 working image, while a 400×300 image keeps a scale of 1.0.
        double scale = Math.min(1.0, (double) DETECT_SIZE / Math.max(width, height));

        Mat gray = new Mat();
        Imgproc.cvtColor(mat, gray, Imgproc.COLOR_RGBA2GRAY);
        if (scale < 1.0) {
            Imgproc.resize(gray, gray, new Size(width * scale, height * scale));
        }
        // A 5×5 Gaussian blur before Canny (thresholds 50 and 150) smooths out fine texture, so
        // fewer short edges reach the line search.
        Imgproc.GaussianBlur(gray, gray, new Size(5, 5), 0);
        Mat edges = new Mat();
        Imgproc.Canny(gray, edges, 50, 150);

        int smallWidth = gray.cols();
        int smallHeight = gray.rows();
        Mat lines = new Mat();
        // 线段至少为短边的 1/5 长
        double minLength = Math.min(smallWidth, smallHeight) / 5.0;
        // Uses a resolution of 1 pixel and 1 degree, needs at least 60 votes and a length of at
        // least minLength (90 pixels in the 450×600 example), and bridges gaps of up to 10 pixels
        // within one segment.
        Imgproc.HoughLinesP(edges, lines, 1, Math.PI / 180, 60, minLength, 10);
        gray.release();
        edges.release();

        // 上下两条边取近水平线中离图片上/下边最近的，左右两条边取近竖直线中离左/右边最近的
        double[] top = null, bottom = null, left = null, right = null;
        for (int i = 0; i < lines.rows(); i++) {
            double[] l = lines.get(i, 0);
            double dx = Math.abs(l[2] - l[0]);
            double dy = Math.abs(l[3] - l[1]);
            double midX = (l[0] + l[2]) / 2;
            double midY = (l[1] + l[3]) / 2;
            // With dx >= dy, a segment at exactly 45 degrees counts as horizontal. Which side of
            // the image centre the midpoint falls on decides top or bottom (or left or right), and
            // the most extreme midpoint wins.
            if (dx >= dy) {
                if (midY < smallHeight / 2.0) {
                    if (top == null || midY < (top[1] + top[3]) / 2) {
                        top = l;
                    }
                } else if (bottom == null || midY > (bottom[1] + bottom[3]) / 2) {
                    bottom = l;
                }
            } else {
                if (midX < smallWidth / 2.0) {
                    if (left == null || midX < (left[0] + left[2]) / 2) {
                        left = l;
                    }
                } else if (right == null || midX > (right[0] + right[2]) / 2) {
                    right = l;
                }
            }
        }
        lines.release();

        List<MatOfInt4> found = new ArrayList<>();
        // Segments are added in the order top, right, bottom, left, skipping any that are missing,
        // so the list can hold fewer than four and its positions then do not map to fixed sides.
        for (double[] l : new double[][]{top, right, bottom, left}) {
            if (l != null) {
                // Dividing by scale restores full-size coordinates, and the int cast truncates;
                // for example, 100.0 / 0.15 = 666.67 becomes 666.
                found.add(new MatOfInt4((int) (l[0] / scale), (int) (l[1] / scale), (int) (l[2] / scale), (int) (l[3] / scale)));
            }
        }
        // This is set even when the method goes on to return null, so a caller still sees the
        // partial segments.
        segments.lines = found;
        if (top == null || bottom == null || left == null || right == null) {
            return null;
        }

        // The lines are rebuilt from the unrounded small-image values divided by scale, so the
        // corners are not affected by the int truncation used for segments.
        LineEquation topLine = toLine(top, scale);
        LineEquation bottomLine = toLine(bottom, scale);
        LineEquation leftLine = toLine(left, scale);
        LineEquation rightLine = toLine(right, scale);
        Point bottomRight = LineEquation.intersect(bottomLine, rightLine);
        Point bottomLeft = LineEquation.intersect(bottomLine, leftLine);
        Point topLeft = LineEquation.intersect(topLine, leftLine);
        Point topRight = LineEquation.intersect(topLine, rightLine);
        // A null intersection means two of the chosen borders are exactly parallel.
        if (bottomRight == null || bottomLeft == null || topLeft == null || topRight == null) {
            return null;
        }
        Point[] corners = new Point[]{bottomRight, bottomLeft, topLeft, topRight};
        // 交点可能落在图片外，收回到图片范围内
        for (Point corner : corners) {
            // Clamping to 0..width-1 and 0..height-1 can move a corner that lay outside the image
            // onto its edge.
            corner.x = Math.max(0, Math.min(corner.x, width - 1));
            corner.y = Math.max(0, Math.min(corner.y, height - 1));
        }
        return corners;
    }

    /**
     * 缩小图上的线段换算回原图坐标后的直线
     */
    private static LineEquation toLine(double[] l, double scale) {
        return new LineEquation(new Point(l[0] / scale, l[1] / scale), new Point(l[2] / scale, l[3] / scale));
    }
}
