/*
 * Holds a snapshot of an image's base, content, visible and display rectangles with its scale,
 * rotation and scale type. The constructor copies each given rectangle into its own RectF with
 * set, so later edits to the caller's rectangles leave the snapshot unchanged.
 */
package com.dralevo.core.view;

import android.graphics.RectF;
import android.widget.ImageView;

public class ImageState {

    RectF baseRect = new RectF();
    RectF contentRect = new RectF();
    RectF visibleRect = new RectF();
    RectF displayRect = new RectF();
    float scale;
    ImageView.ScaleType scaleType;
    float rotation;

    public ImageState(RectF baseRect, RectF contentRect, RectF visibleRect, RectF displayRect, float scale, float rotation,
               ImageView.ScaleType scaleType) {
        this.baseRect.set(baseRect);
        this.contentRect.set(contentRect);
        this.visibleRect.set(visibleRect);
        this.displayRect.set(displayRect);
        this.scale = scale;
        this.scaleType = scaleType;
        this.rotation = rotation;
    }
}
