// Stand-in for the panorama render SDK's empty callback (com.brinovio.lib.SimpleSDKCallback), which
// callers extend to override a single method.
package com.brinovio.lib;

import android.graphics.Bitmap;

/**
 * Gives each callback an empty body, so a subclass overrides only the events it needs.
 */
public class SimpleSDKCallback implements BrinovioSDKCallback {
    @Override
    public void onAuthSuccess() {
    }

    @Override
    public void onAuthFailed() {
    }

    @Override
    public void onSaveFileSuccess() {
    }

    @Override
    public void onSaveFileSuccessWithBitmap(Bitmap bitmap) {
    }

    @Override
    public void onLoadTemplateSuccess() {
    }

    @Override
    public void onLoadTemplateFailed() {
    }

    @Override
    public void onAppKeyExpired() {
    }

    @Override
    public void onRenderFirstFrameSuccess() {
    }

    @Override
    public void onMarkerPicCallback(Bitmap bitmap) {
    }

    @Override
    public void onAutoCallFailed() {
    }

    @Override
    public void onAutoCalSuccess(String template) {
    }
}
