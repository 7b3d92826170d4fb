/*
 * Stand-in for enjoycrop (not served here): the circle crop shape of the given radius.
 */
package com.zhouztashin.android.enjoycrop.core.clippath;

import android.graphics.Path;
import android.graphics.RectF;

public class ClipPathCircle implements ClipPathShape {
    private final int radius;

    public ClipPathCircle(int radius) {
        this.radius = radius;
    }

    @Override
    public int getWidth() {
        return radius * 2;
    }

    @Override
    public int getHeight() {
        return radius * 2;
    }

    @Override
    public Path getPath(RectF bounds) {
        Path path = new Path();
        path.addCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, Path.Direction.CW);
        return path;
    }
}
