/*
 * Touch handling runs in two stages. onInterceptTouchEvent records the down point and the
 * surface's current offset, and takes the gesture from the children once checkDragStart sees a
 * sideways drag. onTouchEvent then moves the surface and, on release, snaps it open or closed.
 * open and close keep isOpen and call the listeners only when the state actually changes;
 * BaseSwipeAdapter relies on this to track the open row.
 */
package com.brinovio.eapilpanorama.utility.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * List row whose last child (the surface) is dragged to the left to show the first child (the
 * bottom view, e.g. a delete button at the right). The bottom view is hidden while the row is
 * closed, so it takes no touches. A tap on a closed row is passed to the list as an item click; a
 * tap on an open row closes it.
 */
public class SwipeLayout extends FrameLayout {

    private List<SwipeListener> swipeListeners = new ArrayList<>();
    private int touchSlop;
    /**
     * downTranslation lets a drag that starts on an open row continue from that row's current
     * offset instead of from zero.
     */
    private float downX, downY, downTranslation;
    private boolean isDragging, isOpen;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    public void addSwipeListener(SwipeListener l) {
        swipeListeners.add(l);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after inflation because the children exist only then. checkDragStart makes the
        // bottom view visible again when a drag begins.
        getBottomView().setVisibility(INVISIBLE);
    }

    private void open() {
        // The surface slides from wherever the drag left it; the bottom view's full width is the
        // open offset.
        getSurfaceView().animate().translationX(-getBottomView().getWidth());
        if (!isOpen) {
            isOpen = true;
            for (SwipeListener l : swipeListeners) {
                l.onOpen(this);
            }
        }
    }

    public void close(boolean smooth) {
        if (smooth) {
            // The bottom view is hidden only when the slide back ends, so it stays visible while
            // the surface covers it again.
            getSurfaceView().animate().translationX(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    getBottomView().setVisibility(INVISIBLE);
                }
            });
        } else {
            // The running animation is cancelled first, so that an open animation cannot move the
            // surface out again after the reset.
            getSurfaceView().animate().cancel();
            getSurfaceView().setTranslationX(0);
            getBottomView().setVisibility(INVISIBLE);
        }
        // Listeners hear onClose only on an open-to-closed change, so closing a row that is
        // already closed is silent.
        if (isOpen) {
            isOpen = false;
            for (SwipeListener l : swipeListeners) {
                l.onClose(this);
            }
        }
    }

    /**
     * Starts a drag once the finger has moved further sideways than the touch slop and than it
     * moved up or down.
     */
    private boolean checkDragStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // Example: with a slop of 8 px, a move of 10 px sideways and 4 px down starts a drag. A
        // move of 10 px sideways and 12 px down does not, so the list can still scroll.
        if (!isDragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            isDragging = true;
            // This stops the list from claiming the rest of the gesture as a scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
            getBottomView().setVisibility(VISIBLE);
        }
        return isDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTranslation = getSurfaceView().getTranslationX();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true sends the rest of the gesture to onTouchEvent.
                return checkDragStart(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(ev)) {
                    // Example: bottom width 200, row open (downTranslation -200), finger moves 50
                    // px right, so x = -150. The clamp keeps the result between -200 and 0.
                    float x = downTranslation + ev.getX() - downX;
                    getSurfaceView().setTranslationX(Math.max(-getBottomView().getWidth(), Math.min(0, x)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // The row snaps open past half the width: with a width of 200, a release at
                    // -120 opens it and a release at -80 closes it.
                    if (getSurfaceView().getTranslationX() < -getBottomView().getWidth() / 2f) {
                        open();
                    } else {
                        close(true);
                    }
                } else if (isOpen) {
                    close(true);
                } else {
                    performItemClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    close(true);
                }
                break;
        }
        // Always returning true keeps MOVE and UP events coming to this layout for the gesture
        // that started on it.
        return true;
    }

    private void performItemClick() {
        ViewParent parent = getParent();
        // The loop climbs to the nearest AdapterView, because the row may be nested inside other
        // views. If there is none, or the position is invalid, the tap does nothing.
        while (parent != null && !(parent instanceof AdapterView)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(this, position, list.getItemIdAtPosition(position));
            }
        }
    }
}
