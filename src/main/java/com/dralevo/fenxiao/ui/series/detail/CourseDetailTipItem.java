/*
 * Adapter delegate for one tips row of a course detail list, showing the course's target audience
 * and purchase tips. It is active only when the detail and its course_info exist and at least one
 * of the two texts is non-empty. bindItem hides each label-and-text pair whose text is empty.
 */
package com.dralevo.fenxiao.ui.series.detail;

import android.text.TextUtils;
import android.view.View;

import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CourseDetailInfoEntity;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.series.adapter.CourseDetailAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class CourseDetailTipItem implements AdapterDelegate {

    private CourseDetailAdapter adapter;

    public CourseDetailTipItem(CourseDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public boolean isActive() {
        CourseDetailInfoEntity data = adapter.getPresenter().getDetailEntity();
        // Example: empty target_user with buy_tips set gives an active row showing only the
        // buy-tips pair; both empty leaves the row inactive.
        return (data != null && data.course_info != null) && (!TextUtils.isEmpty(data.course_info.buy_tips) || !TextUtils.isEmpty(data.course_info.target_user));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_series_detail_tip;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // Each pair's header and text toggle together, and both branches set visibility, so a
        // recycled holder does not keep the previous course's state.
        if (TextUtils.isEmpty(adapter.getPresenter().getDetailEntity().course_info.target_user)) {
            holder.getView(R.id.ll_target_user).setVisibility(View.GONE);
            holder.getView(R.id.tv_target_user).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.ll_target_user).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_target_user).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_target_user, adapter.getPresenter().getDetailEntity().course_info.target_user);
        }

        if (TextUtils.isEmpty(adapter.getPresenter().getDetailEntity().course_info.buy_tips)) {
            holder.getView(R.id.ll_buy_tip).setVisibility(View.GONE);
            holder.getView(R.id.tv_buy_tips).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.ll_buy_tip).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_buy_tips).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_buy_tips, adapter.getPresenter().getDetailEntity().course_info.buy_tips);
        }

    }
}
