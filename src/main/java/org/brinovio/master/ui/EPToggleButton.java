/*
 * Draws an on/off switch as a rounded track with a round spot and moves the spot between the two
 * ends. The constructor reads the colours, border width, animation flag and starting state from
 * XML, and installs the tap handler. Every state change goes through setToggle, which sets
 * toggleOn at once and then either animates spotPosition over 200 ms or jumps it to the end.
 * onDraw reads both fields, and only a tap reaches the OnToggleChanged listener.
 */
package org.brinovio.master.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.brinovio.master.R;

/**
 * An on/off switch drawn as a rounded track with a round spot. A tap toggles it and tells the
 * listener; setToggleOn/setToggleOff only change the state shown.
 */
public class EPToggleButton extends View {

    /**
     * Receives the state after the flip; toggleOn is already final even while the spot is still
     * moving.
     */
    public interface OnToggleChanged {
        /**
         * @param id the view's id
         */
        void onToggle(boolean on, int id);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float borderWidth;
    private final int offBorderColor;
    private final int offColor;
    private final int onColor;
    private final int spotColor;
    private final boolean animate;
    private boolean toggleOn;
    /** spot position, 0 at the left (off) to 1 at the right (on) */
    private float spotPosition;
    private OnToggleChanged listener;

    public EPToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EPToggleButton);
        borderWidth = a.getDimension(R.styleable.EPToggleButton_epBorderWidth, 2 * density);
        offBorderColor = a.getColor(R.styleable.EPToggleButton_epOffBorderColor, Color.parseColor("#dadbda"));
        offColor = a.getColor(R.styleable.EPToggleButton_epOffColor, Color.WHITE);
        onColor = a.getColor(R.styleable.EPToggleButton_epOnColor, Color.parseColor("#4ebb7f"));
        spotColor = a.getColor(R.styleable.EPToggleButton_epSpotColor, Color.WHITE);
        animate = a.getBoolean(R.styleable.EPToggleButton_epAnimate, true);
        // Applied without animation and before any listener can be set, so the starting state is
        // never reported.
        setToggle(a.getBoolean(R.styleable.EPToggleButton_epIsDefaultOn, false), false);
        a.recycle();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps animate only when epAnimate is true, which is the default.
                setToggle(!toggleOn, animate);
                if (listener != null) {
                    listener.onToggle(toggleOn, getId());
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    public void setToggleOn() {
        setToggle(true, false);
    }

    public void setToggleOff() {
        setToggle(false, false);
    }

    private void setToggle(boolean on, boolean animated) {
        toggleOn = on;
        float target = on ? 1f : 0f;
        if (animated) {
            // Starts from the spot's current position rather than from the opposite end.
            ValueAnimator animator = ValueAnimator.ofFloat(spotPosition, target).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    spotPosition = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            spotPosition = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default is 50 x 30 dp. resolveSize returns the spec's size for EXACTLY, the smaller
        // of the two for AT_MOST, and the default otherwise.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ends are half circles, so the radius is half the actual height, whatever size the
        // view was given.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(toggleOn ? onColor : offBorderColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // When on, the track and its border share onColor, so no border shows. When off, the inset
        // fill in offColor leaves a ring borderWidth wide in offBorderColor.
        rect.inset(borderWidth, borderWidth);
        paint.setColor(toggleOn ? onColor : offColor);
        canvas.drawRoundRect(rect, radius - borderWidth, radius - borderWidth, paint);
        paint.setColor(spotColor);
        // The spot's centre runs from radius to width minus radius. At 100 x 60 px with a 4 px
        // border, the radius is 30, the centre x goes from 30 (off) to 70 (on), and the spot
        // radius is 26.
        canvas.drawCircle(radius + spotPosition * (getWidth() - 2 * radius), radius, radius - borderWidth, paint);
    }
}
