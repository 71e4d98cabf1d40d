package com.brinovio.eapilpanorama.extendview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay with a rectangle (the motion detection area, in view pixels) that the user drags
 * around inside the view.
 */
public class CropView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frameRect = new RectF();
    private boolean isCropAreaChange = false;
    private float lastX, lastY;

    public CropView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, so the line looks alike on every screen, e.g. 6 px at
        // density 3.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    /**
     * Until a rectangle is set, the middle half of the view is used.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps a rectangle that was set before layout; only an empty one gets the default.
        if (frameRect.isEmpty()) {
            // E.g. 800x600 gives 200,150 to 600,450.
            frameRect.set(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f);
        }
    }

    public RectF getFrameRect() {
        // Returns the live rectangle, not a copy; changing it changes what is drawn.
        return frameRect;
    }

    public void setFrameRectf(RectF rect) {
        frameRect.set(rect);
        invalidate();
    }

    public boolean isCropAreaChange() {
        return isCropAreaChange;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(frameRect, paint);
    }

    /**
     * A drag that starts inside the rectangle moves it, kept within the view; other touches go to
     * the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!frameRect.contains(event.getX(), event.getY())) {
                    // Returning false on down means this view gets no further events of the
                    // gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamped so the rectangle stays inside: left never below 0 and right never past
                // the width; the same holds for dy vertically.
                float dx = Math.max(-frameRect.left, Math.min(getWidth() - frameRect.right, event.getX() - lastX));
                float dy = Math.max(-frameRect.top, Math.min(getHeight() - frameRect.bottom, event.getY() - lastY));
                frameRect.offset(dx, dy);
                isCropAreaChange = true;
                invalidate();
                break;
        }
        // Saved on every event, down included, so the first move is measured from the press.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
