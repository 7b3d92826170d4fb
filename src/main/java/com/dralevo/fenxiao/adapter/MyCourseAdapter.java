/*
 * Binds the user's purchased courses into adapter_my_course the same way as the course list, and
 * adds a new-update badge for series courses whose id appears in seriesUpdateIds.
 * setSeriesUpdateList fills that list, either from the caller or by parsing JSON from the stored
 * user info, and isSeriesUpdated checks it for each row. Until setSeriesUpdateList is called the
 * list is null and no badge shows.
 */
package com.dralevo.fenxiao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.ImageUrlUtils;
import com.dralevo.core.util.MediaTimeFormatter;
import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CourseBean;

import java.util.ArrayList;
import java.util.List;

public class MyCourseAdapter extends BaseListAdapter<CourseBean> {

    /**
     * Course ids of series that have updates. It is null until setSeriesUpdateList runs and never
     * null afterwards.
     */
    private List<String> seriesUpdateIds;

    public MyCourseAdapter(Context context, List<CourseBean> list) {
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
        holder.cacheView(R.id.tv_course_new);
    }

    @Override
    public void bindView(ViewHolder holder, int position) {
        CourseBean model = getItem(position);
        ImageLoader.loadScaledImageWithPlaceholder(context, ImageUrlUtils.scaleToScreen(model.course_url), holder.getImageView(R.id.iv_cover));
        // Setting the update list does not refresh rows, so the badge reflects seriesUpdateIds as
        // it stands when the row is bound.
        holder.findView(R.id.tv_course_new).setVisibility(
                isSeriesUpdated(model) ? View.VISIBLE : View.GONE
        );
        // The time line is hidden whenever the new badge is shown, by reading back the visibility
        // just set, so the two never appear together.
        holder.findView(R.id.tv_time).setVisibility(holder.findView(R.id.tv_course_new).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        holder.getTextView(R.id.tv_title).setText(model.course_title);
        holder.getTextView(R.id.tv_teacher_nick).setText(model.lecturer_name);

        //课程类型
        TextView classiftNameTv = holder.getTextView(R.id.tv_classify_name);
        if (model.course_type == 0) {
            classiftNameTv.setText(context.getString(R.string.home_audio));
        } else {
            classiftNameTv.setText(context.getString(R.string.home_video));
        }

        if (StringUtils.isEmpty(model.lecturer_name)) {
            holder.getTextView(R.id.tv_teacher_nick).setText("");
            holder.getTextView(R.id.tv_teacher_nick).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.getTextView(R.id.tv_teacher_nick).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_type_dot, 0, 0, 0);
        }

        if ("1".equals(model.is_series)) {
            holder.findView(R.id.tv_label).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tv_time).setText(String.format(context.getString(R.string.course_update), String.valueOf(model.count)));
        } else {
            holder.findView(R.id.tv_label).setVisibility(View.GONE);
            holder.getTextView(R.id.tv_time).setText(MediaTimeFormatter.formatMinutes(model.course_duration));
        }
    }

    /**
     * Returns true only for a series course whose non-empty course_id equals a non-empty id in the
     * list. For example, with ids ["12", "7"], course_id "7" and is_series "1", the first pass
     * sets result to false, the second sets it to true and breaks. A non-series course never
     * reaches the assignment, so it stays false.
     */
    private boolean isSeriesUpdated(CourseBean courseBean) {
        boolean result = false;
        if (seriesUpdateIds != null && seriesUpdateIds.size() > 0) {
            for (String id : seriesUpdateIds) {
                if ("1".equals(courseBean.is_series)
                        && !TextUtils.isEmpty(id)
                        && !TextUtils.isEmpty(courseBean.course_id)) {
                    result = id.equals(courseBean.course_id);
                }
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /***
     * 设置更新的系列课ID信息
     * @param list 为null时从用户信息中读取
     */
    public void setSeriesUpdateList(List<String> list) {
        if (list != null) {
            seriesUpdateIds = list;
        } else {
            try {
                // A null argument falls back to the stored series_update_list JSON string, which
                // Gson parses into a List<String>.
                seriesUpdateIds = new Gson().fromJson(SPEngine.getSPEngine().getUserInfo().getSeries_update_list(), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                // On a parse error the exception is only printed, and seriesUpdateIds keeps
                // whatever value it had before.
                e.printStackTrace();
            }
            // A null result is replaced by an empty list, so later checks see zero ids instead of
            // null.
            if (seriesUpdateIds == null) {
                seriesUpdateIds = new ArrayList<>();
            }
        }
    }
}
