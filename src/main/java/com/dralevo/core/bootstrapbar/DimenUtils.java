/*
 * Reads a dimension resource either in raw pixels or in dp.
 */
package com.dralevo.core.bootstrapbar;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DimenRes;

public class DimenUtils {
    public static float getDimenInDp(Context context, @DimenRes int dimenRes) {
        Resources r = context.getResources();
        // getDimension already returns pixels, so dividing by density converts back to dp; 48px at
        // density 3.0 gives 16dp.
        return r.getDimension(dimenRes) / r.getDisplayMetrics().density;
    }

    public static float getDimenPx(Context context, @DimenRes int dimenRes) {
        Resources r = context.getResources();
        return r.getDimension(dimenRes);
    }
}
