/*
 * Composes and submits one feedback entry made of up to 300 characters of text and up to four
 * gallery photos. The text watcher trims the text and updates the remaining count. The gallery
 * callback and the thumbnail-click removal keep img_count matched to the photo list. addFeedback
 * sends the text, the token and each photo as a multipart post, and on success it resets the whole
 * form. The header buttons open the history list and CareActivity.
 */
package com.selverix.Activity.feedback;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.selverix.Activity.care.CareActivity;
import com.selverix.Base.BaseActivity;
import com.selverix.Bean.BaseBean;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feedback_add)
public class FeedbackAddActivity extends BaseActivity {

    @ViewInject(R.id.img_back)  //      返回
    private ImageView img_back;
    @ViewInject(R.id.tv_more)   //      更多
    private TextView tv_more;
    @ViewInject(R.id.tv_history)    //      历史记录
    private TextView tv_history;
    @ViewInject(R.id.et_content)    //      反馈内容
    private EditText et_content;
    @ViewInject(R.id.tv_word)   //      剩余字数
    private TextView tv_word;
    @ViewInject(R.id.recycler_img)  //      图片列表
    private RecyclerView recycler_img;
    @ViewInject(R.id.img_add)   //      添加照片
    private ImageView img_add;
    @ViewInject(R.id.tv_next)   //      下一步
    private TextView tv_next;

    /**
     * Only afterTextChanged does any work. It enforces the length limit and updates the
     * remaining-count label.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text over 300 characters is cut back to its first 300 and the cursor is moved to the
            // end. That setText runs the watcher again, which then sees exactly 300 and shows 0
            // characters left. For example, a paste that reaches 305 ends at 300.
            if (300 - s.length() < 0) {
                showToast("您最多只能输入300字");
                et_content.setText(s.subSequence(0, 300));
                et_content.setSelection(300);
            }
            else {
                // For example, 120 characters typed leaves 180 in the label.
                tv_word.setText("您还能输入" + (300 - s.length()) + "个字");
            }
        }
    };

    /**
     * The selected photos, in the order they were added. The same list object is passed to the
     * thumbnail adapter in setImages, and submission reads it for the upload.
     */
    private List<PhotoInfo> list;
    private BaseQuickAdapter<PhotoInfo, BaseViewHolder> adapter;

    /**
     * Number of photos currently selected. It is capped at 4 by the add button and the gallery
     * limit, and it decides whether the add button is shown.
     */
    private int img_count = 0;
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // New picks are appended after the earlier ones. When the total reaches 4, the add
            // button is hidden so no more can be requested.
            if (resultList != null) {
                list.addAll(resultList) ;
                adapter.notifyDataSetChanged();
                img_count += resultList.size();
                if (img_count >= 4) {       //        限制图片数量为4
                    img_add.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showToast(errorMsg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // setImages must run before any gallery result arrives, because the callback uses both
        // list and adapter.
        setImages();
        et_content.addTextChangedListener(textWatcher);
    }

    @Event(value = {R.id.img_back, R.id.tv_history, R.id.tv_more, R.id.img_add, R.id.tv_next})
    private void onClick(View v) {
        if (fastClick()) {
            switch (v.getId()) {
                case R.id.img_back:     //      返回
                    finish();
                    break;
                case R.id.tv_history:       //          历史记录
                    startActivity(FeedbackActivity.class);
                    break;
                case R.id.tv_more:          //          更多
                    startActivity(CareActivity.class);
                    break;
                case R.id.img_add:
                    // The gallery is asked for at most the remaining slots. For example, with 1
                    // photo already chosen it allows 3 more.
                    if (img_count >= 4) {
                        showToast("您最多只能上传四张图片");
                    } else {
                        GalleryFinal.openGalleryMuti(1001, 4 - img_count, mOnHanlderResultCallback);
                    }
                    break;
                case R.id.tv_next:          //       下一步
                    addFeedback();
                    break;
            }
        }
    }

    private void addFeedback() {
        final String content = et_content.getText().toString();
        // Text is required. Photos alone cannot be sent.
        if (EmptyUtils.isEmpty(content)) {
            showToast("请输入内容");
            return;
        }

        final LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        final RequestParams params = new RequestParams("http://203.0.113.10/feedback/addFeedback");
        // Each selected photo is attached as a "files" part read from its local path.
        if (EmptyUtils.isNotEmpty(list)) {
            for (PhotoInfo info : list) {
                params.addBodyParameter("files", new File(info.getPhotoPath()));
            }
        }
        params.addBodyParameter("feedback_content", content);
        params.addBodyParameter("user_token", CacheUtils.getString("user_token"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                final BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(baseBean)) {
                    showToast("网络异常");
                    return;
                }

                // A result of -1 shows the server's message and leaves the form as it was, so the
                // user can try again.
                if (baseBean.getResult() == -1) {
                    showToast(baseBean.getMsg());
                    return;
                }

                // On success the photos, the count and the text are cleared and the add button is
                // shown again. Emptying the text runs the watcher, which then shows 300 characters
                // left.
                showToast("反馈成功！");
                list.clear();
                adapter.notifyDataSetChanged();
                img_count = 0;
                img_add.setVisibility(View.VISIBLE);
                et_content.setText("");
            }

            @Override
            public void onError(Throwable thr, boolean arg1) {
                showToast();
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * Creates the empty photo list and its horizontal thumbnail adapter. Tapping a thumbnail
     * removes it.
     */
    private void setImages() {
        list = new ArrayList<>();
        adapter = new BaseQuickAdapter<PhotoInfo, BaseViewHolder>(R.layout.recycler_feedback_img, list) {
            @Override
            protected void convert(BaseViewHolder helper, final PhotoInfo item) {
                x.image().bind((ImageView) helper.getView(R.id.img_feedback), item.getPhotoPath());
            }
        };

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Removes the tapped photo from the adapter and frees one slot, so the add button
                // is shown again.
                adapter.remove(position);
                // The check keeps img_count from dropping below zero.
                if (img_count > 0) {
                    img_count--;
                    img_add.setVisibility(View.VISIBLE);
                }
            }
        });

        recycler_img.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.HORIZONTAL, false));
        recycler_img.setAdapter(adapter);
    }
}
