/*
 * A text view that shows three ellipsized lines and switches between that and its full height on
 * each click. It animates the maxLines property between the collapsed count and the measured line
 * count. toggle flips the state, measures the text through fullLineCount, starts the animator and
 * tells the listener at once, before the animation ends. setExpanded jumps to a state without
 * animating. Each change of state first cancels any running animator, so two animators never
 * compete for maxLines.
 */
package com.priraren.matrimonio.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewExpandableAnimation extends AppCompatTextView {

    public interface OnStateChangeListener {
        void onExpandedChange(boolean isExpanded);
    }

    /**
     * This is the cap while collapsed and also the start or end point of every animation.
     */
    private static final int COLLAPSED_LINES = 3;
    private static final long DURATION = 300L;

    private boolean expanded;
    private OnStateChangeListener listener;
    private ObjectAnimator animator;

    public TextViewExpandableAnimation(Context context) {
        super(context);
        init();
    }

    public TextViewExpandableAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewExpandableAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setExpanded(boolean expanded) {
        cancelAnimation();
        this.expanded = expanded;
        // setMaxLines comes after the cancel, so the cancelled animator's end callback cannot
        // leave a different cap in place.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void toggle() {
        cancelAnimation();
        expanded = !expanded;
        // This is captured so the end listener knows which direction its own animation ran.
        final boolean expanding = expanded;
        // getLineCount() is capped by maxLines while ellipsized, so measure all lines.
        int lines = fullLineCount();
        int start;
        int target;
        if (expanding) {
            start = COLLAPSED_LINES;
            // For example, 7 measured lines animate from 3 to 7; if the count is 0, the target is
            // unbounded.
            target = lines > 0 ? lines : Integer.MAX_VALUE;
        } else {
            // Starting at no fewer than 3 keeps short text from animating upward on collapse: 2
            // lines give a run from 3 to 3.
            start = Math.max(lines, COLLAPSED_LINES);
            target = COLLAPSED_LINES;
        }
        // The property name makes the animator call setMaxLines on every frame.
        animator = ObjectAnimator.ofInt(this, "maxLines", start, target);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once fully expanded, the cap is lifted, so later text or width changes are not
                // clipped at the measured count.
                if (expanding && expanded) {
                    setMaxLines(Integer.MAX_VALUE);
                }
            }
        });
        animator.start();
        if (listener != null) {
            listener.onExpandedChange(expanding);
        }
    }

    private int fullLineCount() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before layout the width is 0 or less, so the method falls back to getLineCount, which
        // maxLines caps.
        if (width <= 0 || getText() == null) {
            return getLineCount();
        }
        // It uses the view's own paint, spacing and padding, so the count matches what the view
        // would draw with no line limit.
        StaticLayout layout = new StaticLayout(getText(), getPaint(), width,
                Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(),
                getIncludeFontPadding());
        return layout.getLineCount();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
