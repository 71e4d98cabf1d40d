package com.brinovio.eapilpanorama.utility.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Status bar setup for full-bleed screens.
 */
public class EPNavHelpUtils {
    /**
     * Makes the status bar translucent so the screen's own title bar shows beneath it.
     */
    public static void initState(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
