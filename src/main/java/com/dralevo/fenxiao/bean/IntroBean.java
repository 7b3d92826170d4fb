/*
 * Holds one intro entry whose type, TYPE_TEXT or TYPE_IMAGE, says how to read content.
 */
package com.dralevo.fenxiao.bean;

public class IntroBean {


    public String content;
    /**
     * TYPE_TEXT 文字
     * TYPE_IMAGE 图片
     */
    public String type;


    public static final String TYPE_TEXT = "0";
    public static final String TYPE_IMAGE = "1";
}
