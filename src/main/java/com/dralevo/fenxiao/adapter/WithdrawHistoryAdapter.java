/*
 * Shows withdrawal records as list rows, each with status text and icon, relative time, amount and
 * an optional remark, on top of the shared list-adapter base.
 */
package com.dralevo.fenxiao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.TimeFormatter;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.WithdrawHistoryEntity;

import java.util.List;

public class WithdrawHistoryAdapter extends BaseListAdapter<WithdrawHistoryEntity.WithdrawHistoryBean> {

    public WithdrawHistoryAdapter(Context context, List<WithdrawHistoryEntity.WithdrawHistoryBean> items) {
        super(context, items, R.layout.adapter_withdraw_history);
    }

    /**
     * Caches every child that bindView reads; an id left out here would make findView return null
     * there.
     */
    @Override
    public void initViews(ViewHolder holder) {
        holder.cacheView(R.id.view_margin);
        holder.cacheView(R.id.iv_flag);
        holder.cacheView(R.id.tv_status);
        holder.cacheView(R.id.tv_time);
        holder.cacheView(R.id.tv_amount);
        holder.cacheView(R.id.view_divider);
        holder.cacheView(R.id.tv_remark);
    }


    @Override
    public void bindView(ViewHolder holder, int position) {
        // Only the first row shows the top margin; the else branch is needed because a recycled
        // first row would otherwise keep it visible further down.
        if (position == 0) {
            holder.findView(R.id.view_margin).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.view_margin).setVisibility(View.GONE);
        }
        WithdrawHistoryEntity.WithdrawHistoryBean item = getItem(position);
        holder.getTextView(R.id.tv_status).setText(item.getStatusDesc());
        holder.getTextView(R.id.tv_time).setText(TimeFormatter.formatRelativeTime(item.create_time));
        holder.getImageView(R.id.iv_flag).setImageResource(item.getStatusIcon());

        String moneyStr = AppUtils.formatDecimal(item.money, 2);
        // The amount is requested with two decimal places and always shown with a leading minus
        // and yuan sign.
        holder.getTextView(R.id.tv_amount).setText("-¥" + moneyStr);
        String remark = item.remark;
        // An empty remark hides both the divider and the remark text; both branches set visibility
        // because rows are reused.
        if (StringUtils.isEmpty(remark)) {
            holder.findView(R.id.view_divider).setVisibility(View.GONE);
            holder.findView(R.id.tv_remark).setVisibility(View.GONE);
        } else {
            holder.findView(R.id.view_divider).setVisibility(View.VISIBLE);
            TextView tv_remark = holder.getTextView(R.id.tv_remark);
            tv_remark.setVisibility(View.VISIBLE);
            tv_remark.setText(remark);
        }

    }
}
