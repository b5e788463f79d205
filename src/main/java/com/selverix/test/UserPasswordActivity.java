/*
 * Lets the signed-in user set a new password. The two entries are checked locally, then sent with
 * the cached user_id in one POST, and the screen closes once the server accepts it. A loading
 * dialog covers the request and is dismissed in onFinished.
 */
package com.selverix.test;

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

@ContentView(R.layout._activity_setting_password)
public class UserPasswordActivity extends BaseActivity {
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

    /**
     * xUtils routes clicks on both views here; nothing happens unless fastClick() returns true.
     */
    @Event(value = {R.id.img_back, R.id.tv_finish})
    private void onClick(View view) {
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_finish:
                    editPassword();
                    break;
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: first field empty, confirmation empty,
     * length outside 6 to 12 inclusive, then mismatch. Example: a 5- or 13-character password is
     * refused, while a 12-character one passes if both fields are equal.
     */
    private void editPassword() {
        String pwd = et_password.getText().toString();
        String pwdCheck = et_password_check.getText().toString();
        if (EmptyUtils.isEmpty(pwd)) {
            showToast("请输入密码");
            return;
        }
        if (EmptyUtils.isEmpty(pwdCheck)) {
            showToast("请输入验证密码");
            return;
        }
        if (pwd.length() < 6 || pwd.length() > 12) {
            showToast("密码长度应在6~12位之间");
            return;
        }
        if (!pwdCheck.equals(pwd)) {
            showToast("两次密码输入不一致，请重新输入");
            return;
        }

        RequestParams params = new RequestParams("http://203.0.113.10/tests/editPassword");
        params.addBodyParameter("user_id", CacheUtils.getString("user_id"));
        params.addBodyParameter("user_password", pwd);

        LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                BaseBean bean = new Gson().fromJson(result, BaseBean.class);
                // A reply that parses to nothing or carries result -1 leaves the screen open, so
                // the user can try again.
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                } else if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                // Only a successful reply closes the screen; the toast is still shown after
                // finish().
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
                // Runs after the other callbacks, so the dialog is closed on success and on error
                // alike.
                dialog.dismiss();
            }
        });
    }
}
