/*
 * Lists the user's past feedback entries, paged from the server and requested with the stored user
 * token. initData posts a page request, and its callback either builds the list through setList on
 * the first load or appends to it when the adapter asks for more, with myCur holding the last page
 * added. Each row splits its comma-separated image paths into a nested horizontal list that has
 * its own adapter.
 */
package com.selverix.Activity.feedback;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selverix.Base.BaseActivity;
import com.selverix.Bean.FeedbackBean;
import com.selverix.Enum.DataEnum;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.lcodecore.extextview.ExpandTextView;

import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

    @ViewInject(R.id.img_back)  //      返回
    private ImageView img_back;
    @ViewInject(R.id.recycler_feedback)     //      意见反馈列表
    private RecyclerView recycler_feedback;

    /**
     * Last page number shown. It starts at 1 for the first request and rises only when a load-more
     * request returns entries.
     */
    private int myCur = 1;
    /**
     * Built by setList on the first successful response. Load-more requests come only from its own
     * listener, so the LOAD branches always find it set.
     */
    BaseQuickAdapter<FeedbackBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initData(DataEnum.BEGIN.getKey(), 1);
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

    public void initData(final int type, final int cur) {
        final LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        final RequestParams requestParams = new RequestParams("http://203.0.113.10/feedback/pageJson");
        requestParams.addParameter("cur", cur);
        // The token comes from CacheUtils under the key "user_token" and is sent here as the
        // "token" field, while FeedbackAddActivity sends the same value as "user_token".
        requestParams.addParameter("token", CacheUtils.getString("user_token"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty body parses to null, and that case shows the generic toast.
                final FeedbackBean feedbackBean = new Gson().fromJson(result, FeedbackBean.class);
                if (EmptyUtils.isEmpty(feedbackBean)) {
                    showToast();
                    return;
                }

                // A result of -1 shows the server's message and, during a load-more, marks the
                // pending load as failed.
                if (feedbackBean.getResult() == -1) {
                    showToast(feedbackBean.getMsg());
                    if (type == DataEnum.LOAD.getKey()) {
                        adapter.loadMoreFail();
                    }
                    return;
                }

                // BEGIN replaces the list with a new adapter built from this page.
                if (type == DataEnum.BEGIN.getKey()) {       //        首次加载
                    setList(feedbackBean.getData().getPage().getResult());
                } else if (type == DataEnum.LOAD.getKey()) {        //        上拉加载
                    // Rows are appended and myCur is moved forward only for a non-empty page. For
                    // example, after page 2 arrives myCur is 2 and the next request is for page 3.
                    // An empty page ends loading.
                    if (EmptyUtils.isNotEmpty(feedbackBean.getData().getPage().getResult())) {
                        myCur += 1;
                        adapter.addData(feedbackBean.getData().getPage().getResult());
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network error also releases a pending load-more as failed.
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
                // Runs after success, error or cancel, so the dialog is always closed.
                loadingDialog.dismiss();
            }
        });
    }

    //      设置列表
    private void setList(final List<FeedbackBean.DataBean.PageBean.ResultBean> list) {
        // Each call builds a new outer adapter. Its rows fill the expandable text, the time and a
        // nested image list.
        adapter = new BaseQuickAdapter<FeedbackBean.DataBean.PageBean.ResultBean, BaseViewHolder>(R.layout.recycler_feedback, list) {
            @Override
            protected void convert(BaseViewHolder helper, FeedbackBean.DataBean.PageBean.ResultBean item) {
                ((ExpandTextView) helper.getView(R.id.tv_title)).setText(item.getFeedback_content());
                helper.setText(R.id.tv_time, item.getFeedback_time());

                // The images field holds comma-separated relative paths. For example,
                // "a.jpg,b.jpg" becomes two thumbnails, each loaded from the server host plus its
                // path.
                if (EmptyUtils.isNotEmpty(item.getImages())) {
                    String[] arr = item.getImages().split(",");
                    List<String> images= Arrays.asList(arr);
                    log(images);
                    // A new nested adapter is built every time a row is bound, so a recycled row
                    // always shows the current entry's images.
                    BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.recycler_feedback_img, images) {
                        @Override
                        protected void convert(BaseViewHolder helper, final String item) {
                            x.image().bind((ImageView) helper.getView(R.id.img_feedback), "http://203.0.113.10" + item);
                            helper.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping a thumbnail only shows a toast that contains its
                                    // path.
                                    showToast("您点击了" + item);
                                }
                            });
                        }
                    };
                    RecyclerView view = (RecyclerView) helper.getView(R.id.recycler_feedback);
                    view.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.HORIZONTAL, false));
                    view.setAdapter(adapter);
                } else {
                    ((RecyclerView) helper.getView(R.id.recycler_feedback)).setAdapter(null);
                }
            }
        };

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after myCur.
                initData(DataEnum.LOAD.getKey(), myCur + 1);
            }
        });

        recycler_feedback.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
        recycler_feedback.setAdapter(adapter);
        // Shows the empty view when the first page has no entries.
        if (adapter.getData().size() == 0) {
            adapter.setEmptyView(getEmptyView("暂无反馈记录"));
        }
    }
}
