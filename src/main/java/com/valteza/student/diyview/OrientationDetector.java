/*
 * Turns raw rotation angles into one of four screen directions and reports a change only after
 * that direction has been seen for more than 1.5 s. start builds the sensor listener once and
 * enables it, while stop only disables it, so start can resume later. Each sample either resets
 * the stability timer when the direction changes or adds the time since the previous sample. Once
 * past the threshold, the matching ActivityInfo constant is compared with the last reported one,
 * so each settled direction is reported once.
 */
package com.valteza.student.diyview;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public class OrientationDetector
{
    public static enum Direction
    {
        PORTRAIT,
        REVERSE_PORTRAIT,
        LANDSCAPE,
        REVERSE_LANDSCAPE,
    }
    private static final int stableThresholdMs = 1500;//1.5s

    /**
     * Degrees allowed on either side of 0, 90, 180 and 270; angles outside every band resolve to
     * null and are ignored.
     */
    private int tolerance = 20;
    private long stableTimeMs = 0;
    private long lastSampleTimeMs = 0;
    private Direction direction = Direction.PORTRAIT;
    private OrientationEventListener orientationListener;
    /**
     * Starts as portrait, so a device held in portrait from the start never triggers a report.
     */
    private int lastReportedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private OnOrientationChangedListener listener;

    private Context context;
    public OrientationDetector(Context context){
        this.context=context;
    }

    private Direction resolveDirection(int orientation)
    {
        // Checks run in this order and the first match wins; e.g. with tolerance 20, 350 gives
        // PORTRAIT, 100 gives REVERSE_LANDSCAPE, 270 gives LANDSCAPE, and 45 gives null.
        if (orientation <= tolerance || orientation >= (360 - tolerance))
            return Direction.PORTRAIT;

        if (Math.abs(orientation - 180) <= tolerance)
            return Direction.REVERSE_PORTRAIT;

        if (Math.abs(orientation - 90) <= tolerance)
            return Direction.REVERSE_LANDSCAPE;

        if (Math.abs(orientation - 270) <= tolerance)
            return Direction.LANDSCAPE;

        return null;
    }

    private void accumulateStableTime()
    {
        long currentTime = System.currentTimeMillis();
        // The first sample after a reset only sets the time base and adds 0.
        if (lastSampleTimeMs == 0)
            lastSampleTimeMs = currentTime;

        stableTimeMs += currentTime - lastSampleTimeMs;
        lastSampleTimeMs = currentTime;
    }

    private void resetStableTime()
    {
        lastSampleTimeMs = 0;
        stableTimeMs = 0;
    }

    public void stop(){
        if(orientationListener != null){
            orientationListener.disable();
        }

    }

    public void start(){
        if(orientationListener == null){
            orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI){
                @Override
                public void onOrientationChanged(int orientation)
                {
                    Direction newDirection = resolveDirection(orientation);
                    // Angles between bands leave all state untouched, neither resetting nor
                    // extending the timer.
                    if (newDirection == null)
                        return;

                    // A change only records the new direction and clears the timer; the next
                    // matching sample starts counting.
                    if (newDirection != direction)
                    {
                        direction = newDirection;
                        resetStableTime();
                    }
                    else
                    {
                        accumulateStableTime();
                        // Strictly greater than 1500 ms, measured from the first matching sample
                        // after the change, not from the change itself.
                        if (stableTimeMs > stableThresholdMs)
                        {
                            // Comparing with lastReportedOrientation stops repeat callbacks while
                            // the device stays in a direction already reported.
                            if (direction == Direction.LANDSCAPE && lastReportedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                            {
                                lastReportedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                                if(listener != null){
                                    listener.onOrientationChanged(lastReportedOrientation,direction);
                                }
                            }
                            else if (direction == Direction.REVERSE_LANDSCAPE && lastReportedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                            {
                                lastReportedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                                if(listener != null){
                                    listener.onOrientationChanged(lastReportedOrientation,direction);
                                }
                            }
                            else if (direction == Direction.PORTRAIT && lastReportedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            {
                                lastReportedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                if(listener != null){
                                    listener.onOrientationChanged(lastReportedOrientation,direction);
                                }
                            }
                            else if (direction == Direction.REVERSE_PORTRAIT && lastReportedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
                            {
                                lastReportedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                                if(listener != null){
                                    listener.onOrientationChanged(lastReportedOrientation,direction);
                                }
                            }
                        }
                    }
                }
            };
        }
        orientationListener.enable();
    }

    /**
     * Replaces the direction that samples are compared with, without resetting the stability
     * timer.
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setOnOrientationChangedListener(OnOrientationChangedListener listener) {
        this.listener = listener;
    }

    /**
     * With degree 45 or more the bands overlap, and the earlier check in resolveDirection wins.
     */
    public void setTolerance(int degree){
        this.tolerance=degree;
    }

    public interface OnOrientationChangedListener {

        void onOrientationChanged(int orientation,Direction direction);

    }
}
