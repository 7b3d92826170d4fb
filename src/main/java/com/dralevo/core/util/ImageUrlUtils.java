/*
 * Rewrites image URLs to ask the image server for a given width. The static block reads the screen
 * width and a 70 dp thumbnail size once, when the class is first used, so MyApplication must
 * already hold its instance by then. stripQuery removes an existing query and appendImageView2
 * adds an imageView2 width suffix. thumbnail, halfThumbnail and scaleToScreen chain these two with
 * their own widths, and appendParams builds a query string from a JSONObject.
 */
package com.dralevo.core.util;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.dralevo.fenxiao.MyApplication;

import java.util.Iterator;

import org.json.JSONObject;

public class ImageUrlUtils {

    static int screenWidth ;
    static int thumbSize ;
    static int halfThumbSize ;

    static {
        MyApplication app = MyApplication.getInstance();
        DisplayMetrics dm = DensityUtils.getDisplayMetrics(app);
        screenWidth = dm.widthPixels;
        thumbSize = DensityUtils.dp2px(app, 70f);
        // Integer halving, so a 175 px thumbnail gives 87.
        halfThumbSize = thumbSize / 2;
    }

    /**
     * 去除url中的参数
     */
    public static String stripQuery( String url ){
        return ( url != null && url.lastIndexOf("?") > 0 ) ? url.substring(0 , url.lastIndexOf("?") ) : url;
    }

    public static String appendWidthHeight( String url, int width, int height ){
        return StringUtils.isEmpty(url) ? url : url +"?w="+width+"&h="+height;
    }

    public static String appendImageView2( String url, int width ){
        return StringUtils.isEmpty(url) ? url : url + "?imageView2/2/w/" + width;
    }

    public static String thumbnail(String url) {
        return StringUtils.isEmpty(url) ? url : appendImageView2(stripQuery(url), thumbSize);
    }

    public static String halfThumbnail(String imgurl) {
        return StringUtils.isEmpty(imgurl) ? imgurl : appendImageView2(stripQuery(imgurl), halfThumbSize);
    }

    public static String scaleToScreen(String imgurl) {
        if(TextUtils.isEmpty(imgurl)) {
            return imgurl;
        }
        // Strings that do not match a web URL, such as local paths, are returned untouched.
        if(!Patterns.WEB_URL.matcher(imgurl).matches()){
            return imgurl;
        }
        return appendImageView2(stripQuery(imgurl) , screenWidth);
    }

    public static String appendParams(String url, JSONObject params) {
        if (params != null && params.length() != 0) {
            // append params
            StringBuilder req = new StringBuilder(url);
            // Adds ? when the URL has no query yet, and otherwise & to extend the existing one.
            if (url.indexOf("?") < 0) {
                req.append("?");
            } else {
                req.append("&");
            }
            Iterator<String> iterator = params.keys();
            try {
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    Object obj = params.get(key);

                    req.append(key).append("=").append(obj).append("&");
                }
            } catch (Exception e) {
            }
            req.delete(req.length() -1, req.length());
            url = req.toString();
        }
        return url;
    }
}
