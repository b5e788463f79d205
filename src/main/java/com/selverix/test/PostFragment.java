/*
 * Tab screen that lists posts by category. Once the view exists, initData fetches the category
 * list behind a loading dialog. initTitle then puts an "all" entry with id 0 in front, creates one
 * tab and one PostItem per category in the same order, and hands both lists to PostFragmentAdapter
 * for the ViewPager. The add button opens PostAddActivity only when a user id is cached.
 */
package com.selverix.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selverix.Base.BaseFragment;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout._fragment_post)
public class PostFragment extends BaseFragment {


    @ViewInject(R.id.tab_post)
    private TabLayout tab_post;
    @ViewInject(R.id.page_post)
    private ViewPager page_post;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout named by @ContentView and fills the @ViewInject fields before
        // the view is returned.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log("PostFragment");
        // Called here rather than in onCreateView so tab_post and page_post are already injected
        // when initTitle uses them.
        initData();
    }

    @Event({R.id.tv_post_add})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_post_add:
                String user_id = CacheUtils.getString("user_id");
                if (EmptyUtils.isEmpty(user_id)) {
                    showToast("您尚未登陆，无法发帖");
                    return;
                }
                startActivity(PostAddActivity.class);
                break;
        }
    }

    private void initData() {
        RequestParams params = new RequestParams("http://203.0.113.10/domain/list");
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                DomainBean bean = new Gson().fromJson(result, DomainBean.class);
                // Parsing and every check happen in initTitle, including the null reply Gson gives
                // for an empty body.
                initTitle(bean);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });

    }

    private void initTitle(DomainBean bean) {
        if (EmptyUtils.isEmpty(bean)) {
            showToast();
            return;
        }
        if (bean.getResult() == -1) {
            showToast(bean.getMsg());
            return;
        }
        // Worked case: two categories from the server become three tabs, "全部" with id 0 first,
        // followed by the two in server order.
        DomainBean.DataBean bean0 = new DomainBean.DataBean();
        bean0.setDomain_name("全部");
        bean0.setDomain_id(0);
        bean.getData().add(0, bean0);

        List<PostItem> list = new ArrayList<>();
        for (DomainBean.DataBean b : bean.getData()) {
            tab_post.addTab(tab_post.newTab().setText(b.getDomain_name()));
            // PostItem i and tab i are built in the same pass, so position i has the same category
            // in the pager and in getPageTitle.
            list.add(new PostItem(b.getDomain_id()));
        }
        // Linking the tab bar to the pager keeps the selected tab and the visible page in step.
        tab_post.setupWithViewPager(page_post);
        PostFragmentAdapter adapter = new PostFragmentAdapter(
                getChildFragmentManager(), bean.getData(), list);
        page_post.setAdapter(adapter);
    }


}
