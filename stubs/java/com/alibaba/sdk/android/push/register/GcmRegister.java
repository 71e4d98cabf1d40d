// Stand-in for the Aliyun push SDK's GCM channel (com.alibaba.sdk.android.push.register.GcmRegister).
// There is no vendor channel here: messages come through the Aliyun channel only.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class GcmRegister {
    public static void register(Context context, String projectNumber, String appId) {
    }
}
