/*
 * Hosts three fixed tabs over a ViewPager with three child fragments, paired with the titles by
 * position through MyViewPagerAdapter1. onViewCreated runs init, which adds the tabs, registers
 * this fragment as tab listener and links tabs and pager. The fragments list is a field that
 * outlives the view, so onDestroyView empties it and tells the adapter; the next init then refills
 * it to three entries instead of adding three more.
 */
package com.selverix.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selverix.Adapter.MyViewPagerAdapter1;
import com.selverix.Base.BaseFragment;
import com.selverix.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_java)
public class JavaFragment extends BaseFragment implements TabLayout.BaseOnTabSelectedListener {

    @ViewInject(R.id.tab_layou)
    private TabLayout tabLayout;

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    /**
     * Order must match the fragments added in init, three of each, because the adapter pairs them
     * by index.
     */
    private String[]titles=new String[]{"早安日签","花生说","新人发圈"};
    private List<Fragment>fragments=new ArrayList<>();
    private MyViewPagerAdapter1 viewPagerAdapter;





    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here keeps the list and the titles aligned when init runs again for a new view.
        fragments.clear();
        viewPagerAdapter.notifyDataSetChanged();
    }

    private void init() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.setOnTabSelectedListener(this);

        AndroidFragment1 android = new AndroidFragment1();
        CshapFragment1 csharp =new CshapFragment1();
        PhpFragment1 php = new PhpFragment1();


        fragments.add(android);
        fragments.add(csharp);
        fragments.add(php);

        // Child fragment manager, so the three pages follow this fragment's lifecycle.
        viewPagerAdapter = new MyViewPagerAdapter1(getChildFragmentManager(), titles, fragments);


        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab's position equals its page index, because the tabs and the pages are added in the
        // same order.
        viewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
