/*
 * Hosts a tab strip of four fixed titles over a ViewPager whose four child fragments are created
 * in init and paired with the titles by position through MyViewPagerAdapter. onViewCreated runs
 * init, which adds the tabs, registers this fragment as the tab listener, fills the fragment list
 * and links tabs and pager with setupWithViewPager. The pages live in the child fragment manager,
 * so their lifecycle follows this fragment.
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

import com.selverix.Adapter.MyViewPagerAdapter;
import com.selverix.Base.BaseFragment;
import com.selverix.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_fans1)
public class FansFragment1 extends BaseFragment implements TabLayout.BaseOnTabSelectedListener{



    @ViewInject(R.id.tab_layou)
    private TabLayout tabLayout;

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    /**
     * Order must match the fragments added in init, four of each, because the adapter pairs them
     * by index.
     */
    private String[]titles=new String[]{"爆款","趣分享","素材","学院"};
    private List<Fragment>fragments=new ArrayList<>();
    private MyViewPagerAdapter viewPagerAdapter;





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

    private void init() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // Registered so that selecting a tab moves the pager to the page at the same index.
        tabLayout.setOnTabSelectedListener(this);

        AndroidFragment android = new AndroidFragment();
        JavaFragment java = new JavaFragment();
        CshapFragment cshap =new CshapFragment();
        PhpFragment php = new PhpFragment();


        fragments.add(android);
        fragments.add(java);
        fragments.add(cshap);
        fragments.add(php);

         // The child fragment manager ties the pages to this fragment rather than to the activity.
         viewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(), titles, fragments);


        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab's position equals its page index, because the tabs and the pages are built in the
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
