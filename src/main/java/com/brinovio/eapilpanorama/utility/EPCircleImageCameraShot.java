package com.brinovio.eapilpanorama.utility;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Round image that shows a picture loaded from a URL (the user's photo).
 */
public class EPCircleImageCameraShot extends EPCircleImageView {

    /**
     * Only the XML-inflation constructor exists.
     */
    public EPCircleImageCameraShot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads url in the background through the ImageLoader that EPApplication sets up and shows it
     * when it arrives. The other arguments are not needed for that.
     */
    public void pullDeivceShotUrl(String url, Context context, String name, int count) {
        // This returns at once; the picture appears later, after ImageLoader has fetched it.
        ImageLoader.getInstance().displayImage(url, this);
    }
}
