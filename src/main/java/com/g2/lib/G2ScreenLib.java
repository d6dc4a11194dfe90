package com.g2.lib;

import android.content.Context;

/**
 * Screen measure helpers.
 */
public class G2ScreenLib {

    /** dp to whole pixels for the context's screen density, rounded to nearest. */
    public static int convertDPsToPixels(Context context, int dps) {
        // Example: 16 dp at density 1.5 gives Math.round(24.0) = 24 px.
        return Math.round(dps * context.getResources().getDisplayMetrics().density);
    }
}
