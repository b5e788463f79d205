// Stand-in for the Android-AlertView library (not served here): a dialog with a title, a
// message, optional extra views and word buttons, shown centred (Alert) or at the bottom
// (ActionSheet).
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Button positions given to the listener: cancel is CANCELPOSITION (-1); the destructive words
 * are 0, 1, ... and the other words continue after them. Every button closes the dialog first,
 * then calls the listener (which may be null) with this AlertView as {@code o}.
 */
public class AlertView {

    public enum Style { ActionSheet, Alert }

    public static final int CANCELPOSITION = -1;

    private final Context context;
    private final Style style;
    private final OnItemClickListener listener;
    private final Dialog dialog;
    private final LinearLayout box;
    private final LinearLayout extViews;
    private final FrameLayout.LayoutParams contentParams;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        this.context = context;
        this.style = style == null ? Style.Alert : style;
        this.listener = listener;

        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(rounded(Color.WHITE));
        if (title != null) {
            TextView t = text(title, 17, Color.BLACK);
            t.setTypeface(Typeface.DEFAULT_BOLD);
            box.addView(t);
        }
        if (msg != null) {
            box.addView(text(msg, 14, Color.DKGRAY));
        }
        extViews = new LinearLayout(context);
        extViews.setOrientation(LinearLayout.VERTICAL);
        extViews.setPadding(dp(16), dp(8), dp(16), dp(8));
        box.addView(extViews);

        List<TextView> words = new ArrayList<>();
        int position = 0;
        for (String[] group : new String[][]{destructive, others}) {
            if (group == null) continue;
            for (String word : group) {
                words.add(button(word, group == destructive ? Color.RED : Color.rgb(0x00, 0x7A, 0xFF), position++));
            }
        }
        TextView cancelButton = cancel == null ? null : button(cancel, Color.GRAY, CANCELPOSITION);

        boolean row = this.style == Style.Alert && words.size() + (cancelButton == null ? 0 : 1) <= 2;
        if (row && cancelButton != null) {
            words.add(0, cancelButton); // cancel sits at the left of a button row
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (TextView b : words) {
            if (buttons.getChildCount() > 0) {
                buttons.addView(line(row));
            }
            buttons.addView(b, row ? new LinearLayout.LayoutParams(0, dp(48), 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
        if (!words.isEmpty()) {
            box.addView(line(false));
            box.addView(buttons);
        }

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!row && cancelButton != null) {
            // A list of words: cancel stands apart below them.
            cancelButton.setBackground(rounded(Color.WHITE));
            cancelButton.setTypeface(Typeface.DEFAULT_BOLD);
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
            cancelParams.topMargin = dp(8);
            column.addView(cancelButton, cancelParams);
        }
        contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(side(), side(), side(), side());
        FrameLayout root = new FrameLayout(context);
        root.addView(column, contentParams);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        setCancelable(false);
    }

    /** Whether a back press or a touch outside closes the dialog (without calling the listener). */
    public AlertView setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /** Adds a view (for example an input field) between the message and the buttons. */
    public AlertView addExtView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        extViews.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /** Lifts the dialog's content by this many pixels (room for the soft keyboard). */
    public AlertView setMarginBottom(int marginBottom) {
        contentParams.bottomMargin = marginBottom + side();
        box.requestLayout();
        return this;
    }

    public void show() {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        if (style == Style.Alert) {
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        } else {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    // ---- building blocks ----

    private TextView button(String word, int color, final int position) {
        TextView b = text(word, 16, color);
        b.setPadding(0, 0, 0, 0);
        b.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onItemClick(AlertView.this, position);
            }
        });
        return b;
    }

    private TextView text(String s, int sp, int color) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        t.setPadding(dp(16), dp(12), dp(16), dp(4));
        return t;
    }

    /** A thin separator: vertical between buttons of a row, horizontal otherwise. */
    private View line(boolean vertical) {
        View v = new View(context);
        v.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        v.setLayoutParams(vertical ? new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return v;
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(8));
        return d;
    }

    /** An action sheet keeps a small gap to the screen edges. */
    private int side() {
        return dp(style == Style.Alert ? 0 : 8);
    }

    private int dp(int v) {
        return (int) (v * context.getResources().getDisplayMetrics().density);
    }
}
