package com.dralevo.core.image;

/**
 * Base of the image results and options: holds the URL and the load priority.
 */
public class ResultBase {

    protected String url;

    protected int priority;

    protected ResultBase(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }
}
