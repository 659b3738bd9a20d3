package com.valteza.student.view;

import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.valteza.student.adapter.FeedbackFileAdapter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.FeedBackFileEntity;

import java.util.List;

/**
 * Exposes the MediaRecorder, file path and limits that recording and playback of feedback files
 * depend on.
 */
public interface RecordingView {

    BaseActivity getContext();

    View getRecordView();


    FeedbackFileAdapter getRecordModel();

    String getFilePath();

    int getCurrentPosition();

    void startRecording();

    void stopRecording();

    int getRecordState();

    List<String> getFileNames();

    EditText getRecordInput();

    MediaRecorder getRecorder();

    /**
     * Limits for a recording, with getMinDuration as the lower bound.
     */
    int getMaxLength();

    int getFileCount();

    List<FeedBackFileEntity> getFileList();

    int getFileIndex();

    View getPlayView();

    Uri getFileUri();

    int getMinDuration();


}
