/*
 * Collects user feedback made of free text, selectable category tags and up to five attachments:
 * photos from the camera or album, plus one voice recording. Two menu layouts are inflated once in
 * initViews and shown by the presenter in a popup; menuMode decides through getPopupView which one
 * it gets. The presenter reads the form through the RecordingView getters (text box, file list,
 * selected tag texts, IDs passed in the intent) and runs the camera, gallery, recording and
 * upload. Photo results return through onActivityResult, which sets pendingRequestCode and
 * pendingUri for getPhotoUri. Recording starts on a long press of the talk button and ends on
 * touch up, with the touch timestamps deciding whether the clip is kept.
 */
package com.valteza.student.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.adapter.FeedbackFileAdapter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.diyview.MyTextView;
import com.valteza.student.entity.FeedBackFileEntity;
import com.valteza.student.presenter.FeedbackPresenter;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.FileUtil;
import com.valteza.student.util.MusicPlayer;
import com.valteza.student.util.PermissionUtils;
import com.valteza.student.view.RecordingView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈界面
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, RecordingView, FeedbackFileAdapter.OnRemoveListener, View.OnLongClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, FeedbackFileAdapter.OnAudioClickListener {

    /**
     * getFeedbackType, getFeedbackSubType and getWorkID return questionId, answerId and
     * errorAnswerId; the presenter sends them as questionID, answerID and errorAnswerID.
     */
    private TextView titleText;
    private RelativeLayout backButton;
    private RelativeLayout otherButton;

    private EditText contentEdit;
    private TextView appendVoiceButton;
    private ListView photoListView;
    private Button submitButton;

    private MyTextView typeTag1, typeTag2, typeTag3, typeTag4, typeTag5, typeTag6, typeTag7;
    /**
     * Read from the intent bundle in initData2; Bundle.getInt yields 0 when a key is absent, and
     * afterInit treats an answerId of 0 as no answer.
     */
    private int answerId, questionId, errorAnswerId;

    private MediaRecorder recorder;
    private File photoFile;
    private int menuMode;

    @Override
    protected int getLayoutId() {
        return R.layout.me_feedback_layout;
    }


    /**
     * Holds the album result URI, which getPhotoUri returns whenever the last photo did not come
     * from the camera.
     */
    private Uri pendingUri;
    /**
     * Records whether the last accepted photo came from the camera (0) or the album (1); its
     * default of 0 makes getPhotoUri take the camera branch.
     */
    private int pendingRequestCode;
    /**
     * Both menu views are inflated once and reused each time a popup is shown, so the button
     * fields found inside them stay valid for the activity's life.
     */
    private View photoMenuView;
    private View voiceMenuView;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.append_voice_icon:
                // With five attachments already in fileList the menu is not opened at all; for
                // example, five photos block a sixth and also a recording.
                if (fileList.size() >= 5) {
                    showSnackbar("最多只能上传5个反馈文件");
                    return;
                }
                // menuMode 1 makes getPopupView return the photo menu. Mode 2 returns the voice
                // menu, so it must be set before showPhotoPopup is called.
                menuMode = 1;
                // photoPopup is assigned only here and in the record branch; the camera, album,
                // record and cancel buttons live inside this popup, so it exists whenever their
                // cases run.
                photoPopup = presenter.showPhotoPopup();
                break;
            case R.id.me_feedback_photo_graph://拍照
                String[] permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                };
                // The camera path needs camera and storage access together; only when all are
                // granted is the camera opened and the menu closed.
                if (PermissionUtils.hasPermissions(this, permissions)) {
                    menuMode = 1;
                    presenter.openCamera();
                    photoPopup.dismiss();
                } else {
                    PermissionUtils.requestPermissions(this, permissions, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted(boolean allGranted) {
                            if (allGranted) {
                                menuMode = 1;
                                presenter.openCamera();
                                photoPopup.dismiss();
                            }
                        }

                        @Override
                        public void onDenied(boolean showRationale) {
                            // Only when the permission helper reports showRationale does the user
                            // get a dialog offering to open app settings; otherwise the denial is
                            // silent.
                            if (showRationale) {
                                DialogUtils.showCommonAlertDialogWithCallback(FeedbackActivity.this, "提示",
                                        "您永久拒绝了微博士一项权限请求，将导致您无法使用作业拍照错题订正等重要功能，" + "是否立即前往授予权限？",
                                        "前往设置", "取消", "", true, new DialogUtils.DialogButtonCallback() {
                                            @Override
                                            public void onOk(Dialog dialog, android.os.Bundle bundle) {
                                                PermissionUtils.openAppSettings(FeedbackActivity.this);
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

                break;
            case R.id.me_feedback_photo_album://选择相册
                // The album needs only read storage access; the granted callback opens the gallery
                // without checking its flag.
                if (PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    presenter.openGallery();
                    photoPopup.dismiss();
                } else {
                    PermissionUtils.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                            new PermissionUtils.PermissionCallback() {
                                @Override
                                public void onGranted(boolean allGranted) {
                                    presenter.openGallery();
                                    photoPopup.dismiss();
                                }

                                @Override
                                public void onDenied(boolean showRationale) {
                                    if (showRationale) {
                                        DialogUtils.showCommonAlertDialogWithCallback(FeedbackActivity.this, "提示",
                                                "您永久拒绝了微博士一项权限请求，将导致您在程序中无法使用录音功能，是否立即前往授予权限？",
                                                "前往设置", "取消", "", true, new DialogUtils.DialogButtonCallback() {
                                                    @Override
                                                    public void onOk(Dialog dialog, android.os.Bundle bundle) {
                                                        PermissionUtils.openAppSettings(FeedbackActivity.this);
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
                break;
            case R.id.me_feedback_record://录音
                String[] permissionsRecord = new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                };
                // Recording swaps the menu in place: the photo popup is dismissed, then shown
                // again with menuMode 2, so photoPopup now holds the voice menu and later dismiss
                // calls, such as in onTouch, close that one.
                if (PermissionUtils.hasPermissions(this, permissionsRecord)) {
                    menuMode = 2;
                    photoPopup.dismiss();
                    photoPopup = presenter.showPhotoPopup();
                } else {
                    PermissionUtils.requestPermissions(this, permissionsRecord, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted(boolean allGranted) {
                            if (allGranted) {
                                menuMode = 2;
                                photoPopup.dismiss();
                                photoPopup = presenter.showPhotoPopup();
                            }
                        }

                        @Override
                        public void onDenied(boolean showRationale) {
                            if (showRationale) {
                                DialogUtils.showCommonAlertDialogWithCallback(FeedbackActivity.this, "提示",
                                        "您永久拒绝了微博士一项权限请求，将导致您在程序中无法使用录音功能，是否立即前往授予权限？",
                                        "前往设置", "取消", "", true, new DialogUtils.DialogButtonCallback() {
                                            @Override
                                            public void onOk(Dialog dialog, android.os.Bundle bundle) {
                                                PermissionUtils.openAppSettings(FeedbackActivity.this);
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
                break;
            case R.id.me_feedback_cancel_function: //取消选择的功能
                photoPopup.dismiss();
                break;
            case R.id.me_feedback_sumbit://提交
                // Nothing is uploaded while the presenter reports the form as empty; a snackbar
                // explains why.
                if (presenter.isFeedbackEmpty()) {
                    showSnackbar(getResources().getString(R.string.content_is_null));
                    return;
                }
                presenter.uploadAttachments();
                break;
            case R.id.feedback_img:
                // Reverses the fullscreen flag that onItemClick sets before showing a photo
                // preview, then closes the preview if it is open.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (previewPopup != null && previewPopup.isShowing()) {
                    previewPopup.dismiss();
                }
                break;
            case R.id.type_1:
                toggleTypeTag(typeTag1);
                break;
            case R.id.type_2:
                toggleTypeTag(typeTag2);
                break;
            case R.id.type_3:
                toggleTypeTag(typeTag3);
                break;
            case R.id.type_4:
                toggleTypeTag(typeTag4);
                break;
            case R.id.type_5:
                toggleTypeTag(typeTag5);
                break;
            case R.id.type_6:
                toggleTypeTag(typeTag6);
                break;
            case R.id.type_7:
                toggleTypeTag(typeTag7);
                break;
            default:
                break;
        }
    }

    private List<MyTextView> typeTagList;
    private List<String> selectedTypes;

    //标签点击
    private void toggleTypeTag(MyTextView tag) {
        // typeTagList is filled only in afterInit, so an earlier call, or one for a tag not in the
        // list, changes the selection without restyling.
        for (MyTextView tv : typeTagList) {
            if (tag.getId() == tv.getId()) {
                if (selectedTypes.contains(tv.getText().toString())) {
                    tv.setBackgroundResource(R.drawable.feedback_tag_type_bg);
                    tv.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                } else {
                    tv.setBackgroundResource(R.drawable.login_deit_frame);
                    tv.setTextColor(getResources().getColor(R.color.color_86c166));
                }
                break;
            }
        }
        // Selection is keyed by the tag's displayed text, so two tags with the same text would
        // share one selected state.
        String typeTitle = tag.getText().toString();
        if (selectedTypes.contains(typeTitle)) {
            selectedTypes.remove(typeTitle);
        } else {
            selectedTypes.add(typeTitle);
        }
    }

    /**
     * Created on the first stopRecording call and reused afterwards; startRecording hides it
     * again.
     */
    private ProgressDialog progressDialog3;

    private FeedbackPresenter presenter;

    /**
     * This same list object is given to the adapter and handed to the presenter by getFileList, so
     * changes made here show after notifyDataSetChanged.
     */
    private List<FeedBackFileEntity> fileList;
    private FeedbackFileAdapter adapter;
    private View contentView;

    private Button talkButton;

    private ImageView recordingIcon;
    private AnimationDrawable recordAnim;
    private PopupWindow previewPopup;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the temporary camera image and stops the shared player so playback does not
        // outlive the screen.
        FileUtil.deleteRecursively(new File(AppConfig.IMAGE_DIR, "/camera.jpg"));
        MusicPlayer.getInstance().stop();
    }

    @Override
    public void onViewsReady() {
        photoListView.setAdapter(adapter);
        // Type 0 marks a photo, matching onItemClick; photoFile is null when the intent carried no
        // PhotoUrl.
        presenter.addFileItem(photoFile, 0);
    }

    @Override
    protected void initViews() {
        typeTagList = new ArrayList<>();
        selectedTypes = new ArrayList<>();
        presenter = new FeedbackPresenter(FeedbackActivity.this);

        // Must run before loadData3, which looks up the menu buttons inside these inflated views.
        photoMenuView = View.inflate(this, R.layout.me_feedback_voice_icon, null);
        voiceMenuView = View.inflate(this, R.layout.me_feedback_voice, null);

        fileList = new ArrayList<>();
        adapter = new FeedbackFileAdapter(this, fileList, this);
    }

    @Override
    protected void setListeners() {

        backButton.setOnClickListener(this);
        appendVoiceButton.setOnClickListener(this);

        takePhotoButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The talk button gets a long-click listener to start recording and a touch listener to
        // time and stop it; onTouch returns false so the long press is still detected.
        talkButton.setOnLongClickListener(this);
        talkButton.setOnTouchListener(this);

        photoListView.setOnItemClickListener(this);

        adapter.setAudioClickListener(this);

    }

    private TextView takePhotoButton;
    private TextView albumButton;
    private TextView recordButton;
    private TextView cancelButton;

    private PopupWindow photoPopup;

    @Override
    protected void loadData3() {
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);

        contentEdit = (EditText) findView(R.id.me_feedback_edit_text);
        appendVoiceButton = (TextView) findView(R.id.append_voice_icon);

        contentView = findView(R.id.me_feedback_view);
        photoListView = (ListView) findView(R.id.me_feedback_add_photo_lv);
        submitButton = (Button) findView(R.id.me_feedback_sumbit);

        typeTag1 = (MyTextView) findView(R.id.type_1);
        typeTag2 = (MyTextView) findView(R.id.type_2);
        typeTag3 = (MyTextView) findView(R.id.type_3);
        typeTag4 = (MyTextView) findView(R.id.type_4);
        typeTag5 = (MyTextView) findView(R.id.type_5);
        typeTag6 = (MyTextView) findView(R.id.type_6);
        typeTag7 = (MyTextView) findView(R.id.type_7);

        takePhotoButton = (TextView) photoMenuView.findViewById(R.id.me_feedback_photo_graph);
        albumButton = (TextView) photoMenuView.findViewById(R.id.me_feedback_photo_album);
        recordButton = (TextView) photoMenuView.findViewById(R.id.me_feedback_record);
        cancelButton = (TextView) photoMenuView.findViewById(R.id.me_feedback_cancel_function);

        recordingIcon = (ImageView) voiceMenuView.findViewById(R.id.me_feedback_recordding);
        talkButton = (Button) voiceMenuView.findViewById(R.id.me_feedback_talking);
    }

    @Override
    protected void initData2() {
        // All extras sit inside a nested bundle under "data"; without it every ID and status stays
        // 0 and fromActivity stays null.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            String photoUrl = bundle.getString("PhotoUrl");
            if (photoUrl != null) {
                photoFile = new File(photoUrl);
            }
            questionId = bundle.getInt("QuestionId");
            answerId = bundle.getInt("answerID");
            errorAnswerId = bundle.getInt("errorAnswerID");
            fromActivity = bundle.getString("FROM_ACTIVITY");
            status = bundle.getInt("status");
        }
    }

    private int status;
    private String fromActivity;


    @Override
    public void afterInit() {
        titleText.setText(getResources().getString(R.string.feedback));
        backButton.setVisibility(View.VISIBLE);
        otherButton.setEnabled(false);

        typeTagList.add(typeTag1);
        typeTagList.add(typeTag2);
        typeTagList.add(typeTag3);
        typeTagList.add(typeTag4);
        typeTagList.add(typeTag5);

        // The fifth tag is enabled only when status is 3 and an answer ID was passed; otherwise it
        // is greyed out and made unclickable.
        if (status == 3 && answerId != 0) {
            typeTag5.setClickable(true);
            typeTag5.setTextColor(getResources().getColor(R.color.color_aaaaaa));
            typeTag5.setBackgroundResource(R.drawable.feedback_tag_type_bg);
        } else {
            typeTag5.setClickable(false);
            typeTag5.setTextColor(getResources().getColor(R.color.color_60aaaaaa));
            typeTag5.setBackgroundResource(R.drawable.feedback_tag_uncheck_bg);
        }

        typeTagList.add(typeTag6);
        typeTagList.add(typeTag7);

        // Arriving from ExclusiveWrongBookActivity pre-selects the sixth tag; typeTag6 has already
        // been added to typeTagList above, so it is also restyled.
        if (!TextUtils.isEmpty(fromActivity)) {
            if (fromActivity.equals("ExclusiveWrongBookActivity")) {
                toggleTypeTag(typeTag6);
            }
        }
    }

    @Override
    public View getAnchorView() {
        return contentView;
    }

    @Override
    public View getPopupView() {
        return menuMode == 1 ? photoMenuView : voiceMenuView;
    }


    @Override
    public int getWorkID() {
        return errorAnswerId;
    }

    @Override
    public int getScreenWidth() {
        // Returns the laid-out width of the content view, which is 0 before layout has run.
        return contentView.getWidth();
    }

    @Override
    public int getFeedbackSubType() {
        return answerId;
    }

    //拍照请求码
    @Override
    public int getCameraRequestCode() {
        return 0;
    }

    //相册请求码
    @Override
    public int getGalleryRequestCode() {
        return 1;
    }

    @Override
    public Uri getPhotoUri() {
        // For camera photos a fresh media-store URI is taken from the presenter on each call; for
        // album photos the URI saved in onActivityResult is returned.
        return pendingRequestCode == 0 ? presenter.insertPhotoToMedia() : pendingUri;
    }

    @Override
    public List<String> getFeedbackUrls() {
        // The presenter receives the texts of the selected category tags.
        return selectedTypes;
    }

    @Override
    public EditText getContentEdit() {
        return contentEdit;
    }

    @Override
    public void onAudioClick(FeedBackFileEntity fileEntity) {
        // Only type 1 entries, which are audio, are played; the entry's URL goes to the shared
        // player.
        if (fileEntity.getType() == 1) {
            String url = fileEntity.getUrl();
            MusicPlayer.getInstance().play(url);
        }
    }

    @Override
    public void onRemoveItem(int index) {
        // Type 1 is audio. Removing it shows the record option again, stops playback and deletes
        // the recording, because only one recording is allowed.
        if (1 == fileList.get(index).getType()) {
            recordButton.setVisibility(View.VISIBLE);
            MusicPlayer.getInstance().stop();
            presenter.deleteRecordFile();
        }
        // The adapter shares fileList, so removing the entry and notifying is enough to refresh
        // the list.
        fileList.remove(index);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void stopRecording() {
        // Shows a non-cancellable progress dialog, building it lazily on the first call and
        // reusing it later.
        if (progressDialog3 == null) {
            progressDialog3 = DialogUtils.createProgressDialog(FeedbackActivity.this, "提交中,请稍候..", false);
        }
        if (progressDialog3 != null && !progressDialog3.isShowing()) {
            progressDialog3.show();
        }


    }

    @Override
    public MediaRecorder getMediaRecorder() {
        return recorder;
    }

    @Override
    public FeedbackFileAdapter getFileAdapter() {
        return adapter;
    }

    @Override
    public int getFeedbackType() {
        return questionId;
    }

    @Override
    public String getRecordDuration() {
        // The duration is the difference of the two timestamps from onTouch, as text; for example,
        // a start of 12 and an end of 15 give "3".
        int time = currentRecordTime - recordStartTime;
        return time + "";
    }

    @Override
    public List<FeedBackFileEntity> getFileList() {
        return fileList;
    }

    @Override
    public void startRecording() {
        // Hides the progress dialog shown by stopRecording, if it is showing.
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the camera and 1 is the album, taken from getCameraRequestCode and
        // getGalleryRequestCode. A cancelled result is ignored.
        if (requestCode == getCameraRequestCode() && resultCode != RESULT_CANCELED) {

            File cameraFile = new File(AppConfig.IMAGE_DIR, "/camera.jpg");

            // For the camera branch the captured image is registered through the presenter, and
            // the entry is added only when that yields a URI.
            Uri uri = presenter.insertPhotoToMedia();
            if (uri != null) {
                pendingRequestCode = requestCode;
                presenter.addFeedbackItem(0);
            }
        } else if (requestCode == getGalleryRequestCode() && resultCode != RESULT_CANCELED) {
            // Album results need both an intent and a data URI; without either the result is
            // dropped and pendingRequestCode keeps its earlier value.
            if (data != null) {
                pendingUri = data.getData();
                if (pendingUri != null) {
                    pendingRequestCode = requestCode;
                    presenter.addFeedbackItem(0);
                }
            }
        }
    }

    @Override
    protected View getSnackbarView() {
        return titleText;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    private int recordStartTime;
    private int currentRecordTime;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeedBackFileEntity fileEntity = adapter.getItem(position);
        // Only photo entries (type 0) open a preview; audio entries are handled by onAudioClick
        // instead.
        if (1 != fileEntity.getType()) {
            if (fileEntity.getType() == 0) { //图片
                // Fullscreen hides the status bar during the preview; tapping the preview image
                // clears the flag again in onClick.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //去除状态栏
                previewPopup = presenter.showPhotoPreview(fileEntity.getUrl(), this);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            // A new recorder is made on every long press and stored so the presenter can fetch it
            // through getMediaRecorder when it starts recording.
            recorder = new MediaRecorder();

            recordingIcon.setVisibility(View.VISIBLE);

            recordingIcon.setImageResource(R.drawable.recording_anim);
            recordAnim = (AnimationDrawable) recordingIcon.getDrawable();
            recordAnim.start();

            presenter.startRecording();
        } catch (Exception e) {
            logException(getClass(), "onLongClick_error", e);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses when the screen loses focus and is fully stopped in onDestroy.
        MusicPlayer.getInstance().pause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The start timestamp comes from the presenter when the finger goes down,
                    // before the long press fires.
                    recordStartTime = presenter.getTimeSegment();

                }
                break;
                case MotionEvent.ACTION_UP: {
                    currentRecordTime = presenter.getTimeSegment();
                    recordingIcon.setVisibility(View.GONE);

                    presenter.stopRecording();

                    // A clip shorter than one unit is rejected with a message. Example: down at 4
                    // and up at 4 gives 0 and is rejected, while up at 6 gives 2 and is added as
                    // an audio entry.
                    if ((currentRecordTime - recordStartTime) < 1) {
                        showSnackbar(getResources().getString(R.string.talkingTime));
                    } else if ((currentRecordTime - recordStartTime) >= 1) {
                        presenter.addFeedbackItem(1);
                        // Hiding the record option limits the form to one recording; onRemoveItem
                        // shows it again when that recording is removed.
                        recordButton.setVisibility(View.GONE);
                        photoPopup.dismiss();
                    }

                    if (recordAnim != null) {
                        recordAnim.stop();
                    }
                }
                break;
            }
        } catch (Exception e) {
            logException(getClass(), "record_error", e);
        }

        // Returning false leaves the event to the button's own handling, which the long-click
        // recording start depends on.
        return false;
    }
}
