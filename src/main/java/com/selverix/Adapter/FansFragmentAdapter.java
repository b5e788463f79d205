package com.selverix.Adapter;

import android.support.v4.app.FragmentManager;

import com.selverix.Fragment.FansFragment;

import java.util.List;

/**
 * The fans tabs' pager of FansActivity; pages and titles as in MyViewPagerAdapter.
 */
public class FansFragmentAdapter extends MyViewPagerAdapter {

    public FansFragmentAdapter(FragmentManager fm, String[] titleList, List<FansFragment> list) {
        super(fm, titleList, list);
    }
}
