/*
 * Runs the last registration step: it reads the phone number passed as the "tel" extra and lets
 * the user set a password. register() checks the two password fields locally and then posts the
 * number and the password. When the server accepts them, the returned data string is stored as
 * "user_token" and finishActivity() is called.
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

@ContentView(R.layout.activity_user_register_password)
public class RegisterPasswordActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;

    @ViewInject(R.id.et_password)
    EditText et_password;
    @ViewInject(R.id.et_password_check)
    EditText et_password_check;

    @ViewInject(R.id.tv_next)
    TextView tv_next;


    /**
     * Filled once by init() from the launching intent and sent unchanged as user_tel in
     * register().
     */
    private String tel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        addActivity(RegisterPasswordActivity.this);
        init();
    }

    private void init() {
        // A missing extra only produces a toast; the screen stays open and tel stays empty.
        tel = getIntent().getStringExtra("tel");
        if (EmptyUtils.isEmpty(tel)) {
            showToast();
            return;
        }
    }

    @Event({R.id.img_back, R.id.tv_next, R.id.tv_eye})
    private void onClick(View view) {
        // The click is handled only when fastClick() returns true.
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_next:
                    register();
                    break;
            }
        }
    }

    private void register() {
        String password = et_password.getText().toString();
        String password_check = et_password_check.getText().toString();
        // The checks run in order: password present, confirmation present, length 6 to 12
        // inclusive, then the two fields equal. For example, "abc12" (5 characters) fails the
        // length check, while "abc123" and its matching confirmation pass to the request.
        if (EmptyUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        if (EmptyUtils.isEmpty(password_check)) {
            showToast("请输入确认密码");
            return;
        }
        if (password.length() < 6 || password.length() > 12) {
            showToast("密码应在6~12位之间");
            return;
        }
        if (!password.equals(password_check)) {
            showToast("两次密码输入不一致，请重新输入");
            return;
        }
        RequestParams params = new RequestParams("http://203.0.113.10/user/register");
        params.addBodyParameter("user_tel", tel);
        params.addBodyParameter("user_password", password);
        // The loading dialog stays up until onFinished, which runs after both success and error.
        LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty parsed bean gives the generic toast, and result -1 shows the server's
                // message.
                UserBaseBean bean = new Gson().fromJson(result, UserBaseBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                // The response's data string is saved as the token under "user_token" before the
                // success toast and finishActivity().
                CacheUtils.setString("user_token", bean.getData());
                showToast("恭喜您，注册成功！");
                finishActivity();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
            }

            // Nothing happens on cancel; onFinished still dismisses the dialog.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }
}
