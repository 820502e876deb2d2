/*
 * Supplies tab fragments and their titles to a FragmentPagerAdapter by position. The page count
 * follows the fragment list alone, so the title list needs at least as many entries, and a null
 * fragment list gives zero pages.
 */
package com.example.risenstapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页 ViewPager 适配器
 */
public class ComTabViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> tabFragment;
	private List<String> tabTitle;

	public ComTabViewPagerAdapter(FragmentManager fm,List<Fragment> tabFragment,List<String> tabTitle) {
		super(fm);
		this.tabFragment = tabFragment;
		this.tabTitle = tabTitle;
	}
	@Override
	public Fragment getItem(int position) {
		return tabFragment.get(position);
	}

	@Override
	public int getCount() {
		return tabFragment==null ? 0 : tabFragment.size();
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitle.get(position);
	}
}
