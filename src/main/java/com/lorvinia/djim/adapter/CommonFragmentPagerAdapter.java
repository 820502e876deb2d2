/*
 * Serves a fixed list of fragments to a ViewPager by position. The list is held by reference, so
 * its current size sets the page count.
 */
package com.lorvinia.djim.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以 Fragment 列表为页的 ViewPager 适配器
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public CommonFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment cached for the position, so
        // later edits to the list may not replace pages already created.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
