/*
 * First step of SMS-code login. checkTel posts the entered phone to request a code. On success it
 * opens LoginCodeActivity with the phone under "tel" and the server's data under "code" in a
 * Bundle. This screen keeps no fields of its own, so everything the next step uses travels in that
 * Bundle.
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
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//验证码登录-输入手机号
@ContentView(R.layout.activity_user_login_phone)
public class LoginPhoneActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    @ViewInject(R.id.et_phone)
    EditText et_phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        addActivity(this);
    }

    @Event({R.id.img_back, R.id.tv_next})
    private void onClick(View view) {
        // Taps are dropped unless fastClick() returns true.
        if (!fastClick()) {
            return;
        }
        switch (view.getId()){
            case R.id.img_back:
                this.finish();
                break;
            case R.id.tv_next:
                checkTel();
                break;
        }
    }

    //发送登录验证码
    private void checkTel() {
        // Declared final so the callback can read it; the number passed on is the one sent with
        // the request, even if the field is edited while the request runs.
        final String tel = et_phone.getText().toString();
        if (EmptyUtils.isEmpty(tel)) {
            showToast("请输入手机号");
            return;
        }
        RequestParams params = new RequestParams("http://203.0.113.1/user/sendMessageSMS");
        params.addBodyParameter("user_tel", tel);
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserBaseBean bean = new Gson().fromJson(result, UserBaseBean.class);
                // An empty bean gets the generic toast; result -1 shows the server's msg and stays
                // on this screen.
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                // Nothing is stored here, so coming back to this screen needs a new request to get
                // a new code.
                Bundle bundle = new Bundle();
                bundle.putString("tel", tel);
                bundle.putString("code", bean.getData());
                startActivity(LoginCodeActivity.class, bundle);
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
                // Closes the loading dialog after success, error or cancel alike.
                dialog.dismiss();
            }
        });
    }
}
