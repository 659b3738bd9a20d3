/*
 * Shows a photo scaled to fit and centered in the layout, with eight draggable marker views
 * outlining a quadrilateral on it, and can cut that quadrilateral out as a perspective-corrected
 * bitmap. Even marker indices are corners, and each odd index is kept at the midpoint of its two
 * neighbors, all in screen pixels. Bitmap coordinates are screen coordinates minus bkImageRect's
 * top-left, divided by rate. SETBACKGROUND must run after the layout has a size and before the
 * other public calls, because it sets rate and bkImageRect, which every conversion reads. Dragging
 * a corner moves only that corner and streams a thumbnail to the parent activity, while dragging a
 * midpoint shifts its whole edge.
 */
package com.valteza.student.opencv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.valteza.student.MyApplication;
import com.valteza.student.R;

import java.util.List;

import org.opencv.android.Utils;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt4;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class CustomFrameLayout extends FrameLayout implements View.OnTouchListener {
	
	/**
	 * Background bitmap drawn into bkImageRect; this view recycles it when it is replaced,
	 * rotated, converted or released, so a bitmap must not be reused after it is handed over.
	 */
	Bitmap bkBitmap = null;
			
	/**
	 * Screen positions of the eight markers, in order around the outline; SETBACKGROUND starts
	 * corners 0, 2, 4 and 6 at top-left, bottom-left, bottom-right and top-right.
	 */
	public Point[] ptsIndicator = new Point[8];
	/**
	 * Alternate point sets that retrieveBackupPoints and retrieveWholePoints copy into
	 * ptsIndicator; ROTATEIMAGE turns them together with the live markers.
	 */
	public Point[] ptsBackup = new Point[8];
	public Point[] ptsWhole = new Point[8];
	int wid = 0, hei = 0;	
	/**
	 * Marker size in pixels, wid divided by rImgWidth; for a 1080-pixel-wide view that is 1080/9 =
	 * 120.
	 */
	int imgWidth = 0;
	int rImgWidth = 9;
	/**
	 * rate converts bitmap pixels to screen pixels and is the smaller of xRate and yRate, so the
	 * whole bitmap fits in both directions.
	 */
	float xRate = 1.0f, yRate = 1.0f, rate = 1.0f;
		
	Bitmap thumBitmap = null;	
	int thumbWidth = 0, thumbHeight = 0;
	
	/**
	 * Screen rectangle the bitmap is drawn into; it is null until SETBACKGROUND, and nearly every
	 * method reads it.
	 */
	RectF bkImageRect = null;
	
	ROISelActivity parent = null;
		
	ImageView[] imgPts = new ImageView[8];
	
	/**
	 * Index into listEdgeLine of the edge getNearestEdge last returned, which that search then
	 * skips; -1 means none.
	 */
	public int sel_edgeIndex = -1;		
	/**
	 * Quarter turns applied by ROTATEIMAGE, from 0 to 3, counting right turns up; GETROIIMAGE
	 * applies the same turn to the full-size bitmap.
	 */
	public int rotationAngle = 0;
	
	/**
	 * Detected edges in bitmap pixels, each MatOfInt4 holding x1, y1, x2, y2.
	 */
	public List<MatOfInt4> listEdgeLine = null;
	
	/**
	 * Shared by all markers: set on ACTION_DOWN and cleared on ACTION_UP, so moves are ignored
	 * until a marker is pressed.
	 */
	boolean bDrag = false;
	
	/**
	 * Touch-down position in the pressed marker's own coordinates.
	 */
	PointF sPoint = new PointF();
	
	/**
	 * Converts the screen segment to bitmap pixels, then scans listEdgeLine in order for the first
	 * edge whose line meets it inside the edge's bounding box. The meeting point must lie within 5
	 * bitmap pixels of the first point (squared distance below 25), and the two lines must differ
	 * by less than π/6 radians, 30 degrees. The match is stored in sel_edgeIndex and returned. The
	 * edge already selected is passed over, and null comes back when nothing qualifies or when the
	 * list is null or empty.
	 */
	private LineEquation getNearestEdge(Point curPoint_1, Point curPoint_2)
	{
		if (listEdgeLine == null)
			return (LineEquation)null;
		
		int nEdgeCount = listEdgeLine.size();
		
		if (nEdgeCount == 0)
			return (LineEquation)null;
		
		Point p1 = new Point();
		Point p2 = new Point();
		
		p1.x = (curPoint_1.x - bkImageRect.left)/rate;
		p1.y = (curPoint_1.y - bkImageRect.top)/rate;
		
		p2.x = (curPoint_2.x - bkImageRect.left)/rate;
		p2.y = (curPoint_2.y - bkImageRect.top)/rate;
		
		LineEquation curmodel = new LineEquation(p1, p2);
		
		LineEquation ret = null;
		
		Point corner0 = new Point();
		Point corner1 = new Point();
		
		for (int i = 0; i < nEdgeCount; i++) {
			
			MatOfInt4 calculatedLine = listEdgeLine.get(i);			
			int[] corners2 = calculatedLine.toArray();
			
			corner0.x = corners2[0];
			corner0.y = corners2[1];						
			
			corner1.x = corners2[2];
			corner1.y = corners2[3];
			
			LineEquation model2 = new LineEquation(corner0, corner1);			
									
			Point intersectPoint = LineEquation.intersect(curmodel, model2);
			
			double minXLine = corner0.x < corner1.x ? corner0.x : corner1.x;
			double maxXLine = corner0.x > corner1.x ? corner0.x : corner1.x;
			double minYLine = corner0.y < corner1.y ? corner0.y : corner1.y;
			double maxYLine = corner0.y > corner1.y ? corner0.y : corner1.y;		
			
			// A null from intersect is treated as no crossing; the box test keeps only meeting
			// points on the detected segment itself, not on its extension.
			if (intersectPoint != null && intersectPoint.x >= minXLine && intersectPoint.x <= maxXLine && intersectPoint.y >= minYLine && intersectPoint.y <= maxYLine)
			{
				double dis = (intersectPoint.x - p1.x)*(intersectPoint.x - p1.x) + (intersectPoint.y - p1.y)*(intersectPoint.y - p1.y);							
				double angle = LineEquation.angleBetween(curmodel, model2);						
				
				if (dis < 25 && angle < 0.5235987755982988 && sel_edgeIndex != i)
				{
					sel_edgeIndex = i;
					return model2;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Pulls a point outside bkImageRect back inside by sliding it along parelLine, changing pt in
	 * place. Only the first violated side is handled: a point past the left edge gets x = left and
	 * y from the line, and then y is clamped into the rectangle. For the top or bottom sides, a
	 * line with zero slope cannot reach the new y, so null is returned and the caller keeps its
	 * old corner. Right and bottom clamp to right-1 and bottom-1, matching the drag limits in
	 * onTouch.
	 */
	private Point getPointInScreen(Point pt, LineEquation parelLine)
	{
		if (pt.x < bkImageRect.left)
		{
			pt.x = bkImageRect.left;
			double a = parelLine.yAt(pt.x);
			pt.y = a < bkImageRect.top ? bkImageRect.top : a;
			pt.y = pt.y < bkImageRect.bottom ? pt.y : bkImageRect.bottom-1;
		}
		else if (pt.x >= bkImageRect.right)
		{
			pt.x = bkImageRect.right-1;
			double a = parelLine.yAt(pt.x);
			pt.y = a < bkImageRect.top ? bkImageRect.top : a;
			pt.y = pt.y < bkImageRect.bottom ? pt.y : bkImageRect.bottom-1;
		}
		else if (pt.y < bkImageRect.top)
		{
			pt.y = bkImageRect.top;
			if (parelLine.slope == 0) return null;
			double a = parelLine.xAt(pt.y);
			pt.x = a < bkImageRect.left ? bkImageRect.left : a;
			pt.x = pt.x < bkImageRect.right ? pt.x : bkImageRect.right-1;
		}
		else if (pt.y >= bkImageRect.bottom)
		{
			pt.y = bkImageRect.bottom-1;
			if (parelLine.slope == 0) return null;
			double a = parelLine.xAt(pt.y);
			pt.x = a < bkImageRect.left ? bkImageRect.left : a;
			pt.x = pt.x < bkImageRect.right ? pt.x : bkImageRect.right-1;
		}
		
		return pt;
	}
	
	/**
	 * Picks the corner that becomes the first output corner in GETROIIMAGE. The center is where
	 * diagonals 0-4 and 2-6 cross. Each corner's direction from the center is folded into (-π, π],
	 * with up as positive, and the largest angle wins. Taking slope as dy/dx, a corner at (-1, -1)
	 * from the center gives atan(1) = π/4, and because it is left of center this becomes 3π/4, the
	 * up-left direction; an up-right corner gets π/4. max_angle starts at 0, so only positive
	 * angles can win, and index 0 is the default.
	 */
	private int getRootPointerIndex()
	{
		Point centerPoint =	LineEquation.intersect(new LineEquation(ptsIndicator[0], ptsIndicator[4]), new LineEquation(ptsIndicator[2], ptsIndicator[6]));
		double max_angle = 0;
		int ret = 0;
				
		for (int i = 0; i < 8; i+=2)
		{
			LineEquation model2 = new LineEquation(ptsIndicator[i], centerPoint);
			
			double angle = 0;
			
			if (model2.vertical)
			{
				angle = Math.PI/2.0;
				if (ptsIndicator[i].y > centerPoint.y)
					angle = -Math.PI/2.0;
			}
			else
			{
				angle = Math.atan(model2.slope);
				
				if (ptsIndicator[i].x > centerPoint.x)
					angle = -angle;
				else {
					// For a corner exactly level with the center and to its left, angle is 0 and
					// this division gives NaN, which never beats max_angle.
					double positive = angle/Math.abs(angle);
					angle = positive * (Math.PI-Math.abs(angle));
				}				
			}
			
			if (angle > max_angle)
			{
				max_angle = angle;
				ret = i;
			}
		}
		
		return ret;
	}
		
	/**
	 * Creates the point objects that later code updates in place, and the eight marker views, all
	 * using this layout as their touch listener; in fast-photograph mode the markers get no image
	 * but still receive touches.
	 */
	private void init()
	{
		
		for (int i = 0; i < imgPts.length; i++) {
			ptsIndicator[i] = new Point();
			ptsBackup[i] = new Point();
			ptsWhole[i] = new Point();
			imgPts[i] = new ImageView(getContext());
			if (!MyApplication.getAppContext().isFastPhotograph()) {
				imgPts[i].setScaleType(ScaleType.FIT_XY);
				imgPts[i].setImageDrawable(getResources().getDrawable(R.drawable.pointer));
			}
			addView(imgPts[i]);
			imgPts[i].setOnTouchListener(this);
		}
	}
	
	public CustomFrameLayout(Context context) {
		super(context);
		init();
	}
	
	public CustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}	
	
	public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    init();
	}
	
	/**
	 * Runs when a marker is released and reorders corners if the outline has become a bow-tie.
	 * When edge 0-2 crosses edge 4-6, corners 2 and 4 swap. Otherwise, when 0-6 crosses 2-4, slot
	 * 2 takes 4's position, 4 takes 6's and 6 takes 2's. Values are copied into the existing
	 * objects, and midpoints are recomputed only if something moved.
	 */
	private void setCornerPointOrder()
	{
		boolean bModified = false;
			
		if (LineEquation.isCrossing(new LineEquation(ptsIndicator[0], ptsIndicator[2]), new LineEquation(ptsIndicator[4], ptsIndicator[6])))
		{
			bModified = true;
			Point tempPt = new Point(ptsIndicator[4].x, ptsIndicator[4].y);
			ptsIndicator[4].x = ptsIndicator[2].x;
			ptsIndicator[4].y = ptsIndicator[2].y;
			ptsIndicator[2].x = tempPt.x;
			ptsIndicator[2].y = tempPt.y;
		}
		else if (LineEquation.isCrossing(new LineEquation(ptsIndicator[0], ptsIndicator[6]), new LineEquation(ptsIndicator[2], ptsIndicator[4])))
		{
			bModified = true;
			Point tempPt = new Point(ptsIndicator[2].x, ptsIndicator[2].y);
			
			ptsIndicator[2].x = ptsIndicator[4].x;
			ptsIndicator[2].y = ptsIndicator[4].y;
			
			ptsIndicator[4].x = ptsIndicator[6].x;
			ptsIndicator[4].y = ptsIndicator[6].y;
			
			ptsIndicator[6].x = tempPt.x;
			ptsIndicator[6].y = tempPt.y;
		}
		
		if (bModified)
			setMiddlePositions();
	}
	
	private void setCornerPositions(int cornerIndex)
	{
		Point corner = ptsIndicator[cornerIndex];
		// Adding 8 before % keeps the index non-negative, since Java's remainder takes the sign of
		// the dividend: for cornerIndex 1, (1 - 3 + 8) % 8 = 6.
		Point corner_next_2 = ptsIndicator[(cornerIndex - 3 + 8)%8];
		Point corner_next = ptsIndicator[(cornerIndex - 1 + 8)%8];
		Point corner_pre = ptsIndicator[(cornerIndex + 1)%8];
		Point corner_pre_2 = ptsIndicator[(cornerIndex + 3)%8];
						
		LineEquation model_parallel = new LineEquation(corner_next, corner_pre);
		model_parallel = new LineEquation(model_parallel, corner);
		
		LineEquation model_pre = new LineEquation(corner_pre, corner_pre_2);
		LineEquation model_next = new LineEquation(corner_next, corner_next_2);
		
		Point newPt_pre = LineEquation.intersect(model_pre, model_parallel);
		Point newPt_next = LineEquation.intersect(model_next, model_parallel);
		
		if (newPt_pre == null || newPt_next == null) return;
		
		newPt_next = getPointInScreen(newPt_next, model_parallel);		
		ptsIndicator[(cornerIndex - 1 + 8)%8] = newPt_next == null ? ptsIndicator[(cornerIndex - 1 + 8)%8] : newPt_next;
		newPt_pre = getPointInScreen(newPt_pre, model_parallel);
		ptsIndicator[(cornerIndex + 1)%8] = newPt_pre == null ? ptsIndicator[(cornerIndex + 1)%8] : newPt_pre;
		
		setMiddlePositions();
	}
	
	/**
	 * Centers each marker view on its point through its margins, using integer half of imgWidth;
	 * this relies on the FrameLayout.LayoutParams that addView gave the views in init.
	 * postInvalidate then redraws the outline.
	 */
	private void setImageViewPosition()
	{
		for (int i = 0; i < 8; i++)
		{
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)imgPts[i].getLayoutParams();			
			lp.leftMargin = (int)(ptsIndicator[i].x - imgWidth/2);
			lp.topMargin = (int)(ptsIndicator[i].y - imgWidth/2);
			lp.width = imgWidth;
			lp.height = imgWidth;
			imgPts[i].setLayoutParams(lp);
		}
		
		postInvalidate();
	}
	
	/**
	 * Puts each odd marker halfway between its neighbors. For i = 7, (i+1)%8 wraps to corner 0, so
	 * corners 6 at (100, 0) and 0 at (0, 0) put marker 7 at (50, 0).
	 */
	private void setMiddlePositions()
	{
		for (int i = 1; i < 8; i+=2) {
			ptsIndicator[i].x = (ptsIndicator[(i-1)%8].x + ptsIndicator[(i+1)%8].x)/2.0;
			ptsIndicator[i].y = (ptsIndicator[(i-1)%8].y + ptsIndicator[(i+1)%8].y)/2.0;
		}
		
		setImageViewPosition();
	}
	
	/**
	 * Same midpoint rule for ptsBackup, without moving any view.
	 */
	private void setMiddlePositionsBackup()
	{
		for (int i = 1; i < 8; i+=2) {
			ptsBackup[i].x = (ptsBackup[(i-1)%8].x + ptsBackup[(i+1)%8].x)/2.0;
			ptsBackup[i].y = (ptsBackup[(i-1)%8].y + ptsBackup[(i+1)%8].y)/2.0;
		}
	}
	
	private void setMiddlePositionsWhole()
	{
		for (int i = 1; i < 8; i+=2) {
			ptsWhole[i].x = (ptsWhole[(i-1)%8].x + ptsWhole[(i+1)%8].x)/2.0;
			ptsWhole[i].y = (ptsWhole[(i-1)%8].y + ptsWhole[(i+1)%8].y)/2.0;
		}	
	}
	
	/**
	 * Sends the parent a thumbnail of the bitmap around marker curIndex, or clears it when
	 * curIndex is -1. The crop spans thumbWidth/rate by thumbHeight/rate bitmap pixels centered on
	 * the marker, so after resizing to the thumbnail size it shows the image at its on-screen
	 * scale. Any part past the image edge stays transparent black.
	 */
	private void setThumbImage(int curIndex)
	{
		if (curIndex == -1)
		{
			parent.updateThumb((Bitmap)null, true, 0, 0);
			return;
		}
		
		// The previous thumbnail, already handed to the parent, is recycled here, so the parent
		// must stop drawing it once a new one arrives.
		if (thumBitmap != null) thumBitmap.recycle();
		
		float w_half = thumbWidth/rate;
		float h_half = thumbHeight/rate;
		
		Mat imgMat = new Mat();
				
		// The crop is copied into a four-channel CV_8UC4 Mat, so a bitmap in another config is
		// first converted to ARGB_8888 and replaces bkBitmap.
		if (bkBitmap.getConfig() != null && bkBitmap.getConfig() != Config.ARGB_8888)
		{
			Bitmap tBitmap = bkBitmap.copy(Config.ARGB_8888, true);
			bkBitmap.recycle();
			bkBitmap = tBitmap;
		}
		
		org.opencv.android.Utils.bitmapToMat(bkBitmap, imgMat, true);
		
		float cX = (float)(ptsIndicator[curIndex].x-bkImageRect.left);
		float cY = (float)(ptsIndicator[curIndex].y-bkImageRect.top);
		
		// w1/h1: padding where the crop runs past the left/top edge, w2/h2: past the right/bottom edge
		int w1=0, h1=0, w2=0, h2=0, xOff=0, yOff=0;
		
		// Traced with 1000 columns and a 400-pixel window: center 100 gives w1 = 100 and xOff = 0,
		// so 300 real columns land at offset 100. Center 900 gives w2 = 100 and xOff = 600, so the
		// roi starts at 700 and its 300 columns land at offset 0, with padding on the right.
		if (	cX/rate-w_half/2.0f<0)
		{
			w1 = Math.abs((int)(cX/rate-w_half/2.0f));
		}
		else if ((int)(cX/rate+w_half/2.0f)>=imgMat.cols())
		{
			w2 = Math.abs((int)(cX/rate+w_half/2.0f)-imgMat.cols());
			xOff = (int)(imgMat.cols()-w_half);
		}
		else
			xOff = (int)(cX/rate-w_half/2.0f);
		
		
		if (	cY/rate-h_half/2.0f<0)
		{
			h1 = Math.abs((int)(cY/rate-h_half/2.0f));
		}
		else if (cY/rate+h_half/2.0f>=imgMat.rows())
		{
			yOff = (int)(imgMat.rows()-h_half);
			h2 = Math.abs((int)(cY/rate+h_half/2.0f)-imgMat.rows());
		}
		else
			yOff = (int)(cY/rate-h_half/2.0f);	
		
		org.opencv.core.Rect roi = new org.opencv.core.Rect(xOff+w2, yOff+h2, (int)(w_half-w1-w2), (int)(h_half-h1-h2));
		
		Mat tmat = new Mat(imgMat, roi);
		Mat dst = tmat.clone();		
		// Blank canvas the size of the full window, zero in all four channels; the clipped crop is
		// pasted into it at column w1 and row h1.
		Mat resizeMat = new Mat((int)h_half, (int)w_half, org.opencv.core.CvType.CV_8UC4, new Scalar(0,0,0,0));
		
		Mat toMat = resizeMat.rowRange(h1, h1+(int)(roi.height)).colRange(w1, w1+(int)(roi.width));
		
		dst.copyTo(toMat);
		
		Imgproc.resize(resizeMat, resizeMat, new Size(thumbWidth, thumbHeight));
		
		thumBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Config.ARGB_8888);
		
		org.opencv.android.Utils.matToBitmap(resizeMat, thumBitmap, true);
		
		dst.release();
		tmat.release();
		resizeMat.release();
		
		// True when the crop window sits more than a sixth of the image away from the left or top
		// edge; a window clamped at the left or top has offset 0 on that axis.
		boolean bHorizontal = (xOff > imgMat.cols()/6 || yOff > imgMat.rows()/6) ? true : false;
		
		imgMat.release();
		
		parent.updateThumb(thumBitmap, bHorizontal, 0, 0);
	}
	
	public void SETPARENT(ROISelActivity p)
	{
		parent = p;
	}
	
	public void SETTHUMBINFOR(int width, int height)
	{
		thumbWidth = width;
		thumbHeight = height;
	}
	
	/**
	 * Reads getWidth and getHeight, so the layout must already be measured. It takes over bitmap,
	 * recycles the previous one, fits the image into the view less half a marker, centers it and
	 * places the markers just inside its border. For a 1080 by 1920 view, 120-pixel markers and a
	 * 2000 by 3000 bitmap, xRate = 1020/2000 = 0.51 and yRate = 1860/3000 = 0.62. So rate is 0.51,
	 * the image fills 1020 by 1530, and bkImageRect starts at (30, 195).
	 */
	public void SETBACKGROUND(Bitmap bitmap)
	{		
		wid = getWidth();
		hei = getHeight();
		
		imgWidth = wid/rImgWidth;		
				
		if (bkBitmap != null && !bkBitmap.isRecycled())
			bkBitmap.recycle();
		
		bkBitmap = bitmap;
		// Having a background also makes the ViewGroup call onDraw, which draws the bitmap and the
		// outline.
		setBackgroundColor(Color.BLACK);
		
		xRate = (wid-imgWidth/2.0f)/bkBitmap.getWidth();
		yRate = (hei-imgWidth/2.0f)/bkBitmap.getHeight();
		rate = xRate > yRate ? yRate : xRate;
		
		float left = (wid-bkBitmap.getWidth()*rate)/2.0f;
		float top = (hei-bkBitmap.getHeight()*rate)/2.0f;
		float right = (wid+bkBitmap.getWidth()*rate)/2.0f;
		float bottom = (hei+bkBitmap.getHeight()*rate)/2.0f;
		
		bkImageRect = new RectF(left, top, right, bottom);
						
		// imgWidth/2*2 uses integer division, so the inset is imgWidth rounded down to an even
		// number: 121 gives 120.
		ptsIndicator[0].x = left+imgWidth/2*2;
		ptsIndicator[0].y = top+imgWidth/2*2;
		ptsIndicator[1].x = left+imgWidth/2*2;
		ptsIndicator[1].y = (top+ bottom)/2.0f;
		ptsIndicator[2].x = left+imgWidth/2*2;
		ptsIndicator[2].y = bottom-imgWidth/2*2;
		ptsIndicator[3].x = (left+ right)/2.0f;
		ptsIndicator[3].y = (bottom-imgWidth/2*2 );
		ptsIndicator[4].x = right-imgWidth/2*2;
		ptsIndicator[4].y = bottom-imgWidth/2*2;
		ptsIndicator[5].x = right-imgWidth/2*2;
		ptsIndicator[5].y = (top+ bottom)/2.0f;
		ptsIndicator[6].x = right-imgWidth/2*2;
		ptsIndicator[6].y = top+imgWidth/2*2;
		ptsIndicator[7].x = (left+ right)/2.0f;
		ptsIndicator[7].y = top+imgWidth/2*2;
		
		setImageViewPosition();
	}
	
	/**
	 * Places the four corners from bitmap-pixel points, with entry k going to marker 2k, using
	 * screen = bitmap * rate + bkImageRect's top-left; arrays of any other length are ignored.
	 */
	public void SETPOINTS(Point[] ptsInBitmap)
	{
		if (ptsInBitmap.length != 4)
			return;
		
		for (int i = 0; i < 8; i+=2)
		{
			ptsIndicator[i].x = ptsInBitmap[i/2].x*rate + bkImageRect.left;
			ptsIndicator[i].y = ptsInBitmap[i/2].y*rate + bkImageRect.top;
		}
		
		setMiddlePositions();
	}
	
	public void SETPOINTSBACKUP(Point[] ptsInBitmap)
	{
		if (ptsInBitmap.length != 4)
			return;
		
		for (int i = 0; i < 8; i+=2)
		{
			ptsBackup[i].x = ptsInBitmap[i/2].x*rate + bkImageRect.left;
			ptsBackup[i].y = ptsInBitmap[i/2].y*rate + bkImageRect.top;
		}
		
		setMiddlePositionsBackup();						
	}
	
	public void SETPOINTSWHOLE(Point[] ptsInBitmap)
	{
		if (ptsInBitmap.length != 4)
			return;
		
		for (int i = 0; i < 8; i+=2)
		{
			ptsWhole[i].x = ptsInBitmap[i/2].x*rate + bkImageRect.left;
			ptsWhole[i].y = ptsInBitmap[i/2].y*rate + bkImageRect.top;
		}
		
		setMiddlePositionsWhole();						
	}
	
	/**
	 * Eight points around the border of bkImageRect in marker order, with right and bottom pulled
	 * in by one pixel like the drag limits; ptsIndicator is left unchanged.
	 */
	public Point[] GETWHOLEPOINTS()
	{
		Point[] wholePoints = new Point[]{new Point(bkImageRect.left, bkImageRect.top), new Point(bkImageRect.left, (bkImageRect.top+bkImageRect.bottom)/2.0f), new Point(bkImageRect.left, bkImageRect.bottom-1), new Point((bkImageRect.left+bkImageRect.right)/2.0f, bkImageRect.bottom-1),
									new Point(bkImageRect.right-1, bkImageRect.bottom-1), new Point(bkImageRect.right-1, (bkImageRect.top+bkImageRect.bottom)/2.0f), new Point(bkImageRect.right-1, bkImageRect.top), new Point((bkImageRect.left+bkImageRect.right)/2.0f, bkImageRect.top)};
		
		return wholePoints;
	}
	
	/**
	 * Turns the background bitmap by 90 degrees and keeps all three point sets on the same image
	 * content. Points are converted to bitmap pixels with the old rate and rectangle before those
	 * are recomputed. wid and hei are reused from SETBACKGROUND rather than read again.
	 */
	public void ROTATEIMAGE(boolean bRotateRight)
	{
		Matrix m = new Matrix(); 
		if (bRotateRight)
		{
			m.postRotate(90);
			rotationAngle = (rotationAngle + 1)%4;
		}
		else
		{
			m.postRotate(-90);
			// Adding 4 keeps the count non-negative: 0 turned left becomes 3.
			rotationAngle = (rotationAngle + 4 - 1)%4;
		}
					 					 
		Bitmap bitmap = Bitmap.createBitmap(bkBitmap, 0, 0, bkBitmap.getWidth(), bkBitmap.getHeight(), m, true); 		 		
		
		if (bkBitmap != null && !bkBitmap.isRecycled())
			bkBitmap.recycle();
		
		bkBitmap = bitmap;
		
		Point[] pts_local = new Point[4];
		Point[] ptsBackup_local = new Point[4];
		Point[] ptsWhole_local = new Point[4];
		
		for (int i = 0; i < 4; i++) 
		{
			pts_local[i] = new Point((ptsIndicator[i*2].x-bkImageRect.left)/rate, (ptsIndicator[i*2].y-bkImageRect.top)/rate);
			ptsBackup_local[i] = new Point((ptsBackup[i*2].x-bkImageRect.left)/rate, (ptsBackup[i*2].y-bkImageRect.top)/rate);
			ptsWhole_local[i] = new Point((ptsWhole[i*2].x-bkImageRect.left)/rate, (ptsWhole[i*2].y-bkImageRect.top)/rate);
		}
				
		xRate = (wid-imgWidth/2.0f)/bkBitmap.getWidth();
		yRate = (hei-imgWidth/2.0f)/bkBitmap.getHeight();
		rate = xRate > yRate ? yRate : xRate;
		
		float left = (wid-bkBitmap.getWidth()*rate)/2.0f;
		float top = (hei-bkBitmap.getHeight()*rate)/2.0f;
		float right = (wid+bkBitmap.getWidth()*rate)/2.0f;
		float bottom = (hei+bkBitmap.getHeight()*rate)/2.0f;
		
		bkImageRect = new RectF(left, top, right, bottom);
		
		Point[] pts2_local = new Point[4];
		Point[] pts2Backup_local = new Point[4];
		Point[] pts2Whole_local = new Point[4];
		
		// The turned bitmap's width and height are the old height and width. A left turn maps (x,
		// y) to (y, newHeight - x - 1), and a right turn maps it to (newWidth - y - 1, x). With a
		// 2000 by 3000 bitmap, (100, 200) goes to (200, 1899) on a left turn and to (2799, 100) on
		// a right turn.
		if (!bRotateRight)
		{
			for (int i = 0; i < 4; i++) {
				pts2_local[i] = new Point(pts_local[i].y, bkBitmap.getHeight()-pts_local[i].x-1);
				pts2Backup_local[i] = new Point(ptsBackup_local[i].y, bkBitmap.getHeight()-ptsBackup_local[i].x-1);
				pts2Whole_local[i] = new Point(ptsWhole_local[i].y, bkBitmap.getHeight()-ptsWhole_local[i].x-1);
			}
		}
		else
		{
			for (int i = 0; i < 4; i++) {
				pts2_local[i] = new Point(bkBitmap.getWidth()-pts_local[i].y-1, pts_local[i].x);
				pts2Backup_local[i] = new Point(bkBitmap.getWidth()-ptsBackup_local[i].y-1, ptsBackup_local[i].x);
				pts2Whole_local[i] = new Point(bkBitmap.getWidth()-ptsWhole_local[i].y-1, ptsWhole_local[i].x);
			}
		}
					
		SETPOINTS(pts2_local);
		SETPOINTSBACKUP(pts2Backup_local);
		SETPOINTSWHOLE(pts2Whole_local);
		
		setImageViewPosition();		
	}
	
	/**
	 * onDraw checks isRecycled, so after this the view draws no background image.
	 */
	public void RELEASEBITMAP()
	{
		if (bkBitmap != null && !bkBitmap.isRecycled()) 
			bkBitmap.recycle();
	}
	
	/**
	 * Returns a new bitmap of the area inside the four corners, straightened, and the caller owns
	 * it. Corners are converted to bitmap pixels and multiplied by BitmapCache.roiRate, then
	 * applied to BitmapCache.roiBitmap turned by rotationAngle. A homography maps them onto the
	 * corners of a screen-sized image, which is then resized to the quadrilateral's average width
	 * and height. The swap below can reorder ptsIndicator as a side effect.
	 */
	public Bitmap GETROIIMAGE()
	{			
		Display display = parent.getWindowManager().getDefaultDisplay();
		android.graphics.Point size = new android.graphics.Point();		
		display.getSize(size);
		
		double roiRate = BitmapCache.roiRate;

		if (LineEquation.indexOfBadAngle(ptsIndicator, 8) == -1)
		{
			// reverse the direction in which the points run around the quadrilateral
			Point tpp = ptsIndicator[7].clone();
			ptsIndicator[7] = ptsIndicator[1];
			ptsIndicator[1] = tpp;
			tpp = ptsIndicator[6].clone();
			ptsIndicator[6] = ptsIndicator[2];
			ptsIndicator[2] = tpp;
			tpp = ptsIndicator[5].clone();
			ptsIndicator[5] = ptsIndicator[3];
			ptsIndicator[3] = tpp;
		}
		
		Point[] rectPoints2 = new Point[4];
		// Output corner k is marker (rootPotIdx + 2k) mod 8, so the corner chosen by
		// getRootPointerIndex lands at the top-left of the result.
		int rootPotIdx = getRootPointerIndex();
		for (int i = 0; i < 8; i+=2)
		{
			rectPoints2[i/2] = new Point();
			rectPoints2[i/2].x = (ptsIndicator[(rootPotIdx+i)%8].x-bkImageRect.left)/rate*roiRate;
			rectPoints2[i/2].y = (ptsIndicator[(rootPotIdx+i)%8].y-bkImageRect.top)/rate*roiRate;
		}
					
		Matrix m = new Matrix(); 
		// Turns the full-size bitmap by the same quarter turns as the preview, so corner
		// coordinates taken from the turned preview refer to the same pixels.
		if (rotationAngle == 1)
			m.postRotate(90);
		else if (rotationAngle == 2)
			m.postRotate(180);
		else if (rotationAngle == 3)
			m.postRotate(-90);
									 					 
		Bitmap bitmap = Bitmap.createBitmap(BitmapCache.roiBitmap, 0, 0, BitmapCache.roiBitmap.getWidth(), BitmapCache.roiBitmap.getHeight(), m, true);
		
		Mat srcMat = new Mat();
		
		if (bitmap.getConfig() != null && bitmap.getConfig() != Config.ARGB_8888)
		{
			Bitmap tBitmap = bitmap.copy(Config.ARGB_8888, true);
			bitmap.recycle();
			bitmap = tBitmap;
		}
		
		org.opencv.android.Utils.bitmapToMat(bitmap, srcMat, true);
		
		// bitmapToMat copies the pixels into srcMat, so the turned bitmap can be recycled at once.
		bitmap.recycle();
		
		LineEquation top = new LineEquation(rectPoints2[0], rectPoints2[1]);							
		LineEquation right = new LineEquation(rectPoints2[1], rectPoints2[2]);
		LineEquation bottom = new LineEquation(rectPoints2[2], rectPoints2[3]);
		LineEquation left = new LineEquation(rectPoints2[3], rectPoints2[0]);
		
		// Edges 1-2 and 3-0 land on the bottom and top of the output, so rectW averages the
		// horizontal extent; edges 0-1 and 2-3 give the height.
		double rectW = (right.length()+left.length())/2.0;
		double rectH = (top.length()+bottom.length())/2.0;
		
		// Caps the longer side at 1000 pixels: a 2500 by 1500 quadrilateral gives scaleFactor 2.5
		// and an output of 1000 by 600, while smaller ones keep their size.
		double scaleFactor = rectW > rectH ? rectW/1000.0 : rectH/1000.0;
		
		boolean oversize = false;
		
		if (scaleFactor > 1)
		{
			oversize = true;
			rectW /= scaleFactor;
			rectH /= scaleFactor;
		}			
		
		// Targets follow marker order: top-left, bottom-left, bottom-right and top-right of a
		// screen-sized image.
		Point[] rectPoints3 = new Point[4];
		rectPoints3[0] = new Point(0.0, 0.0);
		rectPoints3[1] = new Point(0.0, size.y);
		rectPoints3[2] = new Point(size.x, size.y);
		rectPoints3[3] = new Point(size.x, 0.0);
		
		MatOfPoint2f W = new MatOfPoint2f();
		W.fromArray(rectPoints2);
		MatOfPoint2f W2 = new MatOfPoint2f();
		W2.fromArray(rectPoints3);
		
		Mat M_Mat = Calib3d.findHomography(W, W2);
		
		Mat dst = new Mat();
		
		Imgproc.warpPerspective(srcMat, dst, M_Mat, new Size(size.x, size.y), 9, 0, new Scalar(0.0, 0.0, 0.0, 0.0));
				
		Bitmap dstBitmap = null;
		
		Config finalConfig = Config.ARGB_8888;
		
		if (oversize)
		{
			Imgproc.resize(dst, dst, new Size(rectW, rectH));
			dstBitmap = Bitmap.createBitmap((int)rectW, (int)rectH, finalConfig);
		}
		else
		{		
			Imgproc.resize(dst, dst, new Size(rectW, rectH));
			dstBitmap = Bitmap.createBitmap((int)rectW, (int)rectH, finalConfig);
		}		
		
		org.opencv.android.Utils.matToBitmap(dst, dstBitmap, true);
				
		dst.release();
		srcMat.release();
		M_Mat.release();
		
		return dstBitmap;
	}
		
	/**
	 * Copies values rather than references, so later drags move ptsIndicator without changing
	 * ptsBackup.
	 */
	public void retrieveBackupPoints()
	{
		for (int i = 0; i < 8; i++) {
			ptsIndicator[i].x = ptsBackup[i].x;
			ptsIndicator[i].y = ptsBackup[i].y;
		}
		
		setImageViewPosition();		
	}
	
	public void retrieveWholePoints()
	{
		for (int i = 0; i < 8; i++) {
			ptsIndicator[i].x = ptsWhole[i].x;
			ptsIndicator[i].y = ptsWhole[i].y;
		}
		
		setImageViewPosition();		
	}
	 
	/**
	 * Draws the bitmap stretched into bkImageRect. Outside fast-photograph mode, it then draws a
	 * closed outline through corners 0, 2, 4 and 6 and back to 0, using i%8 at i = 8; midpoints
	 * are not vertices of the path.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
    	super.onDraw(canvas);
    	      	
        if (bkBitmap != null && !bkBitmap.isRecycled())        
        	canvas.drawBitmap(bkBitmap, new Rect(0,0,bkBitmap.getWidth(),bkBitmap.getHeight()), bkImageRect, null);
        
        if (!MyApplication.getAppContext().isFastPhotograph()) {
	        Path path = new Path();        
	        path.moveTo((float)ptsIndicator[0].x, (float)ptsIndicator[0].y);
	        
	        for (int i = 2; i <= 8; i+=2) {
				path.lineTo((float)ptsIndicator[i%8].x, (float)ptsIndicator[i%8].y);
			}
	        
	        Paint paint = new Paint();
			paint.setColor(Color.parseColor("#FF19bc9c"));
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(3);
			canvas.drawPath(path, paint);
        }
	}	
	
	/**
	 * Corners (even indices) are checked first, then midpoints (odd). Returns true to keep
	 * receiving the gesture, and false for any other view. Event coordinates are relative to the
	 * marker, which moves with its point. Once the marker is laid out at its new spot, the offset
	 * from sPoint is the step since the last move, so sPoint is not updated.
	 */
	@Override	
	public boolean onTouch(View view, MotionEvent event) {
		
		for (int i = 0; i < 8; i+=2) {
			if (imgPts[i] != view)
				continue;
			
			switch (event.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					sPoint.set(event.getX(), event.getY());
					bDrag = true;
					break;
				// On release, the thumbnail is cleared and a crossed outline is put back in order.
				case MotionEvent.ACTION_UP:
					bDrag = false;
					setThumbImage(-1);
					setCornerPointOrder();
					break;
				case MotionEvent.ACTION_MOVE:
					if (!bDrag)
						break;
					
					float dX = event.getX()-sPoint.x;
					float dY = event.getY()-sPoint.y;
					
					// Each axis is clamped to [left, right-1] and [top, bottom-1], so the point
					// stays on the drawn image.
					if (ptsIndicator[i].x+dX >= bkImageRect.right)
					{
						ptsIndicator[i].x = bkImageRect.right-1;
					}
					else if (ptsIndicator[i].x+dX < bkImageRect.left)
					{
						ptsIndicator[i].x = bkImageRect.left;
					}
					else
						ptsIndicator[i].x += dX;
					
					if (ptsIndicator[i].y+dY >= bkImageRect.bottom)
					{
						ptsIndicator[i].y = bkImageRect.bottom-1;
					}
					else if (ptsIndicator[i].y+dY < bkImageRect.top)
					{
						ptsIndicator[i].y = bkImageRect.top;
					}
					else
						ptsIndicator[i].y += dY;		
					
					// Midpoints are updated before the thumbnail is built around the corner.
					setMiddlePositions();
					setThumbImage(i);
					break;
				default:
					break;
			}
			return true;
		}
		for (int i = 1; i < 8; i+=2) {
			if (imgPts[i] != view)
				continue;
			
			switch (event.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					sPoint.set(event.getX(), event.getY());
					bDrag = true;
					break;
				case MotionEvent.ACTION_UP:
					bDrag = false;
					setCornerPointOrder();
					break;
				case MotionEvent.ACTION_MOVE:
					if (!bDrag)
						break;
					
					float dX = event.getX()-sPoint.x;
					float dY = event.getY()-sPoint.y;
					
					if (ptsIndicator[i].x+dX >= bkImageRect.right)
					{
						ptsIndicator[i].x = bkImageRect.right-1;
					}
					else if (ptsIndicator[i].x+dX < bkImageRect.left)
					{
						ptsIndicator[i].x = bkImageRect.left;
					}
					else
						ptsIndicator[i].x += dX;
					
					if (ptsIndicator[i].y+dY >= bkImageRect.bottom)
					{
						ptsIndicator[i].y = bkImageRect.bottom-1;
					}
					else if (ptsIndicator[i].y+dY < bkImageRect.top)
					{
						ptsIndicator[i].y = bkImageRect.top;
					}
					else
						ptsIndicator[i].y += dY;	
										
					// Moves the two corners of this edge; the midpoint recompute inside also
					// recenters this marker on its edge.
					setCornerPositions(i);
					break;
				default:
					break;
			}
			return true;
		}
		return false;
	}	
}
