/*
 * Lists cases in a RecyclerView with pull-to-refresh and load-more, and every request goes through
 * initData, which posts a page number and handles the reply according to the mode. The first load
 * builds the adapter in initCases, a refresh replaces the adapter's data and resets myCur, and
 * load-more appends rows and advances myCur. Tapping a row opens CasesInfoActivity with that
 * case's cases_id in a Bundle.
 */
package com.selverix.test;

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

/**
 * 类描述：案例列表（社区），分页加载，下拉刷新；点击打开案例详情
 **/
@ContentView(R.layout._fragment_post_item)
public class CasesFragment extends BaseFragment {

    /**
     * The last page loaded. Load-more asks for myCur + 1, and the value returns to 1 on the first
     * load or a refresh.
     */
    private int myCur = 1;
    @ViewInject(R.id.recycler_post)
    private RecyclerView recycler_post;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refresh;

    /**
     * Stays null until a successful first reply reaches initCases. A refresh reply that arrives
     * while it is still null takes the final else branch and builds it.
     */
    private BaseQuickAdapter<CasesBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields, so
        // recycler_post and refresh are set before onViewCreated runs.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(DataEnum.BEGIN.getKey(), 1);
        // Pull-to-refresh always asks for page 1 again.
        refresh.setOnRefreshListener(refreshLayout -> initData(DataEnum.REFRESH.getKey(), 1));
    }

    /**
     * @param type 请求模式(初始化、刷新、加载更多)
     * @param cur  请求的页码
     */
    private void initData(int type, int cur) {
        RequestParams params = new RequestParams("http://203.0.113.1/cases/page");
        params.addBodyParameter("cur", String.valueOf(cur));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Gson returns null for an empty body, and the isEmpty check below catches that.
                CasesBean bean = new Gson().fromJson(result, CasesBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                } else if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                // Example: with myCur at 2, page 3 is requested. A non-empty page appends its rows
                // and sets myCur to 3, while an empty page ends load-more.
                if (type == DataEnum.LOAD.getKey()) {
                    if (EmptyUtils.isNotEmpty(bean.getData().getPage().getResult())) {
                        myCur++;
                        adapter.addData(bean.getData().getPage().getResult());
                        adapter.loadMoreComplete();
                    } else
                        adapter.loadMoreEnd();
                } else if (type == DataEnum.REFRESH.getKey() && adapter != null) {
                    // A refresh with an existing adapter replaces its list. Without an adapter,
                    // the reply falls to the next branch, the same as a first load.
                    myCur = 1;
                    adapter.setNewData(bean.getData().getPage().getResult());
                } else {
                    // The first load, or a refresh before any adapter exists, builds a new adapter
                    // from this page.
                    myCur = 1;
                    initCases(bean);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
                // A failed load-more is marked complete rather than ended, and myCur was not
                // advanced, so scrolling again retries the same page.
                if (type == DataEnum.LOAD.getKey() && adapter != null)
                    adapter.loadMoreComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success or error, so the refresh spinner stops either way.
                if (type == DataEnum.REFRESH.getKey())
                    refresh.finishRefresh();
            }
        });
    }

    private void initCases(CasesBean bean) {
        // The adapter starts with this page's result list as its data.
        adapter = new BaseQuickAdapter<CasesBean.DataBean.PageBean.ResultBean, BaseViewHolder>(R.layout._recycler_my_comment, bean.getData().getPage().getResult()) {
            @Override
            protected void convert(BaseViewHolder helper, CasesBean.DataBean.PageBean.ResultBean item) {
                helper.setText(R.id.tv_content, item.getCases_title())
                        .setText(R.id.tv_time, item.getCases_time());
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Each row sends its own case id, which CasesInfoActivity receives under
                        // cases_id.
                        bundle.putInt("cases_id", item.getCases_id());
                        startActivity(CasesInfoActivity.class, bundle);
                    }
                });
            }
        };
        // Load-more always requests the page after myCur, and passing recycler_post ties the
        // trigger to this list.
        adapter.setOnLoadMoreListener(() -> initData(DataEnum.LOAD.getKey(), myCur + 1), recycler_post);
        recycler_post.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
        recycler_post.setAdapter(adapter);
        // The empty view is shown only when the first page has no rows.
        if (adapter.getData().size() == 0) {
            adapter.setEmptyView(getEmptyView());
        }
    }
}
