/*
 * Finds positioning marks in a bitmap. The constructor first turns the bitmap, in place, into pure
 * black and white pixels. It then visits every black pixel and keeps those where a fixed 14-pixel
 * black/white run pattern matches both horizontally and vertically around it. Each match becomes a
 * ResultPoint in m_posVec, which callers read through getPosVec.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.ResultPoint;

import java.util.Vector;

public class CheckSpecialZone {
    private static final String TAG = "CheckSpecialZone";
    
    private static final int CENTER_QUORUM = 2;
    protected static final int MIN_SKIP = 3; // 1 pixel/module times 3 modules/center
    protected static final int MAX_MODULES = 57;
	/**
	 * Changed in place by imgBinary, so setPixel needs a mutable Bitmap, and the caller's pixels
	 * are overwritten.
	 */
	private Bitmap m_image = null;
	private Vector<ResultPoint> m_posVec = new Vector<ResultPoint>();
	private boolean hasSkipped;
    /**
     * Binarizing must come first, because the pattern check compares pixels exactly against
     * Color.BLACK and Color.WHITE.
     */
    public CheckSpecialZone(Bitmap img) {
    	m_image = img;
    	m_posVec.clear();
    	long t1 = System.currentTimeMillis();
    	imgBinary();
    	long t2 = System.currentTimeMillis();
    	Log.d(TAG,"CheckSpecialZone imgBinary in " + (t2-t1) + " ms");
    	getSpecialPoint();
    	Log.d(TAG,"CheckSpecialZone getSpecialPoint in " + (System.currentTimeMillis() - t2) + " ms");
    }
    
    private boolean checkSpecialByState(int x, int y) {
    	if (m_image == null){
    		Log.e(TAG, "CheckSpecialZone image error");
    		return false;
    	}
    	return checkSpecial(x, y);
    	
    }

    //定位点
    private boolean checkSpecial(int posx, int posy) {
    	// Tests the pattern centered on the pixel, first along its row, then, only if that passes,
    	// along its column.
    	Vector<int[]> special = new Vector<int[]>();
    	int[] tmp = {
            Color.BLACK,Color.BLACK,Color.WHITE,Color.WHITE,Color.BLACK,Color.BLACK,
    		Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK,
    		Color.WHITE,Color.WHITE,
    		Color.BLACK,Color.BLACK
    		};
    	special.add(tmp);
    	// 某个 定位点的初始坐标
    	int startX = posx;
    	int startY = posy;
        int width = m_image.getWidth();
        int height = m_image.getHeight();
    	for(int k = 0; k < special.size();k++) {
    		int[] tmp_special = special.get(k);
    		int size_tmp = tmp_special.length;
    		// For the 14-entry pattern, 14 * 0.9 = 12.6 truncates to 12, so up to two mismatched
    		// pixels are tolerated in each direction.
    		int pass_percent = (int) (size_tmp * 0.9f);
    		// The scan starts half a pattern before the center, here startX - 7, and pairs each
    		// pixel with one pattern entry. Pixels left of the image are skipped and count as
    		// misses; reaching the right edge ends the scan.
    		int i, j, posCount=0;
    		// 横向检查
    		for (i = startX-tmp_special.length / 2, j = 0, posCount = 0; (j < tmp_special.length) && i < (startX+tmp_special.length); i ++, j ++) {
    			if (i < 0)
    				continue;
    			if (i >= width)
    				break;
    			if (m_image.getPixel(i, startY) == tmp_special[j])
    				posCount++;
    		}
    		if (posCount >= pass_percent) {
    			// 竖向检查
    			for (i = startY-tmp_special.length / 2, j = 0, posCount = 0; (j < tmp_special.length) && i < (startY+tmp_special.length); i ++, j ++) {
    				if (i < 0)
        				continue;
        			if (i >= height)
        				break;
    				if (m_image.getPixel(startX, i) == tmp_special[j])
    					posCount++;
    			}
    			if (posCount >= pass_percent) {
    				return true;
    			}
    		}
    	}
    	return false;
    }
    

    /**
     * Grey pixels split at 128 inclusive, and colored pixels split on weighted luminance, so every
     * pixel ends up exactly black or white.
     */
    private void imgBinary() {
    	if (m_image == null){
    		Log.e(TAG, "CheckSpecialZone image error");
    		return;
    	}
    	int e;
    	double gray;
    	int width = m_image.getWidth();
    	int height = m_image.getHeight();
        final int c_length = 4;
        Vector<Integer> v_color_len = new Vector<Integer>();
        for (e = 0; e < c_length; e ++) {
        	v_color_len.add(0);
        }
        for (int h = 0; h < height; h ++) {
        	for (int w = 0; w < width; w ++) {
        		e = m_image.getPixel(w, h);
        		int r = (e & 0xFF0000) >> 16;
        		int g = (e & 0x00FF00) >> 8;
        		int b = (e & 0x0000FF);
        		if ( r == g && r == b) {
        			if (r <= 128) {
        				m_image.setPixel(w, h, Color.BLACK);
        			} else {
        				m_image.setPixel(w, h, Color.WHITE);
        			}
        		} else {
        			// Example: r=200, g=100, b=50 gives 60 + 59 + 5.5 = 124.5, not above 128, so
        			// the pixel becomes black.
        			gray = r*0.3+g*0.59+b*0.11;
        			// 二值化黑底白色
        			if ( gray > 128) {
        				m_image.setPixel(w, h, Color.WHITE);
        			} else {
        				m_image.setPixel(w, h, Color.BLACK);
        			}
        		}			
        	}
        }
    }

    /**
     * Scans rows top to bottom and left to right. Each black pixel that passes the pattern check
     * is added on its own, with no merging of neighbors.
     */
    private void getSpecialPoint() {
    	if (m_image == null){
    		Log.e(TAG, "CheckSpecialZone image error");
    		return;
    	}
    	int width = m_image.getWidth();
    	int height = m_image.getHeight();
    	for (int y = 0; y < height; y++) {
    		for (int x = 0; x < width; x++) {
    			if (m_image.getPixel(x, y) == Color.BLACK) {
    				if (checkSpecialByState(x, y)) {
    					m_posVec.add(new ResultPoint(x, y));
        				Log.d(TAG,"CaptureActivity posVec: "+x +" " +y);
    				}
    			}
    		}
    	}
    }
	/**
	 * Returns the live vector itself, so caller changes affect this object's result list.
	 */
	public Vector<ResultPoint> getPosVec() {
		return m_posVec;
	}
	/**
	 * Replaces the result list outright; the constructor has already filled the previous one.
	 */
	public void setPosVec(Vector<ResultPoint> posVec) {
		this.m_posVec = posVec;
	}
}
