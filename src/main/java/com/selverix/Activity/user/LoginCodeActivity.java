/*
 * Second step of SMS sign-in. The phone number and the expected code arrive as intent extras, and
 * the countdown starts at once. A complete entry in the code input is matched against the stored
 * code on the device, and a match posts user_tel to the login endpoint and caches the returned
 * token. tv_again asks for a new code once the countdown, driven by a Timer posting to
 * replyHandler each second, has run out.
 */
package com.selverix.Activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.Bean.UserBaseBean;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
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

@ContentView(R.layout.activity_user_login_code)
public class LoginCodeActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_tel)
    TextView tv_tel;
    @ViewInject(R.id.tv_again)
    TextView tv_again;

    /**
     * Not injected. init looks it up only after the extras pass their check, so it stays null when
     * init returns early.
     */
    VerificationCodeInput et_code;

    private String tel = null;
    private String code = null;
    private Timer timer = null;
    private MyTimerTask timerTask = null;
    /**
     * Starts at 60 rather than 0 because the incoming code counts as already sent, so tv_again is
     * locked during the first countdown.
     */
    private int time = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        addActivity(this);
        init();
    }

    private void init(){
        Intent mIntent = getIntent();
        tel = mIntent.getStringExtra("tel");
        code = mIntent.getStringExtra("code");

        // If either extra is missing, the screen shows the generic toast and stops here, before
        // the timer or the input listener is set up.
        if(EmptyUtils.isEmpty(tel) || EmptyUtils.isEmpty(code)){
            showToast();
            return;
        }

        log("tel="+tel);

        tv_tel.setText("验证码已发送至 +"+tel);

        startTimer(1000L);

        et_code = (VerificationCodeInput) findViewById(R.id.et_code);
        et_code.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                // onComplete fires once the input is filled. The entry is checked against code,
                // which holds the extra or the latest resent code.
                if(EmptyUtils.isEmpty(content)){
                    showToast("请输入验证码");
                    return;
                }
                if(!content.equals(code)){
                    showToast("请正确输入验证码");
                    return;
                }
                login();
            }
        });
    }

    //登录
    private void login(){
        RequestParams map = new RequestParams("http://203.0.113.1/user/loginAppSMS");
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
                // The token in data is cached as user_token, the key ZfbActivity posts with its
                // requests.
                CacheUtils.setString("user_token",entity.getData());

                showToast("登录成功");

                finishActivity();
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

    @Event(value = {R.id.img_back,R.id.tv_again,2131231226})
    private void onClick(View view){
        if(fastClick()){
            switch (view.getId()){
                case R.id.img_back:
                    finish();
                    break;

                case R.id.tv_again:
                    // While the countdown runs, time is non-zero and resend taps are ignored.
                    if(time != 0){
                        return;
                    }
                    sendCode();
                    break;

            }
        }
    }

    //获取验证码
    private void sendCode(){
        // Resending calls registerAppTel with the same number. A success replaces code, so the
        // code from the intent no longer matches.
        RequestParams map = new RequestParams("http://203.0.113.1/user/registerAppTel");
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
                LoginCodeActivity.this.code = entity.getData();
                showToast("验证码发送成功，稍后请您输入");

                // Resetting to 60 relocks tv_again for about 61 ticks. The values 60 down to 1 are
                // shown, and the tick after time reaches 0 stops the timer.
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

    //*******************************  定时器 Start  ****************************************
    class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread and only posts message 1, so every view change happens in
         * replyHandler.
         */
        public void run() {
            replyHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Cancels any previous task so only one task drives time. A new daemon Timer is made after
     * stopTime has nulled the old one, because a cancelled Timer cannot schedule again.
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
     * handleMessage can update tv_again.
     */
    private final Handler replyHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The label shows the value before the decrement. At 0 the timer is stopped
                    // and tv_again reads as a resend button again.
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
        // Stops the ticks so none reach the handler after the screen is destroyed.
        stopTime();
        super.onDestroy();
    }
    //*******************************  定时器 End  ****************************************
}
