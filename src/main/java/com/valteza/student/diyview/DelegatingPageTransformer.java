package com.valteza.student.diyview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * PageTransformer base: the subclass transforms the page in onTransform, then the delegate (if any)
 * is applied to the same page.
 */
public abstract class DelegatingPageTransformer implements ViewPager.PageTransformer {

    protected ViewPager.PageTransformer delegate;

    public DelegatingPageTransformer() {
    }

    public abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        // The delegate runs second, so anything it sets on the page overrides the subclass. With
        // no delegate, only onTransform runs.
        onTransform(page, position);
        if (delegate != null) {
            delegate.transformPage(page, position);
        }
    }
}
