/*
 * Changes the password of the user identified by the cached token. The two entered values are
 * checked locally first, then the new password is posted with the token. The screen closes unless
 * the server reports failure.
 */
package com.selverix.Activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.Bean.BaseBean;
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

@ContentView(R.layout.activity_setting_password)
public class PasswordActivity extends BaseActivity {

    @ViewInject(R.id.et_password)
    EditText et_password;

    @ViewInject(R.id.et_password_check)
    EditText et_password_check;

    @ViewInject(R.id.tv_finish)
    TextView tv_finish;

    @ViewInject(R.id.img_back)
    ImageView img_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    @Event({R.id.tv_finish,R.id.img_back})
    private void onClick(View v) {
        // The handler goes on only when fastClick() returns true; otherwise the tap is ignored.
        if (!fastClick()){
            return;
        }
        switch (v.getId()){
            case R.id.tv_finish:
                editPassword();
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Checks run in order: password present, confirmation present, length, then match. The first
     * one that fails shows its toast and returns, so no request or loading dialog is started.
     */
    private void editPassword(){
        String password = et_password.getText().toString();
        String passwordCheck = et_password_check.getText().toString();
        if (EmptyUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        if (EmptyUtils.isEmpty(passwordCheck)) {
            showToast("请输入验证密码");
            return;
        }
        // Length bounds are inclusive: 6 and 12 characters pass, while 5 or 13 are rejected. Only
        // the first field is measured; the match check that follows makes the confirmation equal
        // to it.
        if (password.length() < 6 || password.length() > 12) {
            showToast("密码长度应在6~12位之间");
            return;
        }
        if (!passwordCheck.equals(password)) {
            showToast("两次密码输入不一致，请重新输入");
            return;
        }
        RequestParams params = new RequestParams("http://203.0.113.1/user/editAppPassword");
        params.addBodyParameter("user_token",CacheUtils.getString("user_token"));
        params.addBodyParameter("user_password",password);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = new Gson().fromJson(result,BaseBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                // Only -1 is treated as failure. Any other result closes the screen and shows the
                // success toast.
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                finish();
                showToast("密码修改成功");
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
                // onFinished runs after success, error or cancellation, so the dialog is dismissed
                // on every outcome.
                dialog.dismiss();
            }
        });
    }
}
