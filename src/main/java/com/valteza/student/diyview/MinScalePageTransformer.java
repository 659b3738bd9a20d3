/*
 * Scales ViewPager pages toward minScale as they move away from the centre. The pivot moves toward
 * the page's inner edge, so neighbours shrink toward the current page. Constructors set minScale
 * (default 0.78) and a delegate transformer kept by the base class. The float-only constructor
 * uses SubtleScaleTransformer.SUBTLE_SCALE as the delegate.
 */
package com.valteza.student.diyview;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class MinScalePageTransformer extends DelegatingPageTransformer {
    private static final float DEFAULT_MIN_SCALE = 0.78f;
    private float minScale = DEFAULT_MIN_SCALE;

    public MinScalePageTransformer() {
        // Keeps the default scale and leaves the delegate as the base class sets it.
        super();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onTransform(View view, float position) {
        int pageWidth = view.getWidth();
        view.setPivotY((view.getHeight()) / 2);
        view.setPivotX(pageWidth / 2);
        // A page more than one width away stays at minScale, pivoting on the edge nearest the
        // centre.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(minScale);
            view.setScaleY(minScale);
            view.setPivotX(pageWidth);
        } else if (position <= 1) { // [-1,1]
            if (position < 0) { // [-1,0)
                // Scale grows linearly from minScale at -1 to 1 at 0; at -0.5 with 0.78 it is 0.78
                // + 0.22 * 0.5 = 0.89.
                float scaleFactor = minScale + (1 - minScale) * (1 + position);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                // The pivot slides from the centre at 0 to the right edge at -1; at -0.5 it sits
                // at 0.75 of the width.
                view.setPivotX(pageWidth * ((-position) / 2 + 0.5f));
            } else { // [0,1]
                float scaleFactor = minScale + (1 - minScale) * (1 - position);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                // Mirrors the left case: the pivot slides from the centre at 0 to the left edge at
                // 1.
                view.setPivotX(pageWidth * ((1 - position) / 2));
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setPivotX(0);
            view.setScaleX(minScale);
            view.setScaleY(minScale);
        }
    }

    /**
     * Set a minimum scale for the adjacent pages
     *
     * @param minScale minimum scale for pages
     */
    public MinScalePageTransformer(float minScale) {
        this(minScale, SubtleScaleTransformer.SUBTLE_SCALE);
    }

    public MinScalePageTransformer(ViewPager.PageTransformer delegate) {
        this(DEFAULT_MIN_SCALE, delegate);
    }

    public MinScalePageTransformer(float minScale, ViewPager.PageTransformer delegate) {
        super();
        this.minScale = minScale;
        this.delegate = delegate;
    }
}
