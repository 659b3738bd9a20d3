/*
 * Runs a camera screen that previews the back camera at a 3:4 aspect, takes a still, or loads an
 * image from the gallery, then hands the image on to ROISelActivity and finishes. Both paths scale
 * the source into two bitmaps: a photo bitmap at preview resolution and a larger ROI bitmap. Both
 * are stored in BitmapCache before the next activity starts. An orientation listener tracks how
 * the device is held, rotates the two buttons to match, and supplies the orientation code passed
 * on with the image. onPause releases the camera and marks it released; onResume then rebuilds the
 * views and reopens the camera, so the open/released flags must stay in step with these lifecycle
 * calls.
 */
package com.valteza.student.opencv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.presenter.EmptyPresenter2;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.FileUtil;
import com.valteza.student.util.ImageUtils;
import com.valteza.student.util.ScreenUtils;
import com.valteza.student.util.SettingsStore;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;

public class OpenCvMainActivity extends BaseActivity implements View.OnClickListener {

    static {
        // OpenCV初始化
        if(!OpenCVLoader.initDebug()) {
            // A failed OpenCV load is only logged; the class still loads and the screen keeps
            // running.
            Log.i("Rowan", "OpenCV加载失败");
        }
    }

    private static String[] deviceModelsList = {"Redmi", "NX505J", "OPPO R", "vivo y23l",
            "vivo y13l", "vivo Y17T"};
    //on these devices the orientation passed on to ROI selection is fixed
    private static String[] deviceModelsFixedOrientation = { "along8167", "YUNPAI_M7" };
    //these devices keep the ROI image at scale 1, all others use scale 2
    private static String[] deviceModelsNeedingScale = { "Redmi", "vivo x5", "HuaWei M2",
                                                         "NX505J", "OPPO R11",
                                                         "dazen X7", "vivo Y17T", "cong c1391",
                                                         "vivo y23l", "vivo y13l", "HUAWEI P8max" };
    /**
     * Set by openCamera and left null when opening fails; onClick checks it before starting a
     * capture.
     */
    private Camera camera=null;
    /**
     * Each of these three bitmaps is recycled before it is replaced, so a previous capture or pick
     * never lingers once a new one is decoded.
     */
    private Bitmap scaledBitmap=null,doubleScaledBitmap=null,captureBitmap=null;
    private Point screenSize=null;
    private PreviewsurfaceView previewSurface=null;
    private drawingView         drawingSurface=null;

    public FrameLayout rootFrame;

    public int screenWidth;
    public int screenHeight;
    public int previewWidth;
    public int previewHeight;
    /**
     * Guards the capture button against repeat presses; it is cleared only when capture decoding
     * throws or the camera is reopened in onResume.
     */
    public boolean capturing=false;

    /**
     * Holds the largest supported picture size, not the 3:4 size set on the camera;
     * loadPickedImage uses it as the target size for gallery images.
     */
    private Camera.Size pictureSize;
    /**
     * The preview size actually applied to the camera; both capture and gallery scaling are
     * measured against its longer side.
     */
    private Camera.Size previewSize;

    public MediaPlayer shutterPlayer = null;

    public final int defaultMode=1;

    public ImageButton openButton;

    public ImageButton captureButton;

    private View closeImageButton;

    private View alertWindowView;

    private View bottomLineView;

    private Button fullModeButton;

    private Button simpleModeButton;

    private Bitmap pickedBitmap;

    private ViewTreeObserver previewTreeObserver;

    private Button[] modeButtons;

    private EmptyPresenter2 popupHelper;

    public boolean cameraResumed=false;

    private PopupWindow alertPopupWindow;

    /**
     * Set in onPause after the camera is released; onResume uses it to rebuild the layout and
     * views before reopening the camera.
     */
    boolean cameraReleased=false;

    /*
    1 竖屏 （APP与部分手机竖直放置）
    2 90转向右方 顶端右转
    3 180 倒放
    0 270 逆时针旋转
     */
    public int orientation=1;
    private OrientationEventListener orientationListener;

    boolean cameraOpened=false,previewBlocked=false;

