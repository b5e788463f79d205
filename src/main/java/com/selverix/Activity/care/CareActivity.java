/*
 * Shows a static screen whose back button closes it and whose second button copies a fixed
 * plain-text value to the system clipboard. Views are bound by xUtils injection in onCreate, and
 * clicks on both ids go through one annotated handler.
 */
package com.selverix.Activity.care;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

@ContentView(R.layout.activity_care)
public class CareActivity extends BaseActivity {

    @ViewInject(R.id.img_back)  //      返回
    private ImageView img_back;
    @ViewInject(R.id.tv_next)   //      去关注
    private TextView tv_next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    @Event(value = {R.id.img_back, R.id.tv_next})
    private void onClick(View v) {
        // Taps are acted on only when the inherited fastClick() check returns true; otherwise the
        // click is ignored.
        if (fastClick()) {
            switch (v.getId()) {
                case R.id.img_back:
                finish();
                break;
                // Replaces whatever the clipboard held with the fixed literal under the label
                // "wx", and gives the user no toast or other feedback.
                case R.id.tv_next:
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData clipData = ClipData.newPlainText("wx", "800000000000001");

                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(clipData);
                break;
            }
        }
    }
}
