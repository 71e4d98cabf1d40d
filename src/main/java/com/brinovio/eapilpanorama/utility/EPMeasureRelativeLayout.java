package com.brinovio.eapilpanorama.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Square RelativeLayout: its height follows its width, like the square EPVideoImageView thumbnail
 * it covers in a grid cell.
 */
public class EPMeasureRelativeLayout extends RelativeLayout {

    public EPMeasureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for the height too, so a 300 px wide cell measures 300 px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
