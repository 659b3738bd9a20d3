/*
 * Lets a student redo a wrong-book question by photo inside an H5 page and then resubmit it. The
 * constructor may stash the existing answer and clear it; H5 actions then start the camera flow,
 * clear the answer, or submit. Camera and crop results come back through onActivityResult, are
 * decoded, and are saved on a background thread by processBitmap. onPhotoReady then checks the
 * file, merges it with any earlier answer image, and pushes the path to the page. The view type, 0
 * or 1, decides whether submitRedo opens HomeworkCorrectionsActivity or BatchCorrectionsActivity;
 * other types open nothing.
 */
package com.valteza.student.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.valteza.student.R;
import com.valteza.student.activity.BatchCorrectionsActivity;
import com.valteza.student.activity.FeedbackActivity;
import com.valteza.student.activity.HomeworkCorrectionsActivity;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.opencv.OpenCvMainActivity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.ImageUtils;
import com.valteza.student.util.PermissionUtils;
import com.valteza.student.view.WrongBookDetailView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.Random;

public class RedoPhotoPresenter extends BasePresenter {

    private WrongBookDetailView view;
    /**
     * Taken from view.getContext() at construction, so it is the same activity the view methods
     * reach.
     */
    private BaseActivity activity;
    // Answer stashed before redoing; restored on submit when no new answer is given
    private String previousAnswer = "";

