/*
 * Lets the user type a comment and post it for the post id from the launching intent, together
 * with the cached user id. A publish tap passes through fastClick before saveComment runs.
 * saveComment rejects empty text and sends the request. On a result of 1 it returns the data to
 * the caller under the extra key bean with result code 101 and closes. A result of -1 shows the
 * server message, and a network error shows the no-argument toast.
 */
package com.selverix.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类描述：添加评论
 **/
@ContentView(R.layout._activity_add_comment)
public class CommentAddActivity extends BaseActivity {

    @ViewInject(R.id.et_comment_content)
    TextView et_comment_content;

    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_publish)
    TextView tv_publish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }


    @Event({R.id.img_back, R.id.tv_publish})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                //返回键
                finish();
                break;
            // Only publish is gated by fastClick; a tap it rejects sends nothing, while back
            // always closes the screen.
            case R.id.tv_publish:
                //发布按钮
                if (fastClick()) {
                    saveComment();
                }
                break;
        }
    }

    /**
     * 发布评论
     */
    private void saveComment() {
        //获取评论内容
        String content = et_comment_content.getText().toString();

        if (EmptyUtils.isEmpty(content)) {
            //判断评论内容是否为空
            showToast("请输入评论内容");
            return;
        }

        // Read when the comment is sent rather than in onCreate; a missing extra gives 0, which is
        // sent as the post id unchanged.
        Integer postId = getIntent().getIntExtra("post_id",0); //评论帖子id
        String userId = CacheUtils.getString("user_id"); //评论用户id
        RequestParams params = new RequestParams("http://203.0.113.1/comment/addComment");
        params.addParameter("comment_post",postId);
        params.addBodyParameter("comment_content", content);
        params.addBodyParameter("comment_user", userId);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                log(json);
                // Only -1 and 1 are handled; any other result code leaves the screen open with no
                // message.
                CommentAddBean bean = new Gson().fromJson(json, CommentAddBean.class);
                //请求失败，展示错误信息
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                if (bean.getResult() == 1) {
                    //返回数据有效
                    showToast("评论发布成功！");
                    Intent intent=new Intent();
                    intent.putExtra("bean",bean.getData());
                    // A caller that started this screen for a result gets code 101 and finds the
                    // new comment in the bean extra.
                    setResult(101,intent);
                    finish();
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
