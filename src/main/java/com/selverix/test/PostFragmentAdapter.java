/*
 * Pager adapter that serves the per-category PostItem fragments and takes page titles from the
 * matching category list. Each position indexes into both lists, so they must share order and
 * length.
 */
package com.selverix.test;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class PostFragmentAdapter extends FragmentStatePagerAdapter {
    List<PostItem> list = null;
    List<DomainBean.DataBean> titleList;

    public PostFragmentAdapter(FragmentManager fm, List<DomainBean.DataBean> titleList, List<PostItem> list) {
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
        // A null fragment list gives an empty pager rather than a failure.
        return list == null ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position).getDomain_name();
    }
}
