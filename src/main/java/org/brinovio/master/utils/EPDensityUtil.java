/*
 * Converts dp and sp to whole pixels, rounding to nearest by adding 0.5 before truncation: 3 dp at
 * density 1.5 is 4.5, which gives 5.
 */
package org.brinovio.master.utils;

import android.content.Context;
import android.util.TypedValue;

public class EPDensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
