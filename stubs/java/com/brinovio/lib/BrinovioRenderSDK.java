// Stand-in for the panorama render SDK's entry point (com.brinovio.lib.BrinovioRenderSDK): holds the
// callback BrinovioRender reports to. It checks no app key and reports no authorisation.
package com.brinovio.lib;

import android.content.Context;

public class BrinovioRenderSDK {
    private static final BrinovioRenderSDK INSTANCE = new BrinovioRenderSDK();
    private volatile BrinovioSDKCallback callback;

    public static BrinovioRenderSDK getInstace() {
        return INSTANCE;
    }

    public void initBrinovioRenderSDK(Context context, String appKey, BrinovioSDKCallback callback) {
        this.callback = callback;
    }

    public void setBrinovioRenderSDKCallback(BrinovioSDKCallback callback) {
        this.callback = callback;
    }

    BrinovioSDKCallback getCallback() {
        return callback;
    }
}
