/*
 * Converts dp to pixels through TypedValue.applyDimension; the int cast truncates, so 1.5 dp at
 * density 1 gives 1 px.
 */
package com.soltetor.tzsciencemuseum.util;

import android.content.Context;
import android.util.TypedValue;

public class ScreenUtils {

    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }
}
