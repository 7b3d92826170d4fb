/*
 * Stand-in for enjoycrop (not served here): the colour laid over the part of the image that the
 * crop shape leaves out.
 */
package com.zhouztashin.android.enjoycrop.core.mask;

public class ColorMask {
    private final int color;

    public ColorMask(int color) {
        this.color = color;
    }

    /** Half-dark black: the image stays visible around the shape. */
    public static ColorMask getTranslucentMask() {
        return new ColorMask(0x99000000);
    }

    public int getColor() {
        return color;
    }
}
