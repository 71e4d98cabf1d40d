package com.brinovio.eapilpanorama.extendview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView inside a list row: it takes the height of all its rows, where a plain GridView given
 * no height limit shows only its first row.
 */
public class EPExpandGridView extends GridView {

    public EPExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can hold (its top two bits carry the mode)
        // lets the grid measure every row.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
