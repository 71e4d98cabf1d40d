/*
 * Reads app and device information through Android's package manager and system services: the
 * app's display label, a device identifier prefixed with that label, and string values from
 * manifest meta-data. getAppToken builds on getApplicationName, and the two meta-data readers
 * return a caller-supplied default when no value is found.
 */
package com.jaldezo.ltpushtwo.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * android应用信息工具类
 */
public class PackageUtil {
    private static final String TAG = "LTAliPushServices";

    /**
     * Looks up this package's ApplicationInfo through the application context and returns its
     * label cast to String.
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * Takes the first non-empty identifier from three sources in order: the telephony device ID,
     * then the Wi-Fi MAC with colons stripped, then Settings.Secure.ANDROID_ID. The app label, cut
     * to at most seven characters, and a slash go in front, so label "MyAlarmApp" with MAC
     * "aa:bb:cc:dd:ee:ff" gives "MyAlarm/aabbccddeeff". Returns an empty string, never null, when
     * every source fails.
     */
    public static String getAppToken(Context context) {
        String deviceId = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        try {
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "getDeviceId failed", e);
        }
        if (deviceId == null || deviceId.length() <= 0) {
            WifiManager wm = (WifiManager) context.getSystemService(
                    Context.WIFI_SERVICE);
            String mac = wm != null && wm.getConnectionInfo() != null
                    ? wm.getConnectionInfo().getMacAddress() : null;
            // Android reports 02:00:00:00:00:00 when the real MAC is hidden, so that value would
            // be the same on every device and is skipped.
            if (mac != null && !"02:00:00:00:00:00".equals(mac)) {
                deviceId = mac.replace(":", "");
            }
        }
        if (deviceId == null || deviceId.length() <= 0) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        if (deviceId != null && deviceId.length() > 0) {
            String name = getApplicationName(context);
            deviceId = new StringBuilder()
                    .append(name.length() >= 8 ? name.substring(0, 7) : name)
                    .append("/")
                    .append(deviceId.trim()).toString();
        } else {
            Log.e(TAG, "phone IMEI Failed to initialize");
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * Reads meta-data from this activity's manifest entry. The default is returned when the entry
     * has no meta-data, lacks the key, or the lookup fails; a key whose value is not a string
     * gives null from getString.
     */
    public static String getMetaDataFromActivity(Activity context, String key, String defaultValue) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = context.getComponentName();

        try {
            ActivityInfo ai = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null && bundle.containsKey(key)) {
                defaultValue = bundle.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return defaultValue;
    }

    /**
     * Reads application-level meta-data and converts any value with String.valueOf, so a numeric
     * value 42 comes back as "42" where getString would give null.
     */
    public static String getMetaDataFromApplication(Context context, String key, String defaultValue) {
        Context applicationContext = context.getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        String packageName = applicationContext.getPackageName();

        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null && bundle.containsKey(key)) {
                Object value = bundle.get(key);
                defaultValue = String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException  e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return defaultValue;
    }
}
