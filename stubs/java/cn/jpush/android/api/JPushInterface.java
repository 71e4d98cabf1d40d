// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): init and the alias are kept
// locally (no network), and deliverMessage hands a custom message to the app the way JPush would,
// as the MESSAGE_RECEIVED broadcast to the app's package.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static Context appContext;
    private static String alias;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        alias = null;
    }

    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void clearAllNotifications(Context context) {
        // Custom messages show no notification here, so there is none to clear.
    }

    /** A custom message sent to an alias; false when JPush is not started or the alias is not this app's. */
    public static boolean deliverMessage(String toAlias, String message) {
        Context context;
        synchronized (JPushInterface.class) {
            if (appContext == null || alias == null || !alias.equals(toAlias)) {
                return false;
            }
            context = appContext;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
        return true;
    }
}
