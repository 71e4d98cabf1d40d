// Stand-in for the Aliyun push SDK's Huawei channel (com.alibaba.sdk.android.push.register.HuaWeiRegister).
// There is no vendor channel here: messages come through the Aliyun channel only.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
