/*
 * Lists the signed-in user's comments page by page, with pull-to-refresh and load-more. onCreate
 * needs a cached user id and otherwise closes; it then loads page 1 in BEGIN mode and wires
 * refresh to reload page 1. initData posts the user id and page number, then handles the reply by
 * mode. BEGIN builds the adapter through setData, LOAD appends items and advances myCur, and
 * REFRESH resets myCur and replaces the list. requestFailed stops whichever spinner the failed
 * mode started, and the load-more listener always asks for myCur + 1.
 */
package com.selverix.test;

import android.os.Bundle;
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

/**
 * 类描述：我的评论
 **/
@ContentView(R.layout._activity_my_post)
public class MyCommentActivity extends BaseActivity {
    @ViewInject(R.id.recyclerView) private RecyclerView recyclerView;//  评论列表
    @ViewInject(R.id.refresh) private SmartRefreshLayout refresh;   //  刷新加载布局
    @ViewInject(R.id.img_back) private ImageView img_back;  //  返回键
    /**
     * Read once in onCreate and sent with every page request, so a later login or logout takes
     * effect only when this screen is created again.
     */
    String user_id; //用户id
    /**
     * The last page shown. It grows by one only when a LOAD reply has items, and a refresh resets
     * it to 1. Example: after pages 1 and 2 are shown, myCur is 2, so the next end of the list
     * requests page 3.
     */
    private int myCur = 1;  //  当前页码
    /**
     * Null until the first successful BEGIN or REFRESH reply; the load-more listener is attached
     * to it, so paging can start only after setData has run.
     */
    private BaseQuickAdapter<MyCommentBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;    //  列表适配器


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        user_id = CacheUtils.getString("user_id");
        if (EmptyUtils.isEmpty(user_id)) {
            showToast("登陆过期，请重新登陆");
            finish();
        } else {
            // The first load starts before the refresh listener is set; both ask for page 1, but
            // only this BEGIN call always builds a new adapter.
            initData(DataEnum.BEGIN.getKey(), 1);
            //  下拉刷新
            refresh.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    initData(DataEnum.REFRESH.getKey(), 1);
                }
            });
        }
    }

    @Event({R.id.img_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * 我的评论
     *
     * @param type: 请求模式(初始化、刷新、加载更多)
     * @param cur : 请求的页码
     */
    private void initData(final int type, final int cur) {
        RequestParams params = new RequestParams("http://203.0.113.1/comment/userPage");
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("cur", String.valueOf(cur));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                MyCommentBean bean = new Gson().fromJson(s, MyCommentBean.class);
                //请求失败，展示错误信息
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    requestFailed(type);
                } else {
                    // The mode decides the handling: BEGIN builds a fresh adapter, LOAD adds to
                    // the existing one, and every other value is treated as a refresh.
                    if (type == DataEnum.BEGIN.getKey()) {
                        //初始化评论数据
                        setData(bean);
                    } else if (type == DataEnum.LOAD.getKey()) {
                        //加载更多
                        if (EmptyUtils.isNotEmpty(bean.getData().getPage().getResult())) {
                            //返回评论数据有效，递增页码
                            myCur++;
                            //加载数据
                            adapter.addData(bean.getData().getPage().getResult());
                            // loadMoreComplete lets the next end of the list trigger another
                            // request, while an empty page goes to loadMoreEnd, which ends paging
                            // for this adapter.
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    } else {//   刷新
                        // A refresh may arrive before any BEGIN reply has built the adapter, so it
                        // builds one through setData; otherwise setNewData swaps in page 1.
                        myCur = 1;  //   刷新页码初始化
                        //刷新数据
                        if (adapter == null) {
                            setData(bean);
                        } else {
                            adapter.setNewData(bean.getData().getPage().getResult());
                        }
                        refresh.finishRefresh();    //  刷新完成
                    }
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showToast();
                requestFailed(type);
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
            // LOAD requests come only from the adapter's load-more listener, so the adapter exists
            // here; loadMoreFail lets the user retry the same page, and a failed BEGIN has no
            // spinner to stop.
            adapter.loadMoreFail();
        }
    }

    /**
     * 展示数据
     *
     */
    private void setData(MyCommentBean bean) {
        //我的评论适配器
        adapter = new BaseQuickAdapter<MyCommentBean.DataBean.PageBean.ResultBean, BaseViewHolder>(R.layout._recycler_my_comment, bean.getData().getPage().getResult()) {
            @Override
            protected void convert(BaseViewHolder helper, MyCommentBean.DataBean.PageBean.ResultBean item) {
                helper.setText(R.id.tv_content, item.getComment_content())
                        .setText(R.id.tv_time, item.getComment_time());
            }
        };
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one shown; myCur changes only when that reply
                // has items, so after a failure the same page is requested again.
                initData(DataEnum.LOAD.getKey(), myCur + 1);
            }
        }, recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
        // Setting a new adapter drops the previous one with its items and load-more state; setData
        // runs on BEGIN and on a refresh that finds no adapter.
        recyclerView.setAdapter(adapter);
    }

}
