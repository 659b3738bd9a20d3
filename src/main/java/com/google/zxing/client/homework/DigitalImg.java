/*
 * Reads one seven-segment digit from a photographed bitmap. The constructor brightens the image
 * with changeLiangdu, keeps the result as srcImage and passes it to SplitImage.saveImg under a
 * name built from the current time in milliseconds. getXuehao then cuts srcImage into seven
 * overlapping rectangles and asks isSubBitSelect whether each holds enough dark pixels. It stores
 * the seven answers in the boolean fields, and getResult maps that pattern to a digit or -1.
 * deleteNoUseWhiteSpace and the colour-matrix helpers return new bitmaps and leave srcImage as it
 * is.
 */
package com.google.zxing.client.homework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import com.google.zxing.client.android.process.SplitImage;

public class DigitalImg {
	/**
	 * Segment flags written by getXuehao and read by getResult; they stay false until getXuehao
	 * has run once.
	 */
	private boolean l_top, l_bottom, top, middle, bottom, r_top, r_bottom;// 左上，左下，上，中，下，右上，右下。
	/**
	 * After construction this holds the brightened copy, not the bitmap that was passed in;
	 * isSubBitSelect samples it.
	 */
	private Bitmap srcImage;// 原大图

	public DigitalImg(Bitmap img) {
		this.srcImage = img;
		@SuppressWarnings("unused")
		int width = img.getWidth();
		@SuppressWarnings("unused")
		int height = this.srcImage.getHeight();
		// 调亮后作为处理图并保存
		srcImage = this.changeLiangdu(srcImage);
		SplitImage.saveImg(srcImage, String.valueOf((System.currentTimeMillis())));
	}

	/**
	 * Crops away border rows and columns in which every pixel is opaque pure white (getPixel equal
	 * to -1, that is 0xFFFFFFFF). The remaining rectangle comes back as a new ARGB_8888 bitmap of
	 * gray pixels. Example: a 100x50 image with 3 white rows on top, 2 at the bottom, 10 white
	 * columns on the left and 5 on the right keeps 45 rows and 85 columns.
	 */
	public static Bitmap deleteNoUseWhiteSpace(Bitmap originBitmap) {
		int[] pixels = new int[originBitmap.getWidth() * originBitmap.getHeight()]; // 通过位图的大小创建像素点数组

		originBitmap.getPixels(pixels, 0, originBitmap.getWidth(), 0, 0, originBitmap.getWidth(),
				originBitmap.getHeight());
		// getGrayImg rewrites pixels in place, so the array no longer holds the original colours;
		// the scans below read grayImg, not pixels.
		Bitmap grayImg = DigitalImg.getGrayImg(originBitmap.getWidth(), originBitmap.getHeight(), pixels);
		int top = 0, left = 0, right = 0, bottom = 0, k = 0;
		// 从上方开始往下扫描的时候，检测到某一行有有效点，则这一行就是删除后的位置
		for (int i = 0; i < grayImg.getHeight(); i++) {
			boolean isTop = false;
			for (int j = 0; j < grayImg.getWidth(); j++) {
				// Any pixel that is not exactly white ends the scan, so a single such pixel keeps
				// its whole row.
				if (grayImg.getPixel(j, i) != -1) {
					isTop = true;
					break;
				}
			}
			if (isTop) {
				break;
			}
			// top counts the leading all-white rows; the left, right and bottom loops count their
			// margins the same way.
			top++;
		}
		// 从左边开始往右边扫描，检测有效点，有则这一列是删除后的位置
		for (int i = 0; i < grayImg.getWidth(); i++) {
			boolean isLeft = false;
			for (int j = 0; j < grayImg.getHeight(); j++) {
				if (grayImg.getPixel(i, j) != -1) {
					isLeft = true;
					break;
				}
			}
			if (isLeft) {
				break;
			}
			left++;
		}
		// 从右边开始往走边扫描，检测有效点，有则这一列就是删除后的位置
		for (int i = grayImg.getWidth() - 1; i >= 0; i--) {
			boolean isRight = false;
			for (int j = 0; j < grayImg.getHeight(); j++) {
				if (grayImg.getPixel(i, j) != -1) {
					isRight = true;
					break;
				}
			}
			if (isRight) {
				break;
			}
			right++;
		}
		// 从下方开始往上扫描的时候，检测到某一行有有效点，则这一行就是删除后的位置
		for (int i = grayImg.getHeight() - 1; i >= 0; i--) {
			boolean isBottom = false;
			for (int j = 0; j < grayImg.getWidth(); j++) {
				if (grayImg.getPixel(j, i) != -1) {
					isBottom = true;
					break;
				}
			}
			if (isBottom) {
				break;
			}
			bottom++;
		}

		// Size of the kept rectangle: the full size minus the white margins counted on both sides.
		int recHeight = grayImg.getHeight() - bottom - top;
		int recWidth = grayImg.getWidth() - left - right;
		// currentY的值是指从Y轴开始算起，步长，跨多少个像素
		int[] input = new int[recWidth * recHeight];
		// Copies row by row, so input is in the row-major order that createBitmap expects with a
		// stride of recWidth; k is the running index.
		for (int currentY = top; currentY < top + recHeight; currentY++) {
			// currentX的值是指从X轴出发，跨多少个像素数
			for (int currentX = left; currentX < left + recWidth; currentX++) {
				input[k] = grayImg.getPixel(currentX, currentY);
				k++;
			}
		}
		return Bitmap.createBitmap(input, recWidth, recHeight, Bitmap.Config.ARGB_8888);
	}