    /**
     * Last rotation applied to the buttons by the orientation listener, kept so the next turn can
     * choose a short path for the 180-degree case.
     */
    public float rotationAngle=0.f;

    public Context context=null;

    /**
     * Taken from the launching intent and passed through unchanged to ROISelActivity; stays empty
     * when no "data" bundle is present.
     */
    private String fileName="";

    private boolean firstRun=true;

    private void showCameraPermissionDenied()
    {
        // Both the confirm and cancel buttons finish the activity, so the user cannot stay on a
        // screen with no camera.
        DialogUtils.showRemindAllStudentsPopup(OpenCvMainActivity.this, previewSurface, "提示",
                "摄像头权限已被禁用,请到应用程序权限管理中开启", "确定", "取消",
                null, new DialogUtils.PopupButtonCallback() {
                    @Override
                    public void onCommit(Bundle data) {
                        finish();
                    }

                    @Override
                    public void onCancel3() {
                        finish();
                    }

                    @Override
                    public void onOther() {
                    }

                });

        return;
    }

    /**
     * Every path that leaves this screen goes through here, including after a capture or pick has
     * started ROISelActivity.
     */
    private void exitActivity() {
        finish();
    }



    private void dismissPopup(){
        if (alertPopupWindow != null && alertPopupWindow.isShowing()) {
            alertPopupWindow.dismiss();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * The camera is released only if it was opened and the preview is not blocked; both flags then
     * flip so onResume knows to reopen it. Disabling the listener needs afterInit to have created
     * it first.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(cameraOpened) {
            if (!previewBlocked) {
                previewSurface.releaseCamera();
                cameraReleased = true;
                cameraOpened = false;
            }
        }
        orientationListener.disable();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // After a release, the content view is inflated again and every view lookup, listener and
        // button rotation is redone, so the fields point at the fresh views before the camera is
        // reattached.
        if(cameraReleased){
            setContentView(getLayoutId());
            loadData3();
            afterInit();
            setListeners();
            rotateButtons();
            cameraReleased = false;
        }
        super.onResume();


        // Resetting the angle means the next orientation event animates the buttons from the
        // unrotated position.
        rotationAngle=0.f;
        getWindowManager().getDefaultDisplay().getSize(screenSize=new Point());

        orientationListener.enable();

        // Opening also resets capture and focus state and clears any touch-focus rectangle on the
        // drawing view, so an interrupted focus or capture does not carry over.
        if (!cameraOpened) {
            openCamera();
            cameraOpened = true;
            capturing = false;
            cameraResumed = true;
            previewSurface.setFocusing = 0;
            previewSurface.drawingView.setHaveTouch(false, new Rect(0,0,0,0), -1);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns the index of the first back-facing camera, or -1 if there is none. With zero
     * cameras, a non-cancelable error dialog is shown whose button only dismisses it, and -1 is
     * still returned to openCamera.
     */
    private int findBackCameraId() {
        int id=-1;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        if(cameraCount == 0)
        {
            new AlertDialog.Builder(this)
                    .setTitle("错误")
                    .setMessage("无法连接到摄像头")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
        return id;
    }

    /**
     * Any exception from finding, opening or configuring the camera is logged, leaves camera null,
     * shows the permission dialog and returns false; on success the camera is attached to the
     * preview surface.
     */
    private boolean openCamera(){
        int maxSize;
        int cameraId;

        try {
            cameraId=findBackCameraId();
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFocusModes();
            if(modes != null) {
                if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                else if(modes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            getWindowManager().getDefaultDisplay().getSize(screenSize=new Point());
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;


            List<Camera.Size> sizeList = params.getSupportedPictureSizes();
            // Index j ends on the first size with the largest long side, because the comparison is
            // strict. For example, with 1280x960 and 1920x1080 it picks 1920x1080, even though
            // that size is not 3:4.
            maxSize=Math.max(sizeList.get(0).width, sizeList.get(0).height);
            List<Camera.Size> normalSizes = new ArrayList<>();
            double r = 0.75;
            //pick up size(like 720*960,720*1280,1088*1920) ratio(0.75) and maxmum resolution.
            int j=0,k = 0;
            for(int i = 0; i < sizeList.size(); i++)
            {
                double h = sizeList.get(i).height, w = sizeList.get(i).width;
                // The exact double comparison accepts only sizes where height/width equals 0.75,
                // e.g. 960/1280. Sizes with a close but different ratio are left out.
                if(r ==  h/w)
                        normalSizes.add(sizeList.get(i));
                if(maxSize<Math.max(sizeList.get(i).width, sizeList.get(i).height)) {
                    maxSize = Math.max(sizeList.get(i).width, sizeList.get(i).height);
                    j = i;
                }
            }

            if(normalSizes.size() != 0) {
                k = 0;
                // Uses >= so that among equally long 3:4 sizes the last one listed wins. If no 3:4
                // size exists, the camera's default picture size is left as is.
                for(int i = 1; i <  normalSizes.size(); i++) {
                    //k为最大分辨率
                    if(Math.max( normalSizes.get(i).height,  normalSizes.get(i).width)>=Math.max( normalSizes.get(k).height,  normalSizes.get(k).width))
                        k=i;
                }
                params.setPictureSize(normalSizes.get(k).width, normalSizes.get(k).height);
            }

            normalSizes.clear();
            List<Camera.Size> previewSizeList=params.getSupportedPreviewSizes();
            //pick up size(like 4:3) ratio(0.75) and maxmum resolution.
            for(int i = 0; i < previewSizeList.size(); i++)
            {
                double h = previewSizeList.get(i).height, w = previewSizeList.get(i).width;
                if(r ==  h/w)
                    normalSizes.add(previewSizeList.get(i));
            }

            // Same selection as for picture sizes. Choosing a 3:4 preview matches the 3:4 surface
            // set up in adjustPreviewLayout.
            if(normalSizes.size() != 0) {
                k = 0;
                for(int i = 1; i <  normalSizes.size(); i++) {
                    if(Math.max( normalSizes.get(i).height,  normalSizes.get(i).width)>=Math.max( normalSizes.get(k).height,  normalSizes.get(k).width))
                        k=i;
                }
                params.setPreviewSize( normalSizes.get(k).width,  normalSizes.get(k).height);
            }

            camera.setParameters(params);

            // Read back from the camera rather than taken from the list, so this reflects what the
            // driver accepted.
            previewSize=camera.getParameters().getPreviewSize();

            pictureSize = sizeList.get(j);
            previewSize.width = (int)(previewSize.width / 1.0);
            previewSize.height = (int)(previewSize.height / 1.0);
        }catch(Exception e){
            logException(this.getClass(),"error_1",e);
            camera=null;
            try {
                showCameraPermissionDenied();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }

        // The surface keeps a back-reference to this activity through parent.
        if( camera != null ) {
            previewSurface.parent = this;
            previewSurface.setCamera(camera, cameraId);
        }

        previewBlocked=false;
        return true;
    }

    /**
     * Compares the image's long side with the requested long side and doubles the factor while
     * half the long side, divided by it, still reaches the target. Example: a 4000-pixel image
     * with a 1280 request gives half 2000; 2000/1 is at least 1280, so 2; 2000/2 is below, so 2 is
     * returned. The result is a power of two and at least 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight){
        // 原始图片的宽高
        final int height = Math.max(options.outHeight,options.outWidth);
        final int width =Math.max(reqWidth,reqHeight);
        int inSampleSize = 1;
        if (height > width) {
            final int halfWidth = height /2;
            while((halfWidth/inSampleSize)>=width){
                inSampleSize *=2;
            }
        }
        return inSampleSize;
    }


    // 判断摄像头是否可用
    // 几乎所有的相机操作都在Camera类中完成
    public boolean isCameraAvailable() {
        // Opens the default camera and writes its own parameters back to probe for access. Any
        // exception marks the camera unavailable, and the probe camera is released afterwards.
        boolean isAvaliable = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters param = camera.getParameters();
            camera.setParameters(param);
        } catch (Exception e) {
            isAvaliable = false;
        }

        if (camera != null) {
            try {

                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isAvaliable;
    }

    @Override
    protected void initData2(){
        // The file name comes from a nested bundle under "data", not from a top-level extra.
        Bundle bundle=getIntent().getBundleExtra("data");
        if(bundle!=null){
            fileName=bundle.getString("FileName");
        }
    }

    @Override
    protected void loadData3() {
        rootFrame=(FrameLayout) findView(R.id.mainFrame);
        previewSurface =(PreviewsurfaceView) findView(R.id.preview_surface);
        drawingSurface=(drawingView)findView(R.id.drawing_surface);
        closeImageButton=findView(R.id.imgClose);
        captureButton=(ImageButton) findView(R.id.btnCapture);
        openButton=(ImageButton) findView(R.id.btnOpen);
        fullModeButton=(Button) findView(R.id.full_btn);
        simpleModeButton=(Button) findView(R.id.simple_btn);
        bottomLineView=findView(R.id.bottom_line);
    }

    @Override
    protected View getSnackbarView() {
        return drawingSurface;
    }

    @Override
    public void onViewsReady() {
    }


    @Override
    protected int getLayoutId() {
        return R.layout.opencv_main_layout;
    }

    @Override
    protected void initViews() {
        // Reads the first-photograph flag before afterInit decides whether to show the hint popup.
        firstRun=SettingsStore.getInstance().isFirstPhotograph();
        alertWindowView = View.inflate(this,R.layout.opcv_alert_window,null);
        popupHelper=new EmptyPresenter2();
    }

    @Override
    protected void setListeners() {
        openButton.setOnClickListener(this);
        closeImageButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
    }


    @Override
    protected void afterInit() {
        super.afterInit();
        context=this;

        modeButtons = new Button[] {
                fullModeButton,simpleModeButton
        };

        // The hint popup shows only on the first run; the flag is written back at once so later
        // launches skip it.
        if(firstRun)
        {
            showPopup();
            firstRun=false;
            SettingsStore.getInstance().setFirstPhotograph(firstRun);
        }
        // Captures the root frame's tree observer before adjustPreviewLayout registers its
        // one-shot pre-draw listener on it.
        previewTreeObserver=rootFrame.getViewTreeObserver();
        previewSurface.setDrawingView(drawingSurface);
        adjustPreviewLayout();

        if(AppManager.isFastMode()){
            updateModeButtons(true);
        }else{
            updateModeButtons(false);
        }

        // Buckets the device angle into the four orientation codes: 45–134 gives 2 (−90°), 135–224
        // gives 3 (180°), 225–315 gives 0 (90°), and anything else gives 1 (0°).
        orientationListener=new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int arg) {
                float deg=0.f;
                if(arg!=OrientationEventListener.ORIENTATION_UNKNOWN){
                    if(arg>=45&&arg<=315){
                        if(arg>=45&&arg<135){
                            orientation = 2;
                            deg=-90.f;
                        }
                        else if(arg>=135&&arg<225){
                            orientation = 3;
                            deg=180.f;
                        }
                        else{
                            orientation=0;
                            deg=90.f;
                        }

                    }else {
                        orientation=1;
                        deg=0.f;
                    }

                    if(openButton!=null&& captureButton!=null) {
                        // These two adjustments keep the animation on the short path. Going from
                        // −90 to 180 would spin 270°, so deg becomes −180 and the turn is only
                        // 90°.
                        if(rotationAngle<-90.f)rotationAngle+=360.f;
                        if(deg==180.f&&rotationAngle<0.f){
                            deg=-180.f;
                        }
                        ViewPropertyAnimator animator = openButton.animate();
                        animator.setDuration(50);
                        animator.rotation(deg).setInterpolator(new LinearInterpolator());
                        animator = captureButton.animate();
                        animator.setDuration(50);
                        animator.rotation(deg).setInterpolator(new LinearInterpolator());
                        rotationAngle = deg;
                    }

                }
            }
        };
    }

    /**
     * Applies the current orientation code to the buttons without waiting for a sensor event,
     * which is needed after onResume recreates the views.
     */
    private void rotateButtons(){
        float degrade=0.f;
        if(orientation==1)degrade=0.f;
        else if(orientation==2)degrade=-90.f;
        else if(orientation==3)degrade=180.f;
        else degrade=90.f;
        if(openButton!=null&&captureButton!=null){
            ViewPropertyAnimator animator = openButton.animate();
            animator.setDuration(50);
            animator.rotation(degrade).setInterpolator(new LinearInterpolator());
            animator=captureButton.animate();
            animator.setDuration(50);
            animator.rotation(degrade).setInterpolator(new LinearInterpolator());
        }
    }

    /**
     * Sizes the preview and drawing surfaces to the root frame's width with a 3:4 height, centred.
     * Example: a width of 1080 gives a height of 1440. These are also the
     * previewWidth/previewHeight used to find the focus centre.
     */
    public void adjustPreviewLayout(){
        if(previewTreeObserver.isAlive()) {
            previewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so the layout runs once. Returning true
                    // lets that draw go ahead.
                    rootFrame.getViewTreeObserver().removeOnPreDrawListener(this);
                    int surfaceWidth=rootFrame.getWidth(),surfaceHeight=4*surfaceWidth/3;
                    previewWidth=surfaceWidth;
                    previewHeight=surfaceHeight;
                    FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) previewSurface.getLayoutParams();
                    params.width=surfaceWidth;params.height=surfaceHeight;
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    previewSurface.setLayoutParams(params);
                    params=(FrameLayout.LayoutParams) drawingSurface.getLayoutParams();
                    params.width=surfaceWidth;params.height=surfaceHeight;
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    drawingSurface.setLayoutParams(params);
                    return true;
                }
            });
        }
    }

    public void playShutterSound() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // A muted notification stream suppresses the shutter sound entirely.
        if(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0)
            return;
        if(shutterPlayer==null)
            shutterPlayer=MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
        // MediaPlayer.create returns null when the sound cannot be loaded, so the player is
        // checked before starting.
        if(shutterPlayer!=null)
            shutterPlayer.start();

        return;
    }

    public void takePicture(){

        // The still is taken from inside a one-shot preview callback, so takePicture runs only
        // once a live preview frame has arrived.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        playShutterSound();
                        Camera.Size pictureSize=camera.getParameters().getPictureSize();
                        int pictureWidth=pictureSize.width,pictureHeight=pictureSize.height;

                        try {
                            if(captureBitmap!=null&&!captureBitmap.isRecycled()){
                                captureBitmap.recycle();
                            }

                            final InputStream is = new ByteArrayInputStream(data);
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inJustDecodeBounds = true;
                            opt.inTempStorage =new byte[100 * 1024];
                            opt.inPreferredConfig = Bitmap.Config.RGB_565;
                            opt.inPurgeable = true;
                            opt.inInputShareable = true;
                            // This first pass reads only the JPEG bounds. The real decode then
                            // goes through the separate stream over the same bytes, which is still
                            // unread.
                            BitmapFactory.decodeByteArray(data, 0, data.length, opt);

                            int sampleSize=ImageUtils.calculateSampleSize(opt, -1,ScreenUtils.getScreenWidth(OpenCvMainActivity.this.context) *
                                    ScreenUtils.getScreenHeight(OpenCvMainActivity.this.context));
                            // Halving any sample size of 4 or more keeps the decode at a higher
                            // resolution than the screen-size calculation alone would give.
                            if(sampleSize>=4)
                                sampleSize/=2;
                            opt.inSampleSize=sampleSize;
                            opt.inJustDecodeBounds = false;
                            captureBitmap = BitmapFactory.decodeStream(is, null, opt);

                            double cutWidth = 1.0;

                            // BitmapCache.scale is set to 1 here, before cutWidth may become 2
                            // below.
                            BitmapCache.scale=cutWidth;
                            int max = Math.max(pictureWidth, pictureHeight), sw = Math.max(previewSize.width, previewSize.height);

                            // r is the ratio of the picture's long side to the preview's long
                            // side. For a 2560x1920 picture with a 1280x960 preview, r = 2, so the
                            // photo bitmap is 1280x960.
                            double r = max / (double)sw;

                            if(scaledBitmap!=null&&!scaledBitmap.isRecycled()){
                                scaledBitmap.recycle();
                            }
                            // Targets the camera's reported picture size divided by r, not the
                            // decoded bitmap's size, so sampling during decoding does not change
                            // the output dimensions.
                            scaledBitmap=Bitmap.createScaledBitmap(captureBitmap, (int) (pictureWidth / r), (int) (pictureHeight / r), true);
                            if(!FileUtil.matchesDeviceModel(deviceModelsNeedingScale))
                            {
                                cutWidth=2;
                            }

                            if(doubleScaledBitmap!=null&&!doubleScaledBitmap.isRecycled()){
                                doubleScaledBitmap.recycle();
                            }
                            // With cutWidth 2 and the example above, the ROI bitmap is 2560x1920;
                            // with cutWidth 1 it matches the photo bitmap.
                            doubleScaledBitmap=Bitmap.createScaledBitmap(captureBitmap, (int) (pictureWidth / r * cutWidth), (int) (pictureHeight / r * cutWidth), true);

                            BitmapCache.setRoiBitmap(doubleScaledBitmap, cutWidth);
                            BitmapCache.setPhotoBitmap(scaledBitmap);



                            Intent intent = new Intent(getApplicationContext(), ROISelActivity.class);
                            // Listed models always send orientation code 3; every other device
                            // sends the code the listener last set.
                            if (FileUtil.matchesDeviceModel(deviceModelsFixedOrientation)) {
                                intent.putExtra("ORIENTATION", 3);
                            } else {
                                intent.putExtra("ORIENTATION", orientation);
                            }
                            intent.putExtra("FileName",fileName);
                            // "From" 0 marks a camera capture; loadPickedImage sends 1 for a
                            // gallery image.
                            intent.putExtra("From", 0);
                            startActivity(intent);

                            exitActivity();
                        } catch (Exception e) {
                            logException(OpenCvMainActivity.this.getClass(),"error_2",e);
                            // Clearing the flag after a failure lets the capture button work
                            // again.
                            capturing=false;
                        }

                    }});
            }
        });
    }

    /**
     * 将YUV420SP格式的数据转成RGB 8888格式
     */
    public final void convertYuvToRgb(int[] rgb, byte[] yuv420sp, int width,int height) {
        // 帧图片的像素大小
        final int frameSize = width * height;
        // Y的index从0开始
        int yp = 0;
        // Each V/U pair read at an even column is kept for the following odd column, since one
        // chroma pair covers two horizontal pixels.
        int u=0,v=0;
        // YUV byte to RGB int
        int y1192 = 0;
        int r = 0, g = 0, b = 0;
        // Expects yuv420sp to hold width*height Y bytes followed by interleaved V,U bytes at half
        // resolution in both directions, and rgb to have room for width*height ints.
        for (int j = 0; j < height; j++) {
            // UV的index从frameSize开始
            int uvcoff = width * (j>>1)+ frameSize;
            int i = 0;
            while (i < width) {
                // 安卓YUV格式是NV21,其中Y是全尺寸，u/v是1：2的比例,因此可以取两个值的中间值
                int y = (0xff & ((int) yuv420sp[yp])) - 16;
                // Y is offset by 16 for studio range and clamped at 0, so raw values below 16
                // become black.
                if (y < 0) {
                    y = 0;
                }
                if ((i & 1) == 0) {// 偶数位，进行计算，主要是对一个像素的横轴进行奇偶判断
                    v = (0xff & yuv420sp[uvcoff++]) - 128;
                    u = (0xff & yuv420sp[uvcoff++]) - 128;
                }

                // 按照 YUV 2 RGB 公式进行赋值 ，换算后的RGB值超过了8位数据，超过255值的位移并最终取255
                y1192 = 1192 * y;
                // The coefficients are the usual BT.601 factors multiplied by 1024, so each
                // channel ends up in fixed point with 10 fractional bits.
                r = (y1192 + 1634 * v);
                g = (y1192 - 833 * v - 400 * u);
                b = (y1192 + 2066 * u);

                // Clamping to 262143 (2^18 − 1) keeps each channel within 18 bits, whose top 8
                // bits are the 0–255 colour value.
                r = r>0?(r<262143?r:262143):0;
                g = g>0?(g<262143?g:262143):0;
                b = b>0?(b<262143?b:262143):0;

                // rgba,将最高8位置为FF，按照安卓ARGB格式进行运算
                rgb[yp] = 0xff000000 | ((r<<6)&0xff0000) | ((g>>2)&0xff00) | ((b>>10)&0xff);
                yp++;
                i++;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the gallery chooser started from onClick; other results and cancelled
        // picks are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (null == data || null == data.getData()) {
                return;
            }

            Uri selectedImage = data.getData();
            try {
                loadPickedImage(selectedImage);
            } catch (IOException e) {
                logException(this.getClass(),"error_3",e);
            }
        }
    }

    /**
     * Decodes the picked image near the camera's picture size, scales it to preview resolution for
     * the photo bitmap and to twice that for the ROI bitmap, then opens ROISelActivity. Any
     * failure clears the photo bitmap in BitmapCache.
     */
    private void loadPickedImage(Uri uri) throws IOException{
        try {
            int roiBitWidth,roiBitHeight;
            Camera.Size pictureSize=this.pictureSize;
            if(pictureSize!=null&&pictureSize.width>0&&pictureSize.height>0){
                roiBitWidth=pictureSize.width;
                roiBitHeight=pictureSize.height;
            }else{
                // Falls back to 1280x960, a 3:4 size, when the camera never reported a picture
                // size.
                roiBitWidth=1280;
                roiBitHeight=960;
            }

            BitmapFactory.Options properties = new BitmapFactory.Options();
            properties.inJustDecodeBounds = true;
            try {
                // The content stream is opened twice, once for bounds and once for pixels, because
                // a bounds-only decode consumes the first stream.
                BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, properties);
                properties.inSampleSize = calculateInSampleSize(properties, roiBitWidth, roiBitHeight);
                properties.inJustDecodeBounds = false;
                properties.inPreferredConfig = Bitmap.Config.ARGB_8888;
                if (pickedBitmap != null&&!pickedBitmap.isRecycled()) {
                    pickedBitmap.recycle();
                }
                pickedBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, properties);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            Bitmap bitmap=pickedBitmap;
            int sw = bitmap.getWidth(), sh = bitmap.getHeight(), max = Math.max(sw, sh);
            double r=1.f;
            if (max > Math.max(roiBitWidth, roiBitHeight))
                r = Math.max(sw,sh) / (double)Math.max(roiBitWidth, roiBitHeight);

            // Example: a 4032x3024 image against a 2560x1920 target gives r = 1.575 and 2560x1920.
            // This result is only used to pick the preview ratio below; a size under 1 pixel
            // aborts.
            sw=(int)(sw/r);sh=(int)(sh/r);
            if(Math.min(sw, sh) < 1) return;

            if(scaledBitmap!=null&&!scaledBitmap.isRecycled()){
                scaledBitmap.recycle();
            }
            r = 1.0;
            max = Math.max(sw, sh);
            // Continuing the example with a 1280x960 preview, 2560 > 1280 gives r = 2, which is
            // stored as BitmapCache.scale.
            if (max > Math.max(previewSize.width, previewSize.height))
                r = max / (double)Math.max(previewSize.width, previewSize.height);
            BitmapCache.scale = r;

            // Scales the decoded bitmap, not the intermediate size. In the example, 4032x3024 / 2
            // gives a 2016x1512 photo bitmap and a 4032x3024 ROI bitmap.
            sw=(int)(bitmap.getWidth()/r);sh=(int)(bitmap.getHeight()/r);
            scaledBitmap=Bitmap.createScaledBitmap(bitmap, sw, sh,true);
            BitmapCache.setPhotoBitmap(scaledBitmap);

            if(doubleScaledBitmap!=null&&!doubleScaledBitmap.isRecycled()){
                doubleScaledBitmap.recycle();
            }
            doubleScaledBitmap=Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / r * 2), (int) (bitmap.getHeight() / r * 2), true);
            BitmapCache.setRoiBitmap(doubleScaledBitmap, 2.f);
            Intent intent = new Intent(getApplicationContext(), ROISelActivity.class);
            // Gallery images send orientation 0 and "From" 1, whatever the device's current
            // orientation.
            intent.putExtra("ORIENTATION", 0);
            intent.putExtra("FileName",fileName);
            intent.putExtra("From", 1);
            startActivity(intent);

            exitActivity();

        }catch(Exception e){
            if(scaledBitmap!=null&&!scaledBitmap.isRecycled()){
                scaledBitmap.recycle();
            }
            scaledBitmap=null;
            BitmapCache.setPhotoBitmap(scaledBitmap);
        }

    }
    private void showPopup() {
        // Posting defers the popup until bottomLineView is laid out, so its width is known. The
        // window is created once and reused after that.
        bottomLineView.post(new Runnable() {
            @Override
            public void run() {
                if(alertPopupWindow==null) {
                    alertPopupWindow = popupHelper.createMatchPopupWindow(context,alertWindowView, bottomLineView.getWidth());
                    alertPopupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
                }
                alertPopupWindow.showAtLocation(bottomLineView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0, 0);
            }
        });

    }

    /**
     * Index 0 is the full-mode button and index 1 the simple one. The selected button gets the
     * highlight colour, and fast mode also hides the gallery button.
     */
    private void updateModeButtons(boolean isFast) {
        if (modeButtons != null) {
            if (isFast) {
                modeButtons[0].setTextColor(getResources().getColor(
                        R.color.color_86c166));
                modeButtons[1].setTextColor(getResources().getColor(
                        R.color.color_ff515151));
                openButton.setVisibility(View.INVISIBLE);
            } else {
                modeButtons[0].setTextColor(getResources().getColor(
                        R.color.color_ff515151));
                modeButtons[1].setTextColor(getResources().getColor(
                        R.color.color_86c166));
                openButton.setVisibility(View.VISIBLE);
            }

            modeButtons[0].setSelected(!isFast);
            modeButtons[1].setSelected(isFast);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.close_window:
                dismissPopup();
                break;
            case R.id.btnOpen:

                // 跳转到系统的图库
                Intent intent = new Intent();
                // 必须有type类型,限制选择的文件类型
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(
                        Intent.createChooser(intent, "Select Picture"), 1);
                break;
            case R.id.btnCapture:
            {
                // One capture at a time: a press is dropped while capturing is set or the camera
                // is not ready.
                if (capturing)break;
                if (previewSurface == null) break;
                if (camera == null) break;
                capturing=true;

                boolean b=true;
                Camera.Parameters parameters=null;
                try {
                    parameters=camera.getParameters();
                }catch(Exception e){
                    b=false;
                }
                if(b==false) break;

                // On cameras with focus areas this branch only starts a centre focus when none is
                // in progress and takes no picture. takePicture is called directly only when focus
                // areas are unsupported.
                if (parameters.getMaxNumFocusAreas() > 0) {
                    if ( previewSurface.setFocusing == 0){
                        previewSurface.tryFocus(previewWidth / 2.f, previewHeight / 2.f, 0);
                    }
                    break;
                }

                takePicture();

                break;
            }
            case R.id.imgClose:
                exitActivity();
                break;
            case R.id.full_btn:
                // Full mode is fast mode off; the choice is stored in AppManager before the
                // buttons are restyled.
                AppManager.setFastMode(false);
                updateModeButtons(false);
                break;
            case R.id.simple_btn:
                AppManager.setFastMode(true);
                updateModeButtons(true);
                break;
            case R.id.answering_btn:
                showPopup();
                break;
            default:
                break;
        }

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity and still passes the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitActivity();
        }
        return super.onKeyDown(keyCode, event);
    }
}
