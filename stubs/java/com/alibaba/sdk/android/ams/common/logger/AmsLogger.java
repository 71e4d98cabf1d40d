// Stand-in for the Aliyun push SDK's logger (com.alibaba.sdk.android.ams.common.logger.AmsLogger):
// writes to the Android log under the given tag.
package com.alibaba.sdk.android.ams.common.logger;

import android.util.Log;

public class AmsLogger {
    private final String tag;

    private AmsLogger(String tag) {
        this.tag = tag;
    }

    public static AmsLogger getLogger(String tag) {
        return new AmsLogger(tag);
    }

    public void e(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
