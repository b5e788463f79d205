/*
 * Runs a four-tab bottom bar and keeps one fragment per tab in fg_content. Tabs are built after
 * the selection listener is attached, so the automatic selection of the first added tab loads the
 * home fragment. Every selection goes through setFragment, which hides all created fragments and
 * adds or shows the chosen one, and then restyles all four tabs. The fragment fields persist
 * across switches and are refilled by tag in onCreate after a restore.
 */
package com.selverix.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.Fragment.ClassifyFragment;
import com.selverix.Fragment.FansFragment1;
import com.selverix.Fragment.HomeFragment;
import com.selverix.Fragment.MineFragment;
import com.selverix.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainNewActivity extends BaseActivity {
    /**
     * The icon, icon and label arrays share tab positions as their index, so they must stay in the
     * same order and keep four entries each.
     */
    public static final int[] tabYes = {R.mipmap.home_select, R.mipmap.home_classify_select,
            R.mipmap.home_team_select, R.mipmap.home_mine_select};
    public static final int[] tabNot = {R.mipmap.home_normal, R.mipmap.home_classify_normal,
           R.mipmap.home_team_normal, R.mipmap.home_mine_normal};
    /**
     * Tab position 1 opens fansFragment and position 2 opens classifyFragment, following the cases
     * in setFragment.
     */
    public static final String[] tabContent = {"首页","小橙社区","超级导航","我的"};
    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;
    private Context context;
    /**
     * Each field is null until its tab is first chosen; after that the same instance is reused, so
     * the tab keeps its state.
     */
    private HomeFragment homeFragment;
    private MineFragment myFragment;
    private FansFragment1 fansFragment;
    private ClassifyFragment classifyFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setSwipeBackEnable(false);
        context = this;
        // Fragments restored with the saved state are reused, not covered by new ones.
        FragmentManager manager = getSupportFragmentManager();
        // The tags here must equal those in setFragment's ft.add calls; otherwise a restored
        // fragment is not found and a duplicate is stacked over it.
        homeFragment = (HomeFragment) manager.findFragmentByTag("home");
        fansFragment = (FansFragment1) manager.findFragmentByTag("fans");
        classifyFragment = (ClassifyFragment) manager.findFragmentByTag("classify");
        myFragment = (MineFragment) manager.findFragmentByTag("mine");
        setBottom();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * One transaction hides every non-null fragment and then adds or shows the one for index, so
     * at most one is visible. For example, if only home exists, index 3 hides home and adds a new
     * MineFragment tagged mine. Allowing state loss on commit avoids an exception after the state
     * is saved, at the risk of losing that switch on restore.
     */
    private void setFragment(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
        if (fansFragment!= null) {
            ft.hide(fansFragment);
        }
        if (classifyFragment != null) {
            ft.hide(classifyFragment);
        }
        if (myFragment != null) {
            ft.hide(myFragment);
        }
        switch (index) {
            case 0:
                // Adding with a tag on the first visit is what lets onCreate recover the fragment
                // later; later visits only show it.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    ft.add(R.id.fg_content, homeFragment, "home");
                } else {
                    ft.show(homeFragment);
                }

                break;
            case 1:
                if (fansFragment == null) {
                    fansFragment = new FansFragment1();
                    ft.add(R.id.fg_content, fansFragment, "fans");
                } else {
                    ft.show(fansFragment);
                }
                break;
            case 2:
                if (classifyFragment == null) {
                    classifyFragment = new ClassifyFragment();
                    ft.add(R.id.fg_content, classifyFragment, "classify");
                } else {
                    ft.show(classifyFragment);
                }
                break;
            case 3:
                if (myFragment == null) {
                    myFragment = new MineFragment();
                    ft.add(R.id.fg_content, myFragment, "mine");
                } else {
                    ft.show(myFragment);
                }
                break;
        }
        // 提交更改
        ft.commitAllowingStateLoss();
    }
    private void setBottom(){
        // Attached before any tab exists so that the first tab's automatic selection reaches
        // setFragment. Reselecting the current tab does nothing here.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setFragment(tab.getPosition());
                // Every tab is restyled: the selected one gets tabYes and orange, the rest get
                // tabNot and gray_time. When the first tab is added, the count is still one.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab itab = tabLayout.getTabAt(i);
                    View view = itab.getCustomView();
                    ImageView imgTabIcon = ((ImageView) view.findViewById(R.id.tab_img));
                    TextView txtTabName = ((TextView) view
                            .findViewById(R.id.tab_text));
                    if (i == tab.getPosition()) {
                        imgTabIcon.setImageResource(tabYes[tab.getPosition()]);
                        txtTabName.setTextColor(ContextCompat.getColor(context,R.color.orange));
                    } else {
                        imgTabIcon.setImageResource(tabNot[i]);
                        txtTabName.setTextColor(ContextCompat.getColor(context,R.color.gray_time));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        for (int i = 0; i < 4; i++) {
            tabLayout.addTab(
                    tabLayout.newTab().setCustomView(getTabView(i)));
        }
    }
    /**
     * Builds a tab view in its unselected look; position outside 0 to 3 throws on the array
     * lookups.
     */
    public View getTabView(int position) {
        getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(context);
        View tabView = inflater.inflate(R.layout.include_home_text, null);
        ImageView imgTabIcon = ((ImageView) tabView.findViewById(R.id.tab_img));
        imgTabIcon.setImageResource(tabNot[position]);
        TextView txtTabName = ((TextView) tabView.findViewById(R.id.tab_text));
        txtTabName.setText(tabContent[position]);
        return tabView;
    }
}
