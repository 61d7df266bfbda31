package com.valbevan.vssmobile.utils;

import android.content.Context;

/**
 * Screen adaptation tool: converts dp values to px using the screen density.
 */
public class DisplayUtils {

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example, 3
     * dp at density 1.5 gives 4.5 + 0.5, so the result is 5 px.
     */
    public static int dpToPx(Context context, double dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        LogHelper.d("jhk", " scale密度==" + scale);
        return (int) (dp * scale + 0.5);
    }

}
