/*
 * Logs a user in with phone number and password, and stores the returned user id in CacheUtils
 * under user_id. MyFragment, MyCommentActivity and CommentAddActivity read that key to know who is
 * signed in. Both taps pass fastClick first. login rejects an empty field before any request is
 * sent, shows a loading dialog while the request runs, and on success calls finishActivity instead
 * of finish.
 */
package com.selverix.test;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

/**
 * 类描述：登录页
 **/
@ContentView(R.layout._activity_user_login_password)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.et_tel)
    EditText et_tel;
    @ViewInject(R.id.et_password)
    EditText et_password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Registers this screen with BaseActivity through addActivity; a successful login later
        // ends with finishActivity rather than a plain finish.
        addActivity(this);
    }


    @Event(value = {R.id.img_back, R.id.tv_login})
    private void onClick(View view) {
        // The fastClick gate wraps the whole switch, so a rejected tap ignores the back button as
        // well as login.
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    //返回键
                    finish();
                    break;
                case R.id.tv_login:
                    //登录按钮
                    login();
                    break;
            }
        }
    }

    /**
     * 登录
     */
    private void login() {
        //获取手机号，密码
        String tel = et_tel.getText().toString();
        String password = et_password.getText().toString();
        //校验手机号，密码是否为空
        if (EmptyUtils.isEmpty(tel)) {
            showToast("请输入手机号");
            return;
        }
        if (EmptyUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }

        RequestParams params = new RequestParams("http://203.0.113.1/post/login");
        params.addBodyParameter("user_tel", tel);
        params.addBodyParameter("user_password", password);
        //显示加载框
        LoadingDialog dialog = showLoadingDialog();
        // The dialog is closed in onFinished, which xUtils calls after success, error or cancel,
        // so every outcome of the request dismisses it.
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                log(s);
                UserBaseBean bean = new Gson().fromJson(s, UserBaseBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    //返回数据为空
                    showToast();
                    return;
                }
                //请求失败，展示错误信息
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                //返回数据有效
                CacheUtils.setString("user_id", bean.getData());
                // Reached for any result other than -1, not only 1. By this point getData has been
                // stored as the user id string, so MyFragment shows the logged-in view on its next
                // resume.
                finishActivity();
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
                //加载结束，取消加载框
                dialog.dismiss();
            }
        });
    }
}
