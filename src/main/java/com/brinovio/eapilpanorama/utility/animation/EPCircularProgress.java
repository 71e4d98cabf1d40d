/*
 * Draws a 270-degree arc outline in the theme colour and turns it by redrawing itself on a timer.
 * Each onDraw advances the start angle and schedules the next frame, so it spins only while the
 * system keeps drawing it.
 */
package com.brinovio.eapilpanorama.utility.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinovio.eapilpanorama.R;

/**
 * Loading spinner: an arc that turns as long as the view is drawn, i.e. while it is visible.
 */
public class EPCircularProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float startAngle;

    public EPCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 3 dp, converted to pixels by the screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(getResources().getColor(R.color.ep_theme_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An inset of half the stroke width keeps the whole stroke inside the view bounds.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, startAngle, 270, false, paint);
        // 12 degrees every 40 ms is 300 degrees a second, one turn in 1.2 s; the modulo keeps the
        // angle between 0 and 348.
        startAngle = (startAngle + 12) % 360;
        postInvalidateDelayed(40);
    }
}
