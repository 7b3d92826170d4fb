package com.dralevo.core.image;

/**
 * Size and type of a loaded image.
 */
public class ImageInfo {

    private int width;

    private int height;

    private String mimeType;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getMimeType() {
        return mimeType;
    }
}
