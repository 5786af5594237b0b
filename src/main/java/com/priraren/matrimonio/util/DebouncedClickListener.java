/*
 * Wraps a click listener so that accepted clicks are spaced more than 500 ms apart. The timestamp
 * is static, so one click on any wrapped view also blocks the others. Example: after a click
 * accepted at 1000 ms, a click at 1400 is dropped and one at 1501 passes.
 */
package com.priraren.matrimonio.util;

import android.view.View;

public final class DebouncedClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500L;
    private static long lastClickTime;

    private final View.OnClickListener delegate;

    public DebouncedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving within MIN_CLICK_INTERVAL ms of the last accepted one are ignored
        synchronized (DebouncedClickListener.class) {
            // The test is strictly greater than, so a click exactly 500 ms after the last accepted
            // one is also dropped.
            if (System.currentTimeMillis() - lastClickTime > MIN_CLICK_INTERVAL) {
                lastClickTime = System.currentTimeMillis();
                delegate.onClick(v);
            }
        }
    }
}
