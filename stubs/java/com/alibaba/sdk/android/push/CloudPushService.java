// Stand-in for the Aliyun push SDK's service interface (com.alibaba.sdk.android.push.CloudPushService);
// noonesdk.LocalCloudPushService implements it.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void setPushIntentService(Class service);

    void turnOnPushChannel(CommonCallback callback);

    void turnOffPushChannel(CommonCallback callback);
}
