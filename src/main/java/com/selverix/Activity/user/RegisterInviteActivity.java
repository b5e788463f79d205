/*
 * Runs the invite-code step of registration, which is reached before the phone-number screen. A
 * typed code is posted to the server; on success the inviter's icon and name are shown, the check
 * button is hidden, and the next button that opens RegisterPhoneActivity appears. The QR button
 * opens a two-item popup: pick an image from the gallery, or scan with the camera. Each choice
 * starts an activity for a result under its own request code, and onActivityResult branches on
 * that code. The decoded QR text is shown in a toast.
 */
package com.selverix.Activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.OnItemClickListener;
import com.selverix.Base.BaseActivity;
import com.selverix.Bean.UserInviteBean;
import com.selverix.R;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.ImageUtil;
import com.selverix.Utils.LoadingDialog;
import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_register_invite)
public class RegisterInviteActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;

    @ViewInject(R.id.et_invite)
    EditText et_invite;

    @ViewInject(R.id.img_qr)
    ImageView img_qr;

    @ViewInject(R.id.tv_check)
    TextView tv_check;

    /**
     * Holds the inviter's icon and name; checkCode makes it visible only after the server accepts
     * the code.
     */
    @ViewInject(R.id.rl_info)
    RelativeLayout rl_info;
    @ViewInject(R.id.img_icon)
    ImageView img_icon;
    @ViewInject(R.id.tv_name)
    TextView tv_name;

    /**
     * Made visible by a successful check, at the same moment tv_check is set to GONE.
     */
    @ViewInject(R.id.tv_next)
    TextView tv_next;

    /**
     * 请求CODE
     */
    public static final int REQUEST_CODE = 111;
    /**
     * REQUEST_CODE tags the camera scanner result and REQUEST_IMAGE tags the gallery pick, so
     * onActivityResult can tell the two apart.
     */
    public static final int REQUEST_IMAGE = 112;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate so the injected views and the click binding exist before
        // any user input.
        x.view().inject(this);
        addActivity(RegisterInviteActivity.this);
    }

    @Event({R.id.img_back, R.id.img_qr, R.id.tv_check, R.id.tv_next})
    private void onClick(View view) {
        // The click is handled only when fastClick() returns true; otherwise the tap is ignored.
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_qr:
                    chooseImage();
                    break;
                case R.id.tv_check:
                    checkCode();
                    break;
                case R.id.tv_next:
                    // Moves to the phone step without passing any extras.
                    startActivity(RegisterPhoneActivity.class);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked; a null intent or null extras ends handling without a
        // message.
        if (requestCode == REQUEST_CODE) {

            //处理扫描结果（在界面上显示）
            if (null == data) return;
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // RESULT_TYPE carries success or failure. A value matching neither constant shows
            // nothing.
            if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                Toast.makeText(this, "解析结果:" + bundle.getString(CodeUtils.RESULT_STRING), Toast.LENGTH_LONG).show();
            } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == REQUEST_IMAGE) {

            if (null == data) return;
            // The gallery Uri is turned into a file path by ImageUtil, and CodeUtils decodes the
            // bitmap at that path. An exception thrown while resolving or decoding gives the same
            // failure toast as onAnalyzeFailed.
            Uri uri = data.getData();
            try {
                CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(RegisterInviteActivity.this, uri), new CodeUtils.AnalyzeCallback() {
                    @Override
                    public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                        showToast(result);
                    }

                    @Override
                    public void onAnalyzeFailed() {
                        showToast("解析二维码失败");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                showToast("解析二维码失败");
            }
        }
    }

    private void chooseImage() {
        // The popup position maps to this array: 0 is the gallery and 1 is the camera.
        String[] items = {"相册", "拍照"};
        showPopup(items, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    Intent intent = new Intent();
                    /* 开启Pictures画面Type设定为image */
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    /* 取得相片后返回本画面 */

                    startActivityForResult(intent, REQUEST_IMAGE);
                } else if (position == 1) {
                    // CaptureActivity scans live and returns its result under REQUEST_CODE.
                    Intent intent = new Intent(getApplication(), CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
    }

    private void checkCode() {
        String code = et_invite.getText().toString();
        // An empty field stops before any request is made, so the loading dialog is never shown
        // for it.
        if (EmptyUtils.isEmpty(code)) {
            showToast("请输入邀请码");
            return;
        }
        RequestParams params = new RequestParams("http://203.0.113.10/user/registerAppCode");
        params.addBodyParameter("user_code", code);
        // The dialog is shown before the POST and is dismissed only in onFinished, which the
        // callback runs after success or error.
        LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A response that parses to an empty bean gives the generic toast, and result -1
                // shows the server's message. Any other result value, for example 0, is treated as
                // success.
                UserInviteBean bean = new Gson().fromJson(result, UserInviteBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                    return;
                }
                if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                    return;
                }
                // The icon path from the response is appended to the server host, and
                // getCircleOption decides how the image is drawn.
                x.image().bind(img_icon, "http://203.0.113.10" + bean.getData().getUser_icon(), getCircleOption());
                tv_name.setText(bean.getData().getUser_name());
                rl_info.setVisibility(View.VISIBLE);
                tv_next.setVisibility(View.VISIBLE);
                tv_check.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
            }

            // Nothing happens on cancel; the dialog is still dismissed in onFinished.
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
