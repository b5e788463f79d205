/*
 * Shows a paged, pull-to-refresh list of posts, optionally filtered by a domain id, and opens a
 * post's detail screen on tap. Every page comes from one POST request in initData, and its type
 * key decides what the reply does: BEGIN builds the adapter, REFRESH replaces its rows and LOAD
 * appends the next page. The adapter and the page counter myCur are shared across these callbacks,
 * and load-more can only start once initPost has created the adapter.
 */
package com.selverix.test;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selverix.Base.BaseFragment;
import com.selverix.Enum.DataEnum;
import com.selverix.R;
import com.selverix.Utils.EmptyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout._fragment_post_item)
public class PostItem extends BaseFragment {

    public PostItem() {
    }

    /**
     * Stores the id in the arguments Bundle rather than a field, so onViewCreated can read it back
     * after the fragment is re-created.
     */
    public PostItem(int domain_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("domain_id", domain_id);
        setArguments(bundle);
    }

    /**
     * Last page shown; it only grows when a loaded page has rows.
     */
    private int myCur = 1;
    @ViewInject(R.id.recycler_post)
    private RecyclerView recycler_post;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;

    private BaseQuickAdapter<PostBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;
    private int domain_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout from @ContentView and fills the @ViewInject fields here, so
        // recycler_post and refresh can be used from onViewCreated on.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        domain_id = getArguments().getInt("domain_id");
        // Pull-to-refresh also asks for page 1, but its REFRESH key makes the reply replace the
        // rows rather than build a new adapter.
        initData(DataEnum.BEGIN.getKey(), 1);
        refresh.setOnRefreshListener(refreshLayout -> initData(DataEnum.REFRESH.getKey(),1));
    }

    private void initData(int type, int cur) {
        RequestParams params = new RequestParams("http://203.0.113.10/post/page");
        // A domain id of 0 sends no post_type, so the server gets only the page number.
        if(domain_id != 0)
            params.addBodyParameter("post_type", String.valueOf(domain_id));
        params.addBodyParameter("cur", String.valueOf(cur));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                PostBean bean = new Gson().fromJson(result, PostBean.class);
                // An unparseable or empty reply and a result of -1 both count as failures, so the
                // refresh spinner or load-more footer is released before returning.
                if(EmptyUtils.isEmpty(bean)){
                    showToast();
                    requestFailed(type);
                    return;
                }else if(bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    requestFailed(type);
                    return;
                }
                if(type == DataEnum.BEGIN.getKey()) {
                    myCur = 1;
                    initPost(bean);
                } else if(type == DataEnum.LOAD.getKey()){
                    // Example: after the first page myCur is 1 and the footer asks for page 2; if
                    // that page has rows they are appended and myCur becomes 2, otherwise
                    // loadMoreEnd stops further loading and myCur stays 1.
                    if(EmptyUtils.isNotEmpty(bean.getData().getPage().getResult())){
                        myCur++;
                        adapter.addData(bean.getData().getPage().getResult());
                        adapter.loadMoreComplete();
                    }else
                        adapter.loadMoreEnd();
                }else {
                    myCur = 1;
                    // A refresh that arrives before any adapter exists, for example after the
                    // first load failed, builds the list instead of resetting it.
                    if(adapter == null) {
                        initPost(bean);
                    } else {
                        adapter.setNewData(bean.getData().getPage().getResult());
                    }
                    refresh.finishRefresh();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
                requestFailed(type);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /** A failed request ends the refresh, or lets the next end of the list ask for the page again. */
    private void requestFailed(int type) {
        if(type == DataEnum.REFRESH.getKey()) {
            refresh.finishRefresh();
        } else if(type == DataEnum.LOAD.getKey()) {
            adapter.loadMoreFail();
        }
    }

    private void initPost(PostBean bean) {
        // The first page's rows seed the adapter; convert binds one post per row from the item it
        // is given.
        adapter = new BaseQuickAdapter<PostBean.DataBean.PageBean.ResultBean, BaseViewHolder>(R.layout._recycler_post,bean.getData().getPage().getResult()) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(BaseViewHolder helper, PostBean.DataBean.PageBean.ResultBean item) {
                x.image().bind(helper.getView(R.id.img_icon), "http://203.0.113.10" + item.getUser_icon(), getCircleOption());
                helper.setText(R.id.tv_user_name, item.getUser_name());
                helper.setText(R.id.tv_last_time, item.getPost_last());
                helper.setText(R.id.tv_title, item.getPost_title());
                helper.setText(R.id.tv_read, "阅读 " + item.getPost_count() + " • 评论 " + item.getCommentCount());
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("post_id",item.getPost_id());
                        log(item.getPost_id());
                        startActivity(PostActivity.class,bundle);
                    }
                });
            }
        };
        // Load-more is wired here, so no LOAD request can start before the adapter exists; each
        // request asks for the page after myCur.
        adapter.setOnLoadMoreListener(() -> initData(DataEnum.LOAD.getKey(),myCur + 1), recycler_post);
        recycler_post.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
        recycler_post.setAdapter(adapter);
        // An empty first page shows the shared empty view instead of a blank list.
        if(adapter.getData().size() == 0) {
            adapter.setEmptyView(getEmptyView());
        }
    }
}
