/*
 * Settings screen for the signed-in user: it shows the avatar and nickname passed in the launching
 * Intent and lets the user rename, upload a new avatar, open the password screen, clear the app
 * cache or log out. Renaming goes through an AlertView dialog built by showInput, whose fields
 * alertView, editText and inputMethodManager are then used by onItemClick, onDismiss and
 * closeKeyboard, so those depend on the dialog having been shown. A picked avatar comes back
 * through onActivityResult with request code 101 and is uploaded by editIcon; each server call
 * posts the cached user_id behind a loading dialog.
 */
package com.selverix.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.selverix.Base.BaseActivity;
import com.selverix.Bean.BaseBean;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.DataCleanUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.selverix.Utils.MyApp;
import com.google.gson.Gson;
import com.huantansheng.easyphotos.EasyPhotos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity acts as both the item-click listener and the dismiss listener of the rename dialog.
 */
@ContentView(R.layout._activity_setting)
public class UserSettingActivity extends BaseActivity implements OnItemClickListener, OnDismissListener {
    @ViewInject(R.id.tv_out)
    private TextView tv_out;
    @ViewInject(R.id.img_icon)
    private ImageView img_icon;
    @ViewInject(R.id.include_name)
    private View include_name;
    @ViewInject(R.id.include_password)
    private View include_password;
    @ViewInject(R.id.include_data)
    private View include_data;
    /**
     * Not injected: init finds them inside the included name and cache rows, so they stay null
     * until init runs.
     */
    private TextView tv_data;
    private TextView tv_name;

