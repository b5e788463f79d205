/*
 * Second step of registration. init reads the phone and the expected code from the Intent extras
 * "tel" and "code", starts the resend countdown at once, and listens for the code input to
 * complete. When the completed entry equals the stored code, RegisterPasswordActivity opens with
 * the phone. Once the countdown reaches 0, tv_again requests a fresh code that replaces the stored
 * one. The Timer posts ticks to replyHandler, which counts time down and updates tv_again on the
 * main thread.
 */
package com.selverix.Activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.Bean.UserBaseBean;
import com.selverix.R;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.dalimao.corelibrary.VerificationCodeInput;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*****************注册   验证码************************/
@ContentView(R.layout.activity_user_register_code)
public class RegisterCodeActivity extends BaseActivity {

    @ViewInject(R.id.tv_tel)
    TextView tv_tel;
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_again)
    TextView tv_again;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    @ViewInject(R.id.et_phone)
    EditText et_phone;

    /**
     * Both fields come from the Intent. code is overwritten by each successful resend, so only the
     * newest code is accepted.
     */
    private String tel = null;
    private String code = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        addActivity(this);
        init();
    }

    //初始化
    private void init() {
        Intent i = getIntent();
        tel = i.getStringExtra("tel");
        code = i.getStringExtra("code");
        // If either extra is missing, only the generic toast shows; the countdown and the input
        // listener are then never set up.
        if (EmptyUtils.isEmpty(tel) || EmptyUtils.isEmpty(code)) {
            showToast();
            return;
        }
        log("tel=" + tel);
        tv_tel.setText("验证码已发送至 +" + tel);
        // time already holds 60 from its field, so the countdown starts at once without a resend.
        startTimer(1000L);
        // The code input is looked up here rather than injected; its listener receives the full
        // entered string.
        VerificationCodeInput editText = findViewById(R.id.et_code);
        editText.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String code) {
                if (EmptyUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }
                // The parameter shadows the field, so RegisterCodeActivity.this.code names the
                // expected value.
                if (!code.equals(RegisterCodeActivity.this.code)) {
                    showToast("请正确输入验证码");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("tel", tel);
                startActivity(RegisterPasswordActivity.class, bundle);
            }
        });
    }

    @Event({R.id.img_back, R.id.tv_next, R.id.tv_again})
    private void onClick(View view) {
        // Taps are dropped unless fastClick() returns true.
        if (!fastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.tv_again:
                // Resending is blocked while time is nonzero, that is, while the countdown runs.
                if (time != 0) {
                    return;
                }
                sendCode();
                break;
        }
    }

    //重新发送验证码
    private void sendCode() {
        // A resend posts the stored phone again, with no confirm dialog.
        RequestParams params = new RequestParams("http://203.0.113.1/user/registerAppTel");
        params.addBodyParameter("user_tel", tel);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserBaseBean bean = new Gson().fromJson(result, UserBaseBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                // The new code replaces the old one, and the countdown restarts from 60.
                // startTimer builds a new Timer here because stopTime nulled the old one when time
                // reached 0.
                code = bean.getData();
                showToast("验证码发送成功，稍后请您输入");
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

    /*------------验证码倒计时-----------------*/
    private Timer timer = null;
    private MyTimerTask timerTask = null;
    /**
     * Starts at 60, not 0, because a code was sent before this screen opened; that blocks
     * resending until the first countdown ends.
     */
    private int time = 60;

    /**
     * Runs on the Timer's background thread, so it only posts message 1 and leaves view changes to
     * replyHandler.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            replyHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Cancels any earlier task before scheduling, so two tasks never tick together. The first tick
     * comes after one period, then one every period, on a daemon Timer thread.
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

    /**
     * The Timer is nulled too, because a cancelled Timer cannot schedule again.
     */
    public void stopTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Created on the main thread without a Looper argument, so handleMessage runs there and may
     * change tv_again.
     */
    private final Handler replyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Traced from 60: the ticks show 60 down to 1 as time reaches 0, then one more
                    // tick stops the timer and shows the resend label.
                    if (time > 0) {
                        tv_again.setText(time + "秒后重新发送");
                        time--;
                    } else {
                        stopTime();
                        tv_again.setText("重新发送");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the ticks so no message reaches replyHandler after the activity is destroyed.
        stopTime();
        super.onDestroy();
    }

}
