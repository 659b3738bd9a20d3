/*
 * Feeds a ViewPager from a list of prebuilt page views, one page per view; a page is added to the
 * container when it is instantiated and removed when it is destroyed.
 */
package com.valteza.student.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter{
    private List<View> pages;

    public ViewPagerAdapter(List<View> dataList){
        this.pages = dataList;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view==o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages added here are removed from the container again in destroyItem.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
