/*
 * Stand-in for enjoycrop (not served here): a crop shape given by its size and its outline.
 */
package com.zhouztashin.android.enjoycrop.core.clippath;

import android.graphics.Path;
import android.graphics.RectF;

public interface ClipPathShape {
    int getWidth();

    int getHeight();

    /** The shape's outline filling bounds (bounds is getWidth() x getHeight()). */
    Path getPath(RectF bounds);
}
