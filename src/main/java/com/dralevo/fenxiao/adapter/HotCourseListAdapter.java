/*
 * Binds course cards in adapter_my_course: cover image, title, lecturer, a type label, a series
 * badge and a time line. For series courses (is_series "1") the time line shows the lesson count
 * through the course_update string; for all others it shows the duration in minutes. Each branch
 * sets both outcomes of a view, because rows are recycled.
 */
package com.dralevo.fenxiao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.ImageUrlUtils;
import com.dralevo.core.util.MediaTimeFormatter;
import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CourseBean;

import java.util.List;

/**
 * 课程列表Adapter
 */
public class HotCourseListAdapter extends BaseListAdapter<CourseBean> {

    public HotCourseListAdapter(Context context, List<CourseBean> list) {
        super(context, list, R.layout.adapter_my_course);
    }

    @Override
    public void initViews(ViewHolder holder) {
        holder.cacheView(R.id.iv_cover);
        holder.cacheView(R.id.tv_title);
        holder.cacheView(R.id.tv_teacher_nick);
        holder.cacheView(R.id.tv_time);
        holder.cacheView(R.id.tv_classify_name);
        holder.cacheView(R.id.tv_label);
    }

    @Override
    public void bindView(ViewHolder holder, int position) {
        CourseBean model = getItem(position);
        // The cover URL passes through ImageUrlUtils.scaleToScreen before it is loaded with a
        // placeholder.
        ImageLoader.loadScaledImageWithPlaceholder(context, ImageUrlUtils.scaleToScreen(model.course_url), holder.getImageView(R.id.iv_cover));
        holder.getTextView(R.id.tv_title).setText(model.course_title);
        holder.getTextView(R.id.tv_teacher_nick).setText(model.lecturer_name);

        //课程类型
        TextView classiftNameTv = holder.getTextView(R.id.tv_classify_name);
        // Only course_type 0 is audio; every other value is labelled video.
        if (model.course_type == 0) {
            classiftNameTv.setText(context.getString(R.string.home_audio));
        } else {
            classiftNameTv.setText(context.getString(R.string.home_video));
        }

        // With no lecturer name, both the text and the leading dot icon are cleared; otherwise the
        // dot is drawn left of the name set above.
        if (StringUtils.isEmpty(model.lecturer_name)) {
            holder.getTextView(R.id.tv_teacher_nick).setText("");
            holder.getTextView(R.id.tv_teacher_nick).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.getTextView(R.id.tv_teacher_nick).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_type_dot, 0, 0, 0);
        }

        // Comparing from the literal side means a null is_series does not throw and simply counts
        // as not a series.
        if ("1".equals(model.is_series)) {
            holder.findView(R.id.tv_label).setVisibility(View.VISIBLE);
            // count is turned into a string and placed in the course_update format; for example,
            // count 12 fills its placeholder with "12".
            holder.getTextView(R.id.tv_time).setText(String.format(context.getString(R.string.course_update), String.valueOf(model.count)));
        } else {
            holder.findView(R.id.tv_label).setVisibility(View.GONE);
            holder.getTextView(R.id.tv_time).setText(MediaTimeFormatter.formatMinutes(model.course_duration));
        }
    }

}
