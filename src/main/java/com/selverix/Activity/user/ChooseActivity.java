/*
 * Screen for choosing how to sign in or register. The close icon finishes it, tv_register opens
 * RegisterInviteActivity, and tv_phone opens LoginPasswordActivity.
 */
package com.selverix.Activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_register_choose)
public class ChooseActivity extends BaseActivity {

    @ViewInject(R.id.img_close)
    ImageView img_close;

    @ViewInject(R.id.tv_register)
    TextView tv_register;

    @ViewInject(R.id.tv_phone)
    TextView tv_phone;

    @ViewInject(R.id.tv_wx)
    TextView tv_wx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Registered through addActivity after injection has bound the views, as LoginCodeActivity
        // also does.
        addActivity(this);
    }

    @Event(value = {R.id.img_close,R.id.tv_register,R.id.tv_phone,R.id.tv_wx})
    private void onClick(View view){
        // Clicks are handled only when fastClick lets them through.
        if(fastClick()){
            switch (view.getId()){
                case R.id.img_close:
                    finish();
                    break;

                case R.id.tv_register:
                    startActivity(RegisterInviteActivity.class);
                    break;

                case R.id.tv_phone:
                    startActivity(LoginPasswordActivity.class);
                    break;

            }
        }
    }
}
