package com.brinovio.eapilpanorama.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that does not page by swiping; the pages are switched by the bottom bar only.
 */
public class EPViewPager extends ViewPager {

    public EPViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves touches to the page contents.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drags are not consumed, so there is no swipe paging; setCurrentItem still switches
        // pages.
        return false;
    }
}
