package com.brinovio.eapilpanorama.utility;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Screen brightness of one window.
 */
public class EPChangeLightHelper {
    /**
     * Sets the window brightness, 0 (dark) to 255 (full).
     */
    public static void setBrightness(Activity activity, int brightness) {
        // Values above 255 give more than 1.0; a negative value gives a negative brightness, which
        // the window reads as "use the system brightness".
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The float divisor matters: integer division would give 0 for every value below 255. For
        // example, 128 gives about 0.502.
        params.screenBrightness = brightness / 255.0f;
        // Changes to the copied attributes take effect only once they are set back on the window.
        activity.getWindow().setAttributes(params);
    }
}
