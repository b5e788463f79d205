/*
 * Shows the registration agreement. getContent posts a request when the screen is created and
 * again on each refresh tap, then renders the returned notice content as HTML in tv_content. If a
 * request fails or is refused, only a toast appears and the text shown before stays in place.
 */
package com.selverix.Activity.user;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.Bean.UserAgreementBean;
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

//注册协议
@ContentView(R.layout.activity_user_register_agreement)
public class RegisterAgreementActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.img_refresh)
    ImageView img_refresh;
    @ViewInject(R.id.tv_content)
    TextView tv_content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Loads the text right away, so the screen fills with no tap needed.
        getContent();
    }

    @Event({R.id.img_back, R.id.img_refresh})
    private void onClick(View view) {
        // Back and refresh taps are ignored unless fastClick() returns true.
        if (!fastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.img_refresh:
                // Refresh runs the same request again and replaces the text only on success.
                getContent();
                break;
        }
    }

    //获取注册协议
    private void getContent() {
        // The request carries no body parameters.
        RequestParams params = new RequestParams("http://203.0.113.1/notice/noticeUser");
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserAgreementBean bean = new Gson().fromJson(result, UserAgreementBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                // result -1 is the server's refusal; its msg is shown and tv_content is left
                // unchanged.
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                // Html.fromHtml turns the notice markup into styled text. This chain reads data
                // and notice without null checks once result is not -1.
                tv_content.setText(Html.fromHtml(bean.getData().getNotice().getNotice_content()));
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
                // The dialog is closed on every outcome, including cancel.
                dialog.dismiss();
            }
        });

    }
}
