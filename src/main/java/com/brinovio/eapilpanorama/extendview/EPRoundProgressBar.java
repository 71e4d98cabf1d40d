/*
 * Draws a circular progress indicator: a full ring as the track, a progress arc from the 3 o'clock
 * position, and in the centre either the percentage with a smaller "%" or a "!" failure mark.
 * Colours, sizes, max, style and flags come from the EPRoundProgressBar styleable attributes, with
 * resource defaults. setProgress clamps the value, leaves failure mode and posts a redraw;
 * switchFailedView enters failure mode with zero progress. Both use postInvalidate, so they may be
 * called from a non-UI thread, while the plain colour and size setters only take effect on the
 * next redraw.
 */
package com.brinovio.eapilpanorama.extendview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.brinovio.eapilpanorama.R;

public class EPRoundProgressBar extends View {

    /**
     * Style values: STROKE draws the arc as a ring segment with centre text, FILL draws a solid
     * wedge and no text.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;

    private Paint paint = new Paint();
    private int roundColor;
    private int progressColor;
    private int textColor;
    private int percentColor;
    private float roundWidth;
    private float textSize;
    private float percentSize;
    private int max;
    private int progress;
    private boolean isPercentTextVisible;
    private int style;

    private int failedColor;
    private float failedSize;
    private boolean showFailed;

    public EPRoundProgressBar(Context context) {
        this(context, null);
    }

    public EPRoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setPercentColor(int percentColor){
        this.percentColor=percentColor;
    }

    public EPRoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The numeric indexes below are positions in the R.styleable.EPRoundProgressBar array, so
        // they must follow that array's order.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.EPRoundProgressBar);

        roundColor = mTypedArray.getColor(0, getResources().getColor(R.color.ep_round_stroke_color));
        progressColor = mTypedArray.getColor(1, getResources().getColor(R.color.ep_round_progress_color));
        textColor = mTypedArray.getColor(2, getResources().getColor(R.color.ep_round_progress_color));
        percentColor = mTypedArray.getColor(5, getResources().getColor(R.color.ep_round_percent_color));

        roundWidth = mTypedArray.getDimension(4, getResources().getDimension(R.dimen.ep_round_progress_round_width));
        textSize = mTypedArray.getDimension(3, getResources().getDimension(R.dimen.ep_round_progress_round_text_size));
        percentSize = mTypedArray.getDimension(9, getResources().getDimension(R.dimen.ep_round_progress_percent_size));

        // Without attributes the bar runs from 0 to 100 in STROKE style with the percentage shown.
        max = mTypedArray.getInteger(6, 100);
        isPercentTextVisible = mTypedArray.getBoolean(11, true);
        style = mTypedArray.getInt(12, 0);

        failedColor = mTypedArray.getColor(8, getResources().getColor(R.color.ep_round_failed_color));
        failedSize = mTypedArray.getDimension(7, getResources().getDimension(R.dimen.ep_round_failed_size));
        showFailed = mTypedArray.getBoolean(10, false);

        mTypedArray.recycle();

    }

    /**
     * defStyleRes is not passed on; this constructor behaves like the three-argument one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EPRoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centre = getWidth() / 2;
        // Both x and y use half the width, so the view is drawn as if square. Example: width 200
        // and roundWidth 10 give centre 100 and radius 90, and the stroke then spans 85 to 95 from
        // the centre.
        int radius = (int) (centre - roundWidth);

        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);

        if (!showFailed) {

            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setStyle(Style.FILL);
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            // Float division avoids integer truncation before scaling: progress 37 of max 50 gives
            // 0.74 × 100 = 74.
            int percent = (int) (((float) progress / (float) max) * 100);
            float textWidth = paint.measureText(String.valueOf(percent));

            if (isPercentTextVisible && style == STROKE) {
                // Baseline at centre plus half the text size places the digits roughly in the
                // vertical middle; x is shifted left by half their measured width.
                canvas.drawText(String.valueOf(percent), centre - textWidth / 2, centre + textSize / 2, paint);
            }
            paint.setStrokeWidth(0);
            paint.setColor(percentColor);
            paint.setTextSize(percentSize);
            paint.setStyle(Style.FILL);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            if (isPercentTextVisible && style == STROKE) {
                // The "%" starts at the right edge of the number and shares its baseline, but is
                // drawn with its own colour and size.
                canvas.drawText("%", centre + textWidth / 2, centre + textSize / 2, paint);
            }
        } else {
            paint.setStrokeWidth(0);
            paint.setColor(failedColor);
            paint.setTextSize(failedSize);
            paint.setStyle(Style.FILL);
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            float textWidth = paint.measureText("!");

            if (isPercentTextVisible && style == STROKE) {
                // The failure mark is drawn only when the STROKE style would otherwise show the
                // percentage.
                canvas.drawText("!", centre - textWidth / 2, centre + failedSize / 2, paint);
            }

        }


        paint.setStrokeWidth(roundWidth);
        paint.setColor(progressColor);

        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);

        switch (style) {
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                // Integer sweep: progress 37 of max 50 gives 360 × 37 / 50 = 266 degrees, drawn
                // clockwise from 3 o'clock.
                canvas.drawArc(oval, 0, 360 * progress / max, false, paint);
                break;
            }
            case FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // At zero progress the FILL style draws nothing.
                if (progress != 0) {
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint);
                }
                break;
            }
        }

    }

    public synchronized int getMax() {

        return max;
    }

    /**
     * Negative values are rejected; a lower max does not clamp the current progress.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Failure mode is cleared before the range check, so a rejected negative value still leaves
     * failure mode. Values above max are clamped: 120 with max 100 stores 100.
     */
    public synchronized void setProgress(int progress) {
        showFailed = false;
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    /**
     * Zeroing the progress means a later setProgress starts the arc again from empty.
     */
    public synchronized void switchFailedView() {
        showFailed = true;
        this.progress = 0;
        postInvalidate();
    }

    public int getRoundColor() {
        return roundColor;
    }

    /**
     * Like the other plain setters, this stores the value without invalidating, so the change
     * appears only when the view next redraws.
     */
    public void setRoundColor(int roundColor) {
        this.roundColor = roundColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getPercentColor() {
        return percentColor;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getStyle() {
        return style;
    }

    /**
     * Values other than STROKE or FILL draw neither an arc nor any centre text.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public boolean isPercentTextVisible() {
        return isPercentTextVisible;
    }

    public void setPercentTextVisible(boolean isDisplayable) {
        this.isPercentTextVisible = isDisplayable;
    }
}
