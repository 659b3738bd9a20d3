/*
 * Declares what a feedback screen with audio recording offers: a MediaRecorder with start and stop
 * actions and a duration string, the content edit, feedback type, subtype, work id and urls, and a
 * file list with its adapter. It also gives popup and anchor views, the screen width, and the
 * photo uri and request codes for gallery and camera results.
 */
package com.valteza.student.view;

import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.valteza.student.adapter.FeedbackFileAdapter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.FeedBackFileEntity;

import java.util.List;

public interface RecordingView {

    BaseActivity getContext();

    View getPopupView();


    FeedbackFileAdapter getFileAdapter();

    String getRecordDuration();

    int getScreenWidth();

    void startRecording();

    void stopRecording();

    int getFeedbackSubType();

    List<String> getFeedbackUrls();

    EditText getContentEdit();

    MediaRecorder getMediaRecorder();

    int getWorkID();

    int getGalleryRequestCode();

    List<FeedBackFileEntity> getFileList();

    int getFeedbackType();

    View getAnchorView();

    Uri getPhotoUri();

    int getCameraRequestCode();


}
