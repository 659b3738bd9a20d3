/*
 * Image view that draws one bitmap it owns, clipped to a circle at a chosen offset, or a black
 * circle when it holds none.
 */
package com.valteza.student.opencv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ThumbView extends ImageView {
	
	Bitmap bkBitmap = null;
	public ThumbView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Takes ownership of bitmap and recycles the one it replaces. postInvalidate lets this be
	 * called from any thread.
	 */
	public void SETIMAGE(Bitmap bitmap,int dx,int dy) {
		if(this.bkBitmap!=null&&!this.bkBitmap.isRecycled()) {
			this.bkBitmap.recycle();
		}
		this.bkBitmap = bitmap;
		this.drawX=dx;
		this.drawY=dy;
		this.postInvalidate();
	}

	int drawX=0;
	int drawY=0;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Path mPath = new Path();  
        canvas.save();  
        mPath.reset();
        // The circle fits the smaller side minus 4 pixels and sits 2 pixels above centre. A
        // 120x100 view gives radius 46 at (60, 48).
        int radius = getWidth()>getHeight()?getHeight():getWidth();
        radius /=  2;
        radius -= 4;
        mPath.addCircle(getWidth() / 2, getHeight() / 2 - 2, radius, Path.Direction.CCW);  
        canvas.clipPath(mPath, Region.Op.REPLACE);
        
        if(bkBitmap!=null && !bkBitmap.isRecycled()) {
        	// dx and dy place the bitmap's top-left corner, so negative values bring an inner part
        	// of it under the circle.
        	canvas.drawBitmap(bkBitmap, drawX,drawY,null);
        } else {
        	canvas.drawColor(Color.BLACK);
        }
        
        canvas.restore();
	}

	public ThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {

	}
}
