// Stand-in for the Bugly crash reporter (com.tencent.bugly.crashreport.CrashReport): reporting
// crashes to the Bugly service is not rebuilt, so initCrashReport installs nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
    }

    public static class UserStrategy {
        private String appVersion;
        private String appPackageName;

        public UserStrategy(Context context) {
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }
    }
}
