/*
 * Wraps a click listener so that each wrapper passes on at most one click per 1000 ms window;
 * clicks inside the window go to throttleCallback when one is set.
 */
package com.garmedor.translate.utils;

import android.view.View;

/**
 * 自动节流的点击监听器
 */
public class ThrottledClickListener implements View.OnClickListener {
    private View.OnClickListener listener;
    private long lastClickTime = 0;
    private long intervalMs = 1000; // 默认1秒

    public ThrottledClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // lastClickTime starts at 0, so the first click always passes. The time is stored after
        // the wrapped listener returns, so a slow handler pushes the window later.
        if (System.currentTimeMillis() - lastClickTime >= intervalMs) {
            listener.onClick(v);
            lastClickTime = System.currentTimeMillis();
        } else if (throttleCallback != null) {
            throttleCallback.onThrottled();
        }
    }

    private ThrottleCallback throttleCallback;

    public interface ThrottleCallback {
        void onThrottled();
    }
}
