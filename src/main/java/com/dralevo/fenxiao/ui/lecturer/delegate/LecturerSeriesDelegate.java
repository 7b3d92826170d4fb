/*
 * Renders the lecturer page's series-course section for a multi-section adapter. The list is
 * capped at four rows while collapsed, but only when single courses also exist. The expanded flag
 * is kept in this delegate: getItemCount and bindItem both read it, and a click on the more bar
 * flips it and calls notifyDataSetChanged so the adapter recounts and rebinds. Each row's
 * clickable views carry the row's SeriesCourse as their tag, and onClick uses it to share, change
 * shelf state or open the series.
 */
package com.dralevo.fenxiao.ui.lecturer.delegate;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.SeriesCourseEntity.SeriesCourse;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.helper2.ShareHelper;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.lecturer.LecturerContract;
import com.dralevo.fenxiao.ui.lecturer.LecturerInfoAdapter;
import com.dralevo.fenxiao.widgets.CourseShareDialog;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 讲师系列课模块
 */

public class LecturerSeriesDelegate implements View.OnClickListener, AdapterDelegate {

    private LecturerInfoAdapter adapter;
    /**
     * Starts false, so the list opens collapsed. It is toggled only in onClick and is never reset
     * when the data changes.
     */
    private boolean expanded;

    public LecturerSeriesDelegate(LecturerInfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        LecturerContract.LecturerPresenter presenter = adapter.getPresenter();
        // 有单课且未展开时最多显示4个系列课
        if (presenter.getCourses().size() == 0 || presenter.getSeriesCourses().size() <= 4 || expanded) {
            return presenter.getSeriesCourses().size();
        }
        else {
            return 4;
        }
    }

    @Override
    public boolean isActive() {
        // Active whenever any series exist, even when the course section is empty.
        return adapter.getPresenter().getSeriesCourses().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_lecturer_series;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        Context context = adapter.getContext();
        View container = holder.getView(R.id.ll_container);
        ImageView image = holder.getView(R.id.iv_image);
        TextView nameView = holder.getView(R.id.tv_lecturer_series_name);
        TextView priceView = holder.getView(R.id.tv_lecturer_series_price);
        TextView earnView = holder.getView(R.id.tv_lecturer_series_earn);
        TextView typeView = holder.getView(R.id.tv_lecturer_course_type);
        ImageView addShopView = holder.getView(R.id.iv_add_shop);
        View shareView = holder.getView(R.id.iv_share);
        View moreLayout = holder.getView(R.id.fl_more);
        View dividerView = holder.getView(R.id.divider);
        TextView moreText = holder.getView(R.id.tv_more);
        View titleLayout = holder.getView(R.id.ll_lecturer_series_title);

        // Only the first row shows the section header with series_num, and recycled rows hide it
        // again.
        if (position == 0) {
            if (titleLayout.getVisibility() != View.VISIBLE) titleLayout.setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_lecturer_series_title, adapter.getPresenter().getLecturerInfo() == null ? "系列课列表" : String.format("系列课列表(%s) ", adapter.getPresenter().getLecturerInfo().series_num));
        } else {
            if (titleLayout.getVisibility() == View.VISIBLE) titleLayout.setVisibility(View.GONE);
        }

        List<SeriesCourse> list = adapter.getPresenter().getSeriesCourses();
        SeriesCourse course = list.get(position);
        ImageLoader.loadScaledImageWithPlaceholder(context, course.course_url, image);
        nameView.setText(course.course_title);
        String format;
        // charge_type 0 shows a green "free" price with no earnings and a 分享 suffix. Other values
        // show the price and distributer_income to two decimals with 分销.
        if (course.charge_type == 0) {
            priceView.setText(R.string.free);
            priceView.setTextColor(ContextCompat.getColor(adapter.getContext(), R.color.main_green));
            earnView.setVisibility(View.GONE);
            format = "%1$s · %2$s人" + "分享";
        } else {
            earnView.setVisibility(View.VISIBLE);
            priceView.setText(context.getString(R.string.course_price, AppUtils.formatDecimal(course.course_price, 2)));
            priceView.setTextColor(ContextCompat.getColor(adapter.getContext(), R.color.main_text_color));
            earnView.setText(context.getString(R.string.course_profit, AppUtils.formatDecimal(course.distributer_income, 2)));
            format = "%1$s · %2$s人" + "分销";
        }
        typeView.setText(String.format(format, course.course_type == 0 ? context.getString(R.string.home_audio) : context.getString(R.string.home_video), course.distribute_times));
        // This test must match the truncation condition in getItemCount, so that the more bar
        // appears exactly when rows can be hidden or restored.
        if (adapter.getPresenter().getCourses().size() > 0 && list.size() > 4) {
            // When expanded, only the last row (size - 1) shows the bar with the collapse text and
            // icon. The holder call then leaves the divider on every row except the last.
            if (expanded) {
                if (position == list.size() - 1) {
                    moreLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    moreText.setText("收起");
                    moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_collapse_less_small, 0);
                } else {
                    dividerView.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                }
                holder.setVisible(R.id.divider, position < list.size() - 1);
            } else {
                // When collapsed, row 3 is the fourth and last visible row, so it carries the bar
                // with the expand text and icon. The divider ends up shown on rows 0 to 2 and
                // hidden on row 3.
                if (position == 3) {
                    moreLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    moreText.setText("查看更多");
                    moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_expand_more_small, 0);
                } else {
                    moreLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                }
                holder.setVisible(R.id.divider, position < 3);
            }
        } else {
            // With no truncation, the bar is always hidden, and the holder call leaves the divider
            // on every row except the last.
            dividerView.setVisibility(position == list.size() - 1 ? View.VISIBLE : View.GONE);
            holder.setVisible(R.id.divider, position < list.size() -1);
            moreLayout.setVisibility(View.GONE);
        }

        addShopView.setImageResource("1".equals(course.is_join_shop) ? R.mipmap.icon_jingxuan_xiajia : R.mipmap.icon_jingxuan_shangjia);

        // The more bar gets a listener but no tag, so its click case must not read the tag.
        addShopView.setTag(course);
        shareView.setTag(course);
        container.setTag(course);
        // All four listeners are set again on every bind, so recycled rows keep working.
        moreLayout.setOnClickListener(this);
        addShopView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        container.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        SeriesCourse tag = (SeriesCourse) v.getTag();
        switch (v.getId()) {
            case R.id.iv_share:
                new CourseShareDialog(adapter.getContext(), tag.course_price, tag.share_url, tag.lecturer_name, tag.lecturer_title, tag.course_title, tag.course_url, tag.charge_type, true).show();
                break;
            case R.id.iv_add_shop:
                ShareHelper.updateCourseShelf(tag.course_id, !"1".equals(tag.is_join_shop));
                break;
            case R.id.ll_container:
                // Series are always opened with the series flag true and the bought flag false,
                // whatever the item's own fields hold.
                CourseNavigator.openCourse(adapter.getContext(), tag.course_id, false, true, false);
                break;

            case R.id.fl_more:
                // Flipping the flag and notifying the whole adapter makes getItemCount return the
                // new count and rebinds every row, which moves the more bar to its new position.
                expanded = !expanded;
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
