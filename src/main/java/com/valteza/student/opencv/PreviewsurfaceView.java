/*
 * Shows a camera preview and handles tap-to-focus on it. The owner sets parent, then calls
 * setCamera, which sets the display rotation and registers the surface callback; surfaceCreated
 * then binds the preview and starts it. A tap goes through tryFocus to setFocusRect, which maps a
 * 200-pixel square into camera coordinates. doTouchFocus then sets focus and metering areas and
 * starts autofocus. The autofocus result arrives on handler, which clears the drawingView overlay,
 * may reset the focus mode, and either takes the picture, retries, or gives up when
 * parent.capturing is set. setFocusing is shared across these steps and with a delayed overlay
 * update, and drawingView must be set before any focus result arrives.
 */
package com.valteza.student.opencv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.valteza.student.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PreviewsurfaceView extends SurfaceView implements
                SurfaceHolder.Callback {

        public static final int SUCCESS_FOCUS = 1;
        public static final int FAIL_FOCUS = 2;
        public static final int FAIL_CAPTURE = 3;

        public List<Camera.Size> supportedSizes;
        public Camera.Parameters params;
        /**
         * Owning activity; must be assigned before setCamera or any touch, since orientation,
         * capture and toasts go through it.
         */
        public OpenCvMainActivity parent;
        public boolean meteringAreaSupported = false;
        private boolean listenerSet = false;
        /**
         * 1 while a focus attempt is running, 0 once it ends or fails; the delayed overlay update
         * in setFocusRect checks it.
         */
        public int setFocusing = 0;
        /**
         * Centre of the last focus tap in view pixels, -1 until the first tap; FAIL_FOCUS needs
         * both to retry.
         */
        private float focus_center_x = -1;
        private float focus_center_y = -1;
        /**
         * Attempt index: 0 for a user tap, raised by each retry in FAIL_FOCUS up to 2, and -1
         * before any attempt.
         */
        public int tryFocusNum = -1;
        public drawingView drawingView;
        public Paint paint;
        public Rect touchRect;
        
        private static final String TAG = "CameraPreview";
        private SurfaceHolder sHolder;
        private Camera mCamera = null;
        /**
         * 1 after setCamera or a successful openCamera, -1 after a failed open, 0 after
         * releaseCamera.
         */
        public int isCamOpen = 0;
        private Context parentContext;
        /**
         * Passes the autofocus result to handler as a SUCCESS_FOCUS or FAIL_FOCUS message instead
         * of acting here.
         */
        Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success)
                	handler.sendEmptyMessage(SUCCESS_FOCUS);
            	else
            		handler.sendEmptyMessage(FAIL_FOCUS);
            }
        };

        private boolean drawingViewSet = false;

        public PreviewsurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
            Paint paint = new Paint();
    		paint.setColor(Color.GREEN);
    		paint.setStrokeWidth(3);
    		paint.setStyle(Paint.Style.STROKE);
            parentContext = context;
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
        
        /**
         * Plays the focus sound only when the alarm stream volume is not zero.
         */
        private void foucsSound()
		{
			AudioManager audioManager = (AudioManager) parentContext.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
			{
				MediaPlayer shootMP = MediaPlayer.create(parentContext, R.raw.focus);
				if (shootMP != null)
				{
					shootMP.start();
				}
			}
		}
        
        /**
         * Returns -1 when no camera is set or the preview cannot be bound; in that case the camera
         * is also released and cleared. Returns 1 once the preview has started.
         */
        private int openCamera(SurfaceHolder holder)
        {
            if(mCamera==null)
            	return -1;
        	
        	try 
            {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			}
		    catch (IOException e) 
			{
		    	mCamera.release();
		    	mCamera = null;
		    	return -1;
			}
            
            isCamOpen = 1;
            return 1;
        }
        
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
        	isCamOpen = openCamera(holder);
        }

        /**
         * Expects a rect already in camera coordinates (-1000..1000). It cancels any running
         * autofocus and switches to auto mode. If neither focus areas nor metering areas are
         * supported, no autofocus starts and handler never runs, so the focus state is cleared
         * here and a pending capture is taken at once.
         */
        public void doTouchFocus(final Rect tfocusRect)
        {
            try 
            {
            	if(mCamera==null)
                	return ;

            	try
            	{
            		mCamera.cancelAutoFocus();
                    Camera.Parameters cameraParameters =  mCamera.getParameters();
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    
                    int setMeterOrFocus = 0;
                    
                    if (cameraParameters.getMaxNumFocusAreas() > 0)
					{
						List<Camera.Area> list = new ArrayList<Camera.Area>();
						// Weight 1000 is the highest weight the Camera.Area API allows.
						list.add(new Camera.Area(tfocusRect, 1000));
						cameraParameters.setFocusAreas(list);
						setMeterOrFocus = 1;
					}
                    
                    if (meteringAreaSupported)
					{
						List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
			            meteringAreas.add(new Camera.Area(tfocusRect, 1000));// set weight to 1000
			            cameraParameters.setMeteringAreas(meteringAreas);
						setMeterOrFocus = 1;
					}
                    
    				if(setMeterOrFocus==1)
    				{
    					mCamera.setParameters(cameraParameters);
            			mCamera.autoFocus(myAutoFocusCallback);
    				}
    				else
    				{
    					setFocusing = 0;
    					if(parent.capturing)
    						parent.takePicture();
    				}
            	}
            	catch(Exception e)
				{
                	setFocusing = 0;
                	parent.capturing = false;
                	e.printStackTrace();
				}
            } 
            catch(Exception e)
            {
            	setFocusing = 0;
            	parent.capturing = false;
            	e.printStackTrace();
            }
        }

        /**
         * Built as a field initializer, so it runs on the looper of the thread that constructs the
         * view. Every message is ignored once the camera has been released.
         */
        private final Handler handler = new Handler()
        {
        	   @Override
        	   public void handleMessage(Message msg)
        	   {
        		  if (mCamera!=null) 
        		  {
        		   switch (msg.what) 
        		   {

						case SUCCESS_FOCUS:
					    {
							// Parameters are read before cancelAutoFocus. The focus mode is
							// changed only when it is neither continuous-picture nor auto, and
							// continuous-picture is preferred when supported.
							Camera.Parameters parameters = mCamera.getParameters();
							mCamera.cancelAutoFocus();
							drawingView.setHaveTouch(false, new Rect(0, 0, 0, 0), -1);
							drawingView.invalidate();
							setFocusing = 0;
							
							if(!parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
									&& !parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO))
							{
								List<String> FocusModes = parameters.getSupportedFocusModes();
								if (FocusModes!=null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) 
								{
									parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
								}
								else if(FocusModes!=null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
									parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
								
								mCamera.setParameters(parameters);
								mCamera.autoFocus(null);
							}
	                		
	                		if(parent.capturing)
	                    		parent.takePicture();
					    }
					     break;
					    
						case FAIL_FOCUS:
					    {
					    	Camera.Parameters parameters = mCamera.getParameters();
					    	
		                	if(parent.capturing)
		                	{
				               	// Retries only when a capture is pending and a tap centre is
				               	// known. Trace: a tap starts at 0, the first failure retries with
				               	// 1, the second with 2, and the third failure shows the toast and
				               	// gives up, so there are at most three attempts.
				               	if(focus_center_x!=-1 && focus_center_y!=-1)
				               	{
				               		if(tryFocusNum!=-1)
				               		{
				               			if(tryFocusNum<2)
						               	{
				               				tryFocusNum++;
				               				tryFocus(focus_center_x, focus_center_y, tryFocusNum);
						               		return;
						               	}
						               	else
				                    	{
				                    		Toast.makeText(parent.getApplicationContext(),"Can not capture focused image,please modify camera position.", Toast.LENGTH_LONG).show();
						        			drawingView.setHaveTouch(false, new Rect(0, 0, 0, 0), -1);
						        			drawingView.invalidate();
						        			setFocusing = 0;
						        			parent.capturing = false;
						        			
						        			if(parameters.getFocusMode()!=Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
						        					&& parameters.getFocusMode()!=Camera.Parameters.FOCUS_MODE_AUTO)
	                    			    	{
	                        			    	List<String> FocusModes = parameters.getSupportedFocusModes();
	                        		        	if (FocusModes!=null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) 
	                        		        	{
	                        		        		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
	                        		        	}
	                        		        	else if(FocusModes!=null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
	                        		        		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	                        			        
	                        			    	mCamera.setParameters(parameters);
	                        			    	mCamera.autoFocus(null);
	                    			    	}
						        			
						        			return;
						        			
				                    	}
				               			
				               		 }
				               		 else
					                 {
					        			drawingView.setHaveTouch(false, new Rect(0, 0, 0, 0), -1);
					        			drawingView.invalidate();
					        			setFocusing = 0;
					        			parent.capturing = false;
					                 }
				                }
				               	else
				                {
				        			drawingView.setHaveTouch(false, new Rect(0, 0, 0, 0), -1);
				        			drawingView.invalidate();
				        			setFocusing = 0;
				        			parent.capturing = false;
				                }
		                	}
		                	else
		                	{
		                		// No capture pending: the overlay and flags are cleared without a
		                		// retry.
		                		drawingView.setHaveTouch(false, new Rect(0, 0, 0, 0), -1);
			        			drawingView.invalidate();
			        			setFocusing = 0;
			        			parent.capturing = false;
			        			
			        			if(parameters.getFocusMode()!=Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
			        					&& parameters.getFocusMode()!=Camera.Parameters.FOCUS_MODE_AUTO)
	                			{
		                			List<String> FocusModes = parameters.getSupportedFocusModes();
		        		        	if (FocusModes!=null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) 
		        		        	{
		        		        		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		        		        	}
		        		        	else if(FocusModes!=null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
		        		        		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		        			        
		                			mCamera.setParameters(parameters);
		                			mCamera.autoFocus(null);
	                			}
		            		}
					    }
        		     	break;
					            
        		   }
        		  }
        	   }
        };

		/**
		 * Stops the preview, clears the preview callback, releases the camera and drops the
		 * reference. With no camera set, it only resets isCamOpen.
		 */
		public void releaseCamera()
        {
			if(mCamera!=null)
        	{            			
        		mCamera.stopPreview();
        		mCamera.setPreviewCallback(null);
        		mCamera.lock();
        		mCamera.release();
        		mCamera = null;
        	}
            
        	isCamOpen = 0;
        }
         
        /**
         * parent must already be set, because the rotation step reads its window manager.
         * orientation is passed to getCameraInfo as the camera id. Registering the callback lets
         * surfaceCreated start the preview later.
         */
        public void setCamera(Camera camera,int orientation) 
        {
        	mCamera = camera;
        	setCameraDisplayOrientation(mCamera,orientation);
            isCamOpen = 1;
            sHolder = getHolder();
            sHolder.addCallback(this);
            sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int weight,
                        int height) {
                if(mCamera!=null)
                {
                	// Metering support is read once the surface exists; doTouchFocus uses the flag
                	// to decide whether to set metering areas.
                	if (mCamera.getParameters().getMaxNumMeteringAreas() > 0)
                		meteringAreaSupported = true;
                }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        public void setDrawingView(drawingView dView) {
                drawingView = dView;
                drawingViewSet = true;
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the full size from both specs whatever their mode, so the view fills the space
            // it is offered.
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            final int height = View.MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
        }

        /**
         * On ACTION_DOWN with focus-area support, a tap is ignored when the 200-pixel square
         * around it would come within 10 pixels of an edge. Example: width 1080 and x=975 gives
         * 1075 > 1070, so the tap is dropped. setFocusing is set to 1 even for ignored touches.
         * Exceptions, such as a call with no camera set, are swallowed, and the method always
         * returns false.
         */
        public boolean onTouchEvent(MotionEvent event)
        {
        	try
        	{
        		setFocusing = 1;
        		
        		if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                	 Camera.Parameters params = mCamera.getParameters();

                     if(params.getMaxNumFocusAreas() > 0)
                     { 
                         //Get the x and y position after the touch event.
                         float x = event.getX();
                         float y = event.getY();
                   
                         int viewWidth=getWidth();
                         int viewHeight=getHeight();
                         
                         if(x+100 > viewWidth - 10)
                        	 return false;

                         if(x-100 < 10)
                        	 return false;
                         
                         if(y+100 > viewHeight - 10)
                        	 return false;

                         if(y-100 < 10)
                        	 return false;
                         
                         tryFocus(x,y,0);
                     }  
                }                
        	}
    	   	catch(Exception e)
    	   	{
    	   	}
            
            return false;
        }
        
        public void tryFocus(float x,float y,int num)
        {
        	tryFocusNum = num;
            setFocusRect(x,y);
        }

        /**
         * Maps the square from view pixels to -1000..1000 with integer arithmetic. Example: a
         * 1000x2000 view tapped at (500,500) gives the rect 400..600 by 400..600. Its left edge
         * becomes 400*2000/1000-1000 = -200 and its top edge 400*2000/2000-1000 = -600, giving
         * (-200,-600,200,-400).
         */
        public void setFocusRect(float x,float y)
        {
        	int viewWidth=getWidth();
            int viewHeight=getHeight();
        	focus_center_x = x;
        	focus_center_y = y;
        	setFocusing = 1;
        	
        	touchRect = new Rect(
        			(int)(x - 100),
                    (int)(y - 100),
                    (int)(x + 100),
                    (int)(y + 100)
                    );
        	
        	doTouchFocus(new Rect(
                    touchRect.left * 2000/viewWidth - 1000,
                    touchRect.top * 2000/viewHeight - 1000,
                    touchRect.right * 2000/viewWidth - 1000,
                    touchRect.bottom * 2000/viewHeight - 1000));

    		try
    		{
    		   if(drawingViewSet)
    		   {
	    		   // Overlay state 1 marks a first attempt and 3 marks a retry. After 500 ms a
	    		   // first attempt that is still focusing switches to state 2.
	    		   if(tryFocusNum==0)
	    		   {
	    			   drawingView.setHaveTouch(true, touchRect,1);
	   				   
	    		   }
	               else
	               {
	            	   drawingView.setHaveTouch(true, touchRect,3);
	   				   
	               }
    		   
	               drawingView.invalidate();
	               
	               final Handler handler = new Handler();
		           handler.postDelayed(new Runnable() 
		           {
		        	   @Override
		        	   public void run() 
		        	   {
		        		   if(setFocusing==0)
		        				return;
		        	   
		        		   if(tryFocusNum==0)
		        		   {
							   drawingView.setHaveTouch(true, touchRect,2);
							   
		        		   }
						   else
						   {
							   drawingView.setHaveTouch(true, touchRect,3);

						   }
							   
						   drawingView.invalidate();
							
		        		   // The focus sound plays only when no capture is pending.
		        		   if(!parent.capturing)
		        			   foucsSound();
							
		        	   }
		           }, 500); 
	        	}
    		}
	    	   	catch(Exception e)
	    	   	{
	    	   		setFocusing = 0;
	    			parent.capturing = false;
	    	   	}
        }
        
		/**
		 * Turns the display rotation into degrees and combines it with the sensor orientation.
		 * Front camera with sensor 270 and display 90 gives (270+90)%360=0, mirrored to
		 * (360-0)%360=0. Back camera with sensor 90 and display 0 gives (90-0+360)%360=90.
		 * Failures are logged through parent.
		 */
		public void setCameraDisplayOrientation(Camera camera, int orientation) 
		{
			try
			{
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(orientation, info);
				
				int i = 0;
		        int rotation = parent.getWindowManager().getDefaultDisplay().getRotation();
		        switch (rotation)
		        {
		        	case Surface.ROTATION_0:
		        		i = 0;
		        		break;
		           	case Surface.ROTATION_90:
		           		i = 90;
		           		break;
		           	case Surface.ROTATION_180:
		           		i = 180;
		           		break;
		            case Surface.ROTATION_270:
		            	i = 270;
		            	break;
		        }
		        
		        int result;
		        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		        {
		        	result = (info.orientation + i) % 360;
		        	result = (360 - result) % 360;  // compensate the mirror
		        
		        }
		        else
		        {  // back-facing
		            result = (info.orientation - i + 360) % 360;
		        }
		        camera.setDisplayOrientation(result);
			}
			catch(Exception e)
			{
				parent.logException(getClass(), "error_1", e);
			}
		}
}
