/*
 * Shows one user's fans as a paged list fetched from the server. The user name and id arrive as
 * intent extras, and if either is missing the screen shows a toast and closes. initData posts a
 * page request. Its callback either builds the list through setList on the first load or appends
 * to the existing adapter when the adapter asks for more rows. myCur holds the number of the last
 * page added, so the next request asks for the page after it.
 */
package com.selverix.Activity.fans;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.Bean.FansPageBean;
import com.selverix.Enum.DataEnum;
import com.selverix.R;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fans_page)
public class FansPageActivity extends BaseActivity {
    @ViewInject(R.id.tv_top)    //      顶部标题
    private TextView tv_top;
    @ViewInject(R.id.img_back)  //      返回
    private ImageView img_back;
    @ViewInject(R.id.recycler_fans)     //  粉丝列表
    private RecyclerView recycler_fans;

    /**
     * Number of the last page shown. It starts at 1 because the first request asks for page 1, and
     * it rises only when a load-more request returns rows.
     */
    private int myCur = 1;
    /**
     * Stays null until the first successful response builds it in setList. Load-more requests come
     * only from the listener that setList installs, so the LOAD branches always find it set.
     */
    private BaseQuickAdapter<FansPageBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;
    private String user_name = null;
    private String user_id = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Intent intent = getIntent();
        user_name = intent.getStringExtra("user_name");
        user_id = intent.getStringExtra("user_id");
        // Both extras are needed, the name for the title and the id for every request, so the
        // screen closes before any request is sent.
        if (EmptyUtils.isEmpty(user_name) || EmptyUtils.isEmpty(user_id)) {
            showToast();
            finish();
        } else {
            tv_top.setText(user_name);
            // The first load asks for page 1 with the BEGIN type, which makes the response replace
            // the list instead of appending to it.
            initData(DataEnum.BEGIN.getKey(), 1);
        }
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

    /**
     * type picks between building the list (BEGIN) and appending to it (LOAD), and cur is the page
     * number sent to the server. The loading dialog stays up until onFinished.
     */
    public void initData(final int type, final int cur) {
        final LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        final RequestParams requestParams = new RequestParams("http://203.0.113.10/user/fansSuborPage");
        requestParams.addParameter("cur", cur);
        requestParams.addParameter("user_id", user_id);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Gson returns null for an empty body, and that case shows the generic toast.
                final FansPageBean fansPageBean = new Gson().fromJson(result, FansPageBean.class);
                if (EmptyUtils.isEmpty(fansPageBean)) {
                    showToast();
                    return;
                }

                // A result of -1 is a refusal from the server. Its message is shown, and for a
                // load-more the adapter marks the pending load as failed so the list does not stay
                // in the loading state.
                if (fansPageBean.getResult() == -1) {
                    showToast(fansPageBean.getMsg());
                    if (type == DataEnum.LOAD.getKey()) {
                        adapter.loadMoreFail();
                    }
                    return;
                }

                // BEGIN rebuilds the whole adapter from this page, and a later BEGIN replaces any
                // earlier list.
                if (type == DataEnum.BEGIN.getKey()) {       //        首次加载
                    setList(fansPageBean.getData().getPage().getResult());
                } else if (type == DataEnum.LOAD.getKey()) {        //        上拉加载
                    // A non-empty page is appended and moves myCur forward. For example, with
                    // myCur at 1 the listener asks for page 2, and on success myCur becomes 2, so
                    // the next request is for page 3. An empty page tells the adapter that there
                    // is nothing more to load.
                    if (EmptyUtils.isNotEmpty(fansPageBean.getData().getPage().getResult())) {
                        myCur += 1;
                        adapter.addData(fansPageBean.getData().getPage().getResult());
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network failures also release a pending load-more as failed, so the footer does
                // not wait forever.
                showToast();
                if (type == DataEnum.LOAD.getKey()) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog is closed
                // in every case.
                loadingDialog.dismiss();
            }
        });
    }

    //      设置列表
    private void setList(List<FansPageBean.DataBean.PageBean.ResultBean> list) {
        // A new adapter is created on each call, with its row binding, load-more listener and
        // empty view all set up here.
        adapter = new BaseQuickAdapter<FansPageBean.DataBean.PageBean.ResultBean, BaseViewHolder>(R.layout.recycler_fans, list) {
            @Override
            protected void convert(BaseViewHolder helper, FansPageBean.DataBean.PageBean.ResultBean item) {
                // The icon path from the server is relative, so the server host is put in front of
                // it, and the image is drawn with the circle option.
                x.image().bind((ImageView) helper.getView(R.id.img_icon), "http://203.0.113.10" + item.getUser_icon(), getCircleOption());
                helper.setText(R.id.tv_name, item.getUser_name());
                helper.setText(R.id.tv_tel, item.getUser_tel());
                helper.setText(R.id.tv_time, item.getUser_time());
                // This list never shows the count field, so it is hidden in every row.
                helper.setGone(R.id.tv_count, false);
            }
        };
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after myCur, and myCur itself only moves once that page
                // returns rows.
                initData(DataEnum.LOAD.getKey(), myCur + 1);
            }
        });

        recycler_fans.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
        recycler_fans.setAdapter(adapter);
        // The empty view is set only when the first page has no rows.
        if (adapter.getData().size() == 0) {
            adapter.setEmptyView(getEmptyView("暂无粉丝"));
        }
    }
}
