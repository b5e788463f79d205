/*
 * A profile tab that switches between a logged-out view, showing only the login button, and a
 * logged-in view with avatar and name. It decides on each resume from the cached user id. When an
 * id exists, checkUser posts it and, on a result of 1, loads the avatar as a circle and sets the
 * name. The parsed reply is kept in mineBean, which the avatar tap needs before it can open
 * UserSettingActivity with the name and icon. The other taps open the login, my-posts and
 * my-comments screens.
 */
package com.selverix.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseFragment;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类描述：个人中心
 **/
@ContentView(R.layout._fragment_mine)
public class MyFragment extends BaseFragment {
    @ViewInject(R.id.img_icon)
    private ImageView img_icon;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_login)
    private TextView tv_login;
    private String user_id;
    /**
     * Replaced by every checkUser reply that parses, whatever its result code, and not cleared
     * when the user id disappears; while it is null, the avatar tap only shows the no-argument
     * toast.
     */
    private MineBean mineBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the @ContentView layout and binds the @ViewInject fields here, so the
        // views exist before onResume changes their visibility.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Event(value = {R.id.img_icon, R.id.tv_login,R.id.rl_post,R.id.rl_comment})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_icon:
                // Once any checkUser reply has been parsed, this tap goes on to read getData for
                // the name and icon passed to the edit screen.
                if (EmptyUtils.isEmpty(mineBean)) {
                    showToast();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", mineBean.getData().getUser_name());
                    bundle.putString("icon", mineBean.getData().getUser_icon());
                    //跳转个人中心编辑页
                    startActivity(UserSettingActivity.class, bundle);
                }
                break;
            case R.id.tv_login:
                //  跳转至登录页
                startActivity(LoginActivity.class);
                break;
            case R.id.rl_post:
                //  我的帖子
                startActivity(MyPostActivity.class);
                break;
            case R.id.rl_comment:
                //  我的评论
                startActivity(MyCommentActivity.class);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so returning from LoginActivity after a successful login switches
        // to the logged-in view and fetches the profile again.
        user_id = CacheUtils.getString("user_id");
        if (EmptyUtils.isEmpty(user_id)) {
            //没有用户信息
            img_icon.setVisibility(View.GONE);
            tv_name.setVisibility(View.GONE);
            tv_login.setVisibility(View.VISIBLE);
        } else {
            //有用户信息
            img_icon.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.VISIBLE);
            tv_login.setVisibility(View.GONE);
            checkUser(user_id);
        }
    }

    /**
     * @param userId: 用户id
     *                获取用户信息
     */
    private void checkUser(String userId) {
        //读取用户资料，拼接网络请求
        RequestParams params = new RequestParams("http://203.0.113.1/post/user");
        params.addBodyParameter("user_id", userId);
        final LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                mineBean = new Gson().fromJson(s, MineBean.class);
                if (EmptyUtils.isEmpty(mineBean)) {
                    showToast();
                } else {
                    if (mineBean.getResult() == -1) {
                        showToast(mineBean.getMsg());
                    } else {
                        if (mineBean.getResult() == 1) {
                            ImageOptions options = new ImageOptions.Builder().setCircular(true).build();
                            // The avatar URL is the server address followed directly by user_icon
                            // with no separator added; the raw user_icon is what the avatar tap
                            // later passes on as icon.
                            x.image().bind(img_icon, "http://203.0.113.1" + mineBean.getData().getUser_icon(), options);
                            tv_name.setText(mineBean.getData().getUser_name());
                        }
                    }
                }
            }

            // A network error shows no message and leaves the views as they were; onFinished still
            // dismisses the loading dialog.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }
}
