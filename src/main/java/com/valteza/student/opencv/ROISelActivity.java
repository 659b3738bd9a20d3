/*
 * Lets the user pick a four-cornered region of the cached photo and saves it. After the first
 * layout pass, afterInit turns the photo a quarter turn into backgroundBitmap, hands it to the
 * selection view and starts a ProgressTask. That task's callback finds corners and draws the
 * detected line segments, then posts MSG_REFRESH. The handler places the corners, applies the
 * starting rotation and sets ready, which gates the retrieve, rotate and select buttons. applyRoi
 * crops the region and can also write the full photo as a preview; a worker thread then saves the
 * crop and finishes the activity.
 */
package com.valteza.student.opencv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;

public class ROISelActivity extends BaseActivity implements View.OnClickListener {
	private CustomFrameLayout captureView = null;
	private ThumbView thumbView = null;
	private ImageView thumbBorderView = null;
	private int thumbSize = 0;
	private int thumbHeight = 0;
	/**
	 * Starts true. toggleRetrieve flips it and uses it to pick which point set the selection view
	 * shows.
	 */
	private boolean autoRetrieved = true;
	private Bitmap roiImage = null;
	/**
	 * Comes from the ORIENTATION extra. The handler turns 0 and 2 into one ROTATEIMAGE call each
	 * (false and true), 3 into two true calls, and any other value into none.
	 */
	private int orientation = 0;
	private String fileName="";
	private List<Point> points = null;
	public Bitmap backgroundBitmap;

	private Point[] cornerPoints;

	private int state = 0;
	/**
	 * Only the MSG_REFRESH handler sets this. Until then, retrieve, rotate and select taps return
	 * without effect.
	 */
	public boolean ready = false;

	private ProgressDialog progressDialog8;
	public static final int MSG_REFRESH=1;

	/**
	 * Comes from the From extra. Only 0 lets applyRoi write the full-size preview.
	 */
	private int fromSource=0;

	private LineSegments lineSegments;

