/*
 * Renders the lecturer page's single-course section for a multi-section adapter. The item count
 * and active state come from the presenter's course list, reached through LecturerInfoAdapter, and
 * bindItem fills one row per course by indexing that same list with the row position. Each row's
 * clickable views carry the row's CourseBean as their tag and share this object as their listener.
 * onClick reads the tag back to open the share dialog, flip the shop-shelf state, or open the
 * course.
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
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.helper2.ShareHelper;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.lecturer.LecturerInfoAdapter;
import com.dralevo.fenxiao.widgets.CourseShareDialog;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 讲师课程模块
 */

public class LecturerCourseDelegate implements View.OnClickListener, AdapterDelegate {

    /**
     * Supplies the context and the presenter whose course list drives both the row count and the
     * binding.
     */
    private LecturerInfoAdapter adapter;

    public LecturerCourseDelegate(LecturerInfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return adapter.getPresenter().getCourses().size();
    }

    @Override
    public boolean isActive() {
        // The section is shown only while at least one course exists, so bindItem never runs
        // against an empty list.
        return adapter.getPresenter().getCourses().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_lecturer_course;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        Context context = adapter.getContext();
        View container = holder.getView(R.id.ll_container);
        ImageView image = holder.getView(R.id.iv_image);
        TextView nameView = holder.getView(R.id.tv_lecturer_course_name);
        TextView priceView = holder.getView(R.id.tv_lecturer_course_price);
        TextView earnView = holder.getView(R.id.tv_lecturer_course_earn);
        TextView typeView = holder.getView(R.id.tv_lecturer_course_type);
        ImageView addShopView = holder.getView(R.id.iv_add_shop);
        View shareView = holder.getView(R.id.iv_share);
        View titleLayout = holder.getView(R.id.ll_lecturer_course_title);

        // Only the first row shows the section header, and recycled rows must hide it again. The
        // header shows course_num in parentheses once lecturer info is loaded, and the plain title
        // before that.
        if (position == 0) {
            if (titleLayout.getVisibility() != View.VISIBLE) titleLayout.setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_lecturer_course_title, adapter.getPresenter().getLecturerInfo() == null ? "课程列表" : String.format("课程列表(%s)", adapter.getPresenter().getLecturerInfo().course_num));
        } else {
            if (titleLayout.getVisibility() == View.VISIBLE) titleLayout.setVisibility(View.GONE);
        }

        List<CourseBean> list = adapter.getPresenter().getCourses();
        // The divider is shown under every row except the last: with 3 courses, rows 0 and 1 show
        // it and row 2 hides it.
        holder.setVisible(R.id.divider, position < list.size() - 1);

        CourseBean bean = list.get(position);
        ImageLoader.loadScaledImageWithPlaceholder(context, bean.course_url, image);
        nameView.setText(bean.course_title);
        String format;
        // charge_type 0 is the free branch: green "free" price, hidden earnings, and a type line
        // ending in 分享. Any other value shows the price and distributer_income to two decimals,
        // with 分销.
        if (bean.charge_type == 0) {
            priceView.setText(R.string.free);
            priceView.setTextColor(ContextCompat.getColor(adapter.getContext(), R.color.main_green));
            earnView.setVisibility(View.GONE);
            format = "%1$s · %2$s人" + "分享";
        } else {
            earnView.setVisibility(View.VISIBLE);
            priceView.setText(context.getString(R.string.course_price, AppUtils.formatDecimal(bean.course_price, 2)));
            priceView.setTextColor(ContextCompat.getColor(adapter.getContext(), R.color.main_text_color));
            earnView.setText(context.getString(R.string.course_profit, AppUtils.formatDecimal(bean.distributer_income, 2)));
            format = "%1$s · %2$s人" + "分销";
        }
        // course_type 0 selects the audio label and any other value the video label, followed by
        // distribute_times.
        typeView.setText(String.format(format, bean.course_type == 0 ? context.getString(R.string.home_audio) : context.getString(R.string.home_video), bean.distribute_times));
        // Shows one shelf icon when is_join_shop is exactly "1" and the other icon for any other
        // value, including null.
        addShopView.setImageResource("1".equals(bean.is_join_shop) ? R.mipmap.icon_jingxuan_xiajia : R.mipmap.icon_jingxuan_shangjia);
        // Tags are set again on every bind, so a recycled row always refers to the bean at its
        // current position when clicked.
        addShopView.setTag(bean);
        shareView.setTag(bean);
        container.setTag(bean);
        addShopView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        container.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Every view this listener is attached to carries a CourseBean tag, so the cast holds for
        // all three cases.
        CourseBean tag = (CourseBean) v.getTag();
        switch (v.getId()) {
            case R.id.iv_share:
                new CourseShareDialog(adapter.getContext(), tag.course_price, tag.share_url, tag.lecturer_name, tag.lecturer_title, tag.course_title, tag.course_url, tag.charge_type, true).show();
                break;
            case R.id.iv_add_shop:
                // Requests the opposite of the current shelf state: "1" asks for false, and
                // anything else asks for true.
                ShareHelper.updateCourseShelf(tag.course_id, !"1".equals(tag.is_join_shop));
                break;

            case R.id.ll_container:
                // The series and bought flags are true only when the bean's string fields equal
                // "1".
                CourseNavigator.openCourse(v.getContext(), tag.course_id, false, "1".equals(tag.is_series), "1".equals(tag.is_bought));
                break;
        }
    }

}
