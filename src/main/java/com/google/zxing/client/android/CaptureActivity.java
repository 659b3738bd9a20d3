/*
 * Turns one camera photo of a homework sheet into a HomeworkInfo for the caller. onCreate reads
 * the request header and base URL from the intent, then shows help or launches the system camera.
 * onActivityResult runs processImage, which loads a scaled bitmap, decodes the QR code and finds
 * three corner marks. It then packs the six points into a new Result and builds a SplitImage.
 * After that, progress arrives as handler messages: an empty get_homework_from_server text
 * triggers splitting, and split_over either returns the homework with RESULT_OK or leaves a retry
 * tip.
 */
package com.google.zxing.client.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.process.SplitImage;
import com.google.zxing.client.homework.HomeworkInfo;
import com.google.zxing.client.homework.utils.GetQrcodeClientRequestVo;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 拍照识别作业单：用系统相机拍下作业单，读出二维码和三个角的定位点，交给 SplitImage 解析版面并切出各题答案，
 * 识别出的作业以 "homework"(HomeworkInfo) 返回给调用者。
 * 调用者传入 isFirst、url(接口根地址)、id、version、client、token、udid、openType。
 */
public class CaptureActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "CaptureActivity";
    /**
     * Request code checked in onActivityResult, so only the camera's result starts processing.
     */
    private static final int REQUEST_CAMERA = 1001;
    // 照片长边超过该值时按2的倍数缩小后再识别
    private static final int MAX_IMAGE_SIDE = 1920;
    // 角定位点 2:2:6:2:2 共 14 像素宽，同一个定位点的候选点相距不超过它
    private static final int MARK_SIZE = 14;

    /**
     * Read once in onCreate and only handed out through getBaseUrl.
     */
    private String baseUrl;
    /**
     * A value of 1 selects the one-page homework help; any other value selects the three-page
     * help. The value is also passed into SplitImage.
     */
    private int openType;
    /**
     * Built once in onCreate from the caller's header extras and exposed through getQrcodeRequst.
     */
    private GetQrcodeClientRequestVo qrcodeRequst;
    /**
     * Photo target file. It is kept across recreation through onSaveInstanceState, so a camera
     * result delivered to a recreated activity still reads the same path.
     */
    private File imageFile;
    /**
     * Created in processImage and used by the handler, so an empty get_homework_from_server
     * message is only meaningful after processImage has reached that point.
     */
    private SplitImage splitImage;
    /**
     * Set back to null at the start of each attempt, so split_over can only return a result
     * produced by the current photo.
     */
    private HomeworkInfo homework;
    private ProgressDialog progressDialog;
    private TextView tipsView;

    /**
     * get_homework_from_server: obj 为 "" 表示作业版面已取得，否则为失败提示；
     * split_over: 切图结束，homework 为 null 时需重新拍摄。
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message text doubles as status: TextUtils.isEmpty treats both null and "" as
            // success.
            if (msg.what == R.id.get_homework_from_server) {
                String tip = (String) msg.obj;
                if (TextUtils.isEmpty(tip)) {
                    // Splitting runs here on the handler's thread and its return value is stored.
                    // The caller only receives it when a later split_over message arrives.
                    homework = splitImage.splitImage();
                } else {
                    tipsView.setText(tip);
                }
            } else if (msg.what == R.id.split_over) {
                dismissProgressDialog();
                // A null homework keeps the screen open with a retry tip; the shoot button then
                // calls openCamera again.
                if (homework != null) {
                    Intent data = new Intent();
                    data.putExtra("homework", homework);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    tipsView.setText("识别失败，请重新拍摄");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features can't be requested once
        // the content is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.capture_layout);
        Intent intent = getIntent();
        baseUrl = intent.getStringExtra("url");
        openType = intent.getIntExtra("openType", 0);
        qrcodeRequst = new GetQrcodeClientRequestVo();
        // A missing id extra becomes -1, the same value the header uses by default.
        qrcodeRequst.setHeader(intent.getIntExtra("id", -1), intent.getStringExtra("version"),
                intent.getStringExtra("client"), intent.getStringExtra("token"), intent.getStringExtra("udid"));

        tipsView = (TextView) findViewById(R.id.capture_tips_tv);
        findViewById(R.id.capture_back_btn).setOnClickListener(this);
        findViewById(R.id.capture_help_btn).setOnClickListener(this);
        findViewById(R.id.capture_shoot_btn).setOnClickListener(this);

        // Restores the photo path so a camera result arriving after recreation reads the file
        // written before.
        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
            imageFile = new File(savedInstanceState.getString("imageFile"));
        }
        // Only a fresh start opens help or the camera, so recreation doesn't launch a second
        // camera or help dialog.
        if (savedInstanceState == null) {
            // 第一次使用先看帮助，之后直接打开相机
            if (intent.getBooleanExtra("isFirst", false)) {
                showHelp();
            } else {
                openCamera();
            }
        }
    }

    private void showHelp() {
        // 错题本有三页帮助图，作业只有一页
        String helpType = openType == 1 ? "homework" : "wrongbook";
        CaptureHelpFragment.newInstance(0, helpType, openType == 1 ? 1 : 3)
                .show(getSupportFragmentManager(), "CaptureHelpFragment");
    }

    /**
     * 打开系统相机，照片写入 VDoctor/Student/Image/Temp/capture.jpg
     */
    private void openCamera() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VDoctor/Student/Image/Temp/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        imageFile = new File(dir, "capture.jpg");
        // The old photo is deleted first. If the camera reports success without writing,
        // loadBitmap then returns null and the user sees the read-failure tip instead of a stale
        // photo being processed.
        if (imageFile.exists()) {
            imageFile.delete();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", imageFile);
        } else {
            uri = Uri.fromFile(imageFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Grants the camera app write access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                processImage();
            } else {
                // Cancelling the camera closes this screen without setting a result.
                finish();
            }
        }
    }

    /**
     * 读出照片中的二维码和角定位点，交给 SplitImage；结果经 handler 回到本页面
     */
    private void processImage() {
        showProgressDialog();
        homework = null;
        Bitmap bitmap = loadBitmap(imageFile.getAbsolutePath());
        if (bitmap == null) {
            dismissProgressDialog();
            tipsView.setText("读取照片失败，请重新拍摄");
            return;
        }
        Result result = decodeQrcode(bitmap);
        // At least three points are required because the first three are copied into the six-point
        // array below.
        if (result == null || result.getResultPoints() == null || result.getResultPoints().length < 3) {
            dismissProgressDialog();
            tipsView.setText("未识别到二维码，请重新拍摄");
            return;
        }
        Log.d(TAG, "qrcode : " + result.getText());
        // Any number of marks other than three stops the attempt with the corner-mark tip.
        ResultPoint[] marks = findCornerMarks(bitmap);
        if (marks == null) {
            dismissProgressDialog();
            tipsView.setText("未识别到四角定位点，请重新拍摄");
            return;
        }
        // SplitImage 取前三个点为二维码的定位点，后三个为作业单的左下、左上、右下角定位点
        ResultPoint[] qrPoints = result.getResultPoints();
        ResultPoint[] points = {qrPoints[0], qrPoints[1], qrPoints[2], marks[0], marks[1], marks[2]};
        // A fresh Result carries the six points and keeps the decoded text, raw bytes, format and
        // timestamp.
        result = new Result(result.getText(), result.getRawBytes(), points, result.getBarcodeFormat(), result.getTimestamp());
        // processImage ends here with the progress dialog still showing; split_over or onDestroy
        // closes it.
        splitImage = new SplitImage(this, bitmap, result, openType);
    }

    /**
     * 在照片的副本上（CheckSpecialZone 会把图片二值化）找作业单三个角的定位点，相邻的候选点归为同一个；
     * 三个定位点成直角，直角在左下角。返回左下、左上、右下，找到的不是三个时返回 null
     */
    private ResultPoint[] findCornerMarks(Bitmap bitmap) {
        List<float[]> marks = new ArrayList<float[]>(); // 每个定位点：x 之和、y 之和、候选点数
        for (ResultPoint p : new CheckSpecialZone(bitmap.copy(Bitmap.Config.ARGB_8888, true)).getPosVec()) {
            float[] mark = null;
            for (float[] m : marks) {
                // A candidate joins a cluster when it lies within MARK_SIZE of that cluster's
                // running mean on both axes; if several clusters match, the last one wins.
                // Example: sums (100, 200, 2) give a mean of (50, 100), so a candidate at (60, 95)
                // joins, while one at (64, 100) starts a new cluster because 14 is not below 14.
                if (Math.abs(m[0] / m[2] - p.getX()) < MARK_SIZE && Math.abs(m[1] / m[2] - p.getY()) < MARK_SIZE) {
                    mark = m;
                }
            }
            if (mark == null) {
                mark = new float[3];
                marks.add(mark);
            }
            mark[0] += p.getX();
            mark[1] += p.getY();
            // The count is what turns the stored sums into a mean.
            mark[2]++;
        }
        if (marks.size() != 3) {
            Log.d(TAG, "corner marks found : " + marks.size());
            return null;
        }
        ResultPoint[] found = new ResultPoint[3];
        for (int i = 0; i < 3; i++) {
            // Each mark is the average position of its candidates.
            found[i] = new ResultPoint(marks.get(i)[0] / marks.get(i)[2], marks.get(i)[1] / marks.get(i)[2]);
        }
        // 按二维码定位点的排法排为 {右下, 左下(直角), 左上}
        ResultPoint.orderBestPatterns(found);
        return new ResultPoint[]{found[1], found[2], found[0]};
    }

    /**
     * Reads only the bounds first, then picks the smallest power-of-two sample size that brings
     * the long side to MAX_IMAGE_SIDE or below. Example: a 4032 x 3024 photo gives 4032, then
     * 2016, then 1008, so sampleSize is 4. Returns a mutable ARGB_8888 bitmap, or null when the
     * file can't be decoded.
     */
    private Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Converts all ARGB pixels into a luminance source, binarizes with HybridBinarizer and decodes
     * with QRCodeReader in TRY_HARDER mode, reading text as UTF-8. Any exception is logged and
     * becomes null, which processImage reports as no QR code.
     */
    private Result decodeQrcode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // At the 1920 cap, a 1920 x 1440 bitmap needs 2,764,800 ints, about 11 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(binaryBitmap, hints);
        } catch (Exception e) {
            Log.d(TAG, "decode qrcode failed : " + e);
            return null;
        }
    }

    /**
     * Creates the dialog once and reuses it afterwards; the isShowing check keeps repeated calls
     * from showing it twice.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在识别，请稍候...");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so every failure path
     * can call it unconditionally.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Exposed so code holding this activity can send the two messages handled above.
     */
    public Handler getHandler() {
        return handler;
    }

    public GetQrcodeClientRequestVo getQrcodeRequst() {
        return qrcodeRequst;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.capture_back_btn) {
            finish();
        } else if (id == R.id.capture_help_btn) {
            showHelp();
        } else if (id == R.id.capture_shoot_btn) {
            openCamera();
        }
    }

    /**
     * Only the photo path is saved; the bitmap, SplitImage and homework are not kept across
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages stops handleMessage from touching views or calling finish
        // after the activity is destroyed.
        dismissProgressDialog();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
