/*
 * Shows one post with its paged comments beneath it, and lets the user add a comment. The post id
 * comes from the starting intent. initData asks for a page of comments on that post; the first
 * successful response builds, in setData, both a header view holding the post itself and the
 * comment adapter. Refresh and load-more use the same BEGIN/REFRESH/LOAD branching and myCur page
 * counter as the user's own post list. Tapping add opens CommentAddActivity with request code 101,
 * and onActivityResult appends the returned comment to the end of the list without asking the
 * server again.
 */
package com.selverix.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

@ContentView(R.layout._activity_post)
public class PostActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.recycler_comment)
    private RecyclerView recycler_comment;
    @ViewInject(R.id.tv_add)
    private TextView tv_add;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;

    /**
     * 0 means no id came in the intent; initData then shows a toast and sends nothing.
     */
    private int post_id = 0;
    /**
     * Compared with the adapter's item count in onActivityResult before a returned comment is
     * appended.
     */
    private int count = 0;
    private int myCur = 1;
    /**
     * Author id of the post, filled in setData from the response.
     */
    int post_user = 0;

    /**
     * Read once, when the activity object is constructed, before onCreate runs. It is sent with
     * every comment request without an emptiness check.
     */
    String user_id = CacheUtils.getString("user_id");
    private BaseQuickAdapter<PostInfoBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        Intent intent = getIntent();
        // getIntExtra returns the default 0 when the caller passed no "post_id", which the guard
        // in initData catches.
        post_id = intent.getIntExtra("post_id", 0);

        initData(DataEnum.BEGIN.getKey(), 1);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData(DataEnum.REFRESH.getKey(), 1);
            }
        });
    }

    @Event({R.id.img_back, R.id.tv_add})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_add:
                Bundle bundleAdd = new Bundle();
                bundleAdd.putInt("post_id", post_id);
                // The same code 101 must come back as both request and result code for
                // onActivityResult to add the new comment.
                startActivityForResult(CommentAddActivity.class, bundleAdd, 101);
                break;
        }
    }

    private void initData(final int type, final int cur) {
        // Without a post there is nothing to page through. A refresh or load-more stopped here is
        // not released through requestFailed.
        if (post_id == 0) {
            showToast();
            return;
        }
        RequestParams params = new RequestParams("http://203.0.113.10/comment/page");
        params.addBodyParameter("user_id", user_id);
        params.addParameter("comment_post", post_id);
        params.addParameter("cur", cur);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PostInfoBean bean = new Gson().fromJson(result, PostInfoBean.class);
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    requestFailed(type);
                    return;
                }
                // A BEGIN response builds the header and the list, so the post body shows even
                // when it has no comments.
                if (type == DataEnum.BEGIN.getKey()) {//首次请求数据
                    setData(bean);
                } else if (type == DataEnum.LOAD.getKey()) {//加载更多
                    if (EmptyUtils.isNotEmpty(bean.getData().getPage().getResult())) {
                        // Worked case: with pages 1 and 2 shown, myCur is 2 and the next load-more
                        // asks for 3. Only a non-empty page advances it; an empty one calls
                        // loadMoreEnd.
                        myCur++;
                        adapter.addData(bean.getData().getPage().getResult());
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {//刷新
                    // A refresh swaps in page 1 rows but keeps the header built by the first
                    // setData, so the post's text and counts there are not updated.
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
                showToast();
                requestFailed(type);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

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
     * Reached only when the adapter is still null, so the header is created and attached to one
     * adapter instance.
     */
    private void setData(PostInfoBean bean) {
        //获取头布局
        View headerView = getLayoutInflater().inflate(R.layout._head_post, (ViewGroup) recycler_comment.getParent(), false);
        ImageView img_icon = (ImageView) headerView.findViewById(R.id.img_icon);
        TextView tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        TextView tv_read = (TextView) headerView.findViewById(R.id.tv_read);
        // The server returns an icon path, which is appended to the server address. The same base
        // class image option is used for the comment avatars.
        x.image().bind(img_icon, "http://203.0.113.10" + bean.getData().getPost().getUser_icon(), getCircleOption());
        tv_name.setText(bean.getData().getPost().getUser_name());
        post_user = bean.getData().getPost().getPost_user();
        tv_time.setText(bean.getData().getPost().getPost_time());
        tv_title.setText(bean.getData().getPost().getPost_title());
        tv_content.setText(bean.getData().getPost().getPost_content());
        // The comment figure is the page's count field, not the number of rows loaded. For
        // example, 40 reads and 7 comments show "阅读 40 • 评论 7".
        tv_read.setText("阅读 " + bean.getData().getPost().getPost_count() +
                " • " + "评论 " + bean.getData().getPage().getCount());


        adapter = new BaseQuickAdapter<PostInfoBean.DataBean.PageBean.ResultBean, BaseViewHolder>(R.layout._recycler_post_comment, bean.getData().getPage().getResult()) {
            @Override
            protected void convert(BaseViewHolder helper, PostInfoBean.DataBean.PageBean.ResultBean item) {
                x.image().bind((ImageView) helper.getView(R.id.img_reviewericon), "http://203.0.113.10" +
                        item.getUser_icon(), getCircleOption());
                helper.setText(R.id.tv_username, item.getUser_name());
                helper.setText(R.id.tv_lasttime, item.getComment_time());
                helper.setText(R.id.tv_comment, item.getComment_content());
            }
        };
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initData(DataEnum.LOAD.getKey(), myCur + 1);
            }
        }, recycler_comment);
        recycler_comment.setLayoutManager(new LinearLayoutManager(getMyContext(), RecyclerView.VERTICAL, false));
        recycler_comment.setAdapter(adapter);
        // The header is added after setAdapter, on the same adapter whose rows follow it.
        adapter.addHeaderView(headerView);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is checked first; any other result, such as the user backing out, leaves the
        // list unchanged.
        if (resultCode == 101) {
            if (requestCode == 101) {
                // adapter != null keeps a comment from being added when the first load never
                // succeeded and there is no list to add it to.
                if (adapter != null && adapter.getItemCount() > count) {
                    // The "bean" extra carries a serialized CommentAddBean.DataBean. Its comment
                    // fields are copied into the list's own row type, so convert can bind it like
                    // a server row.
                    CommentAddBean.DataBean d = (CommentAddBean.DataBean) data.getSerializableExtra("bean");
                    PostInfoBean.DataBean.PageBean.ResultBean bean = new PostInfoBean.DataBean.PageBean.ResultBean();
                    bean.setUser_icon(d.getUser_icon());
                    bean.setComment_content(d.getComment().getComment_content());
                    bean.setComment_id(d.getComment().getComment_id());
                    bean.setComment_post(d.getComment().getComment_post());
                    bean.setComment_time(d.getComment().getComment_time());
                    bean.setComment_user(d.getComment().getComment_user());
                    // addData appends after every page already loaded, so the new comment shows at
                    // the bottom until the next refresh reorders the list.
                    adapter.addData(bean);
                }
            }
        }
    }
}
