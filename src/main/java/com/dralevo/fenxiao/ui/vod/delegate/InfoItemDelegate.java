/*
 * Builds a single course-info row from the engine's current course: a tagged title, the lecturer's
 * avatar, name and title, the duration, the listener count and the classify name. The lecturer
 * block carries the lecturer id as its tag. Tapping it opens LecturerInfoActivity with that id
 * under the lecturer_id extra. The row is active only while the engine has a course, and bindItem
 * relies on that.
 */
package com.dralevo.fenxiao.ui.vod.delegate;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.MediaTimeFormatter;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.helper.EngineLocator;
import com.dralevo.fenxiao.helper2.ViewUtils;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.lecturer.LecturerInfoActivity;
import com.dralevo.fenxiao.ui.vod.VodAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class InfoItemDelegate implements View.OnClickListener, AdapterDelegate {
    private VodAdapter adapter;

    public InfoItemDelegate(VodAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public boolean isActive() {
        // bindItem reads the course without a null check, so this condition is its precondition.
        return EngineLocator.getEngine().getCourse() != null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_commend_info;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        TextView tvTitle = (TextView) holder.getView(R.id.tv_course_title);
        ImageView ivHead = (ImageView) holder.getView(R.id.riv_head);
        TextView tvName = (TextView) holder.getView(R.id.tv_lecturer_name);
        TextView tvHonor = (TextView) holder.getView(R.id.tv_lecturer_honor);
        TextView tvDuration = (TextView) holder.getView(R.id.tv_course_duration);
        TextView tvNum = (TextView) holder.getView(R.id.tv_course_num);
        TextView tvClassfy = (TextView) holder.getView(R.id.tv_classify_name);
        View llLecturer = holder.getView(R.id.ll_lecturer_info);

        // The colour, the home_video string and the activity launch all use the adapter's context.
        Context context = adapter.getContext();
        VodCourseBean bean = EngineLocator.getEngine().getCourse();

        int color = ContextCompat.getColor(context, R.color.main_blue);
        ViewUtils.setTaggedText(tvTitle, context.getString(R.string.home_video), color, bean.course_title);

        ImageLoader.loadCircleImage(context, bean.lecturer_avatar_address, ivHead);

        tvName.setText(bean.lecturer_name);
        tvHonor.setText(bean.lecturer_title);
        tvDuration.setText(MediaTimeFormatter.formatMinutes(bean.course_duration));
        tvNum.setText(String.format("%s人听讲", ViewUtils.formatCount(bean.sale_total)));
        tvClassfy.setText(bean.classify_name);

        // The lecturer id travels in the view tag, so the shared onClick needs no per-row state;
        // this delegate is the listener for every bound row.
        llLecturer.setTag(bean.lecturer_id);
        llLecturer.setOnClickListener(InfoItemDelegate.this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The tag set in bindItem is read back as a String and passed on as the lecturer_id extra.
        String id = (String) v.getTag();
        Intent intent = new Intent(adapter.getContext(), LecturerInfoActivity.class);
        intent.putExtra("lecturer_id", id);
        adapter.getContext().startActivity(intent);
    }
}
