/*
 * Stand-in for enjoycrop (not served here): the layer drawn over the image, holding the crop
 * shape (centred in the view) and the mask colour around it.
 */
package com.zhouztashin.android.enjoycrop.core;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.zhouztashin.android.enjoycrop.core.clippath.ClipPathShape;
import com.zhouztashin.android.enjoycrop.core.mask.ColorMask;

public abstract class BaseLayerView extends View {
    protected ColorMask mask = ColorMask.getTranslucentMask();
    protected ClipPathShape shape;

    public BaseLayerView(Context context) {
        super(context);
    }

    public void setMask(ColorMask mask) {
        this.mask = mask;
        invalidate();
    }

    public void setShape(ClipPathShape shape) {
        this.shape = shape;
        invalidate();
    }

    /** The shape's bounds, centred in this view; the whole view when no shape is set. */
    public RectF getShapeRect() {
        if (shape == null) {
            return new RectF(0, 0, getWidth(), getHeight());
        }
        float left = (getWidth() - shape.getWidth()) / 2f;
        float top = (getHeight() - shape.getHeight()) / 2f;
        return new RectF(left, top, left + shape.getWidth(), top + shape.getHeight());
    }

    public Path getShapePath() {
        RectF rect = getShapeRect();
        if (shape == null) {
            Path path = new Path();
            path.addRect(rect, Path.Direction.CW);
            return path;
        }
        return shape.getPath(rect);
    }
}
