/*
 * Earnings summary screen. init() first labels six included tiles, each holding a tv_top caption
 * and a tv_bottom value, and makes five of the captions open an explanation dialog. It then posts
 * the user token to fetch profit figures and writes them into the tile values, the overall total
 * and the account balance. Tiles are reached through their include views, so the shared ids inside
 * each tile resolve to that tile's own children. The two page links open the gold and cash history
 * screens.
 */
package com.selverix.Activity.gold;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.Bean.GoldMineBean;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_gold)
public class GoldActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.tv_gold_page)
    private View tv_gold_page;
    @ViewInject(R.id.tv_cash_page)
    private View tv_cash_page;
    /**
     * Each include_* view is a copy of the same tile layout, and its children are looked up in
     * init().
     */
    @ViewInject(R.id.include_last_month_fee)
    private View include_last_month_fee;
    @ViewInject(R.id.include_now_month_fee)
    private View include_now_month_fee;
    @ViewInject(R.id.include_last_month_estimate)
    private View include_last_month_estimate;
    @ViewInject(R.id.include_today_pay_count)
    private View include_today_pay_count;
    @ViewInject(R.id.include_today_estimate_fee)
    private View include_today_estimate_fee;
    @ViewInject(R.id.include_today_other)
    private View include_today_other;
    @ViewInject(R.id.tv_fee)
    private TextView tv_fee;
    @ViewInject(R.id.tv_gold)
    private TextView tv_gold;

    /**
     * Caption and value views of each tile. init() fills them before the request is sent, so
     * onSuccess can write to them.
     */
    private TextView tv_last_month_fee_top;
    private TextView tv_last_month_fee_bottom;
    private TextView tv_now_month_fee_top;
    private TextView tv_now_month_fee_bottom;
    private TextView tv_last_month_estimate_top;
    private TextView tv_last_month_estimate_bottom;
    private TextView tv_today_pay_count_top;
    private TextView tv_today_pay_count_bottom;
    private TextView tv_today_estimate_fee_top;
    private TextView tv_today_estimate_fee_bottom;
    private TextView tv_today_other_top;
    private TextView tv_today_other_bottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before init(), which dereferences the include views.
        x.view().inject(this);

        init();
    }

    @Event(value = {R.id.img_back, R.id.tv_gold_page, R.id.tv_cash_page})
    private void onClick(View v) {
        // Clicks are ignored when fastClick() returns false.
        if (!fastClick())
            return;
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_gold_page:
                startActivity(GoldPageActivity.class);
                break;
            case R.id.tv_cash_page:
                startActivity(CashPageActivity.class);
                break;
        }
    }

    private void init() {
        // The lookup goes through the include rather than the activity because every tile uses the
        // same tv_top and tv_bottom ids. An activity-wide lookup would return the same view for
        // every tile.
        tv_last_month_fee_top = include_last_month_fee.findViewById(R.id.tv_top);
        tv_last_month_fee_top.setText("上月结算收益");
        tv_last_month_fee_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showNotify takes a title, a message and button text. The today tiles use shorter
                // captions than their dialog titles, such as 付款笔数 against 今日付款笔数.
                showNotify("上月结算收益", "上个月内确认收货的订单收益，每月25日结算后，将转入到余额中", "知道啦");
            }
        });
        tv_last_month_fee_bottom = include_last_month_fee.findViewById(R.id.tv_bottom);
        tv_now_month_fee_top = include_now_month_fee.findViewById(R.id.tv_top);
        tv_now_month_fee_top.setText("本月预估收益");
        tv_now_month_fee_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotify("本月预估收益", "本月内创建的所有订单预估收益", "知道啦");
            }
        });
        tv_now_month_fee_bottom = include_now_month_fee.findViewById(R.id.tv_bottom);
        tv_last_month_estimate_top = include_last_month_estimate.findViewById(R.id.tv_top);
        tv_last_month_estimate_top.setText("上月预估收益");
        tv_last_month_estimate_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotify("上月预估收益", "上月内创建的所有订单预估收益", "知道啦");
            }
        });
        tv_last_month_estimate_bottom = include_last_month_estimate.findViewById(R.id.tv_bottom);
        tv_today_pay_count_top = include_today_pay_count.findViewById(R.id.tv_top);
        tv_today_pay_count_top.setText("付款笔数");
        tv_today_pay_count_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotify("今日付款笔数", "所有付款的订单数量，包含有效订单和失效订单", "知道啦");
            }
        });
        tv_today_pay_count_bottom = include_today_pay_count.findViewById(R.id.tv_bottom);
        tv_today_estimate_fee_top = include_today_estimate_fee.findViewById(R.id.tv_top);
        tv_today_estimate_fee_top.setText("预估收益");
        tv_today_estimate_fee_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotify("今日预估收益", "今天创建的所有订单预估收益", "知道啦");
            }
        });
        tv_today_estimate_fee_bottom = include_today_estimate_fee.findViewById(R.id.tv_bottom);
        tv_today_other_top = include_today_other.findViewById(R.id.tv_top);
        tv_today_other_top.setText("其它");
        // The other tile's caption has its compound drawables removed and gets no click listener,
        // so it opens no dialog.
        tv_today_other_top.setCompoundDrawables(null, null, null, null);
        tv_today_other_bottom = include_today_other.findViewById(R.id.tv_bottom);

        // Captions are set before the request, so the tiles are labelled while the dialog is up
        // and also when the request fails.
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();

        RequestParams params = new RequestParams("http://203.0.113.1/gold/profit");
        params.addParameter("user_token", CacheUtils.getString("user_token"));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                GoldMineBean result = new Gson().fromJson(s, GoldMineBean.class);
                if (EmptyUtils.isEmpty(result)) {
                    // A null parse gives the generic toast and -1 gives the server message. In
                    // both cases the values keep their layout defaults.
                    showToast();
                } else if (result.getResult() == -1) {
                    showToast(result.getMsg());
                } else {
                    tv_last_month_fee_bottom.setText("￥ " + result.getData().getUpFee());
                    tv_now_month_fee_bottom.setText("￥ " + result.getData().getFeeEstimate());
                    tv_last_month_estimate_bottom.setText("￥ " + result.getData().getUpFeeEstimate());
                    // The payment count is shown without the currency prefix, unlike the other
                    // values.
                    tv_today_pay_count_bottom.setText(result.getData().getDayNumber());
                    tv_today_estimate_fee_bottom.setText("￥ " + result.getData().getDayFeeEstimate());
                    tv_today_other_bottom.setText("￥ " + result.getData().getDayFee());
                    // tv_gold gets the total from allFee, and tv_fee gets the balance with its
                    // caption built into the same string.
                    tv_gold.setText("￥ " + result.getData().getAllFee());
                    tv_fee.setText("账户余额（元）：￥ " + result.getData().getFee());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showToast();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog is dismissed on each outcome.
                dialog.dismiss();
            }
        });

    }

}
