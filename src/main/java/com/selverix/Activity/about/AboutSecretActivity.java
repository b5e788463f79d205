/*
 * Fetches the privacy notice from a server and shows it as formatted HTML, with a loading dialog
 * while the request runs. onCreate fetches it once, and the refresh icon fetches it again through
 * the same getContent.
 */
package com.selverix.Activity.about;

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

@ContentView(R.layout.activity_user_register_agreement)
public class AboutSecretActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_content)
    TextView tv_content;
    @ViewInject(R.id.img_refresh)
    ImageView img_refresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        getContent();
    }

    /**
     * A click only acts when fastClick() returns true. Each refresh starts a new request with its
     * own dialog.
     */
    @Event({R.id.img_back, R.id.img_refresh})
    private void onClick(View view) {
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_refresh:
                    getContent();
                    break;
            }
        }
    }

    /**
     * Posts with no parameters and handles the reply in the callback. The dialog opens before the
     * request and closes in onFinished, which xUtils calls when the request ends, so it closes
     * after success and after error alike.
     */
    private void getContent() {
        String path = "http://203.0.113.10/notice/noticeSecret";
        RequestParams params = new RequestParams(path);
        LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {//请求结果
                Gson gson = new Gson();
                // An empty parse gives the generic toast. A result of -1 shows the server's msg.
                // Any other result is treated as success, and its notice_content is rendered.
                UserAgreementBean responseBean = gson.fromJson(result, UserAgreementBean.class);
                if (EmptyUtils.isEmpty(responseBean)) showToast();
                else {
                    if (responseBean.getResult() == -1) {
                        showToast(responseBean.getMsg());
                    } else {
                        String str = responseBean.getData().getNotice().getNotice_content();
                        // Html.fromHtml turns the markup into styled text, so tags in the notice
                        // appear as formatting, not as raw text.
                        tv_content.setText(Html.fromHtml(str));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure shows only the generic toast; any text shown before stays on screen.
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
}
