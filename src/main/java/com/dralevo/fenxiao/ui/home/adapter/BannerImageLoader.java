package com.dralevo.fenxiao.ui.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.dralevo.fenxiao.R;

/**
 * 轮播图图片加载器
 */
public class BannerImageLoader implements BGABanner.a_2<ImageView, String> {

    private Context context;

    public BannerImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void a(BGABanner banner, ImageView itemView, String bannerModel, int position) {
        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(bannerModel).a(R.mipmap.icon_img_loading).d().a().b(R.mipmap.icon_img_loading).into(itemView);
    }
}
