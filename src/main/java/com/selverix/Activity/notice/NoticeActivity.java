/*
 * Shows a paged list of notices from the server and opens a notice's detail screen when a row is
 * tapped. onCreate requests page 1 in BEGIN mode. A successful first response builds the adapter
 * through setList, and the adapter's load-more listener then calls initData in LOAD mode for the
 * page after myCur. Each LOAD response that brings rows is appended and advances myCur, so myCur
 * and adapter are the state the request callbacks and the list share.
 */
package com.selverix.Activity.notice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selverix.Base.BaseActivity;
import com.selverix.Bean.NoticePageBean;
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

@ContentView(R.layout.activity_notice)
public class NoticeActivity extends BaseActivity{

    @ViewInject(R.id.img_back)
    private ImageView img_back;

    @ViewInject(R.id.recycler_notice)
    private RecyclerView recycler_notice;

    /**
     * Number of the last page whose rows are shown. It starts at 1 for the first page and grows
     * only when a LOAD response brings rows.
     */
    private int myCur = 1;

    /**
     * Stays null until a BEGIN response with a non-null result list reaches setList. LOAD requests
     * come only from the listener installed on it there, so the LOAD branches always find it set.
     */
    BaseQuickAdapter<NoticePageBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initData(DataEnum.BEGIN.getKey(), 1);
    }

    @Event({R.id.img_back})
    private void onClick(View v) {
        // The handler goes on only when fastClick() returns true; otherwise the tap is dropped.
        if (!fastClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * type picks how the response is used: BEGIN builds the list and LOAD appends to it. cur is
     * the page number sent to the server.
     */
    public void initData(final int type, int cur) {
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params = new RequestParams("http://203.0.113.1/notice/pageJson");
        params.addParameter("cur",cur);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NoticePageBean bean = new Gson().fromJson(result, NoticePageBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                // A result of -1 is the server's failure signal. In LOAD mode the adapter is told
                // the load failed, so the pending load-more request is ended rather than left
                // open.
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    if (type == DataEnum.LOAD.getKey()) {
                        adapter.loadMoreFail();
                    }
                    return;
                }
                if (type == DataEnum.BEGIN.getKey()) {
                    if (bean.getData().getPage().getResult() != null) {
                        setList(bean.getData().getPage().getResult());
                    } else {
                        showToast("暂时没有数据");
                    }
                } else if (type == DataEnum.LOAD.getKey()) {
                    // Example: with myCur at 1 the listener asks for page 2. If page 2 has rows,
                    // they are appended and myCur becomes 2, so the next request asks for page 3.
                    // An empty or null page ends loading instead.
                    if (EmptyUtils.isNotEmpty(bean.getData().getPage().getResult()) ){
                        myCur = myCur + 1;
                        adapter.addData(bean.getData().getPage().getResult());
                        adapter.loadMoreComplete();
                    }else {
                        adapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
                if (type == DataEnum.LOAD.getKey()) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancellation, so the loading
                // dialog closes on every outcome.
                dialog.dismiss();
            }
        });
    }

    private void setList(List<NoticePageBean.DataBean.PageBean.ResultBean> list) {
        adapter = new BaseQuickAdapter<NoticePageBean.DataBean.PageBean.ResultBean, BaseViewHolder>(R.layout.recycler_notice, list) {
            @Override
            protected void convert(BaseViewHolder helper, NoticePageBean.DataBean.PageBean.ResultBean item) {
                helper.setText(R.id.tv_title, item.getNotice_title());
                helper.setText(R.id.tv_time, item.getNotice_time());
                // The server sends image paths relative to its base address, so the path is joined
                // to that address before it is bound.
                x.image().bind((ImageView) helper.getView(R.id.img_icon), "http://203.0.113.1" + item.getNotice_src());
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The id goes in as a string under the key that NoticeInfoActivity reads
                        // back.
                        bundle.putString("notice_id", String.valueOf(item.getNotice_id()));
                        startActivity(NoticeInfoActivity.class, bundle);
                    }
                });
            }
        };
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initData(DataEnum.LOAD.getKey(),myCur+1);
            }
        });
        recycler_notice.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
        recycler_notice.setAdapter(adapter);
        // When the first page holds no rows, an empty view with a placeholder message replaces the
        // blank list.
        if (adapter.getData().size() == 0) {
            adapter.setEmptyView(getEmptyView("暂无官方公告"));
        }
    }
}
