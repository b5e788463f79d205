/*
 * Withdrawal screen. On creation it posts the stored user token to fetch the linked payout account
 * and the withdrawable balance, fills tv_zfb, tv_name and tv_card from the account fields, and
 * keeps the balance in my_money. Tapping tv_next checks the typed amount against that balance,
 * then posts a withdrawal with cash_type 1 and opens CashPageActivity on success. The other taps
 * go back, or open the gold history, cash history or account-edit screens.
 */
package com.selverix.Activity.gold;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Activity.settings.ZfbActivity;
import com.selverix.Base.BaseActivity;
import com.selverix.Bean.BaseBean;
import com.selverix.Bean.GoldCashBean;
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

@ContentView(R.layout.activity_gold_cash)
public class CashActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.tv_cash_page)
    private TextView tv_cash_page;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_card)
    private TextView tv_card;
    @ViewInject(R.id.tv_cash)
    private TextView tv_cash;
    @ViewInject(R.id.et_cash)
    private TextView et_cash;
    @ViewInject(R.id.tv_zfb)
    private TextView tv_zfb;
    @ViewInject(R.id.tv_zfb_edit)
    private TextView tv_zfb_edit;
    @ViewInject(R.id.tv_gold)
    private TextView tv_gold;

    /**
     * Withdrawable balance parsed from the server's user_fee. It stays 0 until init() succeeds, so
     * before then only an amount of zero passes the check in addCash().
     */
    private double my_money = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event click handler. init() runs after this, so
        // the text views it fills are non-null.
        x.view().inject(this);

        init();
    }

    @Event(value = {R.id.img_back, R.id.tv_cash_page, R.id.tv_gold, R.id.tv_zfb_edit, R.id.tv_next})
    private void onClick(View v) {
        // Clicks are dropped whenever fastClick() returns false, and every button below shares
        // that guard.
        if (!fastClick())
            return;
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_gold:
                startActivity(GoldPageActivity.class);
                break;
            case R.id.tv_cash_page:
                startActivity(CashPageActivity.class);
                break;
            case R.id.tv_zfb_edit:
                startActivity(ZfbActivity.class);
                break;
            case R.id.tv_next:
                addCash();
                break;
        }
    }

    private void init() {
        // The dialog is closed in onFinished, which xUtils calls after success, error or cancel,
        // so it closes on each outcome.
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();

        RequestParams params = new RequestParams("http://203.0.113.1/cash/getCashPay");
        params.addParameter("user_token", CacheUtils.getString("user_token"));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                GoldCashBean result = new Gson().fromJson(s, GoldCashBean.class);
                // A null parse result, such as from an empty body, gets the generic toast. A
                // result of -1 means the server refused the call, and its msg is shown instead.
                if (EmptyUtils.isEmpty(result)) {
                    showToast();
                } else if (result.getResult() == -1) {
                    showToast(result.getMsg());
                } else {
                    tv_zfb.setText(result.getData().getUser_pay_tel());
                    tv_name.setText(result.getData().getUser_pay_name());
                    tv_card.setText(result.getData().getUser_pay_identity());
                    tv_cash.setText("￥ " + result.getData().getUser_fee());
                    // The balance is kept as a number for the comparison in addCash(). For
                    // example, user_fee "88.50" shows "￥ 88.50" and sets my_money to 88.5.
                    my_money = Double.valueOf(result.getData().getUser_fee());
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
                dialog.dismiss();
            }
        });

    }

    private void addCash() {
        String cash = et_cash.getText().toString();
        if (EmptyUtils.isEmpty(cash)) {
            showToast("请输入提现金额");
        } else if (!cash.matches("\\d+\\.?\\d*|\\.\\d+") || Double.valueOf(cash) > my_money) {
            showToast("请输入正确的提现金额");
        } else {
            final LoadingDialog dialog = showLoadingDialog();
            dialog.show();

            RequestParams params = new RequestParams("http://203.0.113.1/cash/cashPay");
            params.addParameter("user_token", CacheUtils.getString("user_token"));
            params.addParameter("money", cash);
            // The amount is sent as the raw typed string. cash_type 1 is drawn with icon_zfb in
            // CashPageActivity, since only 0 gets icon_wx there.
            params.addParameter("cash_type", "1");

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    BaseBean result = new Gson().fromJson(s, BaseBean.class);
                    if (EmptyUtils.isEmpty(result)) {
                        showToast();
                    } else if (result.getResult() == -1) {
                        showToast(result.getMsg());
                    } else {
                        // This screen is not finished, so pressing back from the history returns
                        // to it as it was.
                        startActivity(CashPageActivity.class);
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
                    dialog.dismiss();
                }
            });

        }
    }

}
