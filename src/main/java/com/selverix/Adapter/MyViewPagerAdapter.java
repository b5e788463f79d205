package com.selverix.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages are the supplied fragments themselves; titleList is indexed like list, as in HomeFragmentAdapter.
 */
public class MyViewPagerAdapter extends HomeFragmentAdapter {

    public MyViewPagerAdapter(FragmentManager fm, String[] titleList, List<? extends Fragment> list) {
        super(fm, titleList, list);
    }
}
