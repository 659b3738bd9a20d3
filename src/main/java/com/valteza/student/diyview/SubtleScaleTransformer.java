/*
 * Sets each page's horizontal scale to 0.999 whatever its position; the shared instance is the
 * default delegate for MinScalePageTransformer(float).
 */
package com.valteza.student.diyview;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

public class SubtleScaleTransformer implements ViewPager.PageTransformer {

    public final static ViewPager.PageTransformer SUBTLE_SCALE = new SubtleScaleTransformer();

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View page, float position) {
        page.setScaleX(0.999f);
    }
}
