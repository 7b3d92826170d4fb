/*
 * Supplies fill and text color ints resolved against a Context; implementations are also
 * Serializable.
 */
package com.dralevo.core.bootstrapbar;

import android.content.Context;
import android.support.annotation.ColorInt;

import java.io.Serializable;

public interface ColorProvider extends Serializable {

    @ColorInt int getFillColor(Context context);

    @ColorInt int getTextColor(Context context);
}
