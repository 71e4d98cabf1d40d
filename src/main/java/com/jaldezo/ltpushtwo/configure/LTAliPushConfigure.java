package com.jaldezo.ltpushtwo.configure;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class LTAliPushConfigure {

    private static final String ACTION_DEBUG_INFO = "com.jaldezo.ltpushtwo.DEBUG_INFO";

    public static boolean DEBUG_MODE = false;

    /**
     * Set by LTAliPushServices.setDebugMode; debug info is sent through it.
     */
    public static Context applicationContext;

    /**
     * Alarm-registration server; a setting, loopback unless ep.alarm.set.url is given.
     */
    public static String getAlarmSetUrl() {
        // The property is read on every call, so setting it later takes effect on the next
        // request.
        return System.getProperty("ep.alarm.set.url", "http://127.0.0.1/pda_mao_api.php");
    }

    /**
     * Passes a debug line to the app as a local broadcast (extra "debug_info").
     */
    public static void sendDebugInfo(String info) {
        // Debug lines are dropped until applicationContext is set.
        if (applicationContext != null) {
            Intent intent = new Intent(ACTION_DEBUG_INFO);
            intent.putExtra("debug_info", info);
            // It is a local broadcast, so only receivers inside this app get it.
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
        }
    }
}
