/*
 * Gives each child of this LinearLayout an EPPercentLayoutHelper built from the child's own XML
 * attributes. On every measure it passes the parent's specs to
 * EPPercentLayoutHelper.adjustChildren, then runs the normal LinearLayout measure.
 */
package org.brinovio.master.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children may give their size and margins in percent of it.
 */
public class EPPercentLinearLayout extends LinearLayout {

    public EPPercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run before super.onMeasure, so whatever the helper changes on the children's params
        // is seen by this same measure pass.
        EPPercentLayoutHelper.adjustChildren(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams implements EPPercentLayoutHelper.PercentParams {
        private final EPPercentLayoutHelper percentHelper;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Built from the same attribute set as the base params, so one XML element feeds both.
            percentHelper = new EPPercentLayoutHelper(context, attrs);
        }

        @Override
        public EPPercentLayoutHelper getPercentHelper() {
            return percentHelper;
        }
    }
}
