package com.valteza.student.opencv;

import org.opencv.core.MatOfInt4;

import java.util.List;

/**
 * MatConverter.detectCorners 找到的边线：每条是一个 MatOfInt4（x1, y1, x2, y2，图片像素坐标）
 */
public class LineSegments {

    /**
     * Replaced on each detectCorners call; holds fewer than four lines when a side is missing.
     */
    public List<MatOfInt4> lines;
}
