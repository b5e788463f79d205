/*
 * Shows a paged list of earnings records loaded by POST, optionally filtered by a year-month
 * chosen in a time picker. onCreate loads page 1 as a BEGIN request. Picking a month resets paging
 * and reloads. The adapter's load-more listener then asks for the next page as a LOAD request.
 * initData routes each response by that type: BEGIN builds a fresh adapter through setList, or
 * clears the shown rows when the count is zero, while LOAD appends rows and advances myCur. The
 * fields month and myCur are shared by the picker callback, every request and the paging listener.
 */
package com.selverix.Activity.gold;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.selverix.Base.BaseActivity;
import com.selverix.Bean.GoldPageBean;
import com.selverix.Enum.DataEnum;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：收益界面
 */
@ContentView(R.layout.activity_gold_page)
public class GoldPageActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.img_question)
    private ImageView img_question;
    @ViewInject(R.id.img_month)
    private ImageView img_month;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.recycler)
    private RecyclerView recycler;

    /**
     * Stays null until the picker sets it, and is sent as the month parameter with every request,
     * including load-more pages.
     */
    private String month = null;
    /**
     * Last page number loaded so far. It only advances when a LOAD returns rows, so a failed
     * load-more asks for the same page again: after page 1 the listener requests 2, a non-empty
     * reply makes myCur 2, and the next request asks for 3.
     */
    private int myCur = 1;
    /**
     * 适配器
     */
    BaseQuickAdapter<GoldPageBean.DataBean.PageBean.ResultBean, BaseViewHolder> adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views and the click handler; the response path touches recycler and
        // the picker touches tv_title, so injection must come first.
        x.view().inject(this);
        initData(DataEnum.BEGIN.getKey(), 1);
    }

    @Event(value = {R.id.img_back, R.id.img_question, R.id.img_month})
    private void onClick(View view) {
        // All three buttons pass through fastClick first; when it returns false the tap is
        // ignored.
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_question:
                    showNotify("收益结算", "这里的收益结算记录是确认收货的订单收益。", "知道啦");
                    break;
                case R.id.img_month:
                    //选择日期
                    chooseTime();
                    break;
            }
        }
    }

    /**
     * 描述：选择时间
     **/
    private void chooseTime() {
        // Only the first two type flags are true, so the picker offers year and month columns
        // only.
        TimePickerView pvTime = new TimePickerBuilder(GoldPageActivity.this,
                new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // The yyyy-MM pattern gives a four-digit year, a hyphen and a two-digit
                        // month, which is both the title prefix and the request filter.
                        month = new SimpleDateFormat("yyyy-MM").format(date);
                        tv_title.setText(month + " 收益");
                        // A new month restarts paging, so the counter goes back to the first page
                        // before reloading.
                        myCur = 1;
                        initData(DataEnum.BEGIN.getKey(), myCur);
                    }
                }).setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .build();
        pvTime.show();
    }

    public void initData(final int type, int cur) {
        //初始化加载对话框
        final LoadingDialog dialog = showLoadingDialog();
        //显示加载对话框
        dialog.show();
        // Sends page number, month and the cached user token; the reply is parsed into
        // GoldPageBean on success.
        RequestParams params = new RequestParams("http://203.0.113.1/gold/pageApp");
        params.addParameter("cur", cur);
        params.addParameter("month", month);
        params.addParameter("user_token", CacheUtils.getString("user_token"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                GoldPageBean bean = new Gson().fromJson(result, GoldPageBean.class);
                // A reply that parses to nothing gets the base class's generic toast and no list
                // change.
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                } else {
                    // A result of -1 is the server's failure code; its message is shown, and for a
                    // load-more the adapter is told the load failed so paging can be retried.
                    if (bean.getResult() == -1) {
                        showToast(bean.getMsg());
                        if (type == DataEnum.LOAD.getKey()) {
                            adapter.loadMoreFail();
                        }
                    } else {
                        if (type == DataEnum.BEGIN.getKey()) {
                            // The count tells whether the month has any records; with zero, an
                            // existing adapter is reset to the empty result, and nothing is built
                            // when no list exists yet.
                            if (bean.getData().getPage().getCount() != 0) {
                                // Each non-empty BEGIN replaces the adapter entirely, dropping
                                // pages loaded for the previous month.
                                setList(bean.getData().getPage().getResult());
                            } else {
                                showToast("没有更多数据");
                                if (adapter != null) {
                                    adapter.setNewData(bean.getData().getPage().getResult());
                                }
                            }
                        } else if (type == DataEnum.LOAD.getKey()) {
                            // An empty page means no more data, so load-more is ended; otherwise
                            // the page counter advances before the rows are appended.
                            if (EmptyUtils.isNotEmpty(bean.getData().getPage().getResult())) {
                                myCur++;
                                adapter.addData(bean.getData().getPage().getResult());
                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parse failures also release a pending load-more as failed.
                showToast();
                if (type == DataEnum.LOAD.getKey()) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // xUtils calls this after success, error or cancel, so the dialog is dismissed on
            // every path.
            @Override
            public void onFinished() {
                //销毁加载对话框
                dialog.dismiss();
            }
        });
    }

    /**
     * Creates the adapter; it is null until the first BEGIN reply with records, and LOAD branches
     * dereference it safely only because load-more requests come from this adapter's own listener.
     */
    private void setList(List<GoldPageBean.DataBean.PageBean.ResultBean> list) {
        adapter = new BaseQuickAdapter<GoldPageBean.DataBean.PageBean.ResultBean, BaseViewHolder>(R.layout.recycler_gold, list) {
            @Override
            protected void convert(BaseViewHolder helper, GoldPageBean.DataBean.PageBean.ResultBean item) {
                //设置头像
                x.image().bind((ImageView) helper.getView(R.id.img_icon), "http://203.0.113.1" + item.getUser_icon(), getCircleOption());
                //设置收益信息
                helper.setText(R.id.tv_name, item.getUser_name());
                helper.setText(R.id.tv_fee, "￥ " + item.getGold_fee());
                helper.setText(R.id.tv_time, item.getGold_date());
            }
        };
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Always requests the page after the last one loaded, tagged LOAD so the reply is
                // appended rather than rebuilt.
                initData(DataEnum.LOAD.getKey(), myCur + 1);
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(adapter);
        // Shows the empty view when the first page came back without rows.
        if (adapter.getData().size() == 0) {
            adapter.setEmptyView(getEmptyView("暂无收益明细"));
        }
    }
}
