/*
 * Binds the newest series courses into cards of a fixed width, a share of the screen width
 * computed once at construction. convert() enforces the card width, clamps the purchase count,
 * fills in text and colours, and hands the cover to loadImage(). loadImage() keeps the current
 * Glide target in the image view's tag, so a recycled view's earlier request is cleared before a
 * new one starts.
 */
package com.dralevo.fenxiao.ui.home.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.view.RoundedImageView;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.SeriesCourseEntity;
import com.dralevo.fenxiao.helper2.ViewUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 最新上架系列课程适配器
 */
public class NewestDelegateAdapter extends CommonAdapter<SeriesCourseEntity.SeriesCourse> {

    /**
     * Card width in pixels, set once by initItemWidth() from the screen width when the adapter is
     * built.
     */
    private int itemWidth;
    private Context context;

    public NewestDelegateAdapter(Context context, List<SeriesCourseEntity.SeriesCourse> list) {
        super(context, R.layout.item_adapter_latest, list);
        this.context = context;
        // Runs after context is assigned, because initItemWidth() reads it.
        initItemWidth();
    }

    @Override
    protected void convert(ViewHolder holder, SeriesCourseEntity.SeriesCourse item, int position) {
        LinearLayout linearLayout = holder.getView(R.id.ll_container);
        // New layout params are installed only when the current width differs. A view that has not
        // been laid out yet reports width 0, so it gets them on its first bind.
        if (linearLayout.getWidth() != itemWidth) {
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // A negative buy_times is written back to the item as 0 before it is formatted.
        if (TextUtils.isEmpty(String.valueOf(item.buy_times)) || item.buy_times < 0) {
            item.buy_times = 0;
        }
        holder.setText(R.id.tv_refer, String.format(context.getString(R.string.course_refer), ViewUtils.formatCount(item.buy_times)));

        loadImage((RoundedImageView) holder.getView(R.id.riv_image), item.course_url);
        ((TextView) holder.getView(R.id.tv_title)).setText(item.course_title);
        ((TextView) holder.getView(R.id.tv_price)).setText(String.format(context.getString(R.string.course_price), AppUtils.formatDecimal(item.course_price, 2)));
        holder.getView(R.id.tv_price).setVisibility(item.charge_type == 0 ? View.GONE : View.VISIBLE);
        holder.setTextColor(R.id.tv_profit, ContextCompat.getColor(context, item.charge_type == 0 ? R.color.main_green : R.color.main_red));
        ((TextView) holder.getView(R.id.tv_profit)).setText(item.charge_type == 0 ? context.getString(R.string.free) : String.format(context.getString(R.string.course_profit), AppUtils.formatDecimal(item.distributer_income, 2)));
    }

    /**
     * 初始化item宽度
     */
    private void initItemWidth() {
        DisplayMetrics metrics = DensityUtils.getDisplayMetrics(context);
        // Example: on a 1080-pixel-wide screen, 1080 × 0.448 = 483.84, which the cast truncates to
        // 483 pixels.
        itemWidth = (int) (metrics.widthPixels * 0.448f);
    }

    /**
     * 加载图片
     */
    private void loadImage(final ImageView imageView, String url) {
        // The previous target is kept under the R.id.riv_image tag key. Clearing it cancels a
        // pending load, so a late result for an old item cannot land in a recycled view.
        Object previous = imageView.getTag(R.id.riv_image);
        if (previous instanceof Target) {
            Glide.clear((Target<?>) previous);
        }
        // This custom target sets the finished drawable on the view directly in onResourceReady.
        SimpleTarget<GlideDrawable> target = new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                imageView.setImageDrawable(resource);
            }
        };
        // Stores this target so the next bind on the same view can clear it.
        imageView.setTag(R.id.riv_image, target);

        Glide.with(context).load(url).centerCrop().placeholder(R.mipmap.icon_img_loading).error(R.mipmap.icon_img_loading).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // On failure the loading icon is set on the view explicitly, since the custom
                // target only sets drawables in onResourceReady.
                imageView.setImageResource(R.mipmap.icon_img_loading);
                // Returning false in both callbacks lets Glide carry on with its normal handling.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(target);

    }

}