    /**
     * Set only by the gallery callback below, before its path is uploaded.
     */
    private PhotoInfo photoInfo;
    private InputMethodManager inputMethodManager;
    private EditText editText;
    private AlertView alertView;
    /**
     * Current nickname and server-relative avatar path from the Intent; name is updated after a
     * successful rename, so the dialog and the unchanged-name check use the new value.
     */
    private String name;
    private String icon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        icon = intent.getStringExtra("icon");
        init();
    }

    /**
     * Clicks on all six views arrive here and are ignored unless fastClick() returns true.
     */
    @Event(value = {R.id.tv_out, R.id.img_back, R.id.img_icon, R.id.include_password, R.id.include_data, R.id.include_name})
    private void onClick(View view) {
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_out:
                    // Logging out removes the cached user_id, closes this screen and opens the
                    // login screen.
                    CacheUtils.remove("user_id");
                    finish();
                    startActivity(LoginActivity.class);
                    break;
                case R.id.img_icon:
                    // Opens the photo picker with request code 101, the value onActivityResult
                    // waits for.
                    EasyPhotos.createAlbum(UserSettingActivity.this, false, MyImageEngine.getInstance())
                            .setFileProviderAuthority("com.huantansheng.easyphotos.demo.fileprovider")
                            .start(101);
                    break;
                case R.id.include_password:
                    startActivity(UserPasswordActivity.class);
                    break;
                case R.id.include_name:
                    showInput();
                    break;
                case R.id.include_data:
                    DataCleanUtils.clearAllCache(MyApp.getContext());
                    // The size label is set to 0KB directly rather than measured again after
                    // clearing.
                    tv_data.setText("0KB");
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored; only the first returned path is
        // uploaded.
        if (resultCode == RESULT_OK && requestCode == 101) {
            ArrayList<String> resultPaths = data.getStringArrayListExtra("keyOfEasyPhotosResultPaths");
            // 使用已选择的图片
            if (EmptyUtils.isEmpty(resultPaths) || EmptyUtils.isEmpty(resultPaths.get(0))) {
                showToast("内存异常，请稍后重试");
                return;
            }
            editIcon(resultPaths.get(0));
        }
    }

    /**
     * Each included row has tv_left, tv_middle and tv_right; the name and cache rows reveal their
     * middle text, while the password row only gets a label.
     */
    private void init() {

        // The avatar path from the Intent is relative, so the server base is prefixed.
        x.image().bind(img_icon, "http://203.0.113.10" + icon, getCircleOption());

        TextView tv_left = include_name.findViewById(R.id.tv_left);
        tv_left.setText("昵称");
        tv_name = include_name.findViewById(R.id.tv_middle);
        tv_name.setVisibility(View.VISIBLE);
        tv_name.setText(name);
        TextView tv_right = include_name.findViewById(R.id.tv_right);
        tv_right.setText("修改");


        tv_left = include_password.findViewById(R.id.tv_left);
        tv_left.setText("修改密码");

        tv_left = include_data.findViewById(R.id.tv_left);
        tv_left.setText("清除缓存");
        tv_data = include_data.findViewById(R.id.tv_middle);
        tv_data.setVisibility(View.VISIBLE);
        tv_data.setText(DataCleanUtils.getCacheSize(MyApp.getContext()));
        // tv_right is reused for the cache row and restyled as an orange rounded button.
        tv_right = include_data.findViewById(R.id.tv_right);

        tv_right.setText("清除缓存");
        tv_right.setTextColor(ContextCompat.getColor(this, R.color.orange));
        tv_right.setPadding(10, 5, 10, 5);
        tv_right.setBackgroundResource(R.drawable.bg_circle_orange_white);


    }

    /**
     * Builds a new dialog each time, with a cancel button and one confirm button, and pre-fills
     * the field with the current name.
     */
    private void showInput() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        alertView = new AlertView("请输入要修改的昵称", null, "取消", null, new String[]{"完成"}, this, AlertView.Style.Alert, this);
        ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.widget_alert_edit, null);
        editText = extView.findViewById(R.id.etName);
        editText.setText(name);
        // While the field has focus and the input method is active, the dialog is lifted by 120 so
        // the keyboard does not cover it; losing focus puts it back.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isOpen = inputMethodManager.isActive();
                alertView.setMarginBottom(isOpen && hasFocus ? 120 : 0);
                System.out.println(isOpen);
            }
        });
        alertView.addExtView(extView);
        alertView.show();
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Only clicks from the current rename dialog count. A non-cancel press hides the keyboard
        // first, then sends nothing for an empty entry or one equal to the current name. Example:
        // with name "Ann", confirming "Ann" or an empty field makes no request.
        if (o == alertView) {
            if (position != AlertView.CANCELPOSITION) {
                closeKeyboard();
                String str = editText.getText().toString();
                if (EmptyUtils.isEmpty(str))
                    return;
                if (str.equals(name))
                    return;
                editName(str);
            }
        }
    }

    @Override
    public void onDismiss(Object o) {
        closeKeyboard();
    }

    /**
     * Needs showInput to have run, since it uses the editText window token and alertView; it also
     * resets the lift set by the focus listener.
     */
    private void closeKeyboard() {
        inputMethodManager.hideSoftInputFromWindow((editText).getWindowToken(), 0);
        alertView.setMarginBottom(0);
    }

    /**
     * On success both the name field and the shown label are updated; on a -1 result the old name
     * stays.
     */
    private void editName(String userName){
        LoadingDialog dialog = showLoadingDialog();
        dialog.show();

        RequestParams params = new RequestParams("http://203.0.113.10/tests/editName");
        params.addBodyParameter("user_id", CacheUtils.getString("user_id"));
        params.addBodyParameter("user_name",userName);

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                BaseBean bean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                } else if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                name = userName;
                tv_name.setText(name);
                showToast("昵称修改成功");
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
     * Sends the picked image file along with the user_id; on success the avatar view shows the
     * local file path instead of reloading the image from the server.
     */
    private void editIcon(String imgUrl) {

        LoadingDialog dialog = showLoadingDialog();
        dialog.show();

        RequestParams params = new RequestParams("http://203.0.113.10/tests/editIcon");
        params.addBodyParameter("user_id", CacheUtils.getString("user_id"));
        params.addBodyParameter("file", new File(imgUrl));

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                BaseBean bean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                } else if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                x.image().bind(img_icon, imgUrl, getCircleOption());
                showToast("头像设置成功");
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
     * Handles a GalleryFinal pick the same way as onActivityResult: the first photo's path is
     * checked, then passed to editIcon.
     */
    @SuppressWarnings("deprecation")
    private GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                photoInfo = resultList.get(0);
                if (EmptyUtils.isEmpty(photoInfo) || EmptyUtils.isEmpty(photoInfo.getPhotoPath())) {
                    showToast("内存异常，请稍后重试");
                    return;
                }
                editIcon(photoInfo.getPhotoPath());
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showToast(errorMsg);
        }
    };
}
