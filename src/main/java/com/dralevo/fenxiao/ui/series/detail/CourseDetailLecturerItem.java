/*
 * Adapter delegate for the single lecturer row of a course detail list. It shows the lecturer's
 * round avatar, name and optional title and remark from the adapter presenter's detail entity.
 * Tapping the row opens LecturerInfoActivity. The lecturer id travels from bindItem to onClick as
 * the row view's tag and reaches the activity under the extra key "lecturer_id".
 */
package com.dralevo.fenxiao.ui.series.detail;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CourseDetailInfoEntity;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.lecturer.LecturerInfoActivity;
import com.dralevo.fenxiao.ui.series.adapter.CourseDetailAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class CourseDetailLecturerItem implements View.OnClickListener, AdapterDelegate {

    private CourseDetailAdapter adapter;

    public CourseDetailLecturerItem(CourseDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public boolean isActive() {
        // Only the detail entity is checked here; bindItem also reads its course_info, which must
        // then be non-null.
        return adapter.getPresenter().getDetailEntity() != null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_series_detail_lecturer;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        ImageView riv_head = holder.getView(R.id.riv_head);
        TextView tv_lecturer_name = holder.getView(R.id.tv_lecturer_name);
        TextView tv_lecturer_title = holder.getView(R.id.tv_lecturer_title);
        TextView tv_lecturer_remark = holder.getView(R.id.tv_lecturer_remark);
        CourseDetailInfoEntity.CourseDetailBean courseDetailBean = adapter.getPresenter().getDetailEntity().course_info;
        ImageLoader.loadCircleImage(adapter.getContext(), courseDetailBean.lecturer_avatar_address, riv_head);
        tv_lecturer_name.setText(courseDetailBean.lecturer_name);

        // An empty or null title or remark is hidden rather than shown blank; both branches set
        // visibility because the holder may come from a row in the other state.
        if (TextUtils.isEmpty(courseDetailBean.lecturer_title)) {
            tv_lecturer_title.setVisibility(View.GONE);
        } else {
            tv_lecturer_title.setVisibility(View.VISIBLE);
            tv_lecturer_title.setText(courseDetailBean.lecturer_title);
        }

        if (TextUtils.isEmpty(courseDetailBean.lecturer_remark)) {
            tv_lecturer_remark.setVisibility(View.GONE);
        } else {
            tv_lecturer_remark.setVisibility(View.VISIBLE);
            tv_lecturer_remark.setText(courseDetailBean.lecturer_remark);
        }

        // onClick casts this tag back to String; the whole row is the click target.
        holder.itemView.setTag(courseDetailBean.lecturer_id);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        String lecturer_id = (String) view.getTag();
        // The adapter's context both builds the intent and starts the activity.
        Intent intent = new Intent(adapter.getContext(), LecturerInfoActivity.class);
        intent.putExtra("lecturer_id", lecturer_id);
        adapter.getContext().startActivity(intent);
    }
}
