// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): knows the two platforms the
// app shares to.
package cn.sharesdk.framework;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private static final String[] PLATFORMS = {Wechat.NAME, QQ.NAME};

    public static Platform getPlatform(String name) {
        return platformNameToId(name) < 0 ? null : new Platform();
    }

    /** The platform's id, or -1 for a name that is no platform. */
    public static int platformNameToId(String name) {
        for (int i = 0; i < PLATFORMS.length; i++) {
            if (PLATFORMS[i].equals(name)) {
                return i + 1;
            }
        }
        return -1;
    }
}
