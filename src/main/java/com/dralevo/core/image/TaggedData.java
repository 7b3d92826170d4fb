/*
 * Pairs a tag object with an int code; the constructor passes null to ResultBase.
 */
package com.dralevo.core.image;

/**
 * 携带有额外信息的数据
 */
public class TaggedData extends ResultBase {
    private Object tag;

    private int code;

    public Object getTag() {
        return tag;
    }

    public int getCode() {
        return code;
    }

    protected TaggedData() {
        super(null);
    }

}
