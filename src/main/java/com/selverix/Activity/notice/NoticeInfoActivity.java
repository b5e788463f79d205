/*
 * Shows one notice's title, time, image and HTML content, fetched by the id passed in the
 * "notice_id" intent extra. On success the content is first set as HTML without images. A
 * background thread then parses it again with imgGetter, which downloads each embedded image. The
 * finished text is posted back through handler and replaces the first version.
 */
package com.selverix.Activity.notice;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.Bean.NoticeInfoBean;
import com.selverix.R;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_notice_info)
public class NoticeInfoActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    private ImageView img_back;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_content)
    private TextView tv_content;

    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    @ViewInject(R.id.img_icon)
    private ImageView img_icon;

    private String notice_id = null;

    /**
     * Created in initData on the main thread, so Runnables posted to it run there and may touch
     * the views.
     */
    private Handler handler = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initData();
    }

    @Event({R.id.img_back})
    private void onClick(View v) {
        if (!fastClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    public void initData() {
        handler = new Handler();
        notice_id = getIntent().getStringExtra("notice_id");
        // Without an id nothing is requested: a generic toast is shown and the screen stays empty.
        if (EmptyUtils.isEmpty(notice_id)) {
            showToast();
            return;
        }
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params = new RequestParams("http://203.0.113.1/notice/noticeInfo");
        params.addParameter("notice_id",notice_id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                final NoticeInfoBean bean = new Gson().fromJson(result, NoticeInfoBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                tv_time.setText(bean.getData().getNotice_time());
                tv_title.setText(bean.getData().getNotice_title());
                //图文混排的数据
                tv_content.setText(Html.fromHtml(bean.getData().getNotice_content()));
                x.image().bind(img_icon, "http://203.0.113.1" + bean.getData().getNotice_src());
                //图文混排的数据二次更新
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Spanned text = Html.fromHtml(bean.getData().getNotice_content(), imgGetter, null);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tv_content.setText(text);
                            }
                        });
                    }
                }).start();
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

    /**
     * Html.fromHtml calls this once for each image tag. source is taken as a path relative to the
     * server, and the image is read synchronously, so this must run off the main thread.
     */
    Html.ImageGetter imgGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            URL url;
            try {
                url = new URL("http://203.0.113.1" + source);
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream stream = url.openStream()) {
                    drawable = Drawable.createFromResourceStream(getResources(), null, stream, "src", null);
                }

            } catch (Exception e) {
                // Any failure while building the URL, reading or decoding gives null. The
                // exception stays here, so the rest of the HTML is still parsed.
                return null;
            }
            if (drawable == null) {
                return null;
            }
            // A new Drawable has empty bounds. Setting them to its intrinsic size, for example
            // 0,0,320,180 for a 320 by 180 drawable, makes it take that much room in the text.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };
}
