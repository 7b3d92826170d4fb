/*
 * Renders the single profile row at the top of the lecturer page from the presenter's lecturer
 * info. It sets the avatar, name, optional title, subscriber count and remark. The row is active
 * only when both the info object and its nested lecturer_info are present.
 */
package com.dralevo.fenxiao.ui.lecturer.delegate;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.LecturerInfoEntity;
import com.dralevo.fenxiao.helper2.ViewUtils;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.lecturer.LecturerContract;
import com.dralevo.fenxiao.widgets.ExpandableTextView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 讲师信息模块
 */

public class LecturerInfoDelegate implements AdapterDelegate {

    private LecturerContract.LecturerPresenter pageData;

    public LecturerInfoDelegate(LecturerContract.LecturerPresenter pageData) {
        this.pageData = pageData;
    }

    @Override
    public int getItemCount() {
        // Exactly one profile row exists whenever the section is active.
        return 1;
    }

    @Override
    public boolean isActive() {
        // Both levels are null-checked here because bindItem dereferences them without checks.
        // Binding therefore depends on this condition holding.
        return pageData.getLecturerInfo() != null && pageData.getLecturerInfo().lecturer_info != null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_lecturer_info;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        ImageView headView = holder.getView(R.id.iv_head);
        TextView nameView = holder.getView(R.id.tv_lecturer_name);
        TextView titleView = holder.getView(R.id.tv_lecturer_title);
        TextView subscribeView = holder.getView(R.id.tv_lecturer_subscribe);
        ExpandableTextView remarkView = holder.getView(R.id.tv_lecturer_remark);

        LecturerInfoEntity.LecturerInfo lecturer_info = pageData.getLecturerInfo().lecturer_info;

        ImageLoader.loadCircleImage(headView.getContext(), lecturer_info.avatar_address, headView);
        nameView.setText(lecturer_info.lecturer_name);
        // An empty or null title hides the view rather than leaving a blank line, and the else
        // branch makes it visible again for reused rows.
        if (TextUtils.isEmpty(lecturer_info.lecturer_title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(lecturer_info.lecturer_title);
        }
        // sale_num_total passes through ViewUtils.formatCount before it is placed in the 人订阅
        // pattern.
        subscribeView.setText(String.format("%s人订阅", ViewUtils.formatCount(lecturer_info.sale_num_total)));
        // With no remark, placeholder text is shown with showCollapse off. A real remark turns
        // showCollapse on.
        if (TextUtils.isEmpty(lecturer_info.lecturer_remark)) {
            remarkView.showCollapse = false;
            remarkView.setText("这个讲师很懒，什么也没有写~");
        } else {
            remarkView.showCollapse = true;
            remarkView.setText(lecturer_info.lecturer_remark);
        }
    }

}
