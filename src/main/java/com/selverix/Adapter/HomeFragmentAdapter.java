/*
 * Feeds a ViewPager pages from a caller-supplied fragment list and tab titles from a parallel
 * array, both held by reference. As a FragmentStatePagerAdapter, it may drop off-screen fragments
 * and call getItem again for them.
 */
package com.selverix.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class HomeFragmentAdapter extends FragmentStatePagerAdapter {
    List<? extends Fragment> list = null;
    String[] titleList;

    public HomeFragmentAdapter(FragmentManager fm,String[] titleList, List<? extends Fragment> list) {
        super(fm);
        this.titleList = titleList;
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titleList needs an entry for every position up to getCount() - 1.
        return titleList[position];
    }
}
