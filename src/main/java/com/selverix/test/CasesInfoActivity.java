/*
 * Shows the title, time, content and result of one case, fetched from the server by the integer id
 * passed in the launching intent. onCreate reads the id, and only a non-zero id leads to initData.
 * initData posts the id, and its success callback fills the four injected text views from the
 * parsed CasesInfoBean. A zero id, an empty parse or a network error shows the no-argument toast
 * instead, and the back image closes the screen.
 */
package com.selverix.test;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.R;
import com.selverix.Utils.EmptyUtils;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类描述：案例详情
 **/
@ContentView(R.layout._activity_cases_info)
public class CasesInfoActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.tv_result)
    private TextView tv_result;
    /**
     * Set once in onCreate; 0 means "absent", because getIntExtra returns the default 0 when the
     * extra is missing, so a case whose id is 0 can never be loaded.
     */
    private int cases_id; //接收上级界面传递值

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initData, because the success callback writes to the
        // @ViewInject fields, which stay null until inject binds them.
        x.view().inject(this);
        //接收上级界面传递值
        cases_id = getIntent().getIntExtra("cases_id", 0);
        //校验值是否为空
        if (cases_id == 0) {
            showToast();
        } else {
            initData();
        }
    }

    @Event({R.id.img_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * 获取案例详情信息
     */
    private void initData() {
        RequestParams params = new RequestParams("http://203.0.113.1/cases/details");
        params.addParameter("cases_id", cases_id);
        // The request is asynchronous, so the views keep the layout's own text until onSuccess
        // runs.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CasesInfoBean bean = new Gson().fromJson(s, CasesInfoBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                // Result codes are checked one at a time: -1 shows the server message, 1 shows the
                // data, and any other value falls through with no toast and no change to the
                // views.
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                if (bean.getResult() == 1) {
                    // A result of 1 with no data object shows the fixed hint and leaves the four
                    // views untouched.
                    if (EmptyUtils.isEmpty(bean.getData())) {
                        showToast("暂无法条内容信息，请稍后重试");
                    } else {
                        tv_title.setText(bean.getData().getCases_title());
                        tv_time.setText(bean.getData().getCases_time());
                        tv_content.setText(bean.getData().getCases_content());
                        tv_result.setText(bean.getData().getCases_result());
                    }
                }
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

            }
        });
    }
}