	// 利用加权平均法将彩色图生成灰度图
	private static Bitmap getGrayImg(int imgTheWidth, int imgTheHeight, int[] imgThePixels) {

		// Weighted gray of each pixel, written back into the same array with alpha forced to
		// opaque. Example: bits 16–23 = 200, 8–15 = 100 and 0–7 = 50 give 60 + 59 + 5.5 = 124.5,
		// which truncates to 124 and is stored as 0xFF7C7C7C.
		for (int y = 0; y < imgTheHeight; y++) {
			for (int x = 0; x < imgTheWidth; x++) {
				int index = y * imgTheWidth + x;

				float a = (float) ((imgThePixels[index] & 0xff0000) >> 16);
				float b = (float) ((imgThePixels[index] & 0x00ff00) >> 8);
				float c = (float) ((imgThePixels[index] & 0x0000ff) >> 0);
				// 灰度计算公式 Gray=R*0.3+G*0.59+B*0.11
				int doubleY = (int) (a * 0.3 + b * 0.59 + c * 0.11);
				imgThePixels[index] = 0xff000000 | (doubleY << 16) | (doubleY << 8) | doubleY;
			}
		}
		// RGB_565 keeps only 5 or 6 bits per channel, so gray levels are rounded, but exact white
		// still reads back as -1, which the margin scans test for.
		Bitmap bitmap = Bitmap.createBitmap(imgTheWidth, imgTheHeight, Bitmap.Config.RGB_565);
		bitmap.setPixels(imgThePixels, 0, imgTheWidth, 0, 0, imgTheWidth, imgTheHeight);
		return bitmap;
	}

	// 根据七段像素个数和位置 判断最终结果
	private int getResult() {
		// The checks run in order and the first match wins, so the full seven-segment pattern
		// becomes 8 before any looser rule is tried. A single & between booleans evaluates both
		// sides but gives the same truth value as &&.
		if (l_top && l_bottom && r_top && r_bottom & top && middle && bottom) {
			return 8;
		}
		if (l_top && l_bottom && r_top && r_bottom & top && bottom && !middle) {
			return 0;
		}
		// 6 is accepted with or without the top bar, and 9 below is accepted with or without the
		// bottom bar.
		if ((l_top && l_bottom && r_bottom & top && middle && bottom && !r_top)
				|| (l_top && l_bottom && r_bottom & middle && bottom && !top && !r_top)) {
			return 6;
		}

		if ((l_top && r_top && r_bottom & top && middle && bottom && !l_bottom)
				|| (l_top && r_top && r_bottom & top && middle && !l_bottom && !bottom)) {
			return 9;

		}
		if (r_top && r_bottom & top && middle && bottom && !l_top && !l_bottom) {
			return 3;
		}
		if (l_top && r_bottom & top && middle && bottom && !l_bottom && !r_top) {
			return 5;
		}
		if (l_bottom && r_top && top && middle && bottom && !l_top && !r_bottom) {
			return 2;
		}
		if (l_top && r_bottom & r_top && middle && !top && !bottom && !l_bottom) {
			return 4;
		}
		if (r_top && r_bottom & top && !middle && !bottom && !l_top && !l_bottom) {
			return 7;
		}
		// 1 accepts either the two left verticals or the two right verticals on their own, with
		// every other segment off.
		if ((l_top && l_bottom && !top && !middle && !bottom && !r_top && !r_bottom)
				|| (r_top && r_bottom && !top && !middle && !bottom && !l_top && !l_bottom)) {
			return 1;
		}
		// -1 means the seven flags match none of the patterns above.
		return -1;
	}

