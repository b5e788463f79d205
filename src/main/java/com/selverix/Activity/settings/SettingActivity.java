/*
 * Shows the signed-in user's account settings and lets them edit them. On every resume, init
 * labels the generic rows, posts the stored user_token to the setup endpoint and fills the avatar,
 * nickname, label and Alipay rows from the reply. Row taps do one of several things: open other
 * settings screens, log out by removing user_token, clear the cache, or start one of two edit
 * flows. The nickname flow is a dialog whose done button calls editName. The avatar flow is a
 * gallery or camera pick whose callback calls editIcon. The dialog, keyboard manager and edit box
 * are fields set by showInput, and later handlers read them.
 */
package com.selverix.Activity.settings;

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
import com.selverix.Activity.user.ChooseActivity;
import com.selverix.Base.BaseActivity;
import com.selverix.Bean.BaseBean;
import com.selverix.Bean.UserSettingBean;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.DataCleanUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.selverix.Utils.MyApp;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements both AlertView listener interfaces so the activity itself can be passed as the click
 * and dismiss listener of the nickname dialog built in showInput.
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements OnItemClickListener, OnDismissListener {

    @ViewInject(R.id.img_back)
    private ImageView img_back;                                 // 返回按钮
    @ViewInject(R.id.img_icon)
    private ImageView img_icon;                                 // 用户头像
    /**
     * Not injected: init looks these up inside the included rows on each resume, and tv_data is
     * overwritten there with the current cache size.
     */
    private TextView tv_name, tv_data;                          // 用户名，数据
    @ViewInject(R.id.tv_out)
    private TextView tv_out;                                   // 退出
    @ViewInject(R.id.include_name)
    private View include_name;                                 // 昵称
    @ViewInject(R.id.include_label)
    private View include_label;                                // 标签
    @ViewInject(R.id.include_zfb)
    private View include_zfb;                                  // 支付宝
    /**
     * Also found by init inside included rows: tv_label and tv_zfb are right-hand texts, while
     * tv_zfb_tel is the middle text shown only once a bound Alipay phone comes back.
     */
    private TextView tv_label, tv_zfb, tv_zfb_tel;             // 标签，支付宝，支付宝信息
    @ViewInject(R.id.include_tb)
    private View include_tb;                                   // 授权
    private TextView tv_tb;                                    // 授权
    @ViewInject(R.id.include_tel)
    private View include_tel;                                  // 手机
    @ViewInject(R.id.include_password)
    private View include_password;                             // 密码
    @ViewInject(R.id.include_data)
    private View include_data;                                 // 清除缓存
    /**
     * Nickname last confirmed by the server, set from the setup reply and after a successful
     * editName; it prefills the dialog and lets onItemClick skip a request when the entry is
     * unchanged.
     */
    private String user_name;                                   // 用户名

    /**
     * These three are created by showInput, and closeKeyboard dereferences all of them, so
     * onItemClick and onDismiss rely on the dialog having been shown first.
     */
    private InputMethodManager inputMethodManager;
    private AlertView alertView;
    private EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refreshes the rows after returning from the
        // label, Alipay, phone or password screens, at the cost of one setup request per resume.
        init();
    }

    @Event(value = {R.id.img_back, R.id.img_icon, R.id.tv_out, R.id.include_name, R.id.include_label, R.id.include_zfb,
            R.id.include_tb, R.id.include_tel, R.id.include_password, R.id.include_data})
    private void onClick(View v) {
        // The tap is handled only when fastClick from BaseActivity returns true; otherwise it is
        // dropped.
        if (fastClick()) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_icon:
                    chooseIcon();
                    break;
                case R.id.tv_out:
                    // Removing the cached token is the logout; finishing before starting
                    // ChooseActivity keeps this screen off the back stack.
                    CacheUtils.remove("user_token");
                    finish();
                    startActivity(ChooseActivity.class);
                    break;
                case R.id.include_name:             // 昵称
                    showInput();
                    break;
                case R.id.include_label:            // 标签
                    startActivity(LabelActivity.class);
                    break;
                case R.id.include_zfb:                  // 支付宝
                    startActivity(ZfbActivity.class);
                    break;
                case R.id.include_tel:                  // 手机
                    startActivity(TelActivity.class);
                    break;
                case R.id.include_password:            // 密码
                    startActivity(PasswordActivity.class);
                    break;
                case R.id.include_data:                 // 清除缓存
                    DataCleanUtils.clearAllCache(MyApp.getContext());
                    // The size label is set to 0KB directly instead of measuring the cache again.
                    tv_data.setText("0KB");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds the left, middle and right TextViews of each included row, then fetches the settings
     * and fills them in; since it runs on each resume, the loading dialog appears each time the
     * screen returns.
     */
    private void init() {
        ((TextView) include_name.findViewById(R.id.tv_left)).setText("昵称");
        tv_name = (TextView) include_name.findViewById(R.id.tv_middle);

        ((TextView) include_label.findViewById(R.id.tv_left)).setText("我的标签");
        tv_label = (TextView) include_label.findViewById(R.id.tv_right);

        ((TextView) include_zfb.findViewById(R.id.tv_left)).setText("支付宝绑定");
        tv_zfb = (TextView) include_zfb.findViewById(R.id.tv_right);
        tv_zfb_tel = (TextView) include_zfb.findViewById(R.id.tv_middle);

        ((TextView) include_tb.findViewById(R.id.tv_left)).setText("淘宝授权");
        tv_tb = (TextView) include_tb.findViewById(R.id.tv_right);

        ((TextView) include_tel.findViewById(R.id.tv_left)).setText("修改手机号");

        ((TextView) include_password.findViewById(R.id.tv_left)).setText("修改密码");

        ((TextView) include_data.findViewById(R.id.tv_left)).setText("清除缓存");
        tv_data = (TextView) include_data.findViewById(R.id.tv_middle);
        tv_data.setVisibility(View.VISIBLE);
        tv_data.setText(DataCleanUtils.getCacheSize(MyApp.getContext()));
        TextView tv = (TextView) include_data.findViewById(R.id.tv_right);
        tv.setText("清除缓存");
        tv.setTextColor(ContextCompat.getColor(this, R.color.orange));
        // setPadding takes raw pixels, so this 10 by 5 inset does not scale with screen density.
        tv.setPadding(10, 5, 10, 5);
        tv.setBackgroundResource(R.drawable.bg_circle_orange_white);

        // 请求
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams entity = new RequestParams("http://203.0.113.10/user/setup");
        entity.addBodyParameter("user_token", CacheUtils.getString("user_token"));
        x.http().post(entity, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserSettingBean userSettingBean = new Gson().fromJson(result, UserSettingBean.class);
                // Gson returns null for an empty reply body; that case shows the generic toast.
                if (EmptyUtils.isEmpty(userSettingBean)) {
                    showToast();
                    return;
                }
                // A result of -1 marks a server-side failure and its msg is shown; any other value
                // is handled as success.
                if (userSettingBean.getResult() == -1) {
                    showToast(userSettingBean.getMsg());
                    return;
                }
                // The reply holds a server-relative icon path, so the host is prefixed before
                // binding with the options from getCircleOption.
                x.image().bind(img_icon, "http://203.0.113.10" + userSettingBean.getData().getUser_icon(), getCircleOption());
                tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(userSettingBean.getData().getUser_name());
                ((TextView) include_name.findViewById(R.id.tv_right)).setText("修改");
                // The label row reports set or unset from user_gender alone.
                if (EmptyUtils.isEmpty(userSettingBean.getData().getUser_gender())) {
                    tv_label.setText("未设置");
                } else {
                    tv_label.setText("已设置");
                }
                // An empty user_pay_tel means no Alipay binding; otherwise the number is also
                // shown in the row's middle text.
                if (EmptyUtils.isEmpty(userSettingBean.getData().getUser_pay_tel())) {
                    tv_zfb.setText("未绑定");
                } else {
                    tv_zfb.setText("已绑定");
                    tv_zfb_tel.setVisibility(View.VISIBLE);
                    tv_zfb_tel.setText(userSettingBean.getData().getUser_pay_tel());
                }
                ((TextView) include_tel.findViewById(R.id.tv_right)).setText("修改");
                ((TextView) include_password.findViewById(R.id.tv_right)).setText("修改");
                ((TextView) include_name.findViewById(R.id.tv_right)).setText("修改");
                // Stored so the nickname dialog can be prefilled and a repeated entry detected.
                user_name = userSettingBean.getData().getUser_name();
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
                // onFinished runs after success, error or cancellation, so the loading dialog is
                // dismissed on each path.
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a new AlertView on each call. It has a cancel button, a single done button and the
     * activity as both listeners. An inflated edit box, prefilled with user_name, is attached to
     * it.
     */
    private void showInput() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        alertView = new AlertView("请输入要修改的昵称", null, "取消", null, new String[]{"完成"}, this, AlertView.Style.Alert, this);
        ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.widget_alert_edit, null);
        editText = (EditText) extView.findViewById(R.id.etName);
        editText.setText(user_name);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isOpen = inputMethodManager.isActive();
                // When the edit box gains focus while the input method is active, the dialog is
                // raised by 120 so the keyboard does not cover it; losing focus puts it back at 0.
                alertView.setMarginBottom(isOpen && hasFocus ? 120 : 0);
                System.out.println(isOpen);
            }
        });

        alertView.addExtView(extView);
        alertView.show();
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Reacts only to the nickname dialog; AlertView reports the cancel button as position -1,
        // so any other position is the done button.
        if (o == alertView) {
            // -1 是取消按钮
            if (position != -1) {
                closeKeyboard();
                String str = editText.getText().toString();
                // An empty entry or one equal to user_name sends nothing: with user_name "Amy",
                // confirming "Amy" returns here after only closing the keyboard.
                if (EmptyUtils.isEmpty(str)) {
                    return;
                }
                if (str.equals(user_name)) {
                    return;
                }
                editName(str);
            }
        }
    }

    @Override
    public void onDismiss(Object o) {
        // Dismissal hides the keyboard and resets the dialog margin, which again needs the fields
        // set by showInput.
        closeKeyboard();
    }

    // 关闭软键盘
    private void closeKeyboard() {
        // Uses the edit box's window token, so editText must already exist.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        alertView.setMarginBottom(0);
    }

    private void chooseIcon() {
        String[] arrays = {"相册", "拍照"};
        // Position 0 opens the album and 1 the camera; request codes 1001 and 1000 reach the
        // shared callback, which does not read them.
        showPopup(arrays, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    GalleryFinal.openGallerySingle(1001, mOnHandlerResultCallback);           // 相册
                } else if (position == 1) {
                    GalleryFinal.openCamera(1000, mOnHandlerResultCallback);                 // 拍照
                }
            }
        });
    }

    /**
     * Shared result handler for both pickers: only the first photo in the list is used, and its
     * path is uploaded as the new avatar.
     */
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
    private PhotoInfo photoInfo;

    /**
     * Posts the new nickname with the token. user_name and the row change only on success, so a
     * failed request leaves the old name to prefill the next dialog.
     */
    private void editName(final String str) {
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams entity = new RequestParams("http://203.0.113.10/user/editName");
        entity.addBodyParameter("user_token", CacheUtils.getString("user_token"));
        entity.addBodyParameter("user_name", str);
        x.http().post(entity, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(baseBean)) {
                    showToast();
                    return;
                }
                if (baseBean.getResult() == -1) {
                    showToast(baseBean.getMsg());
                    return;
                }
                user_name = str;
                tv_name.setText(user_name);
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
     * Sends the file at path as the file body parameter along with the token. On success, the
     * avatar is rebound from that local file instead of being reloaded from the server.
     */
    private void editIcon(final String path) {
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams entity = new RequestParams("http://203.0.113.10/user/updateIcon");
        entity.addBodyParameter("user_token", CacheUtils.getString("user_token"));
        entity.addBodyParameter("file", new File(path));
        x.http().post(entity, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(baseBean)) {
                    showToast();
                    return;
                }
                if (baseBean.getResult() == -1) {
                    showToast(baseBean.getMsg());
                    return;
                }
                x.image().bind(img_icon, path, getCircleOption());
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

}
