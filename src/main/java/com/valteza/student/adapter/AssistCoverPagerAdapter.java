/*
 * Pages through a list of AssitsCoverFragment objects using FragmentStatePagerAdapter. Because
 * getItemPosition always reports POSITION_NONE, each notifyDataSetChanged rebuilds every page,
 * which lets setFragments replace the whole list.
 */
package com.valteza.student.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valteza.student.fragment.AssitsCoverFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 辅助页面覆盖的适配器，数据为Fragment
 */
public class AssistCoverPagerAdapter extends FragmentStatePagerAdapter {
    private List<AssitsCoverFragment> assistFragments;

    public AssistCoverPagerAdapter(FragmentManager fm) {
        super(fm);
        if (assistFragments == null) {
            assistFragments = new ArrayList<>();
        }
    }

    public List<AssitsCoverFragment> getFragments() {
        return assistFragments;
    }

    /**
     * Keeps the given list by reference; the pager only reloads its pages after
     * notifyDataSetChanged.
     */
    public void setFragments(List<AssitsCoverFragment> fragments) {
        assistFragments = fragments;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so no page is kept across a data change.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return assistFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return assistFragments.get(position);
    }
}
