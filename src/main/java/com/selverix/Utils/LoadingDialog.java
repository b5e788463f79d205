/*
 * Loading dialog built entirely in code by Builder. create() lays out a dark, translucent vertical
 * box holding a spinner and the message, and makes the window background transparent. The single
 * cancelable flag controls both back-press and outside-touch cancelling. The dialog keeps its
 * message view in tvMessage.
 */
package com.selverix.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and a message; its view is built in code.
 */
public class LoadingDialog extends Dialog {

    /**
     * Set only by Builder.create; a dialog made through the public constructor alone leaves it
     * null.
     */
    private TextView tvMessage;

    public LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String message;
        /**
         * Defaults to true, so without setCancelable(false) the dialog closes on back or on a
         * touch outside.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            // This must come before setContentView, because requestWindowFeature throws once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // 16dp converted to pixels: at density 2.0 this is 32 px, and the message gets half of
            // it as top padding.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(padding, padding, padding, padding);
            // An alpha of CC makes the black about 80 percent opaque.
            layout.setBackgroundColor(Color.parseColor("#CC000000"));

            ProgressBar progressBar = new ProgressBar(context);
            layout.addView(progressBar);

            dialog.tvMessage = new TextView(context);
            dialog.tvMessage.setTextColor(Color.WHITE);
            dialog.tvMessage.setGravity(Gravity.CENTER);
            dialog.tvMessage.setPadding(0, padding / 2, 0, 0);
            dialog.tvMessage.setText(message);
            layout.addView(dialog.tvMessage);

            dialog.setContentView(layout);
            if (dialog.getWindow() != null) {
                // Clears the default window frame, so only the dark box is visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(cancelable);
            // The same flag drives outside-touch cancelling, so the two behaviours cannot be set
            // apart through Builder.
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
