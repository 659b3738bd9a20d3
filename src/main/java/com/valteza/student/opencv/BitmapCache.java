/*
 * Holds the photo, selected region and result bitmaps in static fields so activities can share
 * them without intents. Each setter recycles the bitmap it replaces, and recycleAll recycles and
 * clears all three.
 */
package com.valteza.student.opencv;

import android.graphics.Bitmap;

public class BitmapCache {
	public static Bitmap photoBitmap;
	public static Bitmap roiBitmap;
	public static Bitmap resultBitmap;
	/**
	 * Set together with roiBitmap by setRoiBitmap; recycleAll leaves it and scale unchanged.
	 */
	public static double roiRate;
	
	public static double scale = 1.0;
	
	public static void recycleAll() {
		if(photoBitmap!=null&&!photoBitmap.isRecycled()) {
			photoBitmap.recycle();
			photoBitmap = null;
		}
		if(resultBitmap!=null&&!resultBitmap.isRecycled()) {
			resultBitmap.recycle();
			resultBitmap = null;
		}
		
		if(roiBitmap!=null && !roiBitmap.isRecycled()) {
			roiBitmap.recycle();
			roiBitmap = null;
		}
	}

	/**
	 * Callers hand over ownership. The previous bitmap is recycled, so nothing may still be
	 * drawing it.
	 */
	public static void setRoiBitmap(Bitmap bitmap,double rate){
		if(roiBitmap!=null&&!roiBitmap.isRecycled()) {
			roiBitmap.recycle();
		}

		roiBitmap=bitmap;
		roiRate=rate;
	}

	public static void setPhotoBitmap(Bitmap photo){
		if(photoBitmap !=null&&!photoBitmap.isRecycled()) {
			photoBitmap.recycle();
		}
		photoBitmap=photo;
	}

	public static void setResultBitmap(Bitmap result){
		if(resultBitmap!=null&&!resultBitmap.isRecycled()) {
			resultBitmap.recycle();
		}
		resultBitmap=result;
	}
}
