// Stand-in for the com.ccr.swipe library (not served here): SwipeBackActivity, the
// AppCompatActivity that closes the screen on a swipe to the right that starts at the left edge.
package com.ccr.swipe.view;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

public class SwipeBackActivity extends AppCompatActivity {

    private static final float EDGE_DP = 20f;

    private boolean swipeBackEnable = true;
    private boolean tracking;
    private float downX, downY;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        tracking = false;
    }

    /**
     * A down within 20dp of the left edge followed by a move right of more than a third of the
     * width (and more sideways than vertical) finishes the activity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    tracking = downX <= EDGE_DP * getResources().getDisplayMetrics().density;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking) break;
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    int width = getWindow().getDecorView().getWidth();
                    if (width <= 0) width = getResources().getDisplayMetrics().widthPixels;
                    if (dx > width / 3f && dx > dy) {
                        tracking = false;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);   // the views under the finger let go
                        cancel.recycle();
                        finish();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
