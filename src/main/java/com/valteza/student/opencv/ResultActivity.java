/*
 * Shows the cached result bitmap, lets the user turn it and saves it. initViews converts
 * BitmapCache.resultBitmap into a Mat, and a ProgressTask callback turns it back through
 * MatConverter into this activity's own resultBitmap. The callback then posts MSG_UPDATE_IMAGE so
 * the handler shows the image. Rotation and saving work on that copy only. Saving writes a JPEG to
 * the temporary directory, announces it and closes both this screen and ROISelActivity.
 */
package com.valteza.student.opencv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class ResultActivity extends BaseActivity implements View.OnClickListener {

	private static int REQUEST_CHOOSE_DIR = 1;
	/**
	 * This activity's own copy, separate from BitmapCache.resultBitmap. It stays null until the
	 * conversion callback sets it.
	 */
	private Bitmap resultBitmap;

	private String fileName = "";

	private File outputDir;
	private File saveDir;

	/**
	 * Created on the activity's thread, so the image view is only touched there.
	 */
	private final Handler handler=new Handler(){
		@Override
		public void handleMessage(Message message){
			if(message.what==MSG_UPDATE_IMAGE){
				//赋值给bitmap，显示出来
				BitmapDrawable bmpDraw = new BitmapDrawable(resultBitmap);
				resultView.setImageDrawable(bmpDraw);
			}
		}
	};

	private final ProgressTask.TaskCallback taskCallback=new ProgressTask.TaskCallback() {
		@Override
		public Object onTaskExecute(ProgressTask task, Object... param) {
			//赋值给bitmap
			if (resultBitmap != null && !resultBitmap.isRecycled()) {
				resultBitmap.recycle();
			}
			resultBitmap = MatConverter.matToBitmap((Mat)param[0]);

			((Mat)param[0]).release();

			handler.sendEmptyMessage(MSG_UPDATE_IMAGE);
			return null;
		}
	};

	private ImageButton btnSave;
	private ImageButton btnBack;
	private ImageView resultView;
	public static final int MSG_UPDATE_IMAGE=1;

	private ImageButton btnRotateCW;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_result;
	}

	@Override
	protected void loadData3() {
		btnSave = (ImageButton) findView(R.id.btnSave);
		btnBack = (ImageButton) findView(R.id.btnBack);
		resultView = (ImageView) findView(R.id.imageView);

		btnRotateCW=(ImageButton)findView(R.id.btnRotateCW);
	}

	@Override
	protected void initData2() {
		Bundle data=this.getIntent().getBundleExtra("data");
		if(data!=null){
			fileName=data.getString("FileName");
		}
	}

	@Override
	protected View getSnackbarView() {
		return resultView;
	}

	@Override
	public void onViewsReady() {

	}

	@Override
	protected void initViews(){
		// Without a cached result no task starts, the view stays empty and rotation taps are
		// ignored.
		if (BitmapCache.resultBitmap != null) {
			Mat mat = new Mat();
			Utils.bitmapToMat(BitmapCache.resultBitmap, mat, true);
			new ProgressTask(this, taskCallback,null, new String("生成最终图片...")).execute(mat);
		}
	}

	@Override
	protected void setListeners() {
		btnSave.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnRotateCW.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Only the local copy is recycled; BitmapCache.resultBitmap is left as it is.
			if (resultBitmap!=null&&resultBitmap.isRecycled()==false) {
				resultBitmap.recycle();
			}
            finish();
			break;
		case R.id.btnSave:
			saveResult();
			break;
		case R.id.btnRotateCW:
			Matrix matrix=new Matrix();
			matrix.postRotate(90);
			// Each tap adds a 90° clockwise rotation, and the rotated copy replaces resultBitmap.
			// If the conversion task has not finished, resultBitmap is still null and the tap
			// is ignored.
			if (resultBitmap==null) {
				break;
			}
			// filter true smooths the resampling. Width and height swap, so 800x600 becomes
			// 600x800.
			Bitmap result= Bitmap.createBitmap(resultBitmap,0,0,resultBitmap.getWidth(),resultBitmap.getHeight(),matrix,true);
			if (resultBitmap!=null&&resultBitmap.isRecycled()==false) {
				resultBitmap.recycle();
			}

			resultBitmap=result;
			resultView.setImageBitmap(result);
			break;
		default:
			break;
		}
	}

	public void saveResult() {
		ensureDirs();

		// An empty name only shows the failure snackbar and still goes on to finishRoiActivity.
		if(TextUtils.isEmpty(fileName)){
			showSnackbar("上传图片失败");
		}else{
			// The field itself gets the prefix, so each save adds another timestamp. With millis
			// 12345, a.jpg becomes 12345a.jpg, and a later save at 67890 gives 6789012345a.jpg.
			fileName = String.valueOf(System.currentTimeMillis()) + fileName;

			try {
				File file = new File(saveDir,fileName);
				FileOutputStream fos = new FileOutputStream(file);
				resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
				broadcastSavedFile(file.getAbsolutePath());
			} catch (Exception e) {
				// Any failure, including no converted bitmap yet, shows the snackbar and returns,
				// which keeps both screens open.
				logException(getClass(),"error_3",e);
				showSnackbar("上传图片失败");
				return;
			}
		}
		finishRoiActivity();
	}

	/**
	 * Finishes the first ROISelActivity found and then this activity. If none is in the list,
	 * neither is finished.
	 */
	private void finishRoiActivity(){
		for (Activity activity : MyApplication.getAppContext().getActivities()) {//该循环用于结束OpenCV相关的Activity类
			if (activity.getClass() == ROISelActivity.class) {
				activity.finish();
				finish();
				break;
			}
		}
	}

	/**
	 * Uses the same paths as ROISelActivity. The check runs on every save, so missing directories
	 * are made again.
	 */
	private void ensureDirs() {
		outputDir=new File(AppConfig.HOMEWORK_IMAGE_DIR);
		saveDir=new File(AppConfig.TEMP_IMAGE_DIR);
		if(!outputDir.exists()){
			outputDir.mkdirs();
		}
		if(!saveDir.exists()){
			saveDir.mkdirs();
		}
	}

	private void broadcastSavedFile(String fullPath) {
		//send broadcast to update gallery
		Intent it = new Intent();
		it.setAction("com.valteza.student.DOING_HOMEWORK_CUT_PHOTO");//这是设置信息接受的频道，只接受频道名相同的信息
		it.putExtra("FilePath", fullPath);
		sendOrderedBroadcast(it, null);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fullPath))); //发送广播
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Writes the current copy as a JPEG at quality 80 to the path in chosenDir and reports
		// success or failure in a toast.
		if (requestCode == REQUEST_CHOOSE_DIR) {
			if (resultCode == RESULT_OK) {
				String path = data.getExtras().getString("chosenDir");
				try {
					FileOutputStream fOut = new FileOutputStream(new File(path));
					resultBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.close();
					Toast.makeText(getApplicationContext(), "Successed: " + path, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					String estr = e.toString();
					Toast.makeText(getApplicationContext(), "Failed: Permision denied or wrong path.", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
