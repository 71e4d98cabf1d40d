// Stand-in for the Mob SDK entry point (com.mob.MobSDK) that ShareSDK needs: registering the app
// with the Mob service is not rebuilt, so init does nothing (and checks no key).
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
    }
}
