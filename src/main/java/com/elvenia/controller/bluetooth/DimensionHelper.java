/*
 * Converts dp values to whole pixels from the application's display density.
 */
package com.elvenia.controller.bluetooth;

import android.content.Context;
import android.util.DisplayMetrics;

public class DimensionHelper {
    public Context context;

    public DimensionHelper(Context context) {
        this.context = context;
    }
    public int dpToPx(float dp){
        DisplayMetrics displayMetrics =new DisplayMetrics();
        // Rounds by adding 0.5 before truncating: 10 dp at 420 dpi gives 26.25 + 0.5, stored as
        // 26.
        return (int)(context.getApplicationContext().getResources().getDisplayMetrics().densityDpi/160f*dp+.5f);
    }
}