	/**
	 * Created on the activity's thread, so handleMessage runs there and may touch views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==MSG_REFRESH && captureView != null) {
				// 检测线程已画出新背景，交给选区控件显示，SETBACKGROUND 在界面线程回收旧背景
				if (captureView.bkBitmap != backgroundBitmap) captureView.SETBACKGROUND(backgroundBitmap);
				// Only an exact four-corner result is applied. Otherwise SETPOINTS is not called
				// and the view keeps its current points.
				if(cornerPoints!=null && cornerPoints.length==4) {
					Point[] newPoints = new Point[cornerPoints.length];
					for (int i = 0; i < 4; i++) {
						newPoints[i] = new Point();
					}

					//Transform 0/1/2/3 to 2/1/0/3
					newPoints[0].x = cornerPoints[2].x;
					newPoints[0].y = cornerPoints[2].y;

					newPoints[1].x = cornerPoints[1].x;
					newPoints[1].y = cornerPoints[1].y;

					newPoints[2].x = cornerPoints[0].x;
					newPoints[2].y = cornerPoints[0].y;

					newPoints[3].x = cornerPoints[3].x;
					newPoints[3].y = cornerPoints[3].y;


					if(captureView!=null) {
						captureView.SETPOINTS(newPoints);
					}
				}

				// Copies the eight current indicator points into new Point objects in ptsBackup,
				// so later edits of ptsIndicator leave the copy unchanged. The retrieve toggle
				// later calls retrieveBackupPoints.
				for (int i = 0; i < 8; i++) {
					captureView.ptsBackup[i] = new Point();
					captureView.ptsBackup[i].x = captureView.ptsIndicator[i].x;
					captureView.ptsBackup[i].y = captureView.ptsIndicator[i].y;
				}

				switch (orientation)
				{
					case 0:
						captureView.ROTATEIMAGE(false);
						break;
					case 2:
						captureView.ROTATEIMAGE(true);
						break;
					case 3:
						captureView.ROTATEIMAGE(true);
						captureView.ROTATEIMAGE(true);
						break;
				}

				ready = true;
				// In fast mode nothing waits for the user. autoRetrieved is still true here, so
				// the toggle switches to the whole-image points, and the region is then cropped
				// and saved straight away.
				if(app.isFastPhotograph()){
					toggleRetrieve();
					applyRoi();
				}
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_roisel;
	}

	@Override
	protected void loadData3() {
		thumbView = (ThumbView) findView(R.id.thumb_view);
		thumbBorderView=(ImageView)findView(R.id.thumb_border_view);
		captureView = (CustomFrameLayout) findView(R.id.capture_view);
		btnSelect = (ImageButton) findView(R.id.btnSelect);
		btnRetrieve = (ImageButton) findView(R.id.btnRetrieve);
		btnRotCW = (ImageButton) findView(R.id.btnRotCW);
		btnBack = (ImageButton) findView(R.id.btnBack);

		bottomView=findView(R.id.bottom_view);
	}

	@Override
	protected void afterInit(){
		super.afterInit();
		// INVISIBLE hides the button bar but keeps its space in the layout.
		if(app.isFastPhotograph()){
			bottomView.setVisibility(View.INVISIBLE);
		}else{
			bottomView.setVisibility(View.VISIBLE);
		}

		final ViewTreeObserver observer = captureView.getViewTreeObserver();
		if (observer.isAlive()) {
			// Runs once, before the first draw, when captureView and thumbView already have sizes.
			// The listener removes itself first so later redraws do not repeat the setup.
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					//当布局预绘制时调用
					captureView.getViewTreeObserver().removeOnPreDrawListener(this);
					//获取到参数
					thumbHeight = thumbView.getHeight();
					// The thumbnail is made square, as wide as it is tall, and pinned to the
					// top-right corner of captureView.
					thumbSize = thumbHeight;

					//设置缩略图的大小以匹配小圆圈图片的大小
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
					params.leftMargin = captureView.getWidth() - thumbSize;
					params.topMargin = 0;
					params.width = thumbSize;
					thumbView.setLayoutParams(params);
					thumbBorderView.setLayoutParams(params);

					// Without a cached photo, or with one whose config is null, nothing is set up
					// and ready never becomes true, so only the back button does anything.
					if ((BitmapCache.photoBitmap!=null)&&(BitmapCache.photoBitmap.getConfig() != null)) {
						try {
							Mat timg = new Mat();
							Utils.bitmapToMat(BitmapCache.photoBitmap, timg, true);
							// The photo is converted to a Mat, then flipped with its own transpose t()
							// and flag 1 (a quarter turn clockwise) before being copied into
							// backgroundBitmap.
							org.opencv.core.Core.flip(timg.t(), timg, 1);

							// Recycles any background left from an earlier pass before replacing
							// it.
							if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
								backgroundBitmap.recycle();
							}

							backgroundBitmap = Bitmap.createBitmap(timg.cols(), timg.rows(), Bitmap.Config.ARGB_8888);

							Utils.matToBitmap(timg, backgroundBitmap, true);
							// release frees the Mat's native memory, which the Java garbage
							// collector does not reclaim promptly.
							timg.release();

							// The parent and thumbnail size are set before the background, and
							// GETWHOLEPOINTS is read only after SETBACKGROUND. Its eight points
							// are copied into ptsWhole as new objects.
							captureView.SETPARENT(ROISelActivity.this);
							captureView.SETTHUMBINFOR(thumbView.getMeasuredHeight(), thumbView.getMeasuredHeight());
							captureView.SETBACKGROUND(backgroundBitmap);

							Point[] pts = captureView.GETWHOLEPOINTS();
							for (int i = 0; i < 8; i++) {
								captureView.ptsWhole[i] = new Point();
								captureView.ptsWhole[i].x = pts[i].x;
								captureView.ptsWhole[i].y = pts[i].y;
							}

							// A second Mat is built from the already turned background, so
							// detection works in the coordinates the view shows. The callback
							// receives this Mat and lineSegments as param[0] and param[1].
							Mat mat = new Mat();
							Utils.bitmapToMat(backgroundBitmap, mat, true);
							lineSegments =new LineSegments();
							new ProgressTask(ROISelActivity.this, taskCallback,null, new String("正在扫描图片...")).execute(mat,lineSegments);

							// roiBitmap goes through the same flip transform as the photo and is
							// stored back with the unchanged roiRate. setRoiBitmap recycles the
							// old bitmap.
							Mat src2 = new Mat();
							Utils.bitmapToMat(BitmapCache.roiBitmap, src2, true);
							org.opencv.core.Core.flip(src2.t(), src2, 1);

							Bitmap newbmp = Bitmap.createBitmap(src2.cols(), src2.rows(), Bitmap.Config.ARGB_8888);
							Utils.matToBitmap(src2, newbmp, true);
							src2.release();

							BitmapCache.setRoiBitmap(newbmp, BitmapCache.roiRate);
						}
						catch (Exception e)
						{
							// Any exception during setup is logged, the main OpenCV screen is
							// reopened with the same file name, and this screen closes.
							logException(ROISelActivity.this.getClass(),"error_1",e);
							Bundle data = new Bundle();
							data.putString("FileName",fileName);
							openActivity(OpenCvMainActivity.class,data);
							Runtime.getRuntime().gc();
							finish();
						}
					}
					return true;
				}
			});
		}
	}

	/**
	 * Shows bm in the round thumbnail at offset leftX, topY and moves the thumbnail to the left or
	 * right edge. ThumbView recycles the previous thumbnail, so bm must not be shared with
	 * anything still in use. A null bm hides the border and leaves a black circle.
	 */
	public void updateThumb(Bitmap bm, boolean isLeft,int leftX,int topY) {
		if (thumbView != null) {
			thumbView.SETIMAGE(bm,leftX,topY);

			if(bm!=null) {
				thumbBorderView.setVisibility(View.VISIBLE);
			}else{
				thumbBorderView.setVisibility(View.INVISIBLE);
			}

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbView.getLayoutParams();

			if (isLeft) {
				params.leftMargin = 0;
			} else {
				// Right edge: for example, a captureView 1080 wide and a thumb 200 wide give
				// leftMargin 880.
				params.leftMargin = captureView.getWidth() - thumbView.getWidth();
			}
			thumbView.setLayoutParams(params);
			thumbBorderView.setLayoutParams(params);
		}
	}

