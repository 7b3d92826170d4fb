/*
 * Renders earning notices: each row shows time, income, course name, customer nickname, balance
 * and a source label, and tapping the row opens SalasManagerActivity. BaseListAdapter supplies
 * items, context and the ViewHolder. initViews caches every id that bindView later reads, and the
 * adapter itself is the click listener for all rows.
 */
package com.dralevo.fenxiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.TimeFormatter;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.SalasManagerActivity;
import com.dralevo.fenxiao.engine.entity.EarningNoticesEntity;

import java.util.List;

public class EarningNoticeAdapter extends BaseListAdapter<EarningNoticesEntity.EarningNoticesInfo> implements View.OnClickListener {

    public EarningNoticeAdapter(Context context, List<EarningNoticesEntity.EarningNoticesInfo> items) {
        super(context, items, R.layout.item_earning_notice);
    }

    @Override
    public void initViews(ViewHolder holder) {
        holder.cacheView(R.id.tv_time);
        holder.cacheView(R.id.tv_earn_counts);
        holder.cacheView(R.id.tv_course_title);
        holder.cacheView(R.id.tv_custom_name);
        holder.cacheView(R.id.tv_balance);
        holder.cacheView(R.id.tv_type);
        holder.cacheView(R.id.rl_all);
    }

    @Override
    public void bindView(ViewHolder holder, int position) {
        EarningNoticesEntity.EarningNoticesInfo earningNoticesInfo = items.get(position);
        holder.getTextView(R.id.tv_time).setText(TimeFormatter.formatDateTime(Long.parseLong(earningNoticesInfo.create_time)));
        // income is a string, so Double.valueOf parses it first. A null or non-numeric value
        // throws here, leaving the rest of the row unbound.
        holder.getTextView(R.id.tv_earn_counts).setText(String.format("收益：¥%s", AppUtils.formatDecimal(Double.valueOf(earningNoticesInfo.income), 2)));
        holder.getTextView(R.id.tv_course_title).setText(earningNoticesInfo.course_name);
        holder.getTextView(R.id.tv_custom_name).setText(earningNoticesInfo.nick_name);
        holder.getTextView(R.id.tv_balance).setText(AppUtils.formatDecimal(earningNoticesInfo.balance, 2));
        // Only from_type "0" maps to the distribution-income label. Empty, null or any other value
        // gets the fallback text, so a recycled row never keeps its old label.
        if (!StringUtils.isEmpty(earningNoticesInfo.from_type) && earningNoticesInfo.from_type.equals("0")) {
            holder.getTextView(R.id.tv_type).setText("分销收益");
        } else {
            holder.getTextView(R.id.tv_type).setText("服务器没返回");
        }
        // The same listener instance is attached to every row, and onClick checks only the view
        // id, not the position, so every row leads to the same screen.
        holder.findView(R.id.rl_all).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // VdsAgent.onClick receives the listener and view first, ahead of the adapter's own
        // handling.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.rl_all:
                Intent intent = new Intent(context, SalasManagerActivity.class);
                context.startActivity(intent);
                break;
        }
    }
}
