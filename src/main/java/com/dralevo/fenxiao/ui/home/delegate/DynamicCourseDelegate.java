/*
 * Binds one row per course in the presenter's dynamic-course list for the home screen's multi-type
 * adapter. Consecutive courses from the same prefecture form a group: only the first row of a run
 * shows the header, and later rows show a divider instead. Every clickable part (shelf button,
 * share button, row body and visible header) gets the course as its tag and the shared
 * DynamicClickListener, which chooses the action by view id. The cover size is computed once at
 * construction from the screen width.
 */
package com.dralevo.fenxiao.ui.home.delegate;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.helper2.ShareHelper;
import com.dralevo.fenxiao.helper2.ViewUtils;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.home.HomePresenter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 课程新动态
 */
public class DynamicCourseDelegate implements AdapterDelegate {
    private Context context;
    private HomePresenter presenter;
    /**
     * Shared singleton; it reads the course from each view's tag, so it needs no reference to this
     * delegate.
     */
    private View.OnClickListener clickListener = DynamicClickListener.getInstance();
    /**
     * Built once by initLayoutParams and reused for every row's image area, so all covers get the
     * same size.
     */
    private LinearLayout.LayoutParams imageParams;

    public DynamicCourseDelegate(Context context, HomePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        initLayoutParams();
    }
    @Override
    public int getItemCount() {
        return presenter.getDynamicCourses().size();
    }

    @Override
    public boolean isActive() {
        // An empty course list makes the section report itself inactive.
        return presenter.getDynamicCourses().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_delegaet_dynamic;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        CourseBean course = presenter.getDynamicCourses().get(position);
        // A null entry returns before any view is touched.
        if (course == null) {
            return;
        }
        // The header is hidden only when the previous course exists and has an equal
        // prefecture_id. For example, prefectures A, A, B give header, divider, header, and
        // position 0 always shows its header.
        boolean hideHeader = position != 0
                && position > 0
                && presenter.getDynamicCourses().get(position - 1) != null
                && course.prefecture_id.equals(presenter.getDynamicCourses().get(position - 1).prefecture_id);
        //显示标题
        holder.getView(R.id.ll_header).setVisibility(hideHeader ? View.GONE : View.VISIBLE);
        //分割栏的显示与标题的显示刚好相反
        holder.getView(R.id.divider).setVisibility(
                holder.getView(R.id.ll_header).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE
        );
        //竖线
        holder.getView(R.id.view_line).setBackground(
                ShareHelper.createCourseTagDrawable(context, Color.parseColor("#22CF91"))
        );
        //动态调整课程内容上部的margin
        {
            // Only header rows get the 8dp top margin here. Rows without a header get no top
            // margin.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // A fresh LayoutParams is built on every bind, so a recycled row never keeps the
            // margin from its previous position.
            lp.topMargin = holder.getView(R.id.ll_header).getVisibility() == View.VISIBLE
                    ? DensityUtils.dp2px(context, 8) : 0;
            holder.getView(R.id.ll_content).setLayoutParams(lp);
        }
        //是否是系列课的标识
        holder.getView(R.id.tv_series).setVisibility("1".equals(course.is_series) ? View.VISIBLE : View.GONE);
        //所属专区名称
        holder.setText(R.id.tv_prefecture, course.prefecture_name);
        //图片区域的规格
        holder.getView(R.id.rl_image).setLayoutParams(imageParams);
        //课程封面
        ImageView ivImage = (ImageView) holder.getView(R.id.iv_image);
        ImageLoader.loadPlaceholderImage(context, course.course_url, ivImage);
        //课程标题
        ((TextView) holder.getView(R.id.tv_title)).setText(course.course_title);
        //课程价格
        ((TextView) holder.getView(R.id.tv_price)).setText(
                String.format(context.getString(R.string.course_price), AppUtils.formatDecimal(course.course_price, 2))
        );
        //如果是免费课程,就不显示价格
        holder.getView(R.id.tv_price).setVisibility(course.charge_type == 0 ? View.GONE : View.VISIBLE);
        //课程预收益的颜色
        holder.setTextColor(R.id.tv_profit, ContextCompat.getColor(context, course.charge_type == 0 ? R.color.main_green : R.color.main_red));
        //课程预收益
        ((TextView) holder.getView(R.id.tv_profit)).setText(
                course.charge_type == 0 ? context.getString(R.string.free) : String.format(context.getString(R.string.course_profit), AppUtils.formatDecimal(course.distributer_income, 2))
        );
        //课程类型
        ((TextView) holder.getView(R.id.tv_dot)).setText(
                course.course_type == 0 ? context.getString(R.string.home_audio) :
                        context.getString(R.string.home_video)
        );
        // Any course_type other than 0 is labelled video, but the label is shown only for 0 or 1,
        // so other types hide it.
        holder.getView(R.id.tv_dot).setVisibility(
                course.course_type == 0 || course.course_type == 1 ? View.VISIBLE : View.GONE
        );
        //课程的销量
        ((TextView) holder.getView(R.id.tv_description)).setText(
                course.charge_type == 0 ? String.format(context.getString(R.string.share_count), ViewUtils.formatCount(course.distribute_times)) : String.format(context.getString(R.string.distribute_count), ViewUtils.formatCount(course.distribute_times))
        );
        //上架与下架课程的处理
        holder.getView(R.id.iv_add).setTag(course);
        holder.getView(R.id.iv_share).setTag(course);
        // Both buttons share one listener, which tells them apart by view id and reads the course
        // from the tag set just above.
        holder.getView(R.id.iv_add).setOnClickListener(clickListener);
        holder.getView(R.id.iv_share).setOnClickListener(clickListener);
        ((ImageView) holder.getView(R.id.iv_add)).setImageResource(
                "1".equals(course.is_join_shop) ? R.mipmap.icon_jingxuan_xiajia : R.mipmap.icon_jingxuan_shangjia);
        //点击进入课程详情页
        holder.getView(R.id.ll_container).setTag(course);
        // Tapping the row body opens the course, passing its series and bought flags as "1"
        // checks.
        holder.getView(R.id.ll_container).setOnClickListener(clickListener);
        //响应标题的点击事件
        if (holder.getView(R.id.ll_header).getVisibility() == View.VISIBLE) {
            // The header gets its tag and listener only while visible; a hidden header keeps
            // whatever an earlier bind set on it.
            holder.getView(R.id.ll_header).setTag(course);
            holder.getView(R.id.ll_header).setOnClickListener(clickListener);
        }
    }

    private void initLayoutParams() {
        imageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Width is 100/375 of the screen width, and height is that width times 100/75 (3:4). For
        // example, a 1080px screen gives 288 by 384.
        imageParams.width = (int) (DensityUtils.getDisplayMetrics(context).widthPixels * 1f * 100 / 375);
        imageParams.height = (int) (DensityUtils.getDisplayMetrics(context).widthPixels * 1f * 100 / 375 * 1f * 100 / 75);
    }
}
