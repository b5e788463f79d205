/*
 * Paged list of the user's withdrawal records. onCreate requests page 1 as a BEGIN load. A
 * successful first page builds the adapter in setList, and its load-more listener then calls
 * initData with LOAD for the next page. myCur tracks the last page added and moves only after a
 * LOAD returns rows. The adapter's load-more state is set from each LOAD outcome.
 */
package com.selverix.Activity.gold;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selverix.Base.BaseActivity;
import com.selverix.Bean.GoldCashPageBean;
import com.selverix.Enum.DataEnum;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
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

@ContentView(R.layout.activity_gold_cash_page)
public class CashPageActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.recycler)
    private RecyclerView recycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // Page numbers start at 1, matching myCur's starting value.
        initData(DataEnum.BEGIN.getKey(), 1);
    }

    @Event(value = {R.id.img_back})
    private void onClick(View v) {
        if (!fastClick())
            return;
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Last page shown. A LOAD asks for myCur + 1 and increments only on a non-empty reply, so a
     * failed page is asked for again on retry. For example, the first scroll asks for page 2,
     * success sets myCur to 2, and the next scroll asks for 3.
     */
    private int myCur = 1;
    /**
     * Null until setList runs. The load-more listener is registered only there, so any LOAD call
     * finds the adapter set.
     */
    BaseQuickAdapter<GoldCashPageBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;

    public void initData(final int type, int index) {
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();

        RequestParams params = new RequestParams("http://203.0.113.1/cash/cashPage");
        // cur is the page index the server pages by.
        params.addParameter("cur", index);
        params.addParameter("user_token", CacheUtils.getString("user_token"));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                GoldCashPageBean result = new Gson().fromJson(s, GoldCashPageBean.class);
                if (EmptyUtils.isEmpty(result)) {
                    showToast();
                } else if (result.getResult() == -1) {
                    showToast(result.getMsg());
                    // A refused LOAD marks load-more as failed, so the adapter can offer it again.
                    // A refused BEGIN only shows the message.
                    if (type == DataEnum.LOAD.getKey()) {
                        adapter.loadMoreFail();
                    }
                } else {
                    if (type == DataEnum.BEGIN.getKey()) {
                        // With count 0, only a toast shows and no adapter is attached to the
                        // recycler.
                        if (result.getData().getPage().getCount() != 0) {
                            setList(result.getData().getPage().getResult());
                        } else {
                            showToast("没有更多数据");
                        }
                    } else if (type == DataEnum.LOAD.getKey()) {
                        // An empty LOAD page ends paging through loadMoreEnd. Otherwise the rows
                        // are appended, myCur advances and load-more is marked complete.
                        if (EmptyUtils.isNotEmpty(result.getData().getPage().getResult())) {
                            myCur++;
                            adapter.addData(result.getData().getPage().getResult());
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showToast();
                // Network errors on a LOAD reset load-more to failed. Errors on a BEGIN leave the
                // list untouched.
                if (type == DataEnum.LOAD.getKey()) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    private void setList(List<GoldCashPageBean.DataBean.PageBean.ResultBean> data) {
        adapter = new BaseQuickAdapter<GoldCashPageBean.DataBean.PageBean.ResultBean, BaseViewHolder>(
                R.layout.recycler_cash, data) {
            @Override
            protected void convert(BaseViewHolder helper, GoldCashPageBean.DataBean.PageBean.ResultBean item) {
                // cash_type 0 gets icon_wx, and any other value gets icon_zfb.
                if (item.getCash_type() == 0) {
                    helper.setImageResource(R.id.img_icon, R.mipmap.icon_wx);
                } else {
                    helper.setImageResource(R.id.img_icon, R.mipmap.icon_zfb);
                }
                helper.setText(R.id.tv_fee, "￥ " + item.getCash_fee());
                helper.setText(R.id.tv_time, item.getCash_time());
            }
        };
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Reads myCur at request time, so it always asks for the page after the last one
                // added.
                initData(DataEnum.LOAD.getKey(), myCur + 1);
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayout.VERTICAL, false));
        recycler.setAdapter(adapter);
        // The empty view applies only when count was non-zero but the returned list is empty,
        // since setList is not reached otherwise.
        if (adapter.getData().size() == 0) {
            adapter.setEmptyView(getEmptyView("暂无收益明细"));
        }
    }

}
