/*
 * Turns a photographed answer sheet into one image per question and a list of filled choices. The
 * constructor keeps the bitmap, builds a DecodeStringInBarcode holding the HomeworkInfo layout
 * from the decoded text, and copies the last three result points into valtezaResult. splitImage
 * then warps the sheet into layout coordinates with a ZXing PerspectiveTransform:
 * perspectiveTranformTypeTest handles homework type 3 or more, and perspectiveTranformType1
 * handles the rest. Each question region or option box is cropped, and option boxes are judged
 * filled by their share of dark pixels. Crops are saved as JPEG on external storage, and paths and
 * chosen options are written back into each QuestionInfo. The constructor must run before
 * splitImage or the static saveImg, because it sets the static activity both rely on.
 */
package com.google.zxing.client.android.process;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.R;
import com.google.zxing.client.homework.DecodeStringInBarcode;
import com.google.zxing.client.homework.HomeworkInfo;
import com.google.zxing.client.homework.QuestionInfo;
import com.google.zxing.client.homework.TLBR;
import com.google.zxing.client.homework.Triangle;
import com.google.zxing.client.homework.utils.ZxingUMengUtils;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.PerspectiveTransform;
import com.google.zxing.mumars.MMGridSampler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class SplitImage {

	private static final String TAG = "SplitImage";
	private static final int XUEHAO_SHORT = 6;
	private static final int XUEHAO_LONG = 18;
	private static final float Scale_Of_Image = 1;
	private static final int XUEHAO_PADDING = 0;
	private static final int XUEHAO_MARGIN = 0;

	//坐标系转换
	private static final float ANGLE2RADIAN = 0.01745328F;// 角度转为弧度
	/**
	 * Approximations of pi/180 and 180/pi; calculateAngle uses RADIAN2ANGLE to turn atan2 results
	 * into degrees.
	 */
	private static final float RADIAN2ANGLE = 57.295826F;// 弧度转为角度

	/**
	 * Fixed at false, so the constructor passes a scale of 1 to DecodeStringInBarcode and
	 * getChoiceResult always binarizes with HybridBinarizer before counting.
	 */
	private static final Boolean perspectTransformByBitMatrix = false;

	private Bitmap imgToDeal = null;
	private int width = 0, height = 0;
	/**
	 * barcodeResult keeps every point the decoder reported, while valtezaResult holds only the
	 * last three, in the same order.
	 */
	private Result barcodeResult = null,//条形码
			valtezaResult = null;
	private ResultPoint homeworkLT = null;
	/**
	 * Image pixels per outer-box layout unit, recomputed by each perspective method before
	 * sampling.
	 */
	private float ratioX = 1f, ratioY = 1f;
	private DecodeStringInBarcode barcodeInfo = null;
	private boolean isTest = false;
	/**
	 * -361 lies outside the 0 to 360 range that calculateAngle stores, so it marks an angle that
	 * has not been computed yet.
	 */
	private float angle = -361f;
	/**
	 * Its length, 26, sizes the per-block counter array in getChoiceResult, which limits how many
	 * option blocks can be counted.
	 */
	private String choiceAnswer = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Static and overwritten by every constructor call, so saveImg and
	 * sendMessageToCaptureActivity always use the most recently constructed instance's activity.
	 */
	private static CaptureActivity activity = null;

	/**
	 * The result must carry at least three points, because the last three are indexed from the
	 * end; with fewer, the index goes negative and construction throws.
	 */
	public SplitImage(CaptureActivity acti, Bitmap srcImage, Result result, final int imageStype) {
		//初始化对象
		activity = acti;
		barcodeResult = result;
		ResultPoint[] po = new ResultPoint[3];
		int len = barcodeResult.getResultPoints().length;
		for (int i = 0; i < 3; i++) {
			// Example: with six points, indices 3, 4 and 5 become valtezaResult points 0, 1 and 2.
			po[i] = barcodeResult.getResultPoints()[len - 3 + i];
		}
		valtezaResult = new Result(result.getText(), result.getRawBytes(), po,result.getBarcodeFormat(),result.getTimestamp());
		// Both branches keep the source bitmap unchanged, whatever the flag says.
		if (perspectTransformByBitMatrix) {
			imgToDeal = srcImage;
		} else {
			imgToDeal = srcImage;
		}

		width = srcImage.getWidth();
		height = srcImage.getHeight();

		// A NullPointerException while building DecodeStringInBarcode is only logged, and
		// barcodeInfo then stays null.
		try {
			String text = isTest ? "test" : barcodeResult.getText();
			if (perspectTransformByBitMatrix) {
				barcodeInfo = new DecodeStringInBarcode(activity, text, Scale_Of_Image,imageStype);
			} else {
				barcodeInfo = new DecodeStringInBarcode(activity, text, 1,imageStype);
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "SplitImage valtezaResult null");
		}
		// Runs last, because it reads both barcodeResult and valtezaResult.
		calculateAngle();
	}

	/**
	 * Measures the direction from barcode point 1 to point 2 in degrees. The y difference is
	 * negated because image y grows downward. Example: p1=(100,200) and p2=(100,0) give dx=0,
	 * dy=200, so the angle is 90. The same direction is computed from valtezaResult points 1 to 0,
	 * and a log line is written when the two differ by more than one degree; only the barcode
	 * angle is stored.
	 */
	private void calculateAngle() {
		ResultPoint[] zxingPoints = barcodeResult.getResultPoints();
		float dx_barcode = zxingPoints[2].getX() - zxingPoints[1].getX();
		float dy_barcode = zxingPoints[1].getY() - zxingPoints[2].getY();
		float angle_barcode = (float) Math.atan2(dy_barcode, dx_barcode)
				* RADIAN2ANGLE;
		// Moves atan2's negative half into 0 to 360; for example, -30 becomes 330.
		if (angle_barcode < 0) {
			angle_barcode += 360;
		}
		ResultPoint[] valtezaPoints = valtezaResult.getResultPoints();
		float dx_zxing = valtezaPoints[0].getX() - valtezaPoints[1].getX();
		float dy_zxing = valtezaPoints[1].getY() - valtezaPoints[0].getY();
		float angle_zxing = (float) Math.atan2(dy_zxing, dx_zxing)
				* RADIAN2ANGLE;

		if (angle_zxing < 0) {
			angle_zxing += 360;
		}
		if (Math.abs(angle_barcode - angle_zxing) > 1) {
			Log.d(TAG, "calculateAngle angle problem");
		}
		angle = angle_barcode;
	}

	/**
	 * Truncates each coordinate to an int and clamps it to 0..width and 0..height inclusive, so a
	 * point can land one past the last pixel.
	 */
	private ResultPoint checkPoint(ResultPoint point, int width, int height) {
		int x = Math.min(width, Math.max(0, (int) point.getX())), y = Math
				.min(height, Math.max(0, (int) point.getY()));
		return new ResultPoint(x, y);
	}

	/**
	 * Builds a mapping from the output grid rectangle (0,0)-(dimensionX,dimensionY) onto the four
	 * image points. Corners are paired in the order top-left, top-right, bottom-right,
	 * bottom-left, so output pixel (x,y) is read from the matching spot inside the quadrilateral.
	 */
	private static PerspectiveTransform createTransform(
			ResultPoint topLeft, ResultPoint topRight,
			ResultPoint bottomLeft, ResultPoint bottomRight,
			int dimensionX, int dimensionY) {

		float dimr = (float) dimensionX;
		float dimb = (float) dimensionY;

		return PerspectiveTransform.quadrilateralToQuadrilateral(0.0f, 0.0f,
				dimr, 0.0f, dimr, dimb, 0.0f, dimb, topLeft.getX(),
				topLeft.getY(), topRight.getX(), topRight.getY(),
				bottomRight.getX(), bottomRight.getY(), bottomLeft.getX(),
				bottomLeft.getY());
	}

	/**
	 * 自动裁切生成图片
	 * 
	 * @param isChoiceQuestion
	 *            该题是否是选择题
	 */
	private Bitmap cropImage(Bitmap source, int left, int top, int cropWidth,
			int cropHeight, int noOfQuestion, boolean isChoiceQuestion) {

		// Clamps the origin into the image, then trims the size to what remains past that origin.
		// Example: source 100x80, left=-10, top=70, 50x30 gives a crop at (0,70) of 50x10. An
		// origin at or past the far edge leaves a zero size, which Bitmap.createBitmap rejects, so
		// getCropBitmap returns null and callers treat that as failure.
		float boundTop = Math.max(0, top), boundLeft = Math.max(0, left);

		boundTop = Math.min(source.getHeight(), boundTop);
		boundLeft = Math.min(source.getWidth(), boundLeft);

		float boundHeight = Math.max(0, cropHeight), boundWidth = Math.max(0,
				cropWidth);
		boundHeight = Math.min(source.getHeight() - boundTop, boundHeight);
		boundWidth = Math.min(source.getWidth() - boundLeft, boundWidth);

		return getCropBitmap(source,(int)boundLeft,(int)boundTop,(int) boundWidth, (int)boundHeight);
	}

	/**
	 * 裁剪头尾无用图片
	 */
	private Bitmap cutRealImg(Bitmap bmp) {
		// Finds a box around the printed content and crops to it. A column or row qualifies once
		// its pixels with luma at or below 160 exceed half the height (for columns) or 30% of the
		// width (for rows). Scanning starts 6 columns and 2 rows in from each edge, and each side
		// is scanned inward from its own edge.
		int width = bmp.getWidth(), height = bmp.getHeight();
		int left = 0, top = 0, right = 0, bottom = 0;
		float threshold_rate_outter = .5f;
		float threshold_rate_inner = .3f;
		float rate_gray = 160f;
		double rate1 = 0.30 , rate2 = 0.59, rate3 = 0.11;

		// left
		innerLoop: for (int w = 6; w < width - 6; w++) {// 舍弃最左两个小格
			int dark_cnt = 0;
			for (int h = 2; h < height - 2; h++) {// 舍弃最上两个小格
				int pix = bmp.getPixel(w, h);
				float r = (pix & 0x00FF0000) >> 16;
				float g = (pix & 0x0000FF00) >> 8;
				float b = (pix & 0x000000FF);
				// Weighted luma with the 0.30/0.59/0.11 weights; 160 or below counts as dark.
				int tmp_rgb = (int) (r * rate1 + g * rate2 + b * rate3);
				if (tmp_rgb <= rate_gray) {
					dark_cnt++;
				}
				// Counting stops as soon as the threshold is passed, so a column qualifies partway
				// through its scan.
				if (dark_cnt > (height * threshold_rate_outter)) {
					left = w;
					break innerLoop;
				}
			}
		}

		// top
		outerLoop: for (int h = 2; h < height - 2; h++) {//舍弃最上两个小格
			int dark_cnt = 0;
			for (int w = 6; w < width - 6; w++) {//舍弃最左两个小格
				int pix = bmp.getPixel(w, h);
				float r = (pix & 0x00FF0000) >> 16;
				float g = (pix & 0x0000FF00) >> 8;
				float b = (pix & 0x000000FF);
				int tmp_rgb = (int) (r * rate1 + g * rate2 + b * rate3);
				if (tmp_rgb <= rate_gray) {
					dark_cnt++;
				}
				if (dark_cnt > (width * threshold_rate_inner)) {
					top = h;
					break outerLoop;
				}
			}
		}

		// right
		innerLoop: for (int w = width - 6; w > 6; w--) {
			int dark_cnt = 0;
			for (int h = height - 2; h > 2; h--) {
				int pix = bmp.getPixel(w, h);
				float r = (pix & 0x00FF0000) >> 16;
				float g = (pix & 0x0000FF00) >> 8;
				float b = (pix & 0x000000FF);
				int tmp_rgb = (int) (r * rate1 + g * rate2 + b * rate3);
				if (tmp_rgb <= rate_gray) {
					dark_cnt++;
				}
				if (dark_cnt > (height * threshold_rate_outter)) {
					right = w;
					break innerLoop;
				}
			}
		}

		// bottom
		outerLoop: for (int h = height - 2; h > 2; h--) {
			int dark_cnt = 0;
			for (int w = width - 6; w > 6; w--) {
				int pix = bmp.getPixel(w, h);
				float r = (pix & 0x00FF0000) >> 16;
				float g = (pix & 0x0000FF00) >> 8;
				float b = (pix & 0x000000FF);
				int tmp_rgb = (int) (r * rate1 + g * rate2 + b * rate3);
				if (tmp_rgb <= rate_gray) {
					dark_cnt++;
				}
				if (dark_cnt > (width * threshold_rate_inner)) {
					bottom = h;
					break outerLoop;
				}
			}
		}


		// If no edge pair qualifies, left and right both stay 0 and the original bitmap is
		// returned untouched and not recycled.
		if (right <= left || bottom <= top) {
			return bmp;
		} else {
			Bitmap result = cropImage(bmp, left, top, right - left, bottom
					- top);
			// After a crop the input is recycled, so callers must switch to the returned bitmap.
			if(!bmp.isRecycled()){
				bmp.recycle();
			}
			return result;
		}
	}

	/**
	 * 
	 * @param bitmap
	 * @param positionVec
	 * @return 选择数字数组
	 */
	private Vector<Integer> getChoiceResult(Bitmap bitmap,
			Vector<Integer> positionVec) {

		// First converts the bitmap to pure black and white through ZXing's HybridBinarizer. If
		// that throws NotFoundException, the original colors are kept, so any non-white gray then
		// counts as marked.
		Bitmap perspectiveBitmap = bitmap;
		if (!perspectTransformByBitMatrix) {
			int w = perspectiveBitmap.getWidth(), h = perspectiveBitmap
					.getHeight();
			int[] rgb = new int[w * h];
			perspectiveBitmap
					.getPixels(rgb, 0, w, 0, 0, w, h);
			RGBLuminanceSource source = new RGBLuminanceSource(w, h, rgb);
			BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
			BitMatrix matrix = null;
			try {
				matrix = bitmap1.getBlackMatrix();
				perspectiveBitmap = bitMatrix2RGBABitmap2(matrix,
						matrix.getWidth(), matrix.getHeight());
			} catch (NotFoundException e) {
				perspectiveBitmap = bitmap;
			}}
		Vector<Integer> result = new Vector<>();
		int blockNo = positionVec.size();
		if (blockNo == 0) {

		}else{
			// An empty positionVec or missing homework layout yields an empty vector.
			if (barcodeInfo == null || barcodeInfo.getHomework() == null) {
				
			} else {
				// Each block is counted over a fixed optionWidth by heightInChoiceQuestion window
				// starting at rowOffset, column 0.
				int w = barcodeInfo.getHomework().getOptionWidth(), h = barcodeInfo.getHomework().getHeightInChoiceQuestion();
				int total = w * h, rowOffset = 0;
				int len = choiceAnswer.length();
				int[] cntOfPix = new int[len];
				for (int i = 0; i < len; i++) {
					cntOfPix[i] = 0;
				}
				int colIndex = 0;
				// Each entry of positionVec is a block's height: the window for block i starts at
				// the sum of the earlier heights. Rows past the bitmap end the block early.
				for (Integer hh : positionVec) {
					for (int i = 0; i < h; i++) {
						int nextH = rowOffset + i;
						if (nextH < perspectiveBitmap.getHeight()) {
							for (int ww = 0; ww < w; ww++) {
								if (perspectiveBitmap.getPixel(ww, nextH) != Color.WHITE) {
									cntOfPix[colIndex]++;
								}
							}
						} else {
							break;
						}
					}
					rowOffset += hh;
					colIndex++;
				}
				for (int i = 0; i < blockNo; i++) {
					// A block is reported selected when more than 60% of its window is non-white.
					// Example: 40x20 gives 800 pixels, so more than 480 must be marked.
					if (cntOfPix[i] > total * .6f) {
						result.add(i);

					}
				}
			}
		}
		return result;
	}

	/*
	 * 裁切图片函数
	 * @param source 需要裁切的图片
	 * @param left 裁切开始X坐标
	 * @param top 裁切开始Y坐标
	 * @param width 裁切宽度
	 * @param height 裁切高度
	 */
	private Bitmap getCropBitmap(Bitmap source, int left, int top, int width, int height) {
		// When the source is smaller than the request in either dimension, the source is scaled up
		// by the larger of the two ratios and then cropped. Example: a 100x50 source with a 120x40
		// request uses 1.2, giving 120x60.
		Bitmap destBmp = null;
		try {
			int source_width = source.getWidth();
			int source_height = source.getHeight();
			if (source_width < width || source_height < height) {
				//如果现在要裁切的图片小于目标大小，则放大后裁切
				float scale = 1;
				float scale_w = ((float) width) / source_width;
				float scale_h = ((float) height) / source_height;
				if (scale_w > scale_h) {
					scale = scale_w;
				} else {
					scale = scale_h;
				}
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				Bitmap bmp = Bitmap.createBitmap(source, 0, 0, source_width, source_height, matrix, true);
				destBmp = Bitmap.createBitmap(bmp, left, top, width, height);
			} else {
				//如果现在要裁切的图片大于目标大小，则直接裁切
				destBmp = Bitmap.createBitmap(source, left, top, width, height);
			}
		} catch (Exception e) {
			// Any failure, such as a region outside the bitmap or a zero size, is logged and null
			// is returned.
			Log.d(TAG, "getAfterBitmap error", e);
		}
		return destBmp;
	}

	/**
	 * Reports a box as filled when pixels with luma at or below 160 exceed a share of its area:
	 * 40%, or 32% when schoolLevel is 3 or more. Example: a 30x20 box needs more than 240 dark
	 * pixels at 40%, or 192 at 32%. splitImage passes the homework type, so its type-3-and-up
	 * branch always uses 32% and the other branch 40%.
	 */
	private boolean isChoiceSelect(Bitmap paramBitmap,int schoolLevel)
	{
		float thres = 160f;
		double ratio0 = 0.3, ratio1 = 0.59, ratio2 = 0.11;
		float ratio_select = 0.4F;
		if(schoolLevel>=3) ratio_select = 0.32F;
		int bak_number = 0;
		int i = paramBitmap.getWidth();
		for(int j=0; j<i;j++){
			int temp = paramBitmap.getHeight();
			for(int k=0;k<temp;k++){
				int color = paramBitmap.getPixel(j, k);
				float r = (color&0xff0000)>>16;
				float g = (color&0xff00)>>8;
				float b = (color&0xff);
				int res = (int) (r * ratio0 + g * ratio1 + b * ratio2);
				if(res <= thres){
					bak_number ++ ;
				}
			}
		}
		Log.e("DBC", "占比--》"+(float) (bak_number*100)/(i* paramBitmap.getHeight()));
		if(bak_number > ratio_select * i* paramBitmap.getHeight()){

			return true;
		}
		return false;
	}

	/**
	 * Stacks two bitmaps vertically and returns null if either is null or recycled. Because the
	 * target width equals one of the two widths, rescaling at most one bitmap, with its aspect
	 * ratio kept, leaves both at that width. Example: top 100x50 and bottom 80x40 with isBaseMax
	 * give width 100; the bottom becomes 100x50 and the result is 100x100.
	 */
	public static Bitmap mergeBitmap_TB(Bitmap topBitmap, Bitmap bottomBitmap, boolean isBaseMax) {
		if (topBitmap == null || topBitmap.isRecycled() || bottomBitmap == null || bottomBitmap.isRecycled()) {
			return null;
		}
		int width;
		if (isBaseMax) {
			width = topBitmap.getWidth() > bottomBitmap.getWidth() ? topBitmap.getWidth() : bottomBitmap.getWidth();
		} else {
			width = topBitmap.getWidth() < bottomBitmap.getWidth() ? topBitmap.getWidth() : bottomBitmap.getWidth();
		}

		Bitmap resizedTopBmp;

		if (topBitmap.getWidth() != width) {
			resizedTopBmp = Bitmap.createScaledBitmap(topBitmap, width, (int) (topBitmap.getHeight() * 1f / topBitmap.getWidth() * width), false);
		} else if (bottomBitmap.getWidth() != width) {
			bottomBitmap = Bitmap.createScaledBitmap(bottomBitmap, width, (int) (bottomBitmap.getHeight() * 1f / bottomBitmap.getWidth() * width), false);
			resizedTopBmp = topBitmap;
		} else {
			resizedTopBmp = topBitmap;
		}

		int height = resizedTopBmp.getHeight() + bottomBitmap.getHeight();
		// The result takes the top bitmap's pixel config.
		Bitmap resultBmp = Bitmap.createBitmap(width, height, topBitmap.getConfig());
		Canvas canvas = new Canvas(resultBmp);
		Rect src1 = new Rect(0, 0, resizedTopBmp.getWidth(), resizedTopBmp.getHeight());
		Rect src2 = new Rect(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
		Rect dst2 = new Rect(0, resizedTopBmp.getHeight(), width, height);
		// Drawing with the same rectangle as source and destination places the top image unscaled
		// at the origin.
		canvas.drawBitmap(resizedTopBmp, src1, src1, null);
		canvas.drawBitmap(bottomBitmap, src2, dst2, null);
		return resultBmp;
	}

	private Bitmap perspectiveTranformType1() {

		// Output size is the inner box of the layout, in layout units.
		HomeworkInfo homework = barcodeInfo.getHomework();
		Log.e("DBC", "homework-->"+JSON.toJSONString(homework));
		float width = homework.getInner_r() - homework.getInner_l();
		float height = homework.getInner_b() - homework.getInner_t();

				
		//最终待透视校正的四个点
		ResultPoint topLeft = null, topRight = null, bottomLeft = null, bottomRight = null;
		//homework内部坐标系
		ResultPoint center_valtezaResult1 = valtezaResult.getResultPoints()[1], center_valtezaResult0 = valtezaResult.getResultPoints()[0], center_valtezaResult2 = valtezaResult.getResultPoints()[2];
		
		ResultPoint center_barcodeResult0 = barcodeResult.getResultPoints()[0], center_barcodeResult1 = barcodeResult.getResultPoints()[1], center_barcodeResult2 = barcodeResult.getResultPoints()[2];

		float initHy;
		// initHy is half the x distance between barcode points 1 and 2. The corner offsets scale
		// from it: dif = 1.5*initHy and diffNew = 7/16*initHy. Example: x=100 and x=260 give
		// initHy=80, dif=120 and diffNew=35.
		initHy = (center_barcodeResult2.getX() - center_barcodeResult1.getX()) /2f;// 定位点小方块初始斜边的一半
		//homework外部坐标系
		float lbX = (center_barcodeResult0.getX()+center_barcodeResult1.getX())/2f;
		// The point is the midpoint of barcode points 0 and 1, and rb is that point moved by the
		// vector from point 1 to point 2.
		float lbY = (center_barcodeResult0.getY()+center_barcodeResult1.getY())/2f;
		float rbX = lbX + (center_barcodeResult2.getX()-center_barcodeResult1.getX());
		float rbY = lbY + (center_barcodeResult2.getY()-center_barcodeResult1.getY());
		float dif = (float) initHy * 3 / 2f, diffNew = (float)7*initHy / 16f;
		// Two corners are pushed outward by diffNew across and by dif+5 downward. The other two,
		// built on valtezaResult points 0 and 2, are pushed outward by diffNew in both directions.
		topRight = new ResultPoint(rbX+diffNew, rbY+dif+5);//rightbottom
		topLeft = new ResultPoint(center_valtezaResult1.getX() - diffNew, center_valtezaResult1.getY() + dif+5);//leftbottom
		bottomLeft = new ResultPoint(center_valtezaResult0.getX() - diffNew, center_valtezaResult0.getY() - diffNew);
		bottomRight = new ResultPoint(center_valtezaResult2.getX() + diffNew, center_valtezaResult2.getY() - diffNew);
		
		// The full unwarped photo is written out on every call, before sampling.
		saveImg(imgToDeal, "fullImg");
		// Example: corners 900 pixels apart across an outer box 600 units wide give ratioX=1.5.
		ratioX = (bottomRight.getX() - bottomLeft.getX()) / (float)(homework.getOutter_r() - homework.getOutter_l());
		ratioY = (bottomLeft.getY() - topLeft.getY()) / (float)(homework.getOutter_b() - homework.getOutter_t());
	
		width = (int) width;
		height = (int) height;
		PerspectiveTransform transform = createTransform(topLeft, topRight, bottomLeft, bottomRight, (int) width, (int) height);
		// Any sampling exception becomes a null result, which splitImage reports as an
		// image-processing error.
		try {
			return sampleGrid(imgToDeal, transform, (int) width, (int) height);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Enlargement factor for perspectiveTranformTypeTest. Each failed sampling lowers it by 0.01,
	 * and it is never reset, so later calls on the same instance start from the reduced value.
	 */
	float scale = 1.05f;
	private Bitmap perspectiveTranformTypeTest(){
		// Output size is the outer box of the layout, in layout units.
		HomeworkInfo homework = barcodeInfo.getHomework();
		Log.e("DBC", "homework-->"+JSON.toJSONString(homework));
		float width = homework.getOutter_r() - homework.getOutter_l();
		float height = homework.getOutter_b() - homework.getOutter_t();

		//最终待透视校正的四个点
		ResultPoint topLeft = null, topRight = null, bottomLeft = null, bottomRight = null;
		//homework内部坐标系
		ResultPoint center_valtezaResult1 = valtezaResult.getResultPoints()[1], center_valtezaResult0 = valtezaResult.getResultPoints()[0], center_valtezaResult2 = valtezaResult.getResultPoints()[2];
			
		ResultPoint center_barcodeResult0 = barcodeResult.getResultPoints()[0], center_barcodeResult1 = barcodeResult.getResultPoints()[1], center_barcodeResult2 = barcodeResult.getResultPoints()[2];
		
		saveImg(imgToDeal, "fullImg");
		// 两条对角线的交点作为放大中心
		float centerPointX = crossPointX(center_valtezaResult1.getX(), center_valtezaResult1.getY(), center_valtezaResult2.getX(), center_valtezaResult2.getY(), 
				center_barcodeResult2.getX(), center_barcodeResult2.getY(), center_valtezaResult0.getX(), center_valtezaResult0.getY());
		// The center is where the line valtezaResult point 1 to point 2 crosses the line barcode
		// point 2 to valtezaResult point 0; both lines need a nonzero x span, because their slopes
		// divide by it.
		float centerPointY = crossPointY(center_barcodeResult2.getX(), center_barcodeResult2.getY(), 
				center_valtezaResult0.getX(), center_valtezaResult0.getY(), centerPointX);
		Log.e("DBC", "centerPoint-->("+centerPointX+","+centerPointY+")");
		ResultPoint centerPoint = new ResultPoint(centerPointX, centerPointY);
		// Each corner's x and y distances from the center, with the hypotenuse, go into a Triangle
		// so they can be scaled together.
		float x_valtezaResult1 = Math.abs(center_valtezaResult1.getX() - centerPointX),y_valtezaResult1 = Math.abs(center_valtezaResult1.getY() - centerPointY);
		float z_valtezaResult1 =  (float) Math.sqrt(x_valtezaResult1*x_valtezaResult1+y_valtezaResult1*y_valtezaResult1); 
		Triangle valtezaResult1 = new Triangle(x_valtezaResult1, y_valtezaResult1, z_valtezaResult1);

		float x_barcodeResult2 = Math.abs(center_barcodeResult2.getX() - centerPointX),y_barcodeResult2 = Math.abs(center_barcodeResult2.getY() - centerPointY);
		float z_barcodeResult2 =  (float) Math.sqrt(x_barcodeResult2*x_barcodeResult2+y_barcodeResult2*y_barcodeResult2); 
		Triangle barcodeResult2 = new Triangle(x_barcodeResult2, y_barcodeResult2, z_barcodeResult2);
		
		float x_valtezaResult0 = Math.abs(center_valtezaResult0.getX() - centerPointX),y_valtezaResult0 = Math.abs(center_valtezaResult0.getY() - centerPointY);
		float z_valtezaResult0 =  (float) Math.sqrt(x_valtezaResult0*x_valtezaResult0 + y_valtezaResult0*y_valtezaResult0);
		Triangle valtezaResult0 = new Triangle(x_valtezaResult0, y_valtezaResult0, z_valtezaResult0);
		
		float x_valtezaResult2 = Math.abs(center_valtezaResult2.getX() - centerPointX),y_valtezaResult2 = Math.abs(center_valtezaResult2.getY() - centerPointY);
		float z_valtezaResult2 =  (float) Math.sqrt(x_valtezaResult2*x_valtezaResult2+y_valtezaResult2*y_valtezaResult2); 
		Triangle valtezaResult2 = new Triangle(x_valtezaResult2, y_valtezaResult2, z_valtezaResult2);

		Triangle valtezaResult1_big = new Triangle(valtezaResult1.getX()*scale,valtezaResult1.getY()*scale,valtezaResult1.getHy()*scale);
		Triangle barcodeResult2_big = new Triangle(barcodeResult2.getX()*scale,barcodeResult2.getY()*scale,barcodeResult2.getHy()*scale);
		Triangle valtezaResult0_big = new Triangle(valtezaResult0.getX()*scale,valtezaResult0.getY()*scale,valtezaResult0.getHy()*scale);
		Triangle valtezaResult2_big = new Triangle(valtezaResult2.getX()*scale,valtezaResult2.getY()*scale,valtezaResult2.getHy()*scale);
		
		// Each corner moves away from the center by (scale-1) times its x and y distances, in a
		// fixed direction per corner. Example: at scale 1.05, a corner 200 left and 100 above the
		// center moves 10 further left and 5 further up. Only the x and y legs affect the
		// position.
		float topLeftX = center_valtezaResult1.getX() - Math.abs(valtezaResult1_big.getX()-valtezaResult1.getX());
		float topLeftY  = center_valtezaResult1.getY() - Math.abs(valtezaResult1_big.getY() - valtezaResult1.getY());
		topLeft = new ResultPoint(topLeftX, topLeftY);//leftbottom
		
		float topRightX = center_barcodeResult2.getX() + Math.abs(barcodeResult2_big.getX()-barcodeResult2.getX());
		float topRightY = center_barcodeResult2.getY() - Math.abs(barcodeResult2_big.getY() - barcodeResult2.getY());
		topRight = new ResultPoint(topRightX, topRightY);// rightbottom
		
		float bottomLeftX = center_valtezaResult0.getX() - Math.abs(valtezaResult0_big.getX()-valtezaResult0.getX());
		float bottomLeftY = center_valtezaResult0.getY() + Math.abs(valtezaResult0_big.getY() - valtezaResult0.getY());
		bottomLeft = new ResultPoint(bottomLeftX, bottomLeftY);// lefttop
		
		float bottomRightX = center_valtezaResult2.getX() + Math.abs(valtezaResult2_big.getX()-valtezaResult2.getX());
		float bottomRightY = center_valtezaResult2.getY() + Math.abs(valtezaResult2_big.getY() - valtezaResult2.getY());
		bottomRight = new ResultPoint(bottomRightX, bottomRightY);
		
		ratioX = (bottomRight.getX() - bottomLeft.getX()) / (float)(homework.getOutter_r() - homework.getOutter_l());
		ratioY = (bottomLeft.getY() - topLeft.getY()) / (float)(homework.getOutter_b() - homework.getOutter_t());
	
		width = (int) width;
		height = (int) height;
		PerspectiveTransform transform = createTransform(topLeft, topRight, bottomLeft, bottomRight, (int) width, (int) height);
		Bitmap bitmap;
		try {
			bitmap = sampleGrid(imgToDeal, transform, (int) width, (int) height);
		} catch (Exception e) {
			e.printStackTrace();
			// 缩小放大比例后重试，无法再缩小时放弃
			if(scale>1){
				scale -= 0.01f;
				return perspectiveTranformTypeTest();
			}
			return null;
		}
		// The warped image is enlarged by the same scale, so a 600x800 outer box at 1.05 comes
		// back near 630x840. splitImage re-centers the layout by half the excess.
		return  setImgSize(bitmap, bitmap.getWidth()*scale, bitmap.getHeight() * scale);
	}

	private static Bitmap sampleGrid(Bitmap image, PerspectiveTransform transform,
			int width, int height) throws NotFoundException {
		// Delegates to the MMGridSampler singleton; a NotFoundException from it reaches the
		// callers, which catch it as a generic Exception.
		MMGridSampler sampler = MMGridSampler.getInstance();
		return sampler.sampleGrid(image, width,height, transform);
	}

	public static void saveImg(Bitmap bitmap,final String paramString) {
		

		try {
			// Writes the bitmap as a quality-100 JPEG named after paramString in a Temp folder on
			// external storage, replacing any file of that name. It then asks the media scanner to
			// index the file; Android N and later get a FileProvider URI, using the package name
			// plus ".fileProvider" as authority. Every exception, including a null bitmap or an
			// unset activity, is printed and swallowed.
			final String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/StudyDesk/Student/Image/Temp/";
			File sdCardDir = new File(path);
			if(!sdCardDir.exists()){
				sdCardDir.mkdirs();
			}
			File temp = new File(path+paramString+".jpg");
			FileOutputStream out = new FileOutputStream(temp);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", temp);
			} else {
				uri = Uri.fromFile(temp);
			}
			activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
					uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	private void sendMessageToCaptureActivity() {
		// Waits 500 ms on a new thread, then posts split_over to the activity's handler. The
		// message is obtained before the wait, and an interrupt skips sending it. Each return path
		// of splitImage calls this.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Handler handler = activity.getHandler();
				Message message = Message.obtain(handler,
						R.id.split_over, null);
				try {
					Thread.sleep(500);
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static Bitmap setImgSize(Bitmap bm, float newWidth, float newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// Separate x and y factors let the output reach both target sizes; for example, 100x50 to
		// 105x52.5 gives 1.05 on each axis, and the platform rounds the final pixel size.
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,true);
		return newbm;
	}

	/**
	 * 二值化
	 * 
	 * @param graymap
	 * @return Bitmap
	 */
	public Bitmap binarization(Bitmap graymap) {
		int w = graymap.getWidth();
		int h = graymap.getHeight();
		int total = 0;
		// First pass sums luma over every pixel into an int, and the mean then becomes the
		// threshold.
		for (int i = 0; i < w; ++i) {
			for (int j = 0; j < h; ++j) {
				int color = graymap.getPixel(i, j);
				float r = (color & 0x00FF0000) >> 16;
				float g = (color & 0x0000FF00) >> 8;
				float b = (color & 0x000000FF);
				total += (int) (r * 0.3 + g * 0.59 + b * 0.11);
			}
		}
		total /= (w * h);
		// A mutable ARGB_8888 copy is written, so the input bitmap is left unchanged.
		Bitmap result = graymap.copy(Bitmap.Config.ARGB_8888, true);
		for (int i = 0; i < w; ++i) {
			for (int j = 0; j < h; ++j) {
				int pix = result.getPixel(i, j);
				int alpha = pix & 0xff000000;
				float r = (pix & 0x00FF0000) >> 16;
				float g = (pix & 0x0000FF00) >> 8;
				float b = (pix & 0x000000FF);
				// Luma at or below the mean becomes black and anything above becomes white, with
				// alpha kept. Example: mean 140 turns luma 150 white and luma 140 black.
				int zhi = (int) (r * 0.3 + g * 0.59 + b * 0.11) <= total ? 0x00 : 0xff;
				pix = alpha | zhi << 16 | zhi << 8 | zhi;
				result.setPixel(i, j, pix);
			}
		}
		return result;
	}
	
	public Bitmap bitMatrix2RGBABitmap2(BitMatrix matrix, int w, int h) {
		
		// Set matrix bits become black pixels and clear bits white, row by row.
		int[] rgbPixels = new int[w * h];
		for (int j = 0; j < h; ++j) {
			for (int i = 0; i < w; ++i) {
				rgbPixels[j * w + i] = matrix.get(i, j)? Color.BLACK : Color.WHITE;
			}
		}

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.setPixels(rgbPixels, 0, w, 0, 0, w, h);

		return bmp;
	}

	public HomeworkInfo getHomework(){
		return barcodeInfo.getHomework();
	}

	/**
	 * 二进制数组转为RGBAbitmap
	 * @param data
	 * @param Image_width
	 * @param Image_height
	 * @return
	 */
	public  Bitmap rawByteArray2RGBABitmap2(byte[] data, int Image_width, int Image_height) {
		// Reads a Y plane of width*height bytes followed by interleaved chroma, one byte pair per
		// 2x2 block, the first read as U and the second as V, so data must hold at least 1.5 times
		// width*height bytes.
		final int frameSize = Image_width * Image_height;
		int[] rgba = new int[frameSize];
		for (int y = 0; y < Image_height; y++) {
			for (int x = 0; x < Image_width; x++) {
				int Y = data[y * Image_width + x] & 0xff;
				int U = data[frameSize + (y >> 1) * Image_width + (x & ~1) + 0] & 0xff;
				int V = data[frameSize + (y >> 1) * Image_width + (x & ~1) + 1] & 0xff;
				if (Y < 16) {
					Y = 16;
				}
				// Converts with video-range coefficients after lifting Y to at least 16. Example:
				// Y=16 with U=V=128 gives 0 on every channel, and Y=235 gives about 254.9, which
				// rounds to 255.
				float C = Y - 16;
				float D = U - 128;
				float E = V - 128;

				int R = Math.round(1.164f * C + 1.596f * E);
				int G = Math.round(1.164f * C - 0.813f * E - 0.391f * D);
				int B = Math.round(1.164f * C + 2.018f * D);

				R = R < 0 ? 0 : R > 255 ? 255 : R;
				G = G < 0 ? 0 : G > 255 ? 255 : G;
				B = B < 0 ? 0 : B > 255 ? 255 : B;

				// B is packed into bits 16 to 23 and R into bits 0 to 7, under an opaque alpha.
				rgba[y * Image_width + x] = 0xff000000 + (B << 16) + (G << 8)
						+ R;
			}
		}

		Bitmap bmp = Bitmap.createBitmap(Image_width, Image_height, Bitmap.Config.ARGB_8888);
		bmp.setPixels(rgba, 0, Image_width, 0, 0, Image_width, Image_height);

		return bmp;
	}

	/**
	 *
	 * @return 作业信息，失败时为 null
	 */
	public HomeworkInfo splitImage() {

		// Without a decoded layout, no warp or crop is attempted and the activity is told to move
		// on.
		if (barcodeInfo.getHomework() == null ) {
			//没有获取到信息,然后进行下一张拍摄
			sendMessageToCaptureActivity();
			return null;
		}
		HomeworkInfo homework = barcodeInfo.getHomework();
		List<QuestionInfo> questions = homework.getQuestionList();
		int noOfQuestion = 0;// 题目编号
		if(homework.getType()>=3){
			// Layouts of type 3 or more are warped with the enlarged-corner method and cropped by
			// absolute option and question rectangles.
			Bitmap perspectiveBitmap = perspectiveTranformTypeTest();
			if (perspectiveBitmap == null) {
				///透视失败
				barcodeInfo.dismissProgressDialogAndToast(R.string.image_process_error);
				ZxingUMengUtils.onOnePageFaildWrongbook(activity,activity.getString(R.string.image_process_error));
				sendMessageToCaptureActivity();
				return null;//透视失败
			}else{
				//截取答案区域
				float offsetX =  (perspectiveBitmap.getWidth()- (homework.getOutter_r() - homework.getOutter_l()) )/2;
				float offsetY =  (perspectiveBitmap.getHeight()- (homework.getOutter_b() - homework.getOutter_t()) )/2;
				
				ResultPoint center_valtezaResult1 = valtezaResult.getResultPoints()[1];
				for (QuestionInfo args : questions) {
					final int QT = args.getQT();
					noOfQuestion++;
					// Built from the question counter, layout IDs, a random number from 0 to 99
					// and the time; saveImg appends .jpg, and the same string is stored on the
					// question.
					String picPath = noOfQuestion + "_"+homework.getStudentID() + "_"+homework.getClassID() + "_"+homework.getHomeworkOrWrongBookID()+"_"+args.getQI()+"_"+new Random().nextInt(100)+"_"+System.currentTimeMillis();

					// The two conditions are complements, so each question takes exactly one
					// branch: the whole region for QT 3 and above except 7, and per option
					// otherwise.
					if (QT >= 3 && QT != 7) {
						// Despite its name, "right" holds the left edge. The width is measured
						// from the clamped edge, so the region's right side stays put. Example:
						// left -20 and right 100 with offset 15 give edge 0 and width 115.
						int right = (int) (args.getPosition().getLeft()+offsetX);
						if(right<0) right=0;
						int top = (int) (args.getPosition().getTop()+offsetY);
						int w = (int) Math.abs(args.getPosition().getRight()+offsetX-right);
						int h = (int) Math.abs(args.getPosition().getBottom()+offsetY-top);

						Bitmap afterSplite = cropImage(perspectiveBitmap, right, top, w, h, 0, true);
						saveImg(afterSplite, picPath);
						args.setPicPath(picPath);
						if (afterSplite == null) {
							sendMessageToCaptureActivity();
							return null;
						}
					} else if (QT < 3 || QT == 7) {
						ArrayList<Bitmap> optionList = new ArrayList<Bitmap>();
						// A failed option crop ends the whole page with null.
						for (int option = 0; option < args.getOptionList().size(); option++) {
							TLBR tlbr = args.getOptionList().get(option);
							int right = (int) (tlbr.getLeft()+offsetX);
							if(right<0) right=0;
							int top = (int) (tlbr.getTop()+offsetY);
							int w = (int) Math.abs(tlbr.getRight()+offsetX-right);
							int h = (int) Math.abs(tlbr.getBottom()+offsetY-top);
							Bitmap afterSplite = cropImage(perspectiveBitmap, right, top, w, h, option, true);
							if (afterSplite == null) {
								sendMessageToCaptureActivity();
								return null;
							}
							// Each option is binarized by its own mean for the merged picture; the
							// fill check reads the unbinarized crop.
							Bitmap after = binarization(afterSplite);
							// The fill check reads the crop before binarization, at the 32%
							// threshold that applies to types 3 and up.
							if (isChoiceSelect(afterSplite,homework.getType())) {// 判断是否被选中
								args.addChoiceResult(option);
							}
							optionList.add(after);
						}
						Bitmap mergeChoices = null;
						// Folds the option images into one column in order; with a single option
						// the loop does nothing, and that option is used alone below.
						for (int option = 0; option < optionList.size() - 1; option++) {
							if (mergeChoices == null) {
								mergeChoices = mergeBitmap_TB(optionList.get(option), optionList.get(option + 1), true);
							} else {
								mergeChoices = mergeBitmap_TB(mergeChoices,optionList.get(option + 1), true);
							}
						}
						// An empty option list leaves mergeChoices null, so nothing is saved and
						// no path is set.
						if (mergeChoices == null && !optionList.isEmpty()) {
							mergeChoices = optionList.get(0);
						}
						if (mergeChoices != null) {
							saveImg(mergeChoices, picPath);
							args.setPicPath(picPath);
						}
					}
				}
			}
			sendMessageToCaptureActivity();
			return this.barcodeInfo.getHomework();
		}
		// Lower types use the fixed-offset corner method, sampled at inner-box size without
		// enlargement.
		Bitmap perspectiveBitmap = perspectiveTranformType1();
		
		if (perspectiveBitmap == null) {
			///透视失败
			barcodeInfo.dismissProgressDialogAndToast(R.string.image_process_error);
			ZxingUMengUtils.onOnePageFaildWrongbook(activity,activity.getString(R.string.image_process_error));
			sendMessageToCaptureActivity();
			return null;
		}
		saveImg(perspectiveBitmap, "/MicroDoctor_01_perspectImg");

		// Two-column layout: column 0 starts at x 0 and any other column at half the inner width.
		int w = homework.getInner_r() - homework.getInner_l();
		int h = 0;
		for (QuestionInfo args : questions) {
			final int QT = args.getQT();
			int top = args.getTop();
			// Questions starting below the warped image are skipped, but still advance the
			// counter.
			if (top > perspectiveBitmap.getHeight()) {
				noOfQuestion++;
				continue;
			}
			int column = args.getColumn();
			int left = column == 0 ? 0: (w / 2);
			h = 0;
			// A question's height is the sum of its heightVec entries.
			for (Integer height : args.getHeightVec()) {
				h += height.intValue();
			}
			// Questions with more than one height entry use the option width, and the rest use the
			// non-option width.
			int W_itemOfChoise = args.getHeightVec().size() > 1 ? homework.getOptionWidth(): homework.getNotOptionWidth();
			int CH = barcodeInfo.getHomework().getCH();
			//针对跨两页的处理
			int touch = top+h, left_touch = 0;
			// A question running past CH is cut at CH, and a second part of the overflow height is
			// taken from the top of the next column at getLeft2 and stacked below.
			if(touch > CH){
				// Example: top 700, height 200 and CH 800 give a touch of 900, so 100 rows are
				// taken here and 100 from the top of the next column.
				left_touch = touch - CH;
				h = CH - top;
			}
			String picPath = ""+System.currentTimeMillis()+homework.getStudentID() + homework.getClassID()+homework.getHomeworkOrWrongBookID()+args.getQI()+new Random().nextInt(100);
			// Odd QT values are saved as one region image; even values are judged option by
			// option.
			if (QT % 2 == 1) {
				Bitmap afterSplite;
				afterSplite = cropImage(perspectiveBitmap, left, top, W_itemOfChoise, h, noOfQuestion, true);
				if(left_touch != 0){//拼接矫正
					afterSplite = mergeBitmap_TB(afterSplite, cropImage(perspectiveBitmap, barcodeInfo.getHomework().getLeft2(), 0, W_itemOfChoise, left_touch, noOfQuestion, args.getQT() == 1), true);
				}
				// Checked after merging, because mergeBitmap_TB also returns null when either
				// piece is null.
				if (afterSplite == null) {
					barcodeInfo.dismissProgressDialogAndToast(R.string.image_process_error);
					ZxingUMengUtils.onOnePageFaildWrongbook(activity,activity.getString(R.string.image_process_error));
					sendMessageToCaptureActivity();
					return null;
				}
				saveImg(afterSplite, picPath);
				args.setPicPath(picPath);
			} else {
				// Each option box comes from the center lists, so centerYVec must have at least as
				// many entries as centerXVec.
				ArrayList<Integer> vec_x = args.getCenterXVec();
				ArrayList<Integer> vec_y = args.getCenterYVec();
				
				int choiceheight = homework.getHeightInChoiceQuestion();
				int choicewidth = homework.getOptionWidth();
				int offset_width = choicewidth/2, offset_height = choiceheight/2;
				int noOfOption = 0;
				ArrayList<Bitmap> afterSpliteList = new ArrayList<>();
				for(int i=0;i<vec_x.size();i++){
					int center_x = vec_x.get(i), center_y = vec_y.get(i);
					// Example: center (120,60) with a 40x20 option gives a box starting at
					// (100,50).
					int leftSelf = center_x - offset_width, topSelf = center_y - offset_height;
					Bitmap afterSplite = cropImage(perspectiveBitmap, leftSelf, topSelf, choicewidth, choiceheight, noOfQuestion, false);
					if (afterSplite == null) {
						barcodeInfo.dismissProgressDialogAndToast(R.string.image_process_error);
						ZxingUMengUtils.onOnePageFaildWrongbook(activity,activity.getString(R.string.image_process_error));
						sendMessageToCaptureActivity();
						return null;
					}
					// Here the homework type is below 3, so a box counts as filled above 40% dark
					// pixels.
					if (isChoiceSelect(afterSplite, homework.getType())) {// 判断是否被选中
						args.addChoiceResult(noOfOption);
						Log.d(TAG, "isSelect:"+noOfOption);
					}
					noOfOption++;
					afterSpliteList.add(afterSplite);
				}
				
				Bitmap mergeChoices = null;
				for (int option = 0; option < afterSpliteList.size() - 1; option++) {
					if (mergeChoices == null) {
						mergeChoices = mergeBitmap_TB(afterSpliteList.get(option), afterSpliteList.get(option + 1), true);
					} else {
						mergeChoices = mergeBitmap_TB(mergeChoices,afterSpliteList.get(option + 1), true);
					}
				}
			}
			// The counter advances once per processed question, in layout order.
			noOfQuestion++;
		}
		sendMessageToCaptureActivity();
		return this.barcodeInfo.getHomework();
	}

	/**
	 * BitMatrix counterpart of the Bitmap sampler, using ZXing's GridSampler with the same
	 * transform and size convention.
	 */
	private static BitMatrix sampleGrid(BitMatrix image, PerspectiveTransform transform,
			int width, int height) throws NotFoundException {
		GridSampler gridSampler = GridSampler.getInstance();
		return gridSampler.sampleGrid(image, width,height, transform);
	}

	/**
	 * Same clamping as the seven-argument overload; cutRealImg resolves here because it passes
	 * only five arguments.
	 */
	private Bitmap cropImage(Bitmap source, float left, float top, float cropWidth, float cropHeight){
		float boundTop = Math.max(0, top), boundLeft = Math.max(0, left);

		boundTop = Math.min(source.getHeight(), boundTop);
		boundLeft = Math.min(source.getWidth(), boundLeft);

		float boundHeight = Math.max(0, cropHeight), boundWidth = Math.max(0,cropWidth);
		boundHeight = Math.min(source.getHeight() - boundTop, boundHeight);
		boundWidth = Math.min(source.getWidth() - boundLeft, boundWidth);

		return getCropBitmap(source,(int)boundLeft,(int)boundTop,(int) boundWidth, (int)boundHeight);
	}

	private float crossPointX(float valteza1x1,float valteza1y1,float valteza2x1,float valteza2y1,float barcodex1,float barcodey1,float valteza0x1,float valteza0y1){
		// Intersection x of two lines, each given by two points, from equating y = m1(x - x1) + y1
		// and y = m2(x - x3) + y3: x = (m1*x1 - m2*x3 + y3 - y1) / (m1 - m2). Parallel lines make
		// the divisor zero.
		float up = valteza1x1 * (valteza1y1-valteza2y1)/(valteza1x1-valteza2x1) - barcodex1 * (barcodey1-valteza0y1)/(barcodex1-valteza0x1)
				+barcodey1 - valteza1y1;
		float down = (valteza1y1-valteza2y1)/(valteza1x1-valteza2x1) - (barcodey1-valteza0y1)/(barcodex1-valteza0x1);
		return up/down;
	}
	
	/**
	 * Evaluates the line through the two given points at x, which gives the intersection's y when
	 * called with the x from crossPointX.
	 */
	private float crossPointY(float valteza1x1,float valteza1y1,float valteza2x1,float valteza2y1,float x){
		return (valteza2y1-valteza1y1) *(x-valteza1x1) /(valteza2x1-valteza1x1) +valteza1y1;
	}

}
