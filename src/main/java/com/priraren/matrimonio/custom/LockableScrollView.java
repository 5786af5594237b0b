/*
 * ScrollView whose scrolling can be switched off with setScrollable. While it is locked, the view
 * neither intercepts nor handles the ACTION_DOWN that starts a gesture, so children get the touch
 * and the scroll view does not follow the drag. It also holds a separate couldScroll flag behind a
 * getter and a setter.
 */
package com.priraren.matrimonio.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public final class LockableScrollView extends ScrollView {

    public final boolean getCouldScroll() {
        return this.couldScroll;
    }

    public final void setCouldScroll(boolean couldScroll) {
        this.couldScroll = couldScroll;
    }

    /**
     * Defaults to true, so the view scrolls normally until setScrollable(false) is called.
     */
    private boolean scrollable = true;
    private boolean couldScroll;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Returning false on ACTION_DOWN while locked leaves the gesture to children; every other
        // action still goes through the base logic.
        return ev.getAction() == MotionEvent.ACTION_DOWN
                && !this.scrollable
                ? false
                : super.onInterceptTouchEvent(ev);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent ev) {


        // Not consuming ACTION_DOWN tells the framework this view does not want the gesture, so
        // the later MOVE events are not delivered here.
        return ev.getAction() == MotionEvent.ACTION_DOWN
                && !this.scrollable
                ? false
                : super.onTouchEvent(ev);
    }

    public final void setScrollable(boolean enabled) {
        this.scrollable = enabled;
    }

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
