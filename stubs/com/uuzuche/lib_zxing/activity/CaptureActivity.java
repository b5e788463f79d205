// Stand-in for the com.uuzuche lib_zxing library (not served here): CaptureActivity. The real
// screen scans a QR code with the camera, a device that is not here: this screen says so and
// takes the text that would have been scanned. 确定 returns {RESULT_TYPE: RESULT_SUCCESS,
// RESULT_STRING: text}; an empty field or back returns RESULT_TYPE: RESULT_FAILED.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    private EditText input;
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad * 2, pad, pad);

        TextView note = new TextView(this);
        note.setText("扫一扫：这里没有摄像头，请输入二维码的内容");
        root.addView(note);

        input = new EditText(this);
        input.setHint("二维码内容");
        input.setSingleLine(true);
        root.addView(input);

        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            setAnswer(input.getText().toString().trim());
            finish();
        });
        root.addView(ok);
        setContentView(root);
    }

    private void setAnswer(String text) {
        Bundle bundle = new Bundle();
        boolean success = !text.isEmpty();
        bundle.putInt(CodeUtils.RESULT_TYPE, success ? CodeUtils.RESULT_SUCCESS : CodeUtils.RESULT_FAILED);
        bundle.putString(CodeUtils.RESULT_STRING, success ? text : "");
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(success ? RESULT_OK : RESULT_CANCELED, data);
        answered = true;
    }

    @Override
    public void onBackPressed() {
        finish();   // always closes, also when this screen is the root of its task
    }

    @Override
    public void finish() {
        if (!answered) setAnswer("");   // closed with back: a failed scan
        super.finish();
    }
}
