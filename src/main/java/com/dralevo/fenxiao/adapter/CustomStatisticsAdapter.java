/*
 * Lists customers with nickname, total spend, number of purchases and a formatted timestamp. The
 * constructor keeps the caller's list as is. getView inflates custom_manager_item only when no
 * view is recycled, caches its four TextViews in a CustomViewHolder set as the tag, then fills
 * them from the CustomBean at that position.
 */
package com.dralevo.fenxiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.TimeFormatter;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CustomStatisticsEntity;

import java.util.List;

/**
 * 客户列表Adapter
 */
public class CustomStatisticsAdapter extends BaseAdapter {
    private Context context;
    private List<CustomStatisticsEntity.CustomBean> customers;

    public CustomStatisticsAdapter(Context context, List<CustomStatisticsEntity.CustomBean> customers) {
        this.context = context;
        this.customers = customers;
    }

    @Override
    public int getCount() {
        // A null list means zero rows.
        return customers == null ? 0 : customers.size();
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomViewHolder holder = null;
        if (convertView == null) {
            holder = new CustomViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_manager_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_custom_name);
            holder.cost = (TextView) convertView.findViewById(R.id.tv_custom_cost);
            holder.times = (TextView) convertView.findViewById(R.id.tv_custom_times);
            holder.date = (TextView) convertView.findViewById(R.id.tv_custom_data);
            convertView.setTag(holder);
        } else {
            holder = (CustomViewHolder) convertView.getTag();
        }

        // Every field is written on each call, so a recycled row never keeps the previous
        // customer's values.
        CustomStatisticsEntity.CustomBean customBean = customers.get(position);
        // customer_info must be non-null, or this line throws NullPointerException.
        holder.name.setText(customBean.customer_info.nick_name);
        holder.cost.setText(String.format("¥%s", AppUtils.formatDecimal(customBean.cost_money, 2)));
        // cost_times is inserted as is through %s; for example, 3 gives 消费次数：3.
        holder.times.setText(String.format("消费次数：%s", customBean.cost_times));
        // Long.parseLong throws NumberFormatException if create_time is null, empty or not a
        // decimal long.
        holder.date.setText(TimeFormatter.formatDateTime(Long.parseLong(customBean.create_time)));
        return convertView;
    }

    private class CustomViewHolder {
        TextView name;
        TextView cost;
        TextView times;
        TextView date;
    }
}
