/*
 * Binds a single lecturer card with avatar, name, optional title and optional remark. Tapping the
 * card opens LecturerInfoActivity. The lecturer id is passed from bindItem to onClick through the
 * item view's tag. The card is active only when the detail is loaded, hasMore is set and
 * lecturer_info exists.
 */
package com.dralevo.fenxiao.ui.series.detail;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.SeriesDetailEntity;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.lecturer.LecturerInfoActivity;
import com.dralevo.fenxiao.ui.series.adapter.SeriesDetailAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class SeriesLecturerDelegate implements View.OnClickListener, AdapterDelegate {

    private SeriesDetailAdapter adapter;

    public SeriesLecturerDelegate(SeriesDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public boolean isActive() {
        // The null check is needed because bindItem dereferences lecturer_info without checking
        // it.
        return adapter.getCallback().isDetailLoaded() && adapter.getCallback().hasMore()
                && adapter.getCallback().getSeriesDetail().lecturer_info != null;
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

        SeriesDetailEntity.LecturerInfo lecturerInfo = adapter.getCallback().getSeriesDetail().lecturer_info;

        ImageLoader.loadCircleImage(adapter.getContext(), lecturerInfo.avatar_address, riv_head);
        tv_lecturer_name.setText(lecturerInfo.lecturer_name);

        // An empty or null title hides its view. The other branch restores VISIBLE because a
        // recycled holder may have hidden it; the remark below follows the same pattern.
        if (TextUtils.isEmpty(lecturerInfo.lecturer_title)) {
            tv_lecturer_title.setVisibility(View.GONE);
        } else {
            tv_lecturer_title.setVisibility(View.VISIBLE);
            tv_lecturer_title.setText(lecturerInfo.lecturer_title);
        }

        if (TextUtils.isEmpty(lecturerInfo.lecturer_remark)) {
            tv_lecturer_remark.setVisibility(View.GONE);
        } else {
            tv_lecturer_remark.setVisibility(View.VISIBLE);
            tv_lecturer_remark.setText(lecturerInfo.lecturer_remark);
        }

        // onClick casts this tag back to a String, so the tag must stay the lecturer id.
        holder.itemView.setTag(lecturerInfo.lecturer_id);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String lecturerId = (String) v.getTag();
        Intent intent = new Intent(adapter.getContext(), LecturerInfoActivity.class);
        // LecturerInfoActivity receives the id under the extra key "lecturer_id".
        intent.putExtra("lecturer_id", lecturerId);
        adapter.getContext().startActivity(intent);
    }
}
