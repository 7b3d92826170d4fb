/*
 * Shows customer purchase records, one row per CustomBuyRecodBean: sale price, the distributor's
 * income, course title, purchase time and buyer nickname. getCount sizes the list from the records
 * given to the constructor. getView inflates salas_record_item only for a fresh row and keeps its
 * five TextViews in a RecordViewHolder stored as the view's tag, so recycled rows skip
 * findViewById and are only rebound.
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
import com.dralevo.fenxiao.engine.entity.CustomBuyRecodsEntity;

import java.util.List;

public class CustomBuyRecordAdapter extends BaseAdapter {
    private Context context;
    private List<CustomBuyRecodsEntity.CustomBuyRecodBean> records;

    public CustomBuyRecordAdapter(Context context, List<CustomBuyRecodsEntity.CustomBuyRecodBean> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn and getView is never asked for one;
        // getItem and getView still index the list directly.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the record, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder = null;
        // Only a fresh view is inflated and tagged; a recycled view already carries the holder
        // from its first pass.
        if (convertView == null) {
            holder = new RecordViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.salas_record_item, null);
            holder.price = (TextView) convertView.findViewById(R.id.tv_per_price);
            holder.earn = (TextView) convertView.findViewById(R.id.tv_earn);
            holder.date = (TextView) convertView.findViewById(R.id.tv_data);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }
        CustomBuyRecodsEntity.CustomBuyRecodBean customBuyRecodBean = records.get(position);
        holder.price.setText(String.format("¥%s", AppUtils.formatDecimal(customBuyRecodBean.sale_money, 2)));
        holder.earn.setText(String.format("赚¥%s", AppUtils.formatDecimal(customBuyRecodBean.distributer_income, 2)));
        holder.content.setText(customBuyRecodBean.course_info.course_title);
        // Long.parseLong throws NumberFormatException before TimeFormatter runs if create_time is
        // null, empty or not a decimal long.
        holder.date.setText(TimeFormatter.formatDateTime(Long.parseLong(customBuyRecodBean.create_time)));
        // course_info and user_info are dereferenced without checks, so every record needs both
        // nested objects.
        holder.name.setText(customBuyRecodBean.user_info.nick_name);
        return convertView;
    }

    private class RecordViewHolder {
        TextView price;
        TextView earn;
        TextView date;
        TextView content;
        TextView name;
    }
}
