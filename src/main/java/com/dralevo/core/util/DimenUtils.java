/*
 * Wraps two resource lookups: a dimension converted to whole pixels, and a resource value read as
 * a float and truncated to an int.
 */
package com.dralevo.core.util;

import android.content.Context;
import android.util.TypedValue;

public class DimenUtils {


    public static int getDimenPixelSize(Context context,int dimenresid){

        return  context.getResources().getDimensionPixelSize(dimenresid);

    }


    public static int getResourceFloat(Context context,int dimenresid){

        TypedValue typedValue = new TypedValue();
        context.getResources().getValue(dimenresid, typedValue, true);
        // complexToFloat reads the value without its unit, and the cast truncates it, so 2.7
        // returns 2.
        return (int)TypedValue.complexToFloat(typedValue.data);

    }

}
