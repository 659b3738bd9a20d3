/*
 * Serves ViewPager pages from a caller-supplied list of fragments; setFragments must be called
 * before the pager asks for a count, because getCount reads the list directly.
 */
package com.valteza.student.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valteza.student.base.BaseFragment;

import java.util.List;

/**
 * fragment adapter
 */

public class FragmentPagerListAdapter extends FragmentPagerAdapter {

    public FragmentPagerListAdapter(FragmentManager fm) {
        super(fm);
    }

    private List<BaseFragment> fragments;

    /**
     * Keeps the caller's list itself, so changes the caller makes to it later are read on the next
     * count or page request.
     */
    public void setFragments(List<BaseFragment> fragments) {
        this.fragments = fragments;


    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
