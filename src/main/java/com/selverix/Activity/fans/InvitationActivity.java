/*
 * Shows the signed-in user's invitation code both as text and as a 200 by 200 code image that is
 * generated on the device from the same string. The back button is wired with a plain
 * OnClickListener in onCreate, so unlike the other screens it does not go through fastClick().
 */
package com.selverix.Activity.fans;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.R;
import com.selverix.Utils.SpConstants;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_invitation)
public class InvitationActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.img_back)
    private ImageView img_back;     //      返回
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.iv_code)
    private ImageView img_code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        img_back.setOnClickListener(this);

        // One value read from SpConstants feeds both the label and the image, so the two always
        // show the same code.
        String user_code = SpConstants.getUserCode(this);
        tv_name.setText("邀请码：" + user_code);

        Bitmap bitmap = CodeUtils.createImage(user_code, 200, 200, null);
        img_code.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:     //  返回
                finish();
                break;
        }
    }
}
