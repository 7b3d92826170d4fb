/*
 * Holds a loaded bitmap with its cache flag, width, height and size; only the bitmap has a setter
 * here, and the protected constructor passes null to ResultBase where ImageOptions passes a URL.
 */
package com.dralevo.core.image;

import android.graphics.Bitmap;

/**
 * 加载bitmap的相关信息
 */
public class BitmapResult extends ResultBase {

    private Bitmap bitmap;

    private boolean fromCache;

    private int width;

    private int height;

    private int size;

    public boolean isFromCache() {
        return fromCache;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSize() {
        return size;
    }

    protected BitmapResult() {
        super(null);
    }
}
