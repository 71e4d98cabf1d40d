/*
 * Stores three strings (an app key, a device ID and a token) in the private preferences file
 * LTAliPushServices, with one setter and one getter per key; each getter returns an empty string
 * when its key was never saved.
 */
package com.jaldezo.ltpushtwo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 帮助类
 */

public class SharePrefsUtils {

    public static void setAppkey(Context context, String app_key) {
        // Mode 0 is Context.MODE_PRIVATE; every method opens the same file by name.
        SharedPreferences prefs = context.getSharedPreferences("LTAliPushServices", 0);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("app_key", app_key);
        // apply writes to disk in the background, but the in-memory copy updates at once, so a
        // following get in the same process already sees the new value.
        ed.apply();
    }

    public static String getAppkey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LTAliPushServices", 0);
        return prefs.getString("app_key" ,"");
    }

    public static void setAliDeviceID(Context context, String ali_device_id) {
        SharedPreferences prefs = context.getSharedPreferences("LTAliPushServices", 0);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("ali_device_id", ali_device_id);
        ed.apply();
    }

    public static String getAliDeviceID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LTAliPushServices", 0);
        return prefs.getString("ali_device_id" ,"");
    }

    public static void setImeiToken(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences("LTAliPushServices", 0);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("imei_token", value);
        ed.apply();
    }

    public static String getImeiToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LTAliPushServices", 0);
        return prefs.getString("imei_token" ,"");
    }
}
