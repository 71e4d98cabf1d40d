// Stand-in for WebRTC's org.webrtc.ContextUtils, which keeps the application context for the
// native player library.
package org.webrtc;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        // This stub keeps a null context, unlike WebRTC, which throws IllegalArgumentException.
        applicationContext = context;
    }
}