	@Override
	protected void initData2() {
		// With no extras, orientation and fromSource stay 0 and fileName stays empty. A bundle
		// without a key gives 0 for the ints and null for FileName.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			orientation = bundle.getInt("ORIENTATION");
			fileName=bundle.getString("FileName");
			fromSource=bundle.getInt("From");	    

		} 
	}


	private ImageButton btnSelect;
	private ImageButton btnRetrieve;
	private ImageButton btnBack;
	private ImageButton btnRotCW;
	private View bottomView;

	@Override
	public void onViewsReady() {

	}

	@Override
	protected View getSnackbarView() {
		return thumbView;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, every cached bitmap is recycled and the main OpenCV
		// screen is reopened with the file name.
		BitmapCache.recycleAll();
		Bundle data=new Bundle();
		data.putString("FileName",fileName);
		openActivity(OpenCvMainActivity.class,data);
		finish();
	}

	@Override
	protected void setListeners() {
		btnSelect.setOnClickListener(this);
		btnRetrieve.setOnClickListener(this);
		btnRotCW.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			exitToMain();
			break;
		case R.id.btnRetrieve:
			toggleRetrieve();
			break;
		case R.id.btnRotCW:
			if(ready) {
				captureView.ROTATEIMAGE(true);
			}
			break;
		case R.id.btnSelect:
			applyRoi();
			break;
		default:
			break;
		}
	}

	@Override
    protected void onDestroy(){
        super.onDestroy();
    }

	@Override
	protected void onResume(){
		super.onResume();
	}

	private void toggleRetrieve() {
		if(!ready) return;
		// The first tap changes the icon and calls retrieveWholePoints. The next tap restores the
		// other icon and calls retrieveBackupPoints, and further taps keep alternating.
		if (autoRetrieved) {
			btnRetrieve.setImageDrawable(getResources().getDrawable(R.drawable.auto_retrieve));
			autoRetrieved = false;
			captureView.retrieveWholePoints();
		}
		else {
			btnRetrieve.setImageDrawable(getResources().getDrawable(R.drawable.default_retrieve));
			autoRetrieved = true;
			captureView.retrieveBackupPoints();
		}
	}

	private void applyRoi() {
		if(!ready) return;
		// The previous crop is recycled before the view returns a fresh one. A null result means
		// nothing is saved and the activity stays open.
		if (roiImage!=null&&roiImage.isRecycled()==false) {
			roiImage.recycle();
		}
		roiImage = null;
		roiImage = captureView.GETROIIMAGE();
		
		if (roiImage!=null) {
		   showProgressDialog(false);
		   // The full photo is written as a preview only for source 0 outside fast mode.
		   if((fromSource==0)&&app.isFastPhotograph()==false){
			   savePreview();
		   }

		   saveRoiAsync(roiImage);
		}
	}
	
	/**
	 * Runs on a new thread and takes ownership of bp. It converts bp through MatConverter, writes
	 * the result to saveDir under fileName, and recycles both bitmaps. The file is announced only
	 * if saving returned one. The dialog is then hidden and the activity finished, even after an
	 * exception.
	 */
	private void saveRoiAsync(final Bitmap  bp) {

		if (bp != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						//建软引用（Soft　Reference）
						SoftReference<Bitmap> originBitmapRef = new SoftReference<Bitmap>(bp);

						Mat mat = new Mat();
						Utils.bitmapToMat(bp, mat, true);
						Bitmap roiBitmap = MatConverter.matToBitmap(mat);

						//建软引用（Soft　Reference）
						SoftReference<Bitmap> destBitmapRef = new SoftReference<Bitmap>(roiBitmap);

						// The crop goes to the temporary directory, while savePreview writes the
						// full photo to the homework directory under the same name.
						File file = new File(saveDir, fileName);
						File save = ImageUtils.saveBitmapWithName(destBitmapRef.get(), file.getAbsolutePath());

						if (originBitmapRef.get() != null) {
							originBitmapRef.get().recycle();
						}
						if (destBitmapRef.get() != null) {
							destBitmapRef.get().recycle();
						}
						if (save != null) {
							broadcastSavedFile(save.getAbsolutePath());
						}
						
					} catch (Exception e) {
						logException(getClass(), "error_3", e);
					}
					hideProgressDialog();
					finish();
				}
			}).start();
		}
	}
	private File outputDir;
	private File saveDir;
	/**
	 * Recycles every bitmap this screen holds, including the cached ones, drops the view and point
	 * references, and reopens the main OpenCV screen.
	 */
	private void exitToMain() {
		if (roiImage!=null&&roiImage.isRecycled()==false) {
			roiImage.recycle();
		}
		if (backgroundBitmap!=null&&backgroundBitmap.isRecycled()==false) {
			backgroundBitmap.recycle();
		}
		if(captureView!=null) {
			captureView.RELEASEBITMAP();
		}
		captureView = null;
		thumbView = null;
		thumbBorderView=null;
		points = null;
		cornerPoints=null;
		lineSegments=null;
		BitmapCache.recycleAll();
		Bundle data=new Bundle();
		data.putString("FileName",fileName);
		openActivity(OpenCvMainActivity.class,data);
		finish();
	}

	private void broadcastSavedFile(String fullPath) {
		//send broadcast to update gallery
		Intent it = new Intent();
		it.setAction("com.valteza.student.DOING_HOMEWORK_CUT_PHOTO");//这是设置信息接受的频道，只接受频道名相同的信息
		it.putExtra("FilePath", fullPath);
		sendOrderedBroadcast(it, null);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fullPath))); //发送广播
	}

	/**
	 * Writes the cached full photo as a JPEG at quality 90. Errors are only logged, so applyRoi
	 * still goes on to save the crop.
	 */
	private void savePreview(){
		try {
			File file = new File(outputDir,fileName);
			FileOutputStream fos = new FileOutputStream(file);
			BitmapCache.photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

			fos.close();
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
		} catch (Exception e) {
			logException(getClass(), "error_2", e);
		}
	}

	@Override
	protected void initViews() {
		// Both directories are created here if absent; savePreview and saveRoiAsync build their
		// paths from these two fields.
		outputDir=new File(AppConfig.HOMEWORK_IMAGE_DIR);
		saveDir=new File(AppConfig.TEMP_IMAGE_DIR);
		if(!outputDir.exists()){
			outputDir.mkdirs();
		}

		if(!saveDir.exists()){
			saveDir.mkdirs();
		}
	}

	/**
	 * The dialog is built once. myClose only affects that first creation, and later calls just
	 * show the existing dialog if it is hidden.
	 */
	public void showProgressDialog(boolean myClose){
		if(progressDialog8==null){
			progressDialog8= DialogUtils.createProgressDialog(this,"生成最终图片...",myClose);
		}
		if(progressDialog8!=null&&!progressDialog8.isShowing()){
			progressDialog8.show();
		}
	}

	public void hideProgressDialog(){
		if(progressDialog8!=null){
			if(progressDialog8.isShowing()){
				progressDialog8.dismiss();
			}
		}
	}

	/**
	 * Receives the turned background Mat and an empty LineSegments and stores the detected
	 * corners. It draws each segment in red at width 2 onto the Mat and makes the Mat the new
	 * backgroundBitmap. MSG_REFRESH is sent whatever was found, so ready is set even when
	 * detection finds nothing.
	 */
	private final ProgressTask.TaskCallback taskCallback=new ProgressTask.TaskCallback() {
		@Override
		public Object onTaskExecute(ProgressTask task, Object... param) {
			cornerPoints = MatConverter.detectCorners((Mat) param[0],(LineSegments) param[1]);

			lineSegments=(LineSegments)param[1];

			if(lineSegments!=null) {
				if(lineSegments.lines!=null) {
					int size = lineSegments.lines.size();
					for (int i = 0; i < size; i++) {
						// Each entry's array holds x1, y1, x2, y2: the first pair is the segment's
						// start and the second its end.
						Point p4 =new Point(lineSegments.lines.get(i).toArray()[0], lineSegments.lines.get(i).toArray()[1]);
						Point p5 =new Point(lineSegments.lines.get(i).toArray()[2], lineSegments.lines.get(i).toArray()[3]);

						org.opencv.imgproc.Imgproc.line((Mat)param[0], p4, p5, new Scalar(255, 0, 0), 2);
					}

					//赋值给bitmap，显示出来
					backgroundBitmap = Bitmap.createBitmap(((Mat) param[0]).cols(), ((Mat) param[0]).rows(), Bitmap.Config.ARGB_8888);
					org.opencv.android.Utils.matToBitmap((Mat) param[0], backgroundBitmap);
					((Mat)param[0]).release();
				}
			}
			handler.sendEmptyMessage(MSG_REFRESH);
			return null;
		}
	};
}
