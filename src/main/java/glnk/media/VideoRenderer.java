package glnk.media;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

/**
 * Base class for a video renderer.
 */
public abstract class VideoRenderer
{

    /**
     * Video renderer types.
     */
    /* Render video on SurfaceView */
    public final static int RENDERER_SURFACE = 1;
    /* Render video on View */
    public final static int RENDERER_VIEW = 2;

    /**
     * Stored for subclasses. This base class never calls it.
     */
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    /**
     * Attach video renderer to player.
     *
     * @param playerContext Player handle.
     *
     * @return 0 on success, -1 on failure.
     */
    int setPlayerRenderer(long playerContext)
    {
        // The base class cannot attach to a player and always reports failure. Subclasses override
        // this to attach.
        return -1;
    }

    /**
     * Start video rendering
     */
    public int start()
    {
        // Always returns -1 here, so a renderer that does not override start() reports failure.
        return -1;
    }

    /**
     * Stop video rendering
     */
    public void stop()
    {
        // do nothing
    }

    /**
     * Get current video frame and store it as a bitmap
     */
    public Bitmap getFrame()
    {
        // The base class has no frame and returns null, so callers must handle null.
        return null;
    }

    /**
     * Get video width
     */
    public int getVideoWidth()
    {
        // Size is 0 unless a subclass reports the real dimensions.
        return 0;
    }

    /**
     * Get video height
     */
    public int getVideoHeight()
    {
        return 0;
    }


    /**
     * Clear screen
     */
    public void clearScreen()
    {
        //do nothing
    }

    /**
     * Release the renderer
     */
    public abstract void release();

    /**
     * Get view for rendering
     */
    public abstract View getView();

    /**
     * Lock the renderer
     */
    int lockRenderer()
    {
        // Lock and unlock both return -1 in the base class, so callers see failure unless a
        // subclass overrides them.
        return -1;
    }

    /**
     * Unlock the renderer
     */
    int unlockRenderer()
    {
        return -1;
    }


    /**
     * Set onVideoSizeChangedListener to get notified when the video's size is changed.
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
    {
        mOnVideoSizeChangedListener = listener;
    }

    public void setDirection(int nDirection)
    {
    }

    public void setYuyanAuth(int nAuth) {
        // Logs at error level on every call and otherwise does nothing.
        Log.e("java VideoRenderer", "nAuth = " + nAuth);
    }

    public void setSupportYuyan(boolean supportYuyan, int nCamDirection) {
    }

    public boolean isSupportYuyan() {
        return false;
    }

    public void releaseYuyan() {
    }

    public void setCruise(boolean bIsCruise)
    {
    }

    public interface OnVideoSizeChangedListener
    {
        /**
         * Called when the video's dimensions become known or have changed.
         *
         * @param mp the <code>VideoRenderer</code> object
         *               whose video size changed
         * @param width the new video width
         * @param height the new video height
         */
        public void onVideoSizeChanged (VideoRenderer mp, int width, int height);
    }
}
