/*
 * Image test screen. When views are ready it joins two images from the temp image directory into
 * one vertical bitmap, saves it and shows it. Taps start a camera capture or a gallery pick
 * through photoPicker. onActivityResult then sends the picked or captured image to cropping, and
 * the cropped file is decoded, passed through an OpenCV Mat and shown. Both paths draw into
 * imageView, which is assigned only in loadData3.
 */
package com.valteza.student.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.opencv.MatConverter;
import com.valteza.student.util.ImageUtils;

import java.io.File;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class TestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Anonymous BasePresenter used here for its capture, pick, crop and decode helpers; its result
     * callback does nothing.
     */
    private BasePresenter photoPicker;
    private ImageView imageView;
    @Override
    protected int getLayoutId() {
        return R.layout.test_activity_layout;
    }

    @Override
    protected void initViews() {

        photoPicker=new BasePresenter() {
            @Override
            public void onResult(Object... objects) {
            }
        };

    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onViewsReady() {
        // Fixed file names under AppConfig.TEMP_IMAGE_DIR. imageView is dereferenced at the end,
        // so loadData3 must have run before this method.
        File file1=new File(AppConfig.TEMP_IMAGE_DIR,"123.jpg");
        File file2=new File(AppConfig.TEMP_IMAGE_DIR,"456.jpg");

        Bitmap bmp1= ImageUtils.loadBitmapFromPath(file1.getAbsolutePath());
        Bitmap bmp2=ImageUtils.loadBitmapFromPath(file2.getAbsolutePath());

        Bitmap result=ImageUtils.mergeVertically(bmp1,bmp2);
        // The saved copy gets a random name, so repeated runs add files rather than overwrite one.
        ImageUtils.saveBitmapWithRandomName(result);

        imageView.setImageBitmap(result);
    }

    @Override
    protected void initData2() {

    }

    @Override
    protected void loadData3() {
        imageView=(ImageView)findView(R.id.img_ico);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch depends on whether an Intent came back: picked and cropped results are read
        // only when data is non-null, and the camera result only when it is null.
        if (data!=null) {
            // 1023: a picked image, 1021: the cropped result
            if (requestCode == 1023) {
                Uri mImageCaptureUri = data.getData();
                photoPicker.cropImage(this, mImageCaptureUri);
            } else if (requestCode == 1021) {
                // The cropped output is read from the fixed crop temp file, not from the returned
                // Intent.
                Bitmap photo = photoPicker.decodeSampledBitmap(this, Uri
                        .fromFile(new File(AppConfig.TEMP_IMAGE_DIR,
                                AppConfig.CROP_TEMP_FILE_NAME)));

                if (photo != null) {
                    Mat mat = new Mat();
                    // Round trip through a Mat. The true flag asks Utils.bitmapToMat to
                    // un-premultiply alpha, and MatConverter turns the Mat back into the Bitmap
                    // that is displayed.
                    Utils.bitmapToMat(photo,mat,true);
                    Bitmap bp = MatConverter.toBitmap(mat);

                    imageView.setImageBitmap(bp);
                }
            }
        }else{
            // 1020: a photo taken with the camera
            if (requestCode==1020){
                // The camera writes to the app's capture path, and cropping starts only if that
                // file exists, so a capture that produced no file does nothing.
                File mImageCaptureFile = new File(app.getCaptureImagePath());
                if (mImageCaptureFile.exists()) {
                    photoPicker.cropImage(this,Uri.fromFile(mImageCaptureFile));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons pass the same target file name to photoPicker.
        switch (v.getId()){
            case R.id.photograph_btn:
                photoPicker.captureImage(this,"leo_test.jpg");
                break;
            case R.id.select_photo:
                photoPicker.pickImage(this,"leo_test.jpg");
                break;
        }
    }

    @Override
    protected View getSnackbarView() {
        return imageView;
    }
}
