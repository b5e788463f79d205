// Stand-in for the com.dalimao.corelibrary library (not served here): VerificationCodeInput,
// a row of one-digit boxes for an SMS code. Written from the app's callers (LoginCodeActivity,
// RegisterCodeActivity). The box count is a constant here (BOX_COUNT); the backend stand-in
// sends codes of that length.
package com.dalimao.corelibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

public class VerificationCodeInput extends LinearLayout {

    /** Number of digits in an SMS code. */
    public static final int BOX_COUNT = 4;

    public interface Listener {
        void onComplete(String content);
    }

    private final EditText[] boxes = new EditText[BOX_COUNT];
    private Listener listener;
    private boolean updating;   // guards against the watchers re-entering each other
    private boolean complete;   // the listener fires once each time the row becomes full

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = dp(4);
        for (int i = 0; i < BOX_COUNT; i++) {
            final int index = i;
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setGravity(Gravity.CENTER);
            box.setSingleLine(true);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(Color.BLACK);
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(Color.WHITE);
            frame.setStroke(dp(1), Color.GRAY);
            frame.setCornerRadius(dp(4));
            box.setBackground(frame);
            box.setPadding(pad, 0, pad, 0);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);   // fills the row height
            lp.setMargins(pad, pad, pad, pad);
            box.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
                @Override public void onTextChanged(CharSequence s, int a, int b, int c) { }
                @Override public void afterTextChanged(Editable s) {
                    onBoxChanged(index, s);
                }
            });
            // Backspace in an empty box goes back to the previous box and clears it.
            box.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN
                        || boxes[index].length() > 0 || index == 0) return false;
                boxes[index - 1].setText("");
                boxes[index - 1].requestFocus();
                return true;
            });
            boxes[i] = box;
            addView(box, lp);
        }
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    /** Keeps one digit per box: extra digits (typed or pasted) flow into the following boxes. */
    private void onBoxChanged(int index, Editable s) {
        if (updating) return;
        updating = true;
        try {
            String digits = s.toString().replaceAll("[^0-9]", "");
            String first = digits.isEmpty() ? "" : digits.substring(0, 1);
            if (!first.contentEquals(s)) s.replace(0, s.length(), first);
            int k = 1;
            for (; k < digits.length() && index + k < BOX_COUNT; k++) {
                boxes[index + k].setText(digits.substring(k, k + 1));
            }
            if (!digits.isEmpty()) {
                EditText next = boxes[Math.min(index + k, BOX_COUNT - 1)];
                next.requestFocus();
                next.setSelection(next.length());
            }
        } finally {
            updating = false;
        }
        checkComplete();
    }

    private void checkComplete() {
        StringBuilder content = new StringBuilder();
        for (EditText box : boxes) {
            if (box.length() != 1) {
                complete = false;
                return;
            }
            content.append(box.getText());
        }
        if (!complete) {
            complete = true;
            if (listener != null) listener.onComplete(content.toString());
        }
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
