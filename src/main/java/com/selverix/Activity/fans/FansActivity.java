/*
 * Builds a three-tab fan list in which each tab title is paired by index with a server path. Each
 * path goes to its own FansFragment, and a FansFragmentAdapter serves those fragments to the
 * ViewPager. The TabLayout is then bound to the pager so that tab selection and page swiping stay
 * in step.
 */
package com.selverix.Activity.fans;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.selverix.Adapter.FansFragmentAdapter;
import com.selverix.Base.BaseActivity;
import com.selverix.Fragment.FansFragment;
import com.selverix.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fans)
public class FansActivity extends BaseActivity {

    @ViewInject(R.id.img_back)  //      返回
    private ImageView img_back;
    @ViewInject(R.id.tab_title)     //      tab标签
    private TabLayout tab_title;
    @ViewInject(R.id.view_pager)    //      viewPager
    private ViewPager view_pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // initTitle touches tab_title and view_pager, so it has to run after the injection call
        // above has filled those fields.
        initTitle();
    }

    @Event(value = {R.id.img_back})
    private void onClick(View v) {
        if (fastClick()) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
            }
        }
    }

    private void initTitle() {
        // title and urls are parallel arrays read with the same index, and the loop bound is
        // title.length. They must keep the same length and order, or a tab gets the wrong fragment
        // or the urls lookup goes out of range.
        String[] title = new String[]{"全部", "直邀", "推荐"};
        String[] urls = new String[]{"/user/fansPage", "/user/fansSuborPage", "/user/fansRecommePage"};
        List<FansFragment> fragmentList = new ArrayList<>();

        for (int i = 0; i < title.length; i++) {
            tab_title.addTab(tab_title.newTab().setText(title[i]));
            fragmentList.add(new FansFragment(urls[i]));
        }
        
        FansFragmentAdapter adapter = new FansFragmentAdapter(getSupportFragmentManager(), title, fragmentList);
        view_pager.setAdapter(adapter);
        // Binding the tabs to the pager makes a tab tap switch the page and a swipe move the
        // selected tab.
        tab_title.setupWithViewPager(view_pager);
        tab_title.setTabsFromPagerAdapter(adapter);
    }
}
