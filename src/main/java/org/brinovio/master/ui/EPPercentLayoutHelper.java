/*
 * Reads a child's percent attributes once from its AttributeSet, then on each parent measure turns
 * them into pixels of the space inside the parent's padding. adjustChildren walks the children and
 * applies each PercentParams helper; only values whose fraction was given are replaced.
 */
package org.brinovio.master.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.brinovio.master.R;

/**
 * The percent sizes of one child (layout_widthPercent, layout_heightPercent and the margin
 * percents), as fractions of the parent's inner width and height; -1 where not given. Start/end
 * margins count as left/right. The parents write them into the child's params before each measure.
 */
final class EPPercentLayoutHelper {

    /** LayoutParams of a percent layout. */
    interface PercentParams {
        EPPercentLayoutHelper getPercentHelper();
    }

    private final float width;
    private final float height;
    private final float leftMargin;
    private final float topMargin;
    private final float rightMargin;
    private final float bottomMargin;

    EPPercentLayoutHelper(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        // With base and pbase 1, getFraction returns the raw fraction, e.g. 50% gives 0.5; -1
        // marks an absent attribute.
        float margin = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginPercent, 1, 1, -1f);
        width = a.getFraction(R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
        height = a.getFraction(R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
        // marginLeftPercent beats marginStartPercent, which beats marginPercent, so start is taken
        // as left even in right-to-left layouts; the right margin falls back through end the same
        // way.
        leftMargin = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginLeftPercent, 1, 1,
                a.getFraction(R.styleable.PercentLayout_Layout_layout_marginStartPercent, 1, 1, margin));
        topMargin = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginTopPercent, 1, 1, margin);
        rightMargin = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginRightPercent, 1, 1,
                a.getFraction(R.styleable.PercentLayout_Layout_layout_marginEndPercent, 1, 1, margin));
        bottomMargin = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginBottomPercent, 1, 1, margin);
        a.recycle();
    }

    /** Called by the parent before its measure. */
    static void adjustChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
        // e.g. a 1080 px width spec with 20 px padding on each side gives 1040, so widthPercent
        // 50% sets width 520; an UNSPECIFIED spec may give size 0 and so 0 px.
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec) - parent.getPaddingLeft() - parent.getPaddingRight();
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec) - parent.getPaddingTop() - parent.getPaddingBottom();
        for (int i = 0; i < parent.getChildCount(); i++) {
            ViewGroup.LayoutParams params = parent.getChildAt(i).getLayoutParams();
            // Other children are left alone; PercentParams must also be MarginLayoutParams, or the
            // cast throws ClassCastException.
            if (params instanceof PercentParams) {
                ((PercentParams) params).getPercentHelper().apply((ViewGroup.MarginLayoutParams) params, parentWidth, parentHeight);
            }
        }
    }

    private void apply(ViewGroup.MarginLayoutParams params, int parentWidth, int parentHeight) {
        // The pixels overwrite the params for good, and each measure recomputes them from the
        // fractions, so they follow changes in the parent's size.
        params.width = percent(width, parentWidth, params.width);
        params.height = percent(height, parentHeight, params.height);
        params.leftMargin = percent(leftMargin, parentWidth, params.leftMargin);
        params.topMargin = percent(topMargin, parentHeight, params.topMargin);
        params.rightMargin = percent(rightMargin, parentWidth, params.rightMargin);
        params.bottomMargin = percent(bottomMargin, parentHeight, params.bottomMargin);
    }

    private static int percent(float fraction, int size, int value) {
        // e.g. fraction 0.333 of 1040 rounds to 346; a negative fraction keeps the current value.
        return fraction < 0 ? value : Math.round(fraction * size);
    }
}
