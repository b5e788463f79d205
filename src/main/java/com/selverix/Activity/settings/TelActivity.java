/*
 * Changes the account phone number in two steps, with a 60-second resend countdown. sendCode reads
 * the new number into tel and asks for confirmation. getCode then asks the server to text that
 * number, keeps the returned code, locks the new-number box and starts a one-second Timer. Each
 * tick posts to replyHandler, which shows the remaining seconds and counts time down to zero, then
 * stops the timer and restores the button text. editTel checks the typed code against the stored
 * one before posting the old number and tel with the user token.
 */
package com.selverix.Activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.OnItemClickListener;
import com.selverix.Base.BaseActivity;
import com.selverix.Bean.BaseBean;
import com.selverix.Bean.UserBaseBean;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting_tel)
public class TelActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.et_tel)
    EditText et_tel;
    @ViewInject(R.id.et_tel_new)
    EditText et_tel_new;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.tv_finish)
    TextView tv_finish;
    @ViewInject(R.id.tv_code)
    TextView tv_code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    @Event(value = {R.id.img_back, R.id.tv_code, R.id.tv_finish})
    private void onClick(View v) {
        if (fastClick()) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_code:
                    // A non-zero time means a countdown is running, so taps on the code button are
                    // ignored until it reaches 0.
                    if (time != 0) {
                        return;
                    }
                    sendCode();
                    break;
                case R.id.tv_finish:
                    editTel();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 修改手机号
     */
    private void editTel() {
        String inputCode = et_code.getText().toString();
        if (EmptyUtils.isEmpty(inputCode)) {
            showToast("请输入验证码");
            return;
        }
        // The code is checked against the one kept by getCode; while code is still null, any
        // non-empty entry fails this check.
        if (!inputCode.equals(code)) {
            showToast("验证码输入有误，请重新输入");
            return;
        }
        String oldTel = et_tel.getText().toString();
        RequestParams entity = new RequestParams("http://203.0.113.10/user/editTel");
        entity.addBodyParameter("user_token", CacheUtils.getString("user_token"));
        // tel is the number captured by sendCode, not a fresh read of the new-number box, which
        // getCode disables once a code is sent.
        entity.addBodyParameter("user_tel", tel);
        entity.addBodyParameter("old_tel", oldTel);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(entity, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(baseBean)) {
                    showToast();
                    return;
                }
                if (baseBean.getResult() == -1) {
                    showToast(baseBean.getMsg());
                    return;
                }
                finish();
                showToast("手机号已修改成功");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Set by sendCode and getCode respectively; both stay null until a number is entered and a
     * code is received.
     */
    private String tel = null;
    private String code = null;

    /**
     * 获取验证码
     */
    private void sendCode() {
        tel = et_tel_new.getText().toString();
        if (EmptyUtils.isEmpty(tel)) {
            showToast("请输入手机号！");
            return;
        }
        showDialog("确定发送验证码到 +86 " + tel + " ?", new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Only position 0 of the confirmation dialog sends the request, and fastClick is
                // checked again before it goes out.
                if (position == 0) {
                    if (fastClick()) {
                        getCode();
                    }
                }
            }
        });
    }

    private void getCode() {
        RequestParams entity = new RequestParams("http://203.0.113.10/user/sendMessageSMS");
        entity.addBodyParameter("user_tel", tel);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(entity, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserBaseBean userBaseBean = new Gson().fromJson(result, UserBaseBean.class);
                if (EmptyUtils.isEmpty(userBaseBean)) {
                    showToast();
                    return;
                }
                if (userBaseBean.getResult() == -1) {
                    showToast(userBaseBean.getMsg());
                    return;
                }
                // The code in data is kept for the comparison in editTel. time is set to 60 before
                // the timer starts, so the first tick one second later shows 60, the sixtieth
                // shows 1, and the sixty-first restores the button.
                code = userBaseBean.getData();
                showToast("验证码发送成功，稍后请您输入");
                time = 60;
                startTimer(1000L);
                // Locking the number box stops it from changing while the code sent to tel is
                // pending.
                et_tel_new.setEnabled(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    // 定时器
    private Timer timer = null;
    /**
     * One Timer is reused across countdowns, and startTimer cancels any previous task, so two
     * countdowns cannot tick at once.
     */
    private MyTimerTask timerTask = null;
    private int time = 0;

    // 开始计时，定时执行任务
    public void startTimer(Long period) {
        if (timer == null) {
            // true makes the Timer thread a daemon, so it does not keep the process alive.
            timer = new Timer(true);
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new MyTimerTask();
        // The first run comes after one period, and later runs come every period; the boxed Long
        // is unboxed here.
        timer.schedule(timerTask, period, period);
    }

    // 定时任务
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // The timer thread must not touch views, so it only posts message 1 to replyHandler,
            // which handles it on the main thread.
            replyHandler.sendEmptyMessage(1);
        }
    }

    // 停止计时，定时器清零
    public void stopTime() {
        // A cancelled Timer cannot schedule again, so the field is nulled and startTimer creates a
        // new one next time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping here ends the timer thread, so no ticks arrive after the activity is gone.
        stopTime();
        super.onDestroy();
    }

    private final Handler replyHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:         // 计时
                    // Each tick shows the current value and then decrements it, so the label runs
                    // from 60 down to 1 before the reset branch runs at 0.
                    if (time > 0) {
                        tv_code.setText(time + "秒后重新发送");
                        time--;
                    } else {
                        stopTime();
                        tv_code.setText("获取验证码");
                    }
                    break;
            }
        }
    };

}
