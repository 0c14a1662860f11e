package com.evvirio.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * The ticker: a one-line TextView whose startScroll() moves the text in from the right edge and
 * across the view, again and again, until the next startScroll().
 */
public class ScrollTextView extends TextView {

    /**
     * Scroll speed in pixels per second.
     */
    private static final int SCROLL_SPEED = 80;
    private Scroller scroller;

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(null);
    }

    /**
     * Starts one pass from just off the right edge until the text has left on the left;
     * computeScroll starts the next pass when this one ends.
     */
    public void startScroll() {
        if (scroller == null) {
            scroller = new Scroller(getContext(), new LinearInterpolator());
            setScroller(scroller);
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int distance = viewWidth + (int) getPaint().measureText(getText().toString());
        scroller.startScroll(-viewWidth, 0, distance, 0, Math.max(1, distance) * 1000 / SCROLL_SPEED);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller != null && scroller.isFinished()) {
            startScroll();
        }
    }
}
