/*
 * Checks whether the calling code runs in the app's main process. It finds the entry for the
 * current pid in the running-process list and compares that entry's name with the package name;
 * any failure is logged and reported as false.
 */
package com.alibaba.sdk.android.push.common.util;

import android.app.ActivityManager;
import android.content.Context;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;

import java.util.List;

public class c
{

    protected static final String      a = c.class.getName();
    private static AmsLogger           b     = AmsLogger.getLogger(a);


    /**
     * 判断是否在主进程
     */
    public static boolean a(Context ctx)
    {

        try
        {
            ActivityManager activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processRunningList = activityManager.getRunningAppProcesses();
            final String mainProcName = ctx.getPackageName();
            final int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processRunningList)
            {
                // Both tests must pass, so a process of this app that runs under another process
                // name gives false.
                if (info.pid == myPid && mainProcName.equals(info.processName))
                {
                    return true;
                }
            }
            return false;
        }
        catch (Throwable e)
        {
            // Any Throwable ends here as false, including the one the loop raises if the process
            // list comes back null.
            b.e("Get sysInfo failed.", e);
            return false;
        }
    }

}