    public RedoPhotoPresenter(final WrongBookDetailView view) {
        this.view = view;
        this.activity = view.getContext();
        // Must run after view is assigned, because it reads the view's type and question.
        capturePreviousAnswer();
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    /**
     * Returns {@code true} if the captured/selected file is a valid photo
     * containing the expected question ID.
     */
    private boolean isPhotoValid(File file, int questionID) {
        // The file must be an existing, non-empty regular file, and its absolute path must contain
        // the question ID as text. For example, ID 67 matches a name built as
        // "12"+"345"+"67"+"8".jpg. Each failing branch shows a snackbar and returns false.
        boolean valid = false;
        if (file != null && file.isFile() && file.exists() && file.length() > 0) {
            if (file.getAbsolutePath().contains(questionID + ""))
                valid = true;
            else
                view.getContext().showSnackbar("提交答案失败");
        } else {
            view.getContext().showSnackbar("答题失败,请重试.");
        }
        return valid;
    }

    /**
     * Pushes the photo URI/path into the H5 page and updates the local question entity.
     */
    private void applyPhotoAnswer(File file) {
        // The absolute path is placed inside a single-quoted JavaScript call, so the page receives
        // the local path string as it is.
        view.showMessage("javascript:photoSetStudentAnswer('" + file.getAbsolutePath() + "')");
        if (view.getType() == 0) {
            view.getQuestion().setMyAnswer(file.getAbsolutePath());
        } else if (view.getType() == 1) {
            view.getQuestion().setMyAnswer(file.getAbsolutePath());
        }
    }

    /**
     * Saves the bitmap on a background thread, then calls
     * {@link #onPhotoReady} on that thread when done.
     */
    private void processBitmap(final Bitmap bitmap) {
        // A null bitmap starts no thread, so onPhotoReady is not called.
        if (bitmap != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SoftReference<Bitmap> sBitmap = new SoftReference<Bitmap>(bitmap);
                    // The bitmap is saved to the app photo path and then handed to onPhotoReady.
                    // It is recycled only after that call returns.
                    File file = ImageUtils.saveBitmapWithName(sBitmap.get(), activity.app.getPhotoPath());
                    onPhotoReady(file);
                    if (sBitmap.get() != null) {
                        sBitmap.get().recycle();
                    }
                }
            }).start();
        }
    }

    /**
     * Packages the question + updated answer and launches the appropriate correction screen.
     *
     * @param currentAnswer answer string from the JS bridge.
     */
    private void submitRedo(String currentAnswer) {
        Bundle bundle = new Bundle();
        // Both known types store the answer the same way and differ only in which correction
        // screen is opened. Any other type builds the bundle but opens nothing.
        switch (view.getType()) {
            case 0:
                // A null or empty answer from the page restores previousAnswer. That value is ""
                // unless capturePreviousAnswer stashed an answer.
                if (TextUtils.isEmpty(currentAnswer)) {
                    view.getQuestion().setMyAnswer(previousAnswer);
                } else {
                    view.getQuestion().setMyAnswer(currentAnswer);
                }
                bundle.putIntArray("indexs", view.getIndexes());
                bundle.putSerializable("WrongBookQuestionEntity", view.getQuestion());
                activity.openActivityWithBundleAndAction(HomeworkCorrectionsActivity.class,
                        bundle, "com.valteza.student.REDO_QUESTION");
                break;
            case 1:
                if (TextUtils.isEmpty(currentAnswer)) {
                    view.getQuestion().setMyAnswer(previousAnswer);
                } else {
                    view.getQuestion().setMyAnswer(currentAnswer);
                }
                bundle.putIntArray("indexs", view.getIndexes());
                bundle.putSerializable("WrongBookQuestionEntity", view.getQuestion());
                activity.openActivityWithBundleAndAction(BatchCorrectionsActivity.class,
                        bundle, "com.valteza.student.REDO_QUESTION");
                break;
        }
    }

    /**
     * For question types of 3 and above (except 7), stashes the current answer
     * and clears it on the question.
     */
    private void capturePreviousAnswer() {
        // Only question types 3 and above, other than 7, are affected. For example, type 3 is
        // stashed and cleared, while type 2 or 7 keeps its answer. Clearing means the first new
        // photo is applied alone instead of being merged with the old image.
        if (view.getType() == 0) {
            if (view.getQuestion().getQuestionType() >= 3 && view.getQuestion().getQuestionType() != 7) {
                previousAnswer = view.getQuestion().getMyAnswer();
                view.getQuestion().setMyAnswer("");
            }
        } else if (view.getType() == 1) {
            if (view.getQuestion().getQuestionType() >= 3 && view.getQuestion().getQuestionType() != 7) {
                previousAnswer = view.getQuestion().getMyAnswer();
                view.getQuestion().setMyAnswer("");
            }
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Builds a filename for a student's redo photo from the user, answer and question IDs
     * plus a random number.
     *
     * @return the generated filename.
     */
    public String createPhotoFileName() {
        // The user ID, error answer ID, question ID and a random number from 0 to 99 are joined
        // with no separators. For example, 12, 345, 67 and 8 give "12345678.jpg". A type other
        // than 0 or 1 returns "".
        StringBuilder fileName;
        fileName = new StringBuilder();
        if (view.getType() == 0) {
            fileName.append(view.getContext().app.getUserInfo().getUserID());
            fileName.append(view.getQuestion().getErrorAnswerID());
            fileName.append(view.getQuestion().getQuestionID());
            fileName.append(new Random().nextInt(100));
            fileName.append(".jpg");
        } else if (view.getType() == 1) {
            fileName.append(view.getContext().app.getUserInfo().getUserID());
            fileName.append(view.getQuestion().getErrorAnswerID());
            fileName.append(view.getQuestion().getQuestionID());
            fileName.append(new Random().nextInt(100));
            fileName.append(".jpg");
        }
        return fileName.toString();
    }

    /**
     * Called when a photo file is ready (from camera or library).
     * Validates, optionally merges with the previous answer image, then applies.
     *
     * @param file the chosen or captured photo file.
     */
    public void onPhotoReady(File file) {
        try {
            // For a type other than 0 or 1 the ID stays -1, so isPhotoValid looks for "-1" in the
            // path.
            int questionID = -1;
            String oldMyAnswer = "";
            switch (view.getType()) {
                case 0:
                    questionID = view.getQuestion().getQuestionID();
                    oldMyAnswer = view.getQuestion().getMyAnswer();
                    break;
                case 1:
                    questionID = view.getQuestion().getQuestionID();
                    oldMyAnswer = view.getQuestion().getMyAnswer();
                    break;
            }

            if (isPhotoValid(file, questionID)) {
                // With no earlier answer the file is used directly. Otherwise the earlier image is
                // stacked above the new one and saved under a freshly generated name, and that
                // merged file becomes the answer. Repeated photos therefore build up into one tall
                // image.
                if (TextUtils.isEmpty(oldMyAnswer)) {
                    applyPhotoAnswer(file);
                } else {
                    // Merge with the previous answer image
                    Bitmap bitmap1 = ImageUtils.loadBitmapFromPath(oldMyAnswer);
                    Bitmap bitmap2 = ImageUtils.loadBitmapFromPath(file.getAbsolutePath());
                    Bitmap bitmap3 = ImageUtils.mergeVertically(bitmap1, bitmap2);
                    applyPhotoAnswer(ImageUtils.saveBitmapWithName(bitmap3, createPhotoFileName()));
                }
                // The log records the captured file, not the merged one.
                AppLogger.getInstance().info2(getClass(), "[ReDoSuccess:] " + file.getName() + " length:" + file.length());
            } else {
                if (file != null)
                    AppLogger.getInstance().error2(getClass(), "[ReDoFail:]" + file.getName() + " length:" + file.length());
            }
            // The progress dialog is dismissed on both valid and invalid photos; the catch below
            // also dismisses it when an exception is thrown.
            activity.dismissProgressDialog();
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
            activity.dismissProgressDialog();
            view.getContext().showSnackbar("答题失败,请重试.");
        }
    }

    // ── Lifecycle / event hooks ───────────────────────────────────────────────

    public void handleH5Action(String message) {
        try {
            // The action comes from the URL host and the parameters from the same URL. A missing
            // userAnswer is null, which submitRedo treats as empty.
            String action = extractHost(message);
            Map<String, String> params = parseUrlParams(message);
            if (action.equals("takePhoto")) {
                // All three permissions must be held before the camera flow starts.
                String[] permissions = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (PermissionUtils.hasPermissions(view.getContext(), permissions)) {
                    if (AppUtils.checkUploadMode(activity)) {
                        if (AppUtils.checkUploadMode(activity)) {
                            // Upload mode 0 opens OpenCvMainActivity with a generated file name.
                            // Mode 1 calls captureImage with one. Any other mode does nothing.
                            if (activity.app.getUploadMode() == 0) {
                                String filename = createPhotoFileName();
                                Bundle bundle = new Bundle();
                                bundle.putString("FileName", filename);
                                view.getContext().openActivity(OpenCvMainActivity.class, bundle);
                            } else if (activity.app.getUploadMode() == 1) {
                                captureImage(view.getContext(), createPhotoFileName());
                            }
                        }
                    }
                } else {
                    PermissionUtils.requestPermissions(view.getContext(), permissions, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted(boolean all) {
                            // If only some permissions are granted, nothing happens.
                            if (all) {
                                if (AppUtils.checkUploadMode(activity)) {
                                    if (activity.app.getUploadMode() == 0) {
                                        String filename = createPhotoFileName();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FileName", filename);
                                        view.getContext().openActivity(OpenCvMainActivity.class, bundle);
                                    } else if (activity.app.getUploadMode() == 1) {
                                        captureImage(view.getContext(), createPhotoFileName());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onDenied(boolean quick) {
                            // Only a denial reported with quick set to true shows the dialog that
                            // can open the app settings. Other denials end silently.
                            if (quick) {
                                DialogUtils.showCommonAlertDialogWithCallback(view.getContext(),
                                        "提示",
                                        "您永久拒绝了示例学堂使一项权限请求，将导致您无法使用作业拍照错题订正等重要功能，是否立即前往授予权限？", "前往设置", "取消", "", true,
                                        new DialogUtils.DialogButtonCallback() {
                                            @Override
                                            public void onOk(Dialog dialog, Bundle data) {
                                                PermissionUtils.openAppSettings(view.getContext());
                                            }

                                            @Override
                                            public void onOther(Dialog dialog) {

                                            }

                                            @Override
                                            public void onCancel2(Dialog dialog) {

                                            }
                                        });
                            }
                        }
                    });
                }
            } else if (action.equals("deletePhoto")) {
                // Only the local answer is cleared, so the next photo is applied without merging.
                if (view.getType() == 0) {
                    view.getQuestion().setMyAnswer("");
                } else if (view.getType() == 1) {
                    view.getQuestion().setMyAnswer("");
                }
            } else if (action.equals("onSubmit")) {
                submitRedo(params.get("userAnswer"));
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1023 and 1021 need result data. Code 1020 is handled even when data is
        // null, because it reads the file at the app photo path.
        if (data != null) {
            if (requestCode == 1023) {
                //裁剪图片
                Uri uri = data.getData();
                // The URI returned by the picker is passed to cropImage.
                cropImage(view.getContext(), uri);
            } else if (requestCode == 1021) {
                if (resultCode == Activity.RESULT_OK) {
                    view.getContext().showProgressDialog();
                    // The crop output is read from a fixed temp file. On API 24 and above it is
                    // wrapped in a FileProvider content URI, and below that in a file URI.
                    File tempFile = new File(AppConfig.TEMP_IMAGE_DIR, AppConfig.CROP_TEMP_FILE_NAME);
                    Uri pictureUri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        pictureUri = FileProvider.getUriForFile(view.getContext(), "com.valteza.student.fileProvider", tempFile);
                    } else {
                        pictureUri = Uri.fromFile(tempFile);
                    }
                    Bitmap bitmap = decodeSampledBitmap(view.getContext(), pictureUri);
                    if (bitmap != null) {
                        processBitmap(bitmap);
                    }
                }
            }
        }
        if (requestCode == 1020) {
            File mCurrentPhotoFile = new File(view.getContext().app.getPhotoPath());
            if (mCurrentPhotoFile.exists()) {
                // The progress dialog shown here is dismissed in onPhotoReady after the background
                // save, or in its catch block.
                activity.showProgressDialog();

                Uri pictureUri;
                if (Build.VERSION.SDK_INT >= 24) {
                    pictureUri = FileProvider.getUriForFile(view.getContext(), "com.valteza.student.fileProvider", mCurrentPhotoFile);
                } else {
                    pictureUri = Uri.fromFile(mCurrentPhotoFile);
                }

                Bitmap bitmap = decodeSampledBitmap(view.getContext(), pictureUri);
                // The camera file is deleted once decoded, before the background save writes the
                // photo path again.
                mCurrentPhotoFile.delete();
                processBitmap(bitmap);
            }
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                activity.finish();
                break;
            case R.id.common_other_btn:
                Bundle bundle = new Bundle();
                // The current screen is sent Base64-encoded as PhotoUrl, and answerID is always 0.
                // For types other than 0 and 1, QuestionId stays 0 and errorAnswerID is left out.
                bundle.putString("PhotoUrl", captureScreenBase64(activity));
                int questionID = 0;
                switch (view.getType()) {
                    case 0:
                        questionID = view.getQuestion().getQuestionID();
                        bundle.putInt("errorAnswerID", view.getQuestion().getErrorAnswerID());
                        break;
                    case 1:
                        questionID = view.getQuestion().getQuestionID();
                        bundle.putInt("errorAnswerID", view.getQuestion().getErrorAnswerID());
                        break;
                }
                bundle.putInt("QuestionId", questionID);
                bundle.putInt("answerID", 0);
                activity.openActivity(FeedbackActivity.class, bundle);
                break;
        }
    }

    /**
     * No model callbacks are handled; this presenter's results come through onActivityResult and
     * the H5 actions.
     */
    @Override
    public void onResult(Object... objects) {
    }
}
