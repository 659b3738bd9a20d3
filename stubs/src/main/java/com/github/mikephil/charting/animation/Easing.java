/*
 * Replacement for MPAndroidChart (com.github.mikephil.charting, 2.0.x API), written from the app's
 * callers: the easing curves for chart animations; each option is an interpolator.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public enum EasingOption implements TimeInterpolator {
        /**
         * Only EaseInOutQuad exists here; MPAndroidChart offers many more easing options.
         */
        EaseInOutQuad {
            @Override
            public float getInterpolation(float t) {
                t *= 2f;
                if (t < 1f) {
                    return 0.5f * t * t;
                }
                t -= 1f;
                return -0.5f * (t * (t - 2f) - 1f);
            }
        }
    }
}
