package com.brinovio.eapilpanorama.utility;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves a gesture alone once it has moved sideways further than the
 * touch slop, so a list row can be swiped open without starting a refresh.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private int touchSlop;
    private float downX;
    private boolean isHorizontal;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start x is recorded for every new gesture, and the sideways flag is cleared.
                downX = ev.getX();
                isHorizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once sideways, the gesture stays sideways even if the finger comes back.
                // Returning false leaves the moves to the child row.
                if (isHorizontal || Math.abs(ev.getX() - downX) > touchSlop) {
                    isHorizontal = true;
                    return false;
                }
                break;
        }
        // Vertical moves, and moves within the slop, go through the normal refresh handling.
        return super.onInterceptTouchEvent(ev);
    }
}
