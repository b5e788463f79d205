/*
 * Lets a signed-in user bind an Alipay account. init loads the saved name, account, ID number and
 * phone number. A confirmed tap on tv_code asks the server to text a code, and the code the server
 * returns is kept so the device can check what the user types. tv_finish posts the three fields
 * only after that check passes. A Timer posts to replyHandler each second, and replyHandler counts
 * time down and keeps tv_code locked until the count reaches zero.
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
import com.selverix.Bean.SettingZfbBean;
import com.selverix.Bean.UserBaseBean;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支付宝绑定的界面
 */

@ContentView(R.layout.activity_setting_zfb)
public class ZfbActivity extends BaseActivity {

    @ViewInject(R.id.include_name)
    View include_name;
    @ViewInject(R.id.include_zfb)
    View include_zfb;
    @ViewInject(R.id.include_card)
    View include_card;

    @ViewInject(R.id.img_back)
    ImageView img_back;

    @ViewInject(R.id.tv_tel)
    TextView tv_tel;
    @ViewInject(R.id.tv_code)
    TextView tv_code;
    @ViewInject(R.id.tv_finish)
    TextView tv_finish;

    @ViewInject(R.id.et_code)
    EditText et_code;

    /**
     * These are the editable right-hand fields of the three included rows. init looks them up
     * rather than having them injected, so they are null until init runs.
     */
    private EditText et_name,et_zfb,et_card;

    /**
     * This is the unmasked phone number from the getPay response. It stays null until that request
     * succeeds, and sendCode shows the generic toast and stops while it is empty.
     */
    private String tel = null;
    /**
     * This holds the code returned by the last successful SMS request. While it is null no typed
     * input can equal it, so editZfb rejects every attempt.
     */
    private String code = null;

