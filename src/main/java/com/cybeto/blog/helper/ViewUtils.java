/*
 * Converts dp to whole pixels: at density 1.5, 10 dp gives 15.
 */
package com.cybeto.blog.helper;

import android.content.res.Resources;

public class ViewUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