	// 七段划分成7个方块，判断方块区域是否黑色像素占比超过阈值，超过则为某一段
	private boolean isSubBitSelect(SubBit sb, int type) {
		// Counts dark pixels in the half-open rectangle [startX, endX) x [startY, endY) of
		// srcImage and tests them against a share of its area: 15% when type is 0 and 20%
		// otherwise. Example: a 30x40 region has 1200 pixels, so type 0 needs at least 181 dark
		// pixels and type 1 at least 241.
		int startX = sb.getStartX();
		int startY = sb.getStartY();
		int endX = sb.getEndX();
		int endY = sb.getEndY();

		int sumNum = 0;
		for (int x = startX; x < endX; x++) {
			for (int y = startY; y < endY; y++) {
				int pixel = srcImage.getPixel(x, y);
				float blue = (float) ((pixel & 0x00ff0000) >> 16);
				float green = (float) ((pixel & 0x0000ff00) >> 8);
				float red = (float) ((pixel & 0x000000ff) >> 0);
				// Uses the same weights as getGrayImg: 0.3 on bits 16–23, 0.59 on bits 8–15 and
				// 0.11 on bits 0–7. A gray value of 160 or below counts as dark.
				int gray = (int) (blue * 0.3 + green * 0.59 + red * 0.11);
				if (gray <= 160) {// 区域阈值=0~160；黑色判断
					sumNum++;
				}
			}
		}
		// An empty region gives total_pixel 0, so the test below becomes 0 > 0 and returns false.
		int total_pixel = (endX - startX) * (endY - startY);
		Log.e("DBC choice", "sumNum--》" + (double) sumNum / total_pixel + "(" + sumNum + "," + total_pixel + ")");
		float f=type==0?0.15f:0.2f;
		return sumNum > (total_pixel * f);// 区域内占比阈值=0.15或0.2，超过该阈值为某一段
	}

	/**
	 * Draws the bitmap through a saturation matrix onto a new ARGB_8888 bitmap of the same size.
	 * At 0.6 the colours keep 60% of their saturation: 0 would be fully gray and 1 would leave
	 * them unchanged.
	 */
	public Bitmap changeBhd(Bitmap bitmap) {// 调饱和度
		Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.setSaturation(0.6f);// 0-1
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return bmp;
	}

	/**
	 * Multiplies R, G and B by 0.96875 and leaves alpha alone, drawing into a new bitmap; a
	 * channel value of 255 becomes about 247 and 64 becomes 62.
	 */
	public Bitmap changeDbd(Bitmap bitmap) {// 调对比度
		// 对比度矩阵
		Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		float mul = 0.96875f;
		float[] array2 = new float[] { mul, 0, 0, 0, 0, // red
				0, mul, 0, 0, 0, // green
				0, 0, mul, 0, 0, // blue
				0, 0, 0, 1, 0 };// alpha

		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(array2);

		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return bmp;
	}

	/**
	 * Adds 65 to R, G and B through the matrix's offset column, with results clamped to 255, so
	 * 100 becomes 165 and 200 becomes 255; alpha is copied unchanged.
	 */
	public Bitmap changeLiangdu(Bitmap bitmap) {// 调亮度
		Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		ColorMatrix cMatrix = new ColorMatrix();
		int mul = 65;
		float[] array = new float[] { 1, 0, 0, 0, mul, // red
				0, 1, 0, 0, mul, // green
				0, 0, 1, 0, mul, // blue
				0, 0, 0, 1, 0 };// alpha
		cMatrix.set(array);

		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return bmp;
	}

