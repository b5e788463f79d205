package com.selverix.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The inner tabs' pager of JavaFragment; pages and titles as in MyViewPagerAdapter.
 */
public class MyViewPagerAdapter1 extends MyViewPagerAdapter {

    public MyViewPagerAdapter1(FragmentManager fm, String[] titleList, List<Fragment> list) {
        super(fm, titleList, list);
    }
}
