/*
 * Lazily created singleton whose start runs a native setup; postEventFromNative only logs an error
 * and ignores the signal type it receives.
 */
package glnk.utils;

import android.util.Log;

public class CrashCatcher
{
    public final static String TAG = "CrashCatcher";

    public static int enable(boolean b)
    {
    	// Ignores its argument and always returns 0.
    	return 0;
    }

    private static CrashCatcher mInstance = null;
    public static CrashCatcher getInstance()
    {
        if (mInstance == null)
            mInstance = new CrashCatcher();
        return mInstance;
    }

    public void start()
    {
        native_setup();
    }

    private static void postEventFromNative(int signalType)
    {
    	Log.e(TAG, "postEventFromNative +++++++++++++---------------------------");
    }

    /**
     * Initialize CrashCatcher
     */
    private final static native int native_setup();
}
