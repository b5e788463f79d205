/*
 * Home screen that builds twelve category tabs, each backed by a HomeFragmentItem carrying a
 * numeric category id, and handles taps on the search, QR and customer-service views. initTitle
 * runs from onViewCreated after xUtils has injected the views. Clicks are bound through xUtils
 * @Event and act only when the base class's fastClick returns true.
 */
package com.selverix.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selverix.Activity.care.CareActivity;
import com.selverix.Activity.goods.SearchActivity;
import com.selverix.Adapter.HomeFragmentAdapter;
import com.selverix.Base.BaseFragment;
import com.selverix.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {

    @ViewInject(R.id.pager)
    private ViewPager pager;

    @ViewInject(R.id.tab_title)
    private TabLayout tab_title;

    @ViewInject(R.id.img_contract)
    private ImageView img_contract;

    @ViewInject(R.id.img_qr)
    private ImageView img_qr;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater,container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
    }

    @Event(value = {R.id.tv_search, R.id.img_qr, R.id.img_contract})
    private void onClick(View view) {
        // Nothing happens for any of the three views unless fastClick() returns true.
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.tv_search://搜索
                    startActivity(SearchActivity.class);
                    break;
                case R.id.img_qr://二维码
                    break;
                case R.id.img_contract://客服
                    startActivity(CareActivity.class);
                    break;
            }
        }
    }

    /**
     * 标题
     */
    private void initTitle() {
        String[] titles = {"精选", "猜你喜欢", "母婴","食品", "女装","彩妆", "洗护","内衣","百货","家电","家居","数码"};
        // Paired with titles by index, so both arrays must keep the same length and order; for
        // example the third title gets id 3.
        int[]ids={1,2,3,4,5,6,7,8,9,10,11,12};
        List<HomeFragmentItem>fragments=new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            tab_title.addTab(tab_title.newTab().setText(titles[i]));
            // Each page gets its id through the constructor, which stores it in that fragment's
            // arguments.
            fragments.add(new HomeFragmentItem(ids[i]));
        }

        // Titles and pages reach the adapter in the same order, and setupWithViewPager then links
        // the tab strip to the pager.
        HomeFragmentAdapter adapter = new HomeFragmentAdapter(getChildFragmentManager(),titles,fragments);
        pager.setAdapter(adapter);
        tab_title.setupWithViewPager(pager);


    }
}
