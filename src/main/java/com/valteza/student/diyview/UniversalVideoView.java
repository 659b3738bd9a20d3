/*
 * Wraps the platform VideoView so that playback changes are pushed to an attached
 * UniversalMediaController and to a VideoViewCallback. Prepare, start and pause each refresh the
 * controller's play/pause state and then notify the callback. The MediaPlayer captured on prepare
 * is the one handed to later callbacks. Fullscreen switching changes the host activity's requested
 * orientation and FLAG_FULLSCREEN, then updates the controller and the callback. It can be driven
 * by the controller through MediaPlayerControl or by the orientation detector that myEnable turns
 * on.
 */
package com.valteza.student.diyview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.VideoView;

import com.valteza.student.base.BaseFragmentActivity;

/**
 * 在系统 VideoView 上加了：绑定 UniversalMediaController 控制条、全屏切换（横屏+隐藏状态栏）、
 * 按重力方向自动进出全屏（myEnable / disableOrientationDetect），以及播放状态回调 VideoViewCallback。
 */
public class UniversalVideoView extends VideoView implements UniversalMediaController.MediaPlayerControl {

    private UniversalMediaController mediaController;
    private VideoViewCallback callback;
    /**
     * Set in onPrepared and cleared by releasePlay, so start or pause callbacks receive null until
     * the current video has been prepared.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Last applied fullscreen state; the orientation listener reads it so that it leaves
     * fullscreen only when fullscreen is on.
     */
    private boolean fullscreen = false;
    /**
     * Created by the first myEnable call and reused after that.
     */
    private OrientationDetector orientationDetector;

    public UniversalVideoView(Context context) {
        super(context);
        init();
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // VideoView holds a single prepared listener, so a later setOnPreparedListener call on
        // this view would replace this one and end the controller refresh and onPlaybackPrepared.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (mediaController != null) {
                    mediaController.updatePausePlay();
                }
                if (callback != null) {
                    callback.onPlaybackPrepared(mp);
                }
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Only the end of buffering is forwarded; returning false reports the event as
                // unhandled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && callback != null) {
                    callback.onBufferingEnd(mp);
                }
                return false;
            }
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        this.mediaController = controller;
        // controller must not be null, because it is dereferenced here; it gets this view as its
        // player so its controls can drive playback through MediaPlayerControl.
        controller.setMediaPlayer(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        // The superclass call runs first so that updatePausePlay reads the new playing state.
        super.start();
        if (mediaController != null) {
            mediaController.updatePausePlay();
        }
        if (callback != null) {
            callback.onStartPlayback(mediaPlayer);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mediaController != null) {
            mediaController.updatePausePlay();
        }
        if (callback != null) {
            callback.onPlaybackStopped(mediaPlayer);
        }
    }

    /**
     * 停止播放并释放播放器（换视频前调用）
     */
    public void releasePlay() {
        stopPlayback();
        // Cleared so that callbacks no longer receive the released player; the next onPrepared
        // sets it again.
        mediaPlayer = null;
        if (mediaController != null) {
            mediaController.updatePausePlay();
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        // MediaPlayerControl entry point: entering fullscreen forces landscape and leaving forces
        // portrait, whichever way the device is held.
        setFullscreen(fullscreen, fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 全屏：横屏并隐藏状态栏；退出全屏：竖屏并恢复状态栏
     *
     * @param screenOrientation 要切换到的屏幕方向（ActivityInfo.SCREEN_ORIENTATION_*）
     */
    private void setFullscreen(boolean fullscreen, int screenOrientation) {
        // The callback's activity is used first, and the view's context only when it is an
        // Activity. If neither is available, the window is left unchanged, but the state, the
        // controller and the callback are still updated.
        Activity activity = callback != null ? callback.getVideoHostActivity() : null;
        if (activity == null && getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }
        if (activity != null) {
            activity.setRequestedOrientation(screenOrientation);
            if (fullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        this.fullscreen = fullscreen;
        if (mediaController != null) {
            mediaController.setFullState(fullscreen);
        }
        if (callback != null) {
            callback.onFullscreenChanged(fullscreen);
        }
    }

    /**
     * 开启重力感应：横过来自动全屏，竖回去退出全屏
     */
    public void myEnable() {
        if (orientationDetector == null) {
            orientationDetector = new OrientationDetector(getContext());
            orientationDetector.setOnOrientationChangedListener(new OrientationDetector.OnOrientationChangedListener() {
                @Override
                public void onOrientationChanged(int screenOrientation, OrientationDetector.Direction direction) {
                    // Both landscape directions enter fullscreen with the orientation the detector
                    // reported, so the activity follows that side rather than plain landscape. Any
                    // other direction leaves fullscreen only while it is on, so rotating in
                    // portrait requests nothing.
                    if (direction == OrientationDetector.Direction.LANDSCAPE
                            || direction == OrientationDetector.Direction.REVERSE_LANDSCAPE) {
                        setFullscreen(true, screenOrientation);
                    } else if (fullscreen) {
                        setFullscreen(false, screenOrientation);
                    }
                }
            });
        }
        // Runs on every myEnable call, including a call made after disableOrientationDetect.
        orientationDetector.start();
    }

    /**
     * 关闭重力感应
     */
    public void disableOrientationDetect() {
        if (orientationDetector != null) {
            orientationDetector.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detection stops before detaching, so later rotations no longer change the activity.
        disableOrientationDetect();
        super.onDetachedFromWindow();
    }

    /**
     * Implemented by the host; getVideoHostActivity supplies the activity whose orientation and
     * window flags fullscreen switching changes.
     */
    public interface VideoViewCallback {
        BaseFragmentActivity getVideoHostActivity();

        void onFullscreenChanged(boolean isFullscreen);

        void onPlaybackPrepared(MediaPlayer mediaPlayer);

        void onStartPlayback(MediaPlayer mediaPlayer);

        void onPlaybackStopped(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }
}
