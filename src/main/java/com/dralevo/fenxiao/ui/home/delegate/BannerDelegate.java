/*
 * Binds the home banner row. The row is active only while the presenter holds a banner reply, and
 * it puts every carousel image into an auto-playing BGABanner. A tap is routed by the item's type
 * to a course page, a web page or the share-gift screen.
 */
package com.dralevo.fenxiao.ui.home.delegate;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.transformer.TransitionEffect;

import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.ShareGiftActivity;
import com.dralevo.fenxiao.activity.WebActivity;
import com.dralevo.fenxiao.engine.entity.BannerEntity;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.home.HomePresenter;
import com.dralevo.fenxiao.ui.home.adapter.BannerImageLoader;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BannerDelegate implements AdapterDelegate {
    private HomePresenter presenter;
    private Context context;

    public BannerDelegate(Context context, HomePresenter presenter) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The presenter keeps at most one banner wrapper, so this is 0 or 1 and the whole carousel
        // is one row.
        return presenter.getBanners().size();
    }

    @Override
    public boolean isActive() {
        return presenter.getBanners().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_delegate_banner;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // Images are collected in list order from every wrapper, skipping wrappers whose carousel
        // list is null or empty.
        List<BannerEntity.BannerResData> banners = presenter.getBanners();
        List<String> images = new ArrayList<>();
        for (BannerEntity.BannerResData data : banners) {
            if (data.carousel_info_list != null && data.carousel_info_list.size() > 0) {
                for (BannerEntity.BannerBean bannerBean : data.carousel_info_list) {
                    images.add(bannerBean.carousel_img);
                }
            }
        }
        BGABanner bgaBanner = holder.getView(R.id.banner);
        bgaBanner.setAutoPlayAble(true);
        bgaBanner.setTransitionEffect(TransitionEffect.Default);
        bgaBanner.setPageChangeDuration(4000);
        bgaBanner.setData(images, null);
        bgaBanner.setAdapter(new BannerImageLoader(context));
        bgaBanner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner bgaBanner, View v, Object model, int position) {
                // The tap position indexes the first wrapper's carousel list; it matches the image
                // order because only one wrapper is ever stored.
                BannerEntity.BannerResData data = presenter.getBanners().get(0);
                BannerEntity.BannerBean bannerBean = data.carousel_info_list.get(position);
                // Types other than course, web and join ignore the tap.
                if ("course".equals(bannerBean.type)) {
                    CourseNavigator.openCourse(context, bannerBean.link_to, false, "1".equals(bannerBean.is_series), false);
                } else if ("web".equals(bannerBean.type)) {
                    WebActivity.start(context, bannerBean.link_to, bannerBean.carousel_title);
                } else if ("join".equals(bannerBean.type)) {
                    Intent intent = new Intent(context, ShareGiftActivity.class);
                    // The title extra is sent only when present.
                    if (!StringUtils.isEmpty(bannerBean.carousel_title)) {
                        intent.putExtra("title", bannerBean.carousel_title);
                    }
                    context.startActivity(intent);
                }
            }
        });
    }
}
