/*
 * Loads each BGABanner page by treating its model string as an image URL and handing it to Glide
 * with the context given at construction.
 */
package com.dralevo.fenxiao.ui.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.dralevo.fenxiao.R;

/**
 * 轮播图图片加载器
 */
public class BannerImageLoader implements BGABanner.Adapter<ImageView, String> {

    private Context context;

    public BannerImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void fillBannerItem(BGABanner banner, ImageView itemView, String bannerModel, int position) {
        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The same loading icon is used as both the placeholder and the error image, and
        // dontAnimate stops Glide's crossfade when pages are rebound.
        Glide.with(context).load(bannerModel).placeholder(R.mipmap.icon_img_loading).centerCrop().dontAnimate().error(R.mipmap.icon_img_loading).into(itemView);
    }
}
