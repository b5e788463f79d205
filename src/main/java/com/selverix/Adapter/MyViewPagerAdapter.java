package com.selverix.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages are the supplied fragments themselves; titleList is indexed like list.
 */
public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
    List<? extends Fragment> list = null;
    String[] titleList;

    public MyViewPagerAdapter(FragmentManager fm, String[] titleList, List<? extends Fragment> list) {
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
        return list == null ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList[position];
    }
}
