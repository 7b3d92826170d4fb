/*
 * List adapter for spending-history rows: initViews caches the four row views once per holder, and
 * bindView fills them from each entry, showing the payment as a negative yuan amount with two
 * decimals and the creation time as relative text.
 */
package com.dralevo.fenxiao.adapter;

import android.content.Context;
import android.view.View;

import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.TimeFormatter;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CostHistoryEntity;

import java.util.List;

public class CostHistoryAdapter extends BaseListAdapter<CostHistoryEntity.CostHistoryBean> {

    public CostHistoryAdapter(Context context, List<CostHistoryEntity.CostHistoryBean> list) {
        super(context, list, R.layout.adapter_cost_history);
    }

    @Override
    public void initViews(BaseListAdapter.ViewHolder holder) {
        holder.cacheView(R.id.view_margin);
        holder.cacheView(R.id.tv_time);
        holder.cacheView(R.id.tv_desc);
        holder.cacheView(R.id.tv_amount);
    }

    @Override
    public void bindView(BaseListAdapter.ViewHolder holder, int position) {
        // Only row 0 shows the top spacer; the else branch is needed because a recycled holder
        // keeps the visibility set for its earlier row.
        if (position == 0) {
            holder.findView(R.id.view_margin).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.view_margin).setVisibility(View.GONE);
        }
        CostHistoryEntity.CostHistoryBean bean = getItem(position);
        String money = AppUtils.formatDecimal(bean.payment, 2);
        holder.getTextView(R.id.tv_amount).setText("-¥" + money);
        holder.getTextView(R.id.tv_desc).setText(bean.consumer_behavior);
        String date = TimeFormatter.formatRelativeTime(bean.create_time);
        holder.getTextView(R.id.tv_time).setText(date);
    }
}
