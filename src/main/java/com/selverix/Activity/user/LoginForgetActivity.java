/*
 * Resets a forgotten password by phone. sendCode confirms the number in a dialog, and getCode
 * posts it and keeps the server's returned data in the code field. setPassword then compares the
 * typed code with that stored value before posting the phone and new password, and saves the
 * returned data as the user token. Because tel and code are shared fields, setPassword can only
 * pass after a successful getCode in this activity. A successful code request also locks the phone
 * field and starts a countdown: a background Timer posts ticks to replyHandler, which updates
 * tv_code on the main thread.
 */
package com.selverix.Activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.OnItemClickListener;
import com.selverix.Base.BaseActivity;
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

//找回密码
@ContentView(R.layout.activity_user_login_forget)
public class LoginForgetActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_finish)
    TextView tv_finish;
    @ViewInject(R.id.tv_code)
    TextView tv_code;
    @ViewInject(R.id.et_password)
    EditText et_password;
    @ViewInject(R.id.et_tel)
    EditText et_tel;
    @ViewInject(R.id.et_code)
    EditText et_code;

    /**
     * Phone number read by sendCode before the confirm dialog; getCode and setPassword post this
     * value rather than reading et_tel again.
     */
    private String tel = null;
    /**
     * Code returned by the server in getCode. It stays null until then, so any typed code fails
     * the comparison in setPassword.
     */
    private String code = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        addActivity(this);
    }

    @Event({R.id.img_back, R.id.tv_finish, R.id.tv_code})
    private void onClick(View view) {
        // Every tap is dropped unless fastClick() returns true.
        if (!fastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.tv_finish:
                setPassword();
                break;
            case R.id.tv_code:
                // time is nonzero while the countdown runs, so taps on tv_code are ignored until
                // it reaches 0.
                if (time != 0) {
                    return;
                }
                sendCode();
                break;
        }
    }

    //修改密码
    private void setPassword() {
        String c = et_code.getText().toString();
        if (EmptyUtils.isEmpty(c)) {
            showToast("请输入验证码");
            return;
        }
        // An empty input was already rejected above, so while code is still null this equals check
        // always fails.
        if (!c.equals(code)) {
            showToast("验证码输入有误，请重新输入");
            return;
        }
        // The new password is posted as typed, with no emptiness check of its own.
        String password = et_password.getText().toString();
        RequestParams params = new RequestParams("http://203.0.113.1/user/forgetPassword");
        params.addBodyParameter("user_tel", tel);
        params.addBodyParameter("user_password", password);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserBaseBean bean = new Gson().fromJson(result, UserBaseBean.class);
                // A bean that EmptyUtils treats as empty gets the generic toast; result -1 is the
                // server's refusal, and its msg is shown as is.
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                //保存token
                CacheUtils.setString("user_token", bean.getData());
                showToast("密码修改成功，已为您重新登录");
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
                // onFinished runs after success, error or cancel, so the loading dialog is closed
                // whatever the outcome.
                dialog.dismiss();
            }
        });
    }

    //发送验证码
    private void sendCode() {
        tel = et_tel.getText().toString();
        if (EmptyUtils.isEmpty(tel)) {
            showToast("请输入手机号！");
            return;
        }
        showDialog("确定发送验证码到 +86 " + tel + " ?", new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Only position 0 of the confirm dialog sends the request, and fastClick is
                // checked again before it does.
                if (position == 0 && fastClick()) {
                    getCode();
                }
            }
        });
    }

    //向服务器请求验证码
    private void getCode() {
        RequestParams params = new RequestParams("http://203.0.113.1/user/sendMessageSMS");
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
                // The stored code is what setPassword checks against. The countdown starts at 60,
                // and the phone field is disabled so the number cannot change after the code is
                // sent.
                code = bean.getData();
                showToast("验证码发送成功，稍后请您输入");
                time = 60;
                startTimer(1000L);
                et_tel.setEnabled(false);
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

    /*---------验证码倒计时----------*/
    private Timer timer = null;
    private MyTimerTask timerTask = null;
    /**
     * Seconds left before a resend is allowed; 0 means no countdown is running.
     */
    private int time = 0;

    /**
     * Runs on the Timer's background thread, so it only posts message 1 and leaves all view
     * changes to replyHandler.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            replyHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Reuses one Timer and cancels any earlier task first, so two tasks never tick at once. The
     * first tick comes one period after the call, then one every period. Timer(true) runs as a
     * daemon thread.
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
     * The Timer is nulled as well because a cancelled Timer cannot schedule again; the next
     * startTimer builds a fresh one.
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
     * Built with no Looper argument while the activity is constructed on the main thread, so
     * handleMessage runs there and may change tv_code.
     */
    private final Handler replyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Traced from time = 60: the ticks show 60 down to 1 while time drops to 0,
                    // and the next tick stops the timer and restores the label, about 61 seconds
                    // in all.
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
        // Stops the ticks so replyHandler gets no more messages once the activity is destroyed.
        stopTime();
        super.onDestroy();
    }
}
