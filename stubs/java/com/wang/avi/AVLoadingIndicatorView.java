// Stand-in for the AVLoadingIndicatorView library view (com.wang.avi.AVLoadingIndicatorView): a plain
// loading spinner, a ring of grey dots whose darkest dot turns while the view is shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Eight dots ring the centre, and the darkest steps on every 100 ms while visible; unlike the
 * library, XML indicator style and colour attributes are ignored.
 */
public class AVLoadingIndicatorView extends View {
    private static final int DOTS = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float dot = Math.min(cx, cy) / 5f;
        float ring = Math.min(cx, cy) - dot;
        int head = (int) (SystemClock.uptimeMillis() / 100 % DOTS);
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            paint.setColor(Color.argb(255 - ((head - i + DOTS) % DOTS) * 28, 0x88, 0x88, 0x88));
            canvas.drawCircle(cx + (float) (ring * Math.sin(angle)), cy - (float) (ring * Math.cos(angle)), dot, paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(100);
        }
    }
}
