/*
 * Reports a click as too fast when it comes within 600 ms of the previous call anywhere in the
 * app; every call moves the shared timestamp, so taps 500 ms apart all stay blocked.
 */
package com.brinovio.eapilpanorama.utility.utils;

public class EPNoFastClickUtils {

    private static long lastClickTime=0;

    private static final int spaceTime=600;

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isAllowClick;
        if (currentTime - lastClickTime > spaceTime) {
            isAllowClick = false;
        } else {
            isAllowClick = true;
        }
        lastClickTime = currentTime;
        return isAllowClick;
    }


}
