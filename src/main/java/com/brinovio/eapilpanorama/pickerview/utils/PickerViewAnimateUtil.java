/*
 * Maps a gravity value to a slide-in or slide-out animation resource for picker views; only bottom
 * gravity has one, and every other gravity returns -1.
 */
package com.brinovio.eapilpanorama.pickerview.utils;

import android.view.Gravity;

import com.brinovio.eapilpanorama.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.ep_slide_in_bottom : R.anim.ep_slide_out_bottom;
        }
        return INVALID;
    }
}
