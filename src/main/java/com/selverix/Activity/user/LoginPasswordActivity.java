/*
 * Logs in with phone number and password. onClick routes the back, code-login and forgot-password
 * taps, and login checks both fields and posts them. On a reply that is not an error, login stores
 * the returned data as the user token and closes the screen through finishActivity. The loading
 * dialog shown before the request is closed in onFinished, whatever the outcome.
 */
package com.selverix.Activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.Bean.UserBaseBean;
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

@ContentView(R.layout.activity_user_login_password)
public class LoginPasswordActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_code)
    TextView tv_code;
    @ViewInject(R.id.tv_login)
    TextView tv_login;
    @ViewInject(R.id.tv_forget)
    TextView tv_forget;
    @ViewInject(R.id.et_tel)
    EditText et_tel;
    @ViewInject(R.id.et_password)
    EditText et_password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        addActivity(this);
    }

    @Event({R.id.img_back, R.id.tv_code, R.id.tv_forget, R.id.tv_login})
    private void onClick(View view) {
        // Taps are ignored whenever fastClick() returns false.
        if (!fastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.tv_code:
                // Opens the SMS-code login flow, whose first screen asks for the phone number.
                startActivity(LoginPhoneActivity.class);
                break;
            case R.id.tv_forget:
                startActivity(LoginForgetActivity.class);
                break;
            case R.id.tv_login:
                login();
                break;
        }
    }

    //登录
    private void login() {
        String tel = et_tel.getText().toString();
        String password = et_password.getText().toString();
        // The phone is checked before the password, so with both fields empty only the phone
        // prompt appears.
        if (EmptyUtils.isEmpty(tel)) {
            showToast("请输入手机号");
            return;
        }
        if (EmptyUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        RequestParams params = new RequestParams("http://203.0.113.1/user/loginApp");
        params.addBodyParameter("user_tel", tel);
        params.addBodyParameter("user_password", password);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        log();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserBaseBean bean = new Gson().fromJson(result, UserBaseBean.class);
                // An empty bean gets the generic toast; result -1 is the server's refusal, and its
                // msg is shown as is.
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                //保存登录信息
                CacheUtils.setString("user_token", bean.getData());
                // Reached only on success, so a failed login leaves this screen open for another
                // try.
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
                // Runs after every outcome, so the loading dialog never stays up.
                dialog.dismiss();
            }
        });
    }
}
