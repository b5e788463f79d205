/*
 * Form for writing a new post: the user picks a category, types a title and content, then submits.
 * onCreate starts initPick, which fetches the category list into list. Until that list arrives, or
 * if the fetch fails or returns nothing, the category button only shows a toast. Choosing a
 * category stores its id in post_type. addPost checks category, title and content in that order,
 * then posts them with the cached user id behind a loading dialog, and closes the screen on result
 * 1.
 */
package com.selverix.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.selverix.Base.BaseActivity;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout._activity_post_add)
public class PostAddActivity extends BaseActivity {

    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    @ViewInject(R.id.et_title)
    private EditText et_title;
    @ViewInject(R.id.et_content)
    private EditText et_content;

    /**
     * 0 means no category has been picked yet, and addPost refuses to send.
     */
    private int post_type = 0;

    /**
     * Null until initPick gets a successful, non-empty category list. Picker indexes map straight
     * into it.
     */
    private List<DomainBean.DataBean> list = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initPick();
    }

    @Event({R.id.img_back, R.id.tv_apply, R.id.tv_type})
    private void onClick(View view) {
        // A click is handled only when the base class's fastClick() returns true; otherwise the
        // tap is ignored.
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_type:
                    if (EmptyUtils.isEmpty(list)) {
                        if (EmptyUtils.isEmpty(list)) {
                            showToast("抱歉，暂时无法发帖");
                            return;
                        }
                    }
                    // The picker shows names in the same order as list, so the index it reports
                    // maps back to the same category.
                    final List<String> l = new ArrayList<>();
                    for (DomainBean.DataBean bean : list) {
                        l.add(bean.getDomain_name());
                    }
                    OptionsPickerView pvCustomOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // For example, picking the third name gives options1 = 2, and
                            // list.get(2) supplies both the label shown and the id that is sent.
                            tv_type.setText(list.get(options1).getDomain_name());
                            post_type = list.get(options1).getDomain_id();
                        }
                    })
                            .build();
                    pvCustomOptions.setPicker(l);
                    pvCustomOptions.show();
                    break;
                case R.id.tv_apply:
                    addPost();
                    break;
            }
        }
    }

    private void addPost() {
        // Checks run in this order, and only the first failing one shows its toast.
        if (post_type == 0) {
            showToast("请选择帖子类型");
            return;
        }
        String post_title = et_title.getText().toString();
        String post_content = et_content.getText().toString();
        if (EmptyUtils.isEmpty(post_title)) {
            showToast("请输入帖子标题");
            return;
        }
        if (EmptyUtils.isEmpty(post_content)) {
            showToast("请输入帖子内容");
            return;
        }

        RequestParams params = new RequestParams("http://203.0.113.10/post/addPost");
        // The dialog is shown before sending. It is dismissed in onFinished, which runs after
        // either onSuccess or onError, so both paths close it.
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        params.addBodyParameter("post_type", String.valueOf(post_type));
        params.addBodyParameter("post_title", post_title);
        params.addBodyParameter("post_content", post_content);
        params.addBodyParameter("post_user", CacheUtils.getString("user_id"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply is parsed as a DomainBean, but only its result and msg are used here.
                DomainBean bean = new Gson().fromJson(result, DomainBean.class);
                // Gson gives null for an empty body, and that case is reported as a network
                // problem.
                if (EmptyUtils.isEmpty(bean)) {
                    showToast("网络异常");
                    return;
                }
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                // Only 1 closes the form. Any other value besides -1 leaves it open with no
                // message.
                if (bean.getResult() == 1) {
                    showToast("发帖成功");
                    finish();
                }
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

    private void initPick() {
        // The same category list that PostFragment loads for its tabs.
        RequestParams params = new RequestParams("http://203.0.113.10/domain/list");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                log(result);
                DomainBean bean = new Gson().fromJson(result, DomainBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast("网络异常");
                    return;
                }
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                if (bean.getResult() == 1) {
                    // An empty category list leaves list null, so the picker keeps refusing and no
                    // post can be sent.
                    if (EmptyUtils.isEmpty(bean.getData())) {
                        showToast("抱歉，暂时无法发帖");
                        return;
                    }
                    list = bean.getData();
                }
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

            }
        });
    }
}
