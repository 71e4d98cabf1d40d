/*
 * Passes drawing and size changes to an AViewRenderer. onSizeChanged hands it the new width and
 * height after the base view's own handling, onDraw hands it the canvas, and with no renderer set
 * neither does anything more.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that an AViewRenderer draws into.
 */
public class AView extends View {
    private AViewRenderer renderer;

    public AView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAViewRender(AViewRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (renderer != null) {
            renderer.onLayoutchange(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer != null) {
            renderer.onRender(canvas);
        }
    }
}
