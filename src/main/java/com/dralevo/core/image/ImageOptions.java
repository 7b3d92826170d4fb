/*
 * Carries the settings for loading an image: the constructor sets the URL, passed to ResultBase,
 * along with width, corner radius and quality, and the setters for height, sample size, padding,
 * border and priority return this so calls can be chained after it.
 */
package com.dralevo.core.image;

import android.graphics.Bitmap;

/**
 * 加载图片相关配置
 */
public class ImageOptions extends ResultBase {
    private float radius;

    /**
     * Like placeholder, ratio, circle, cache, maxSize and bitmap, this private field has a getter
     * but is never assigned in this class, so it keeps its default of 0, false or null.
     */
    private int errorResId;

    private int placeholder;

    private int width;

    private int height;

    private int sampleSize;

    private int quality;

    private int maxSize;

    private int padding;

    private float ratio;

    private boolean circle;

    private boolean hasBorder;

    private float borderWidth;

    private int borderColor;

    private boolean cache;

    private Bitmap bitmap;

    public ImageOptions(String url, int width, float radius, int quality) {
        super(url);
        this.radius = radius;
        this.width = width;
        this.quality = quality;
    }

    public ImageOptions setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageOptions setSampleSize(int size) {
        this.sampleSize = size;
        return this;
    }

    public ImageOptions setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    /**
     * Also sets hasBorder, which no method here turns back off.
     */
    public ImageOptions setBorder(int borderColor, float borderWidth) {
        this.hasBorder = true;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        return this;
    }

    /**
     * priority is inherited from ResultBase.
     */
    public ImageOptions setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getQuality() {
        return quality;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public int getWidth() {
        return width;
    }

    public float getRadius() {
        return radius;
    }

    public int getHeight() {
        return height;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public int getPadding() {
        return padding;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean isHasBorder() {
        return hasBorder;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public boolean isCache() {
        return cache;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isCircle() {
        return circle;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }
}
