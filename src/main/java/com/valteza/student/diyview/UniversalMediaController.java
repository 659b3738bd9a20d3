/*
 * Builds the overlay in code: a title bar at the top, a bottom bar with play/pause, elapsed time,
 * a 0–1000 seek bar, duration and a fullscreen toggle, plus a centred no-video message. show makes
 * the bars visible, restarts the progress loop and, while playing, schedules the auto-hide; hide
 * removes both callbacks unless the seek bar is being dragged. The player is reached only through
 * the MediaPlayerControl given to setMediaPlayer, and it reports back through updatePausePlay and
 * setFullState. Each use of the player is guarded against null.
 */
package com.valteza.student.diyview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 视频控制条：顶部标题，底部播放/暂停、当前时间、进度条、总时长、全屏按钮。
 * 点击控件显示/隐藏控制条，播放中显示 3 秒后自动隐藏。没有视频时只显示提示文字。
 * 控制条由 UniversalVideoView.setMediaController 绑定到播放器。
 */
public class UniversalMediaController extends FrameLayout {

    /**
     * Milliseconds the bars stay up after show while playing.
     */
    private static final int SHOW_TIMEOUT = 3000;
    /**
     * Milliseconds between progress updates while shown and playing.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private MediaPlayerControl player;
    private TextView titleView;
    private LinearLayout bottomBar;
    private ImageButton playButton;
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar seekBar;
    private TextView fullscreenButton;
    private TextView noVideoView;

    /**
     * Starts true because the bars are visible when created.
     */
    private boolean showing = true;
    /**
     * While true, hide and updateProgress do nothing, so the bars stay up and the thumb is not
     * overwritten.
     */
    private boolean dragging = false;
    /**
     * Changed only through setFullState; the fullscreen button asks the player for the opposite of
     * this value.
     */
    private boolean full = false;
    /**
     * While true, show returns at once, so the bars cannot reappear.
     */
    private boolean noVideo = false;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The loop stops itself once hidden or not playing; show and updatePausePlay restart
            // it.
            if (showing && player != null && player.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public UniversalMediaController(Context context) {
        super(context);
        init(context);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 8 dp in pixels; e.g. density 2.0 gives 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        // 0x80000000 is black at half alpha, so the video shows through the bar.
        titleView.setBackgroundColor(0x80000000);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x80000000);
        bottomBar.setPadding(padding, 0, padding, 0);

        playButton = new ImageButton(context);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        bottomBar.addView(playButton);

        currentTimeView = newTimeView(context);
        bottomBar.addView(currentTimeView);

        seekBar = new SeekBar(context);
        // 1000 steps, so progress is the position in thousandths of the duration.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser excludes the setProgress calls from updateProgress, so refreshing the
                // bar never seeks.
                if (fromUser && player != null) {
                    // Long arithmetic avoids int overflow on long videos; e.g. duration 120000 ms
                    // at progress 250 seeks to 30000 ms.
                    long position = (long) player.getDuration() * progress / 1000L;
                    player.seekTo((int) position);
                    currentTimeView.setText(formatTime((int) position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // The pending auto-hide is cancelled so the bars stay up while dragging.
                removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                // show restarts the progress loop and the auto-hide timer.
                show();
            }
        });
        // Zero width with weight 1 gives the seek bar all the width left over by the buttons and
        // times.
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        durationView = newTimeView(context);
        bottomBar.addView(durationView);

        fullscreenButton = new TextView(context);
        fullscreenButton.setTextColor(Color.WHITE);
        fullscreenButton.setPadding(padding, padding, 0, padding);
        fullscreenButton.setText("全屏");
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // The label changes only when the player calls setFullState back.
                    player.setFullscreen(!full);
                }
            }
        });
        bottomBar.addView(fullscreenButton);

        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        noVideoView = new TextView(context);
        noVideoView.setTextColor(Color.WHITE);
        noVideoView.setText("暂无视频");
        noVideoView.setVisibility(GONE);
        addView(noVideoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private TextView newTimeView(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setText(formatTime(0));
        return view;
    }

    /**
     * 播放器（UniversalVideoView）绑定控制条时调用
     */
    void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        // The icon and times are synced to the new player at once.
        updatePausePlay();
        updateProgress();
    }

    public MediaPlayerControl getPlayerCotrol() {
        return player;
    }

    public boolean isFull() {
        return full;
    }

    /**
     * 播放器进入/退出全屏后调用，更新按钮文字
     */
    void setFullState(boolean full) {
        this.full = full;
        fullscreenButton.setText(full ? "退出全屏" : "全屏");
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 没有视频时隐藏控制条，只显示提示文字
     */
    public void setNoVideo(boolean noVideo) {
        this.noVideo = noVideo;
        noVideoView.setVisibility(noVideo ? VISIBLE : GONE);
        // Clearing the flag calls show, which may schedule the auto-hide again.
        if (noVideo) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        if (noVideo) {
            return;
        }
        showing = true;
        titleView.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);
        updatePausePlay();
        // Removing before posting keeps a single progress loop running.
        removeCallbacks(progressRunnable);
        post(progressRunnable);
        removeCallbacks(hideRunnable);
        // When paused or with no player, the bars stay up until tapped.
        if (player != null && player.isPlaying()) {
            postDelayed(hideRunnable, SHOW_TIMEOUT);
        }
    }

    public void hide() {
        // Hiding is refused mid-drag, including hides from a tap.
        if (dragging) {
            return;
        }
        showing = false;
        titleView.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
        removeCallbacks(hideRunnable);
        removeCallbacks(progressRunnable);
    }

    /**
     * 播放状态变化时由播放器调用
     */
    void updatePausePlay() {
        // A missing player counts as not playing.
        boolean playing = player != null && player.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // When hidden the loop is not restarted; the next show starts it.
        if (showing) {
            removeCallbacks(progressRunnable);
            post(progressRunnable);
        }
    }

    private void togglePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        // show refreshes the icon and reschedules the auto-hide for the new state.
        show();
    }

    private void updateProgress() {
        // Skipped while dragging so the user's thumb position stays as placed.
        if (player == null || dragging) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (duration > 0) {
            // E.g. position 45000 of 180000 ms gives 250; long avoids overflow.
            seekBar.setProgress((int) (1000L * position / duration));
        } else {
            // A zero or unknown duration shows an empty bar instead of dividing by zero.
            seekBar.setProgress(0);
        }
        currentTimeView.setText(formatTime(position));
        durationView.setText(formatTime(duration));
    }

    private static String formatTime(int millis) {
        // Negative input counts as 0; e.g. 3725000 ms shows 1:02:05 and 65000 ms shows 01:05.
        int totalSeconds = Math.max(0, millis) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps that no child consumes toggle the bars when the finger lifts; returning true claims
        // the whole gesture, so touches do not reach views below.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (showing) {
                hide();
            } else {
                show();
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending callbacks are dropped so they do not run after the view leaves the window.
        removeCallbacks(hideRunnable);
        removeCallbacks(progressRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * 控制条操作播放器的接口（UniversalVideoView 实现）
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        void setFullscreen(boolean fullscreen);
    }
}