    private Timer timer = null;
    private MyTimerTask timerTask = null;
    /**
     * Seconds left in the resend countdown. A value of 0 means no countdown is running, and that
     * is the only state in which tv_code starts a new send.
     */
    private int time = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        init();
    }

    @Event(value = {R.id.img_back,R.id.tv_code,R.id.tv_finish})
    private void onClick(View view){
        if(fastClick()){
            switch (view.getId()){
                case R.id.img_back:
                    finish();
                    break;

                case R.id.tv_code:
                    // While the countdown runs, tv_code ignores clicks until replyHandler brings
                    // time back to 0.
                    if(time != 0){
                        return;
                    }
                    sendCode();
                    break;

                case R.id.tv_finish:
                    editZfb();
                    break;
            }
        }
    }

    private void init(){
        TextView tv_name = (TextView) include_name.findViewById(R.id.tv_left);
        tv_name.setText("姓名");
        et_name = (EditText) include_name.findViewById(R.id.et_right);
        et_name.setHint("请输入支付宝认证的真实姓名");

        TextView tv_zfb = (TextView) include_zfb.findViewById(R.id.tv_left);
        tv_zfb.setText("支付宝账号");
        et_zfb = (EditText) include_zfb.findViewById(R.id.et_right);
        et_zfb.setHint("请输入支付宝账号");

        TextView tv_card = (TextView) include_card.findViewById(R.id.tv_left);
        tv_card.setText("身份证号");
        et_card = (EditText) include_card.findViewById(R.id.et_right);
        et_card.setHint("请输入支付宝认证的身份证号");

        // Loads the current binding and phone number as soon as the screen opens, posting the
        // cached user_token.
        RequestParams map = new RequestParams("http://203.0.113.1/cash/getPay");
        map.addBodyParameter("user_token",CacheUtils.getString("user_token"));
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SettingZfbBean entity = new Gson().fromJson(result,SettingZfbBean.class);
                if(EmptyUtils.isEmpty(entity)){
                    showToast();
                    return;
                }
                if(entity.getResult() == -1){
                    showToast(entity.getMsg());
                    return;
                }
                // The masked number is only displayed. The plain number kept in tel is what the
                // confirmation dialog and the SMS request use.
                tv_tel.setText(entity.getData().getUser_tel_secret());
                et_name.setText(entity.getData().getUser_pay_name());
                et_zfb.setText(entity.getData().getUser_pay_tel());
                et_card.setText(entity.getData().getUser_pay_identity());
                tel = entity.getData().getUser_tel();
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

    //绑定支付宝
    private void editZfb(){
        String code_ = et_code.getText().toString();
        if(EmptyUtils.isEmpty(code_)){
            showToast("请输入验证码");
            return;
        }
        // The typed code is compared with the one from the SMS response, and no request is sent on
        // a mismatch.
        if(!code_.equals(code)){
            showToast("验证码输入有误，请重新输入");
            return;
        }
        // Binding posts the three fields exactly as typed, with no local checks, along with the
        // cached user_token.
        RequestParams map = new RequestParams("http://203.0.113.1/cash/bindingPay");
        map.addBodyParameter("user_token",CacheUtils.getString("user_token"));
        map.addBodyParameter("pay_name",et_name.getText().toString());
        map.addBodyParameter("pay_tel",et_zfb.getText().toString());
        map.addBodyParameter("pay_identity",et_card.getText().toString());
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean entity = new Gson().fromJson(result,BaseBean.class);
                if(EmptyUtils.isEmpty(entity)){
                    showToast();
                    return;
                }
                if(entity.getResult() == -1){
                    showToast(entity.getMsg());
                    return;
                }

                finish();
                showToast("恭喜您，支付宝已绑定成功！");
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

    //发送验证码
    private void sendCode(){
        if(EmptyUtils.isEmpty(tel)){
            showToast();
            return;
        }
        showDialog("确定发送验证码到 +86 "+tel+" ?", new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Only position 0 leads to a send, and any other position is ignored. fastClick is
                // checked again for the dialog tap itself.
                if(position == 0){
                    if(fastClick()){
                        getCode();
                    }
                }
            }
        });
    }

    private void getCode(){
        RequestParams map = new RequestParams("http://203.0.113.1/user/sendMessageSMS");
        map.addBodyParameter("user_tel",tel);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserBaseBean entity = new Gson().fromJson(result,UserBaseBean.class);
                if(EmptyUtils.isEmpty(entity)){
                    showToast();
                    return;
                }
                if(entity.getResult() == -1){
                    showToast(entity.getMsg());
                    return;
                }
                // The server returns the code itself, and storing it here is what lets editZfb
                // check the typed code without another request.
                code = entity.getData();
                showToast("验证码发送成功，稍后请您输入");

                // The count is set to 60 and then ticks every 1000 ms. The first tick shows 60 and
                // leaves 59, and the sixtieth shows 1 and leaves 0. The next tick stops the timer,
                // so tv_code stays locked for about 61 seconds.
                time = 60;
                startTimer(1000L);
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
     * Runs on the Timer's background thread, so it only posts message 1 and leaves every view
     * change to replyHandler.
     */
    class MyTimerTask extends TimerTask {
        public void run() {
            replyHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Reuses one daemon Timer and cancels the previous task first, so a second send never leaves
     * two tasks driving the same countdown. The first tick comes one period after the call.
     */
    public void startTimer(Long period) {
        if (timer == null) {
            timer = new Timer(true);
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new MyTimerTask();

        timer.schedule(timerTask, period, period);
    }

    public void stopTime() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped here and startTimer builds
            // a fresh one on the next send.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * The no-argument Handler is bound to the main thread that creates the activity, so
     * handleMessage may change tv_code.
     */
    private final Handler replyHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick shows the current value and then decrements. Only when time is
                    // already 0 does a tick stop the timer and restore the send label.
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
    @Override
    protected void onDestroy() {
        // Stopping here keeps ticks from reaching the handler after the screen is gone.
        stopTime();
        super.onDestroy();
    }
}
