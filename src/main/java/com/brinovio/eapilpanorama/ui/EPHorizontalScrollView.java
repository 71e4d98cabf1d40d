/*
 * Horizontal scroller that turns its resting scroll position into a time value and sends it as a
 * local broadcast with action "EP_INTENT_PULL_HISTORY". Touches are swallowed until enableScroll
 * is called. On a move, the view reports TOUCH_SCROLL and cancels any pending broadcast. On lift,
 * scrollRunnable polls every 50 ms until getScrollX stops changing, then reports IDLE. IDLE
 * schedules a TimerTask that broadcasts after 1500 ms and clears canScroll, so each further scroll
 * needs another enableScroll call.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.brinovio.core.BrinovioWeakHandler;

import java.util.Timer;
import java.util.TimerTask;

public class EPHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = "EPHorizontalScrollView";
    private ScrollViewListener mScrollViewListener;
    private Timer timer;
    private TimerTask timerTask;
    private boolean canScroll = false;
    /**
     * Last polled scroll offset. Its far-off start value makes the first poll after a lift differ
     * from it, so that poll counts as FLING. After that, it keeps the final resting offset used by
     * the time calculation.
     */
    private int currentX = -9999999;
    private LocalBroadcastManager localBroadcastManager;
    private Intent intent;
    /**
     * Full scale of the broadcast "time" value. Offsets are mapped into the range from 0 to this
     * value.
     */
    private float videoLength;
    private BrinovioWeakHandler mHandler;

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);
    }

    enum ScrollType{
        IDLE, TOUCH_SCROLL, FLING
    }
    private ScrollType scrollType = ScrollType.IDLE;
    /**
     * Compares the current offset with the one seen 50 ms earlier. If they are equal, it reports
     * IDLE and stops reposting itself; otherwise it reports FLING, stores the offset and polls
     * again.
     */
    private  Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            if (getScrollX() == currentX) {
                scrollType = ScrollType.IDLE;
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollChanged(scrollType);
                }
                mHandler.removeCallbacks(this);
                return;
            } else {
                scrollType = ScrollType.FLING;
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollChanged(scrollType);
                }
            }
            currentX = getScrollX();
            mHandler.postDelayed(this, 50);
        }
    };

    public EPHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        timer = new Timer();
        intent = new Intent();
        intent.setAction("EP_INTENT_PULL_HISTORY");
        videoLength = 50400;
        mHandler = new BrinovioWeakHandler();
        mScrollViewListener = new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollType scrollType) {
               // The width check keeps the division below from using a zero-width content size
               // before layout.
               if (scrollType == ScrollType.IDLE && this != null && getWidth() > 0) {
                   timerTask = new TimerTask() {
                       @Override
                       public void run() {
                           // Content is taken as 7 view widths, and the view's centre is mapped
                           // inversely into videoLength. For example, with width 1000 and currentX
                           // 2500: currentW = 7000, x = 3000, tempX ≈ 0.4286, so time = 50400 −
                           // 21600 = 28800. At offset 0 the same width gives 46800. This runs on
                           // the Timer's own thread, not the UI thread.
                           float temp = 7;
                           float currentW = getWidth() * 1.0f * temp;
                           float x = currentX * 1.0f + getWidth() * 1.0f / 2.0f;
                           float tempX = x / currentW ;
                           float resultX = videoLength - videoLength * tempX;
                           intent.putExtra("time", resultX);
                           localBroadcastManager.sendBroadcast(intent);
                           canScroll = false;
                       }
                   };
                   // The broadcast waits 1500 ms so that a new touch can still cancel it.
                   timer.schedule(timerTask,1500);
               }

               // A move before the delay ends drops the pending broadcast, so only a position held
               // after the last touch gets sent.
               if (scrollType == ScrollType.TOUCH_SCROLL && timerTask != null) {
                   timerTask.cancel();
                   timerTask = null;
               }
            }
        };
    }


    public void enableScroll() {
        canScroll = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While canScroll is false, events are consumed without reaching HorizontalScrollView, so
        // the view cannot be scrolled by touch.
        if (canScroll) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Lifting the finger starts the settle-polling loop that ends in IDLE.
                    mHandler.post(scrollRunnable);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // During a drag, any polling left over from an earlier lift is removed, so
                    // IDLE cannot fire while the finger is still down.
                    scrollType = ScrollType.TOUCH_SCROLL;
                    mScrollViewListener.onScrollChanged(scrollType);
                    mHandler.removeCallbacks(scrollRunnable);
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(ev);
        }
        return true;
    }



}
