// Stand-in for the SmartRefreshLayout library (not served here): a layout around one list that
// turns a downward drag, started while the list is at its top, into a refresh request.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The list slides down with the finger (at half its speed) under a header that reads 下拉刷新,
 * then 释放立即刷新 once the slide reaches the header's height (60dp, so a 120dp drag). Letting
 * go there shows 正在刷新... and calls the listener; finishRefresh() closes the header.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener listener;
    private float downY;
    private boolean dragging;
    private boolean refreshing;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
        header.setText("下拉刷新");
        header.setVisibility(View.INVISIBLE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        setOffset(0);
        return this;
    }

    /** The list: the child that is not our header. */
    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean contentCanScrollUp() {
        View content = content();
        return content != null && content.canScrollVertically(-1);
    }

    private void setOffset(float offset) {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        header.setTranslationY(offset - headerHeight);
        header.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        if (!refreshing) {
            header.setText(offset >= headerHeight ? "释放立即刷新" : "下拉刷新");
        }
    }

    private float offsetFor(float y) {
        return Math.max(0, Math.min((y - downY) / 2, headerHeight * 2.5f));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || !isEnabled()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch: follow it ourselves.
                downY = ev.getY();
                dragging = !contentCanScrollUp();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setOffset(offsetFor(ev.getY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pulledEnough = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && offsetFor(ev.getY()) >= headerHeight;
                dragging = false;
                if (pulledEnough) startRefresh(); else setOffset(0);
                return true;
        }
        return true;
    }

    private void startRefresh() {
        if (listener == null) {
            setOffset(0);
            return;
        }
        refreshing = true;
        setOffset(headerHeight);
        header.setText("正在刷新...");
        listener.onRefresh(this);
    }
}
