/*
 * List adapter for course search results: initViews caches the row's views once per holder, and
 * bindView fills them from each CourseBean. It toggles the series label, the audio or video tag,
 * the free badge against price and earnings, and the lecturer name from the bean's fields, and
 * shows the divider on every row except the first.
 */
package com.dralevo.fenxiao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.ImageUrlUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CourseBean;

import java.util.List;

public class CourseSearchAdapter extends BaseListAdapter<CourseBean> {


    public CourseSearchAdapter(Context context, List<CourseBean> list) {
        super(context, list, R.layout.adapter_course_search);
    }

    @Override
    public void initViews(BaseListAdapter.ViewHolder holder) {

        // Each id cached here must exist in adapter_course_search, since bindView looks them all
        // up by id.
        holder.cacheView(R.id.iv_cover);
        holder.cacheView(R.id.tv_dot);
        holder.cacheView(R.id.tv_title);
        holder.cacheView(R.id.tv_lecturer);

        holder.cacheView(R.id.tv_price);
        holder.cacheView(R.id.tv_earn);
        holder.cacheView(R.id.tv_earn_hint);

        holder.cacheView(R.id.tv_free);
        holder.cacheView(R.id.tv_label);

        holder.cacheView(R.id.divider);
    }

    @Override
    public void bindView(BaseListAdapter.ViewHolder holder, int position) {
        CourseBean bean = getItem(position);
        View tv_label = holder.findView(R.id.tv_label);
        // Only the string "1" counts as a series; any other value, null included, hides the label.
        tv_label.setVisibility("1".equals(bean.is_series) ? View.VISIBLE : View.GONE);

        ImageView imageView = holder.getImageView(R.id.iv_cover);
        String coverUrl = ImageUrlUtils.scaleToScreen(bean.course_url);
        ImageLoader.loadScaledImageWithPlaceholder(context, coverUrl, imageView);


        TextView tv_dot = holder.getTextView(R.id.tv_dot);
        // Type 0 is labelled audio and every other value video.
        if (bean.course_type == 0) {
            tv_dot.setText("语音");
        } else {
            tv_dot.setText("视频");
        }

        TextView tv_title = holder.getTextView(R.id.tv_title);
        tv_title.setText(bean.course_title);

        TextView tv_price = holder.getTextView(R.id.tv_price);
        TextView tv_earn_hint = holder.getTextView(R.id.tv_earn_hint);
        TextView tv_earn = holder.getTextView(R.id.tv_earn);
        TextView tv_free = holder.getTextView(R.id.tv_free);
        // Charge type 0 means free: price and earnings are hidden and the free badge shown; every
        // branch sets all four views, since a recycled row may still show the other state.
        if (bean.charge_type == 0) {
            tv_price.setVisibility(View.GONE);
            tv_earn_hint.setVisibility(View.GONE);
            tv_earn.setVisibility(View.GONE);

            tv_free.setVisibility(View.VISIBLE);
        } else {
            tv_price.setVisibility(View.VISIBLE);
            tv_earn_hint.setVisibility(View.VISIBLE);
            tv_earn.setVisibility(View.VISIBLE);

            tv_free.setVisibility(View.GONE);
            // Price and distributor income are both formatted to two decimals behind a yuan sign.
            tv_price.setText(String.format("¥%s", AppUtils.formatDecimal(bean.course_price, 2)));
            tv_earn.setText(String.format("¥%s", AppUtils.formatDecimal(bean.distributer_income, 2)));
        }

        TextView tv_lecturer = holder.getTextView(R.id.tv_lecturer);
        // With no lecturer name, the name is hidden and the dot drawable after the type tag is
        // removed, so no separator hangs at the end of the line.
        if (TextUtils.isEmpty(bean.lecturer_name)) {
            tv_lecturer.setVisibility(View.GONE);
            tv_dot.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            tv_dot.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_type_dot, 0);
            tv_lecturer.setVisibility(View.VISIBLE);
            tv_lecturer.setText(bean.lecturer_name);
        }

        View divider = holder.findView(R.id.divider);
        // The divider sits above each row, so the first row has none.
        divider.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
    }
}
