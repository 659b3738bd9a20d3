/*
 * Plays the four guide videos from assets, one after another, on a SurfaceView. surfaceCreated
 * builds a fresh MediaPlayer and plays the clip at currentIndex, and onPrepared starts it. On
 * completion the index advances and the player is reset, so a tap can load the next clip. Once the
 * index passes the last clip, completion or a tap finishes the activity, and onDestroy stops and
 * releases the player.
 */
package com.valteza.student.activity;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;

public class VideoPlayActivity extends BaseActivity implements SurfaceHolder.Callback {
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    MediaPlayer mediaPlayer;
    /**
     * Index into videoFiles of the clip to play, ranging from 0 to videoFiles.length; reaching the
     * length means every clip has played.
     */
    private int currentIndex=0;
    private String[] videoFiles={"guide1.mp4","guide2.mp4","guide3.mp4","guide4.mp4"};
    @Override
    protected int getLayoutId() {
        return R.layout.video_play_layout;
    }

    @Override
    public void onViewsReady() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {

    }


    @Override
    protected void initData2() {

    }

    @Override
    protected void loadData3() {

        surfaceView=(SurfaceView)findView(R.id.surfaceview);
        surfaceHolder=surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Taps act only while nothing is playing. After guide2 completes, currentIndex is 2 and a
        // tap loads guide3.mp4; after guide4 it is 4, so a tap finishes.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mediaPlayer.isPlaying()){
                    if (currentIndex<videoFiles.length) {
                        playCurrentVideo();
                    }else{
                        finish();
                    }
                }
            }
        });

    }


    /**
     * setDataSource needs an idle player, so this is called on a newly made player or after the
     * reset in onCompletion. Errors such as a missing asset are printed and leave the clip
     * unstarted.
     */
    public void playCurrentVideo()  {

        try {
            // 1.打开assets中当前序号的视频文件
            AssetFileDescriptor afd = this.getResources().getAssets()
                    .openFd(videoFiles[currentIndex]);
            // 2.设置数据源
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());

            // 3.准备播放
            mediaPlayer.prepare();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops only while playing, then releases the player in every case.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    }

    @Override
    protected View getSnackbarView() {
        return surfaceView;
    }

    //SurfaceHolder被修改的时候回调
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player is made each time the surface is created, after the old one is released
        // here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // 4.通过onPrepared播放
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // reset returns the player to idle so the next tap can call setDataSource again;
                // nothing plays until that tap.
                currentIndex++;
                if (currentIndex<videoFiles.length){
                    mp.reset();
                }else{
                    finish();
                }
            }
        });

        // Plays the clip at currentIndex, so a recreated surface replays the current clip from its
        // start.
        playCurrentVideo();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
