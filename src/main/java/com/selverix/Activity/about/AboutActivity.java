/*
 * Shows the about screen with a fixed version label. Taps on its rows open the user agreement or
 * the privacy page, or close the screen.
 */
package com.selverix.Activity.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverix.Activity.user.RegisterAgreementActivity;
import com.selverix.Base.BaseActivity;
import com.selverix.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_version)
    TextView tv_version;
    @ViewInject(R.id.tv_update)
    TextView tv_update;
    @ViewInject(R.id.rl_user)
    RelativeLayout rl_user;
    @ViewInject(R.id.rl_secret)
    RelativeLayout rl_secret;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The version shown is this literal, so it has to be changed here by hand.
        tv_version.setText("V 1.0");
    }

    /**
     * A single handler serves four views, wired by xUtils after inject. A click only acts when
     * fastClick() returns true. tv_update has no case of its own, so it reaches default and
     * nothing happens.
     */
    @Event({R.id.img_back, R.id.tv_update, R.id.rl_user, R.id.rl_secret})
    private void onClick(View view) {
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.rl_user: //用户协议
                    startActivity(RegisterAgreementActivity.class);
                    break;
                case R.id.rl_secret://隐私政策
                    startActivity(AboutSecretActivity.class);
                    break;
                default:
                    break;
            }
        }
    }
}
