/*
 * Renders shop course cards and handles three per-row actions: toggling whether a course is on the
 * shop shelf, opening the copywriting screen and opening a share dialog. bindView stores the row's
 * CourseBean as the tag of each action button, and a single CourseActionListener reads that tag
 * back on click, so it needs no position. mode decides what the count line shows, and charge_type
 * 0 swaps the price and earnings for a free marker.
 */
package com.dralevo.fenxiao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.SucaiActivity;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.helper2.ShareHelper;
import com.dralevo.fenxiao.helper2.ViewUtils;
import com.dralevo.fenxiao.widgets.CourseShareDialog;

import java.util.List;

/**
 * 店铺课程列表Adapter
 */
public class ShopCourseAdapter extends BaseListAdapter<CourseBean> {

    /**
     * A value of 1 shows units sold in the count line; any other value shows how many people
     * shared or distributed the course.
     */
    private int mode;
    private CourseActionCallback listener;

    private CourseActionListener clickListener;

    public ShopCourseAdapter(Context context, List<CourseBean> list, int mode) {
        super(context, list, R.layout.adapter_shop_course);
        this.mode = mode;
        // One listener is created here and attached to every row's action buttons.
        clickListener = new CourseActionListener();
    }

    public void setListener(CourseActionCallback listener) {
        this.listener = listener;
    }

    @Override
    public void initViews(ViewHolder holder) {
        holder.cacheView(R.id.iv_cover);
        holder.cacheView(R.id.tv_title);
        holder.cacheView(R.id.tv_price);
        holder.cacheView(R.id.tv_earn);
        holder.cacheView(R.id.tv_distribute_count);
        holder.cacheView(R.id.iv_add_shop);
        holder.cacheView(R.id.iv_wenan);
        holder.cacheView(R.id.iv_share);
        holder.cacheView(R.id.tv_earn_hint);
        holder.cacheView(R.id.tv_free);
        holder.cacheView(R.id.tv_flag_column);
        holder.cacheView(R.id.tv_dot);
    }

    @Override
    public void bindView(ViewHolder holder, int position) {
        CourseBean model = getItem(position);
        // 系列课标志
        holder.findView(R.id.tv_flag_column).setVisibility("1".equals(model.is_series) ? View.VISIBLE : View.GONE);

        // 课程类型
        TextView typeFlag = (TextView) holder.findView(R.id.tv_dot);
        // The label says audio for type 0 and video for anything else, but the next line makes it
        // visible only for 0 or 1, so other types show no label.
        typeFlag.setText(model.course_type == 0 ? context.getString(R.string.home_audio) : context.getString(R.string.home_video));
        holder.findView(R.id.tv_dot).setVisibility(model.course_type == 0 || model.course_type == 1 ? View.VISIBLE : View.GONE);

        // 封面
        ImageView coverView = holder.getImageView(R.id.iv_cover);
        // Unlike the course lists, the raw course_url is loaded without screen scaling, using the
        // image view's own context.
        ImageLoader.loadScaledImageWithPlaceholder(coverView.getContext(), model.course_url, coverView);

        // 上架/下架
        ImageView addShopCartView = holder.getImageView(R.id.iv_add_shop);
        // A course already on the shelf (is_join_shop "1") shows the take-down icon; anything
        // else, including null, shows the put-up icon.
        if ("1".equals(model.is_join_shop)) {
            addShopCartView.setImageResource(R.mipmap.icon_jingxuan_xiajia);
        } else {
            addShopCartView.setImageResource(R.mipmap.icon_jingxuan_shangjia);
        }
        // Re-tagging on every bind keeps a recycled button pointing at the current row's bean,
        // which the shared listener relies on.
        addShopCartView.setTag(model);
        addShopCartView.setOnClickListener(clickListener);

        // 文案
        ImageView wenanView = holder.getImageView(R.id.iv_wenan);
        wenanView.setTag(model);
        wenanView.setOnClickListener(clickListener);

        // 分享
        ImageView shareView = holder.getImageView(R.id.iv_share);
        shareView.setTag(model);
        shareView.setOnClickListener(clickListener);

        //分享人数分销人数
        TextView distributeCountView = holder.getTextView(R.id.tv_distribute_count);
        if (mode == 1) {
            distributeCountView.setText(String.format("已售%s", ViewUtils.formatCount(model.sale_num)));
        } else {
            // Free courses (charge_type 0) are described as shared and paid ones as distributed;
            // both read distribute_times through ViewUtils.formatCount.
            if (model.charge_type == 0) {
                distributeCountView.setText(String.format("%s人分享", ViewUtils.formatCount(model.distribute_times)));
            } else {
                distributeCountView.setText(String.format("%s人分销", ViewUtils.formatCount(model.distribute_times)));
            }
        }

        TextView priceView = holder.getTextView(R.id.tv_price);
        TextView earningHintView = holder.getTextView(R.id.tv_earn_hint);
        TextView earningView = holder.getTextView(R.id.tv_earn);
        TextView freeView = holder.getTextView(R.id.tv_free);
        //收费类型 0-免费
        if (model.charge_type == 0) {
            // Each branch sets all four views, so a recycled row coming from the other branch is
            // fully reset. Text is set only for paid courses, because these views stay hidden for
            // free ones.
            priceView.setVisibility(View.GONE);
            earningHintView.setVisibility(View.GONE);
            earningView.setVisibility(View.GONE);
            freeView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            earningHintView.setVisibility(View.VISIBLE);
            earningView.setVisibility(View.VISIBLE);
            freeView.setVisibility(View.GONE);
            //课程价格
            priceView.setText("¥" + AppUtils.formatDecimal(model.course_price, 2));
            //收益
            earningView.setText("¥" + AppUtils.formatDecimal(model.distributer_income, 2));
        }

        //课程标题
        holder.getTextView(R.id.tv_title).setText(model.course_title);
    }

    private class CourseActionListener implements View.OnClickListener {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The tag holds the bean most recently bound to this button.
            CourseBean model = (CourseBean) v.getTag();
            switch (v.getId()) {
                case R.id.iv_add_shop:
                    // Sends the opposite of the current shelf state: "1" becomes false, anything
                    // else becomes true. This listener does not change the bean, so the icon keeps
                    // its state until the row is bound again.
                    ShareHelper.updateCourseShelf(model.course_id, !"1".equals(model.is_join_shop));
                    break;
                case R.id.iv_wenan:
                    SucaiActivity.start(v.getContext(), model.course_id);
                    break;
                case R.id.iv_share:
                    // The dialog takes the course's share fields straight from the bean, with the
                    // series flag reduced to a boolean.
                    new CourseShareDialog(v.getContext(), model.distributer_income, model.share_url,
                            model.lecturer_name, model.lecturer_title, model.course_title, model.course_url, model.charge_type,
                            "1".equals(model.is_series))
                            .show();
                    break;
            }
        }
    }

    public interface CourseActionCallback {
    }
}
