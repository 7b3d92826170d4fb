/*
 * Loads network images into ImageView widgets through Glide. getRequestManager picks the Glide
 * request manager that matches the caller object passed in. Each load method then applies its own
 * default picture, crop and disk caching. Every method except loadCircleImage checks the URL with
 * StringUtils.isEmpty and, when it is blank, sets the default picture at once without a request.
 * The two scaled loaders first rewrite the URL through ImageUrlUtils.scaleToScreen.
 */
package com.dralevo.core.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 加载图片
 */
public class ImageLoader {

    /**
     * The order of checks matters: FragmentActivity is tested before Activity because it is a
     * subclass, so the more specific Glide.with overload is chosen. Any other object, null
     * included, falls back to the application instance.
     */
    public static <T> RequestManager getRequestManager(T context) {
        if (context instanceof Fragment) {
            return Glide.with((Fragment) context);
        } else if (context instanceof FragmentActivity) {
            return Glide.with((FragmentActivity) context);
        } else if (context instanceof Activity) {
            return Glide.with((Activity) context);
        } else if (context instanceof android.app.Fragment) {
            return Glide.with((android.app.Fragment) context);
        } else if (context instanceof Context) {
            return Glide.with((Context) context);
        } else {
            //applicationcontext
            return Glide.with(MyApplication.getInstance());
        }
    }


    /**
     * 加载头像
     */
    public static <T> void loadHeadImage(T context, String url, ImageView imageView) {
        // A blank URL, including the text null, shows the default head icon directly.
        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.icon_default_head);
        } else {
            RequestManager manager = getRequestManager(context);
            // DiskCacheStrategy.ALL keeps both the original and the cropped result on disk. The
            // head icon shows while loading and on error, and dontAnimate skips the fade-in.
            manager.load(url).centerCrop().dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.icon_default_head)
                    .error(R.mipmap.icon_default_head)
                    .into(imageView);
        }
    }

    /**
     * 加载门店图片
     */
    public static <T> void loadShopImage(T context, String url, ImageView imageView) {
        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.icon_shop_head);
        } else {
            RequestManager manager = getRequestManager(context);
            // Builds the same request as loadHeadImage, with the shop icon as placeholder and
            // error picture.
            manager.load(url).centerCrop().dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.icon_shop_head)
                    .error(R.mipmap.icon_shop_head)
                    .into(imageView);
        }
    }

    /**
     * 加载图片占位图
     */
    public static <T> void loadPlaceholderImage(T context, String url, ImageView imageView) {
        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.icon_img_loading);
        } else {
            RequestManager manager = getRequestManager(context);
            // Builds the same request as the loaders above, with the loading icon as both error
            // and placeholder picture.
            manager.load(url).centerCrop().dontAnimate().error(R.mipmap.icon_img_loading)
                    .placeholder(R.mipmap.icon_img_loading)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }


    /**
     * 加载适应屏幕的图片
     */
    public static <T> void loadScaledImage(T context, String url, ImageView imageView) {
        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.icon_img_loading);
        } else {
            // The URL is rewritten to ask for a screen-wide image. This request sets no
            // placeholder or error picture.
            url = ImageUrlUtils.scaleToScreen(url);
            RequestManager manager = getRequestManager(context);
            manager.load(url).centerCrop().dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * 加载适应屏幕的图片，占位图
     */
    public static <T> void loadScaledImageWithPlaceholder(T context, String url, ImageView imageView) {
        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.icon_img_loading);
        } else {
            url = ImageUrlUtils.scaleToScreen(url);
            RequestManager manager = getRequestManager(context);
            // Differs from loadScaledImage only in setting the loading icon as placeholder and
            // error picture.
            manager.load(url).centerCrop().dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.icon_img_loading).error(R.mipmap.icon_img_loading)
                    .into(imageView);
        }
    }

    /**
     * 加载圆型图片
     */
    public static <T> void loadCircleImage(T context, String url, ImageView imageView) {
        // There is no blank-URL check here: the URL, even null, goes straight to Glide, with the
        // head icon as placeholder and error picture.
        RequestManager manager = getRequestManager(context);
        manager.load(url).dontAnimate().centerCrop()
                .error(R.mipmap.icon_default_head)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.icon_default_head)
                .bitmapTransform(new CropCircleTransformation(Glide.get(MyApplication.getInstance()).getBitmapPool()))
                .into(imageView);
    }
}
