package com.dralevo.core.data;

/**
 * A width and height in pixels.
 */
public class Size {

    public int width;

    public int height;
}
