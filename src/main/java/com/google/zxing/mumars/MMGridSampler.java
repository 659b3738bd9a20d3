/*
 * Perspective sampling for binary and color images behind one singleton. The two BitMatrix
 * overrides forward to zxing's DefaultGridSampler. The Bitmap overload maps the center of each
 * output cell through the transform, pulls edge points back onto the image and copies the source
 * pixel's ARGB value. Points are processed one output row at a time in a reused buffer.
 */
package com.google.zxing.mumars;

import android.graphics.Bitmap;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DefaultGridSampler;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.PerspectiveTransform;

/**
 * 彩色图片的透视采样：与 zxing 的 DefaultGridSampler 相同的取点方式，
 * 但从 Bitmap 取像素，输出 dimensionX x dimensionY 的 Bitmap。
 */
public final class MMGridSampler extends GridSampler {

	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to obtain it.
	 */
	private static MMGridSampler gridSampler = new MMGridSampler();
	// 黑白矩阵的采样仍交给 zxing 的默认实现
	private final DefaultGridSampler defaultSampler = new DefaultGridSampler();

	private MMGridSampler() {
	}

	public static MMGridSampler getInstance() {
		return gridSampler;
	}

	@Override
	public BitMatrix sampleGrid(BitMatrix image, int dimensionX, int dimensionY,
			float p1ToX, float p1ToY, float p2ToX, float p2ToY,
			float p3ToX, float p3ToY, float p4ToX, float p4ToY,
			float p1FromX, float p1FromY, float p2FromX, float p2FromY,
			float p3FromX, float p3FromY, float p4FromX, float p4FromY) throws NotFoundException {
		return defaultSampler.sampleGrid(image, dimensionX, dimensionY,
				p1ToX, p1ToY, p2ToX, p2ToY, p3ToX, p3ToY, p4ToX, p4ToY,
				p1FromX, p1FromY, p2FromX, p2FromY, p3FromX, p3FromY, p4FromX, p4FromY);
	}

	@Override
	public BitMatrix sampleGrid(BitMatrix image, int dimensionX, int dimensionY,
			PerspectiveTransform transform) throws NotFoundException {
		return defaultSampler.sampleGrid(image, dimensionX, dimensionY, transform);
	}

	public Bitmap sampleGrid(Bitmap image, int dimensionX, int dimensionY,
			PerspectiveTransform transform) throws NotFoundException {
		// Non-positive sizes fail as not-found instead of producing an empty bitmap.
		if (dimensionX <= 0 || dimensionY <= 0) {
			throw NotFoundException.getNotFoundInstance();
		}
		int width = image.getWidth();
		int height = image.getHeight();
		int[] src = new int[width * height];
		image.getPixels(src, 0, width, 0, 0, width, height);
		int[] dst = new int[dimensionX * dimensionY];
		// Holds the x,y pairs for one output row, so 2 * dimensionX floats, and is reused for
		// every row.
		float[] points = new float[2 * dimensionX];
		for (int y = 0; y < dimensionY; y++) {
			int max = points.length;
			float iValue = y + 0.5f;
			for (int x = 0; x < max; x += 2) {
				// Cell x of row y is sampled at (x + 0.5, y + 0.5) before transformation. Example:
				// with dimensionX 3 the x values are 0.5, 1.5 and 2.5.
				points[x] = (float) (x / 2) + 0.5f;
				points[x + 1] = iValue;
			}
			transform.transformPoints(points);
			// 行首行尾的点可在边界外一个像素内，拉回到边界上
			checkAndNudgePoints(width, height, points);
			for (int x = 0; x < max; x += 2) {
				// The cast truncates toward zero, so a point at -0.4 becomes 0 and is accepted
				// without nudging.
				int px = (int) points[x];
				int py = (int) points[x + 1];
				// Nudging stops from each end at the first in-range point, so an out-of-range
				// point in the middle of a row is caught here and aborts the sample.
				if (px < 0 || px >= width || py < 0 || py >= height) {
					throw NotFoundException.getNotFoundInstance();
				}
				// Copies the nearest source pixel's full ARGB value with no interpolation.
				dst[y * dimensionX + x / 2] = src[py * width + px];
			}
		}
		Bitmap bits = Bitmap.createBitmap(dimensionX, dimensionY, Bitmap.Config.ARGB_8888);
		bits.setPixels(dst, 0, dimensionX, 0, 0, dimensionX, dimensionY);
		return bits;
	}

	/**
	 * Walks inward from both ends of the row and clamps points that are exactly one pixel past an
	 * edge. Scanning from a side stops at the first point that needs no change, and anything
	 * further outside throws. Example: with width 100, an x that truncates to 100 becomes 99,
	 * while one that truncates to 101 throws.
	 */
	private static void checkAndNudgePoints(int width, int height, float[] points)
			throws NotFoundException {
		// 从行首开始检查，直到遇到无需拉回的点
		boolean nudged = true;
		// Stopping before the last index keeps offset + 1, the y of the pair, in bounds.
		int maxOffset = points.length - 1;
		for (int offset = 0; offset < maxOffset && nudged; offset += 2) {
			nudged = nudgePoint(width, height, points, offset);
		}
		// 再从行尾检查
		nudged = true;
		for (int offset = points.length - 2; offset >= 0 && nudged; offset -= 2) {
			nudged = nudgePoint(width, height, points, offset);
		}
	}

	/**
	 * Returns whether the point was changed; a false return ends the scan from that side.
	 */
	private static boolean nudgePoint(int width, int height, float[] points, int offset)
			throws NotFoundException {
		int x = (int) points[offset];
		int y = (int) points[offset + 1];
		if (x < -1 || x > width || y < -1 || y > height) {
			throw NotFoundException.getNotFoundInstance();
		}
		boolean nudged = false;
		if (x == -1) {
			points[offset] = 0.0f;
			nudged = true;
		} else if (x == width) {
			points[offset] = width - 1;
			nudged = true;
		}
		if (y == -1) {
			points[offset + 1] = 0.0f;
			nudged = true;
		} else if (y == height) {
			points[offset + 1] = height - 1;
			nudged = true;
		}
		return nudged;
	}
}
