// Stand-in for the panorama render SDK's callback (com.brinovio.lib.BrinovioSDKCallback); BrinovioRender
// calls it on the main thread.
package com.brinovio.lib;

import android.graphics.Bitmap;

public interface BrinovioSDKCallback {
    void onAuthSuccess();

    void onAuthFailed();

    void onSaveFileSuccess();

    void onSaveFileSuccessWithBitmap(Bitmap bitmap);

    void onLoadTemplateSuccess();

    void onLoadTemplateFailed();

    void onAppKeyExpired();

    void onRenderFirstFrameSuccess();

    void onMarkerPicCallback(Bitmap bitmap);

    void onAutoCallFailed();

    void onAutoCalSuccess(String template);
}
