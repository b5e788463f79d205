// Stand-in for the Android-PickerView library (not served here): the bottom dialog shared by
// the pickers: a bar with the cancel word (left) and the submit word (right) above the wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BasePickerView {

    protected final Context context;
    private final String cancelText;
    private final String submitText;

    BasePickerView(Context context, String cancelText, String submitText) {
        this.context = context;
        this.cancelText = cancelText == null ? "取消" : cancelText;
        this.submitText = submitText == null ? "确定" : submitText;
    }

    /** The wheels, built anew for each show(). */
    abstract View createPickers();

    /** The submit word was pressed (the dialog is already closed). */
    abstract void onSubmit(View submit);

    public void show() {
        // This stub always opens a new Dialog; the Android-PickerView library by default attaches
        // the picker to the activity's decor view and uses a dialog only when asked to.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
        TextView cancel = word(cancelText);
        TextView submit = word(submitText);
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1)); // pushes submit right
        bar.addView(submit);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            onSubmit(v);
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(createPickers(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    private TextView word(String text) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextSize(16);
        t.setTextColor(Color.rgb(0xFF, 0x8C, 0x00));
        t.setGravity(Gravity.CENTER);
        t.setPadding(pad, pad / 2, pad, pad / 2);
        return t;
    }
}
