/*
 * Package-private helper that turns a colour resource id into a packed colour int through
 * ContextCompat.
 */
package com.dralevo.core.bootstrapbar;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

class ColorResolver {

    @ColorInt
    static int resolve(@ColorRes int colorRes, Context context) {
        return ContextCompat.getColor(context, colorRes);
    }
}
