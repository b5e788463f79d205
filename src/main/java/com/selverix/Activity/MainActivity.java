/*
 * Runs a four-tab bottom bar and shows one fragment per tab in the fg_content container. setBottom
 * registers the selection listener first and then adds the tabs. TabLayout selects the first tab
 * added to an empty bar, so that selection loads fragment 0. Each later selection calls
 * setFragment, which hides every fragment made so far and adds or shows the chosen one, then
 * repaints all tabs. The four fragment fields are the shared state: they stay null until first use
 * and are recovered by tag in onCreate.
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
import com.selverix.R;
import com.selverix.Fragment.ClassifyNewFragment;
import com.selverix.test.CasesFragment;
import com.selverix.test.MyFragment;
import com.selverix.test.PostFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    /**
     * tabYes, tabNot and tabContent are all indexed by tab position, so they must keep the same
     * order and hold at least four entries, because setBottom creates four tabs.
     */
    public static final int[] tabYes = {R.mipmap.home_select, R.mipmap.home_classify_select,
            R.mipmap.home_team_select, R.mipmap.home_mine_select};
    public static final int[] tabNot = {R.mipmap.home_normal, R.mipmap.home_classify_normal,
           R.mipmap.home_team_normal, R.mipmap.home_mine_normal};
    public static final String[] tabContent = {"首页","分类","社区","我的"};
    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;
    private Context context;
    /**
     * Each fragment field stays null until its tab is first selected; after that it is only hidden
     * and shown, never recreated, so its state survives tab switches.
     */
    private PostFragment postFragment;
    private MyFragment myFragment;
    private ClassifyNewFragment articleFragment;
    private CasesFragment casesFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setSwipeBackEnable(false);
        context = this;
        // After a restore the fragment manager already holds the tab fragments: take them back
        // by tag, so they are hidden and reused instead of added again.
        FragmentManager manager = getSupportFragmentManager();
        // These tags must match the ones passed to ft.add in setFragment; with a mismatch the
        // field stays null and a second copy is added over the restored one.
        postFragment = (PostFragment) manager.findFragmentByTag("postFragment");
        articleFragment = (ClassifyNewFragment) manager.findFragmentByTag("articleFragment");
        casesFragment = (CasesFragment) manager.findFragmentByTag("casesFragment");
        myFragment = (MyFragment) manager.findFragmentByTag("myFragment");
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
     * Builds one transaction that hides every fragment created so far and then reveals the one for
     * index. For example, with fragments 0 and 2 created, index 2 hides both and then shows
     * casesFragment again. An index outside 0 to 3 leaves all of them hidden. Committing with
     * state loss allowed means a switch after onSaveInstanceState does not throw, but it may be
     * missing after a restore.
     */
    private void setFragment(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (postFragment != null) {
            ft.hide(postFragment);
        }
        if (articleFragment!= null) {
            ft.hide(articleFragment);
        }
        if (casesFragment != null) {
            ft.hide(casesFragment);
        }
        if (myFragment != null) {
            ft.hide(myFragment);
        }
        switch (index) {
            case 0:
                // On the first visit the fragment is created and added under its tag so that
                // onCreate can find it later; on later visits it is only shown.
                if (postFragment == null) {
                    postFragment = new PostFragment();
                    ft.add(R.id.fg_content, postFragment, "postFragment");
                } else {
                    ft.show(postFragment);
                }

                break;
            case 1:
                if (articleFragment == null) {
                    articleFragment = new ClassifyNewFragment();
                    ft.add(R.id.fg_content, articleFragment, "articleFragment");
                } else {
                    ft.show(articleFragment);
                }
                break;
            case 2:
                if (casesFragment == null) {
                    casesFragment = new CasesFragment();
                    ft.add(R.id.fg_content, casesFragment, "casesFragment");
                } else {
                    ft.show(casesFragment);
                }
                break;
            case 3:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    ft.add(R.id.fg_content, myFragment, "myFragment");
                } else {
                    ft.show(myFragment);
                }
                break;
        }
        // 提交更改
        ft.commitAllowingStateLoss();
    }
    private void setBottom(){
        // The listener must be in place before the tabs are added, or the automatic first
        // selection would load no fragment. The unselected and reselected callbacks are empty, so
        // tapping the current tab again has no effect here.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setFragment(tab.getPosition());
                // Repaints every tab: the selected position gets its tabYes icon and orange text,
                // and the others get tabNot and gray_time. During the first addTab only one tab
                // exists, so the later tabs keep the unselected look that getTabView gave them.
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
     * Inflates one tab view in its unselected look. position must be 0 to 3, or the array lookups
     * throw.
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
