/*
 * Binds one row per entry in the presenter's course list, filling cover, title, price, income,
 * media type and promotion count from the CourseBean. A single shared CourseClickListener is
 * attached to the row, shop button and share button, each carrying the bean in its view tag. A
 * charge_type of 0 marks a free course and changes several fields.
 */
package com.dralevo.fenxiao.ui.home.delegate;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.helper2.ShareHelper;
import com.dralevo.fenxiao.helper2.ViewUtils;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.home.HomePresenter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class CourseDelegate implements AdapterDelegate {
    /**
     * Package-private so CourseClickListener can read it for the share dialog.
     */
    Context context;
    private HomePresenter presenter;
    /**
     * One listener serves all rows; the bean is told apart by the view tag set in bindItem.
     */
    private View.OnClickListener clickListener = CourseClickListener.create(this);

    public CourseDelegate(Context context, HomePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        return presenter.getCourses().size();
    }

    @Override
    public boolean isActive() {
        return presenter.getCourses().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_home_recycler;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        CourseBean course_info_list = presenter.getCourses().get(position);
        //标题
        holder.getView(R.id.ll_header).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // The section header above is shown only on the first row; the header line's drawable is
        // rebuilt from a fixed color on every bind.
        holder.getView(R.id.view_line).setBackground(ShareHelper.createCourseTagDrawable(context, Color.parseColor("#69A7FD")));
        // 课程专栏标识
        holder.getView(R.id.tv_flag_column).setVisibility("1".equals(course_info_list.is_series) ? View.VISIBLE : View.GONE);
        // 课程封面
        ImageView cover = holder.getView(R.id.iv_cover);
        ImageLoader.loadScaledImageWithPlaceholder(context, course_info_list.course_url, cover);
        // 课程名称
        ((TextView) holder.getView(R.id.tv_title)).setText(course_info_list.course_title);
        // 课程价格
        ((TextView) holder.getView(R.id.tv_price)).setText(String.format(context.getString(R.string.course_price), AppUtils.formatDecimal(course_info_list.course_price, 2)));
        // Free courses (charge_type 0) hide the price; the profit line below shows the free text
        // in green instead of the red income.
        holder.getView(R.id.tv_price).setVisibility(course_info_list.charge_type == 0 ? View.GONE : View.VISIBLE);
        // 课程收益
        holder.setTextColor(R.id.tv_profit, ContextCompat.getColor(context, course_info_list.charge_type == 0 ? R.color.main_green : R.color.main_red));
        ((TextView) holder.getView(R.id.tv_profit)).setText(course_info_list.charge_type == 0 ? context.getString(R.string.free) : String.format(context.getString(R.string.course_profit), AppUtils.formatDecimal(course_info_list.distributer_income, 2)));
        //课程类型：音频 视频
        ((TextView) holder.getView(R.id.tv_dot)).setText(course_info_list.course_type == 0 ? context.getString(R.string.home_audio) : context.getString(R.string.home_video));
        // The label reads audio for type 0 and video otherwise, but is shown only for types 0 and
        // 1, so other types get no label.
        holder.getView(R.id.tv_dot).setVisibility(course_info_list.course_type == 0 || course_info_list.course_type == 1 ? View.VISIBLE : View.GONE);
        // 课程推广量
        ((TextView) holder.getView(R.id.tv_distribute_count)).setText(course_info_list.charge_type == 0 ? String.format(context.getString(R.string.share_count), ViewUtils.formatCount(course_info_list.distribute_times)) : String.format(context.getString(R.string.distribute_count), ViewUtils.formatCount(course_info_list.distribute_times)));
        // 加入商铺
        holder.getView(R.id.iv_add_shop).setTag(course_info_list);
        // The tag is set on every bind, so a recycled holder's click always reaches the bean of
        // the row now shown.
        holder.getView(R.id.iv_add_shop).setOnClickListener(clickListener);
        // 分享课程
        holder.getView(R.id.iv_share).setTag(course_info_list);
        holder.getView(R.id.iv_share).setOnClickListener(clickListener);
        // 商铺上下架图标
        ((ImageView) holder.getView(R.id.iv_add_shop)).setImageResource("1".equals(course_info_list.is_join_shop) ? R.mipmap.icon_jingxuan_xiajia : R.mipmap.icon_jingxuan_shangjia);

        // The whole row also carries the bean, so a row tap opens this course through the same
        // listener.
        holder.getView(R.id.ll_container).setTag(course_info_list);
        holder.getView(R.id.ll_container).setOnClickListener(clickListener);
    }
}
