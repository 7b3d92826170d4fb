/*
 * Binds each CourseBean from the presenter's course list to a row and handles taps on the row, the
 * share icon and the shelf icon with one shared listener. convert() stores the bound item as the
 * tag of each clickable view. The listener reads that tag back and switches on the view id, so a
 * view must be tagged before it can be tapped. Flag fields are strings compared with "1", and
 * charge_type 0 marks a free course.
 */
package com.dralevo.fenxiao.ui.home.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.helper2.ShareHelper;
import com.dralevo.fenxiao.helper2.ViewUtils;
import com.dralevo.fenxiao.ui.home.CourseListPresenter;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 课程列表适配器
 */
public class CourseListAdapter extends CommonAdapter<CourseBean> {

    /**
     * All rows share one listener instance. The row's data travels in the view tag rather than in
     * a captured variable, so a recycled holder acts on whichever item was bound last.
     */
    private View.OnClickListener itemClickListener = v -> {
        final CourseBean item = (CourseBean) v.getTag();
        switch (v.getId()) {
            case R.id.ll_container:
                // A course opened from this list always passes false as the third argument. The
                // series and bought flags are turned from their "1" string form into booleans.
                CourseNavigator.openCourse(v.getContext(), item.course_id, false, "1".equals(item.is_series), "1".equals(item.is_bought));
                break;
            case R.id.iv_share:
                ShareHelper.showCourseShareDialog(v.getContext(), item);
                break;
            case R.id.iv_add:
                // Requests the opposite of the current shelf state: true (add) when is_join_shop
                // is not "1", and false (remove) when it is. The icon is only set in convert, from
                // is_join_shop.
                ShareHelper.updateCourseShelf(item.course_id, !"1".equals(item.is_join_shop));
                break;
            default:
                break;
        }
    };

    public CourseListAdapter(Context context, CourseListPresenter presenter) {
        // Rows come from the list that presenter.getCourseList() returns at construction time.
        super(context, R.layout.item_delegaet_dynamic, presenter.getCourseList());
    }

    @Override
    protected void convert(ViewHolder holder, CourseBean item, int position) {
        // Only the first row hides its top divider.
        holder.getView(R.id.divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.getView(R.id.tv_series).setVisibility("1".equals(item.is_series) ? View.VISIBLE : View.GONE);
        ImageView ivImage = (ImageView) holder.getView(R.id.iv_image);
        ImageLoader.loadPlaceholderImage(mContext, item.course_url, ivImage);

        ((TextView) holder.getView(R.id.tv_title)).setText(item.course_title);
        ((TextView) holder.getView(R.id.tv_price)).setText(String.format(mContext.getString(R.string.course_price), AppUtils.formatDecimal(item.course_price, 2)));
        // Free courses (charge_type 0) show no price. The profit text below is then the green free
        // label; otherwise it shows the distributor income in red, with two decimals.
        holder.getView(R.id.tv_price).setVisibility(item.charge_type == 0 ? View.GONE : View.VISIBLE);

        holder.setTextColor(R.id.tv_profit, ContextCompat.getColor(mContext, item.charge_type == 0 ? R.color.main_green : R.color.main_red));
        ((TextView) holder.getView(R.id.tv_profit)).setText(item.charge_type == 0 ? mContext.getString(R.string.free) : String.format(mContext.getString(R.string.course_profit), AppUtils.formatDecimal(item.distributer_income, 2)));

        ((TextView) holder.getView(R.id.tv_dot)).setText(item.course_type == 0 ? mContext.getString(R.string.home_audio) : mContext.getString(R.string.home_video));
        // The label text treats course_type 0 as audio and any other value as video. The label is
        // shown only for types 0 and 1.
        holder.getView(R.id.tv_dot).setVisibility(item.course_type == 0 || item.course_type == 1 ? View.VISIBLE : View.GONE);

        ((TextView) holder.getView(R.id.tv_description)).setText(item.charge_type == 0 ? String.format(mContext.getString(R.string.share_count), ViewUtils.formatCount(item.distribute_times)) : String.format(mContext.getString(R.string.distribute_count), ViewUtils.formatCount(item.distribute_times)));
        // Tags and listeners are set again on every bind because holders are recycled. The shared
        // listener depends on these tags to find its item.
        holder.getView(R.id.iv_add).setTag(item);
        holder.getView(R.id.iv_share).setTag(item);
        holder.getView(R.id.iv_add).setOnClickListener(itemClickListener);
        holder.getView(R.id.iv_share).setOnClickListener(itemClickListener);

        ((ImageView) holder.getView(R.id.iv_add)).setImageResource("1".equals(item.is_join_shop) ? R.mipmap.icon_jingxuan_xiajia : R.mipmap.icon_jingxuan_shangjia);
        // The whole row is tagged as well, so the navigation case can read the item.
        holder.getView(R.id.ll_container).setTag(item);
        holder.getView(R.id.ll_container).setOnClickListener(itemClickListener);
    }
}
