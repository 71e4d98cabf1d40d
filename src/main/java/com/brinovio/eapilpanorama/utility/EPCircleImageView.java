package com.brinovio.eapilpanorama.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside the largest circle that fits it.
 */
public class EPCircleImageView extends ImageView {

    /**
     * The path is reused on every draw so that onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    /** The bitmap last given to setImageBitmap; null once a resource image is set. */
    private Bitmap bitmap;

    public EPCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        bitmap = null;
        super.setImageResource(resId);
    }

    /**
     * True when bm is the bitmap already shown, or when both are null.
     */
    public boolean isSameBitmap(Bitmap bm) {
        // This compares references, not pixels: an equal but separate Bitmap gives false.
        return bitmap == bm;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // The radius is half the shorter side. A 200x100 view gets a 50 px circle centred at (100,
        // 50), and everything outside it is cut off.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save/restore keeps the clip to the image; drawing that follows on this canvas stays
        // unclipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
