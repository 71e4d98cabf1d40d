// Stand-in for the Aliyun push SDK's entry point (com.alibaba.sdk.android.push.noonesdk.PushServiceFactory):
// hands out the one LocalCloudPushService.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static LocalCloudPushService service;

    public static synchronized void init(Context context) {
        if (service == null || !service.isFor(context)) {
            service = new LocalCloudPushService(context);
        }
    }

    public static synchronized CloudPushService getCloudPushService() {
        return service;
    }
}
