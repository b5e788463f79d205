/*
 * Shows the logged-in user's own posts as a paged list with pull-to-refresh and load-more.
 * onCreate reads the cached user id and closes the screen when it is empty; otherwise it asks for
 * page 1. Every request goes through initData, and its type (BEGIN, REFRESH or LOAD) decides in
 * onSuccess whether the adapter is built, replaced or appended to. myCur holds the last page
 * merged into the list, so load-more asks for myCur + 1. requestFailed releases the refresh header
 * or the load-more footer when a request fails.
 */
package com.selverix.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selverix.Base.BaseActivity;
import com.selverix.Enum.DataEnum;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout._activity_my_post)
public class MyPostActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;
    String user_id;
    /**
     * Last page number merged into the list. It starts at 1 because the first request asks for
     * page 1, moves up only when a load-more page comes back non-empty, and goes back to 1 on each
     * successful refresh.
     */
    private int myCur = 1;

    /**
     * Null until the first successful response, when setData builds it. The refresh branch checks
     * for null, so a refresh after a failed first load can still build the list.
     */
    private BaseQuickAdapter<MyPostBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        user_id = CacheUtils.getString("user_id");
        // With no cached id, the activity shows a login-expired toast and finishes. The return
        // stops onCreate before any request is sent or any listener is set on a finishing
        // activity.
        if (EmptyUtils.isEmpty(user_id)) {
            showToast("登陆过期，请重新登陆");
            finish();
            return;
        }
        initData(DataEnum.BEGIN.getKey(), 1);
        // A pull-to-refresh always asks for page 1 again, whatever page the list has reached.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData(DataEnum.REFRESH.getKey(), 1);
            }
        });
    }

    @Event({R.id.img_back})
    private void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }

    /**
     * type travels into the callback as a final value, so each response is handled by the branch
     * for the action that sent it; cur is sent as a form field.
     */
    private void initData(final int type, final int cur) {
        RequestParams params = new RequestParams("http://203.0.113.10/post/userPage");
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("cur", String.valueOf(cur));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyPostBean bean = new Gson().fromJson(result, MyPostBean.class);
                // A result of -1 is a refusal. The server's msg is shown, and the pending refresh
                // or load-more state is ended, so the spinner or footer does not hang.
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    requestFailed(type);
                    return;
                }
                if (type == DataEnum.BEGIN.getKey()) {//首次请求数据
                    setData(bean);
                } else if (type == DataEnum.LOAD.getKey()) {//加载更多
                    // Worked case: myCur is 1, so load-more asks for page 2. A non-empty page
                    // appends its rows and sets myCur to 2, and the next request asks for 3. An
                    // empty page calls loadMoreEnd, which stops further load-more calls.
                    if (EmptyUtils.isNotEmpty(bean.getData().getPage().getResult())) {
                        myCur++;
                        adapter.addData(bean.getData().getPage().getResult());
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {//刷新
                    // The list now holds only page 1, so the counter must match before the next
                    // load-more, which asks for 2.
                    myCur = 1;
                    if (adapter == null) {
                        setData(bean);
                    } else {
                        adapter.setNewData(bean.getData().getPage().getResult());
                    }
                    refresh.finishRefresh();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parse errors show the base class's default toast and release the same
                // UI state as a refused request.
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
        if (type == DataEnum.REFRESH.getKey()) {
            refresh.finishRefresh();
        } else if (type == DataEnum.LOAD.getKey()) {
            adapter.loadMoreFail();
        }
    }

    /**
     * Called from the first load, or from a refresh when no adapter exists yet. It replaces any
     * earlier adapter together with its load-more listener.
     */
    private void setData(MyPostBean bean) {
        adapter = new BaseQuickAdapter<MyPostBean.DataBean.PageBean.ResultBean, BaseViewHolder>(R.layout._recycler_my_post, bean.getData().getPage().getResult()) {
            @Override
            protected void convert(BaseViewHolder helper, MyPostBean.DataBean.PageBean.ResultBean item) {
                int post_count = item.getPost_count();
                int count = item.getCount();
                helper.setText(R.id.tv_title, item.getPost_title());
                helper.setText(R.id.tv_content, item.getPost_content());
                // For example, post_count 12 and count 3 show "阅读 12 • 评论 3".
                helper.setText(R.id.tv_read, "阅读 " + post_count + " • " + "评论 " + count);
                helper.setText(R.id.tv_time, item.getPost_time());
            }
        };
        // The listener is tied to recyclerView, so reaching the end of the list triggers a LOAD
        // request for the page after myCur.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initData(DataEnum.LOAD.getKey(), myCur + 1);
            }
        }, recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getMyContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }
}