	public Bitmap getSrcImage() {
		return srcImage;
	}

	// 七段划分
	class SubBit {
		/**
		 * Rectangle bounds in srcImage pixels. SubBit is an inner class, so each instance also
		 * holds a reference to its DigitalImg.
		 */
		private int startX;
		private int startY;
		private int endX;
		private int endY;

		/**
		 * Arguments come as startX, endX, startY, endY, grouped by axis rather than in field
		 * order, and getXuehao passes them in that order.
		 */
		public SubBit(int startX, int endX, int startY, int endY) {
			this.startX = startX;
			this.startY = startY;
			this.endX = endX;
			this.endY = endY;
		}

		public int getEndX() {
			return endX;
		}

		public int getEndY() {
			return endY;
		}

		public int getStartX() {
			return startX;
		}

		public int getStartY() {
			return startY;
		}

		public void setEndX(int endX) {
			this.endX = endX;
		}

		public void setEndY(int endY) {
			this.endY = endY;
		}

		public void setStartX(int startX) {
			this.startX = startX;
		}

		public void setStartY(int startY) {
			this.startY = startY;
		}
	}

	/**
	 * Builds the seven segment rectangles from the image size, tests each one and returns
	 * getResult's digit. Example for a 100x200 image: uu = 20, third = 33 and na = 90. l_top spans
	 * x 0–33 and y 20–90, and l_bottom spans y 110–180. yu = 66 gives top y 0–66, middle 66–132
	 * and bottom 132–200, all across x 20–80, and the right pair spans x 66–100.
	 */
	public int getXuehao() {
		int width = this.srcImage.getWidth();
		int height = this.srcImage.getHeight();
		int uu = srcImage.getWidth() / 5;
		int third = width / 3;
		// The upper verticals end half a uu above the midline and the lower ones start half a uu
		// below it, which leaves a gap about uu tall around the center.
		int na = height / 2 - uu / 2;
		// 七段坐标
		SubBit l_top = new SubBit(0, third, uu, na);
		SubBit l_bottom = new SubBit(0, third, height / 2 + uu / 2, height - uu);
		// The three horizontal bands split the height into thirds that touch, and the last band
		// takes any remainder down to height.
		int yu = height / 3;
		SubBit top = new SubBit(uu, width - uu, 0, yu);
		SubBit middle = new SubBit(uu, width - uu, yu, yu * 2);
		SubBit bottom = new SubBit(uu, width - uu, yu * 2, height);
		SubBit r_top = new SubBit(third * 2, width, uu, na);
		SubBit r_bottom = new SubBit(third * 2, width, height / 2 + uu / 2, height - uu);
		// 判断依据(纵坐标)
		this.l_top =isSubBitSelect(l_top, 1);
		this.l_bottom = isSubBitSelect(l_bottom, 1);
		this.top = isSubBitSelect(top, 0);
		this.middle =  isSubBitSelect(middle, 0);
		this.bottom =  isSubBitSelect(bottom, 0);
		this.r_top = isSubBitSelect(r_top, 1);
		this.r_bottom = isSubBitSelect(r_bottom, 1);
		 Log.e("DBC choice", "l_top-->"+this.l_top);
		 Log.e("DBC choice", "l_bottom-->"+this.l_bottom);
		 Log.e("DBC choice", "top-->"+this.top);
		 Log.e("DBC choice", "middle-->"+this.middle);
		 Log.e("DBC choice", "bottom-->"+this.bottom);
		 Log.e("DBC choice", "r_top-->"+this.r_top);
		 Log.e("DBC choice", "r_bottom-->"+this.r_bottom);
		 // getResult reads only the flags, so the logged value equals the one returned below.
		 Log.e("DBC choice", "getResult-->"+getResult());
		return getResult();
	}

	/**
	 * Changes what the next getXuehao call measures; a bitmap set here is not brightened.
	 */
	public void setSrcImage(Bitmap srcImage) {
		this.srcImage = srcImage;
	}
}
