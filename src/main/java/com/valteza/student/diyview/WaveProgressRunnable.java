/*
 * Animates a WaveView and a percent label up to a target computed from rightRate. It posts itself
 * every 20 ms on a Handler until the target is reached, then posts resetRunnable 200 ms later to
 * stop the wave's callbacks. run sets the name label and performs one step, and the caller must
 * start the first run. With animate false, a single step jumps straight to the target and draws
 * the line. Handler() binds to the creating thread's Looper, so construction must happen on a
 * looper thread.
 */
package com.valteza.student.diyview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.config.AppConfig;

public class WaveProgressRunnable implements Runnable {

    private float currentProgress = 0f;
    private int targetPercent;
    private TextView percentText, nameText;
    private WaveView waveView;
    private float rightRate;
    private Handler handler;
    private Context context;
    private String studentName;
    private String colorText;
    private int redColor;
    private int yellowColor;
    private int whiteColor;
    private int greenColor;
    private final String greenLabel = "green", yellowLabel = "yellow", redLabel = "red";

    private int grayColor;

    /**
     * 动画效果开关   默认开
     */
    private boolean animate = true;
    /**
     * 进度增长步进
     */
    private float progressStep = 2.8f;


    public WaveProgressRunnable(Context context, float rightRate, WaveView waveView,
                                TextView percentText,
                                TextView nameText, String colorText, String studentName) {
        this.context = context;
        this.waveView = waveView;
        this.percentText = percentText;
        this.rightRate = rightRate;
        this.nameText = nameText;
        this.colorText = colorText;
        this.studentName = studentName;
        // Created in the constructor, so the Handler uses this thread's Looper.
        this.handler = new Handler();
        computeTargetPercent();
        loadColors();
    }

    /**
     * 是否开启动画
     *
     * @param animate true开启
     */
    public WaveProgressRunnable(Context context, float rightRate, WaveView waveView, TextView percentText, TextView nameText, String colorText, String studentName, boolean animate) {
        this.context = context;
        this.waveView = waveView;
        this.percentText = percentText;
        this.rightRate = rightRate;
        this.nameText = nameText;
        this.colorText = colorText;
        this.studentName = studentName;
        this.animate = animate;
        computeTargetPercent();
        loadColors();
        // handler starts out null in this constructor, so a Handler is always created here.
        ensureHandler();
    }

    private void loadColors() {
        redColor = ContextCompat.getColor(context, R.color.color_ab3b3a);
        yellowColor = ContextCompat.getColor(context, R.color.color_ddd23a);
        whiteColor = ContextCompat.getColor(context, R.color.color_ffffff);
        greenColor = ContextCompat.getColor(context, R.color.color_86c166);
        grayColor = ContextCompat.getColor(context, R.color.color_aaaaaa);
    }

    private void ensureHandler() {
        if (handler == null) {
            handler = new Handler();
        }
    }

    public WaveView getWaveView() {
        return waveView;
    }

    @Override
    public void run() {
        if (nameText != null) {
            nameText.setText(studentName);
        }
        animateStep();
    }

    private void computeTargetPercent() {
        // rightRate is a fraction; it is scaled to a percent and formatted with
        // AppConfig.INTEGER_FORMAT, whose output must parse as an int.
        targetPercent = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(rightRate * 100));
    }

    private void animateStep() {
        if (animate) {
            // A zero target shows 0% once and never reposts this runnable.
            if (targetPercent == 0) {
                waveView.setProgress(currentProgress);
                percentText.setText("0%");
                handler.postDelayed(resetRunnable, 200);
            } else if (currentProgress < targetPercent) {
                // Each tick adds rightRate + 2.8: at rate 0.5 that is 3.3 per 20 ms, reaching 52.8
                // on the 16th tick for a target of 50.
                currentProgress += rightRate + progressStep;
                // 接近100时波形先停在95
                if (currentProgress < 100 && currentProgress >= 95) {
                    waveView.setProgress(95);
                } else {
                    waveView.setProgress(currentProgress);
                }
                percentText.setText(AppConfig.INTEGER_FORMAT.format(currentProgress) + "%");
                handler.postDelayed(this, 20);
            } else {
                // Replaces any overshoot (52.8 in the example above) with the exact target.
                percentText.setText(targetPercent + "%");
                handler.removeCallbacks(this);
                handler.postDelayed(resetRunnable, 200);
            }
        } else {
            // Without animation the wave is drawn at the target at once.
            waveView.setProgress(targetPercent);
            waveView.drawLine();
            percentText.setText(AppConfig.INTEGER_FORMAT.format(targetPercent) + "%");
            handler.postDelayed(resetRunnable, 200);
        }
    }

    /**
     * Runs 200 ms after the final step to clear the WaveView's pending callbacks.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            waveView.removeCallbacks();
        }
    };
}
