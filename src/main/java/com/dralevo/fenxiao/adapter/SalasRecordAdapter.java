/*
 * Shows sales records in the same salas_record_item layout as the purchase-record list. Price,
 * income and title come from the nested course_info, the time from the record itself and the buyer
 * nickname from user_info. getView inflates and tags a SalasRecordViewHolder only for a fresh view
 * and otherwise takes it back from the tag.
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
import com.dralevo.fenxiao.engine.entity.SalasStatisticsEntity;

import java.util.List;

public class SalasRecordAdapter extends BaseAdapter {
    private Context context;
    private List<SalasStatisticsEntity.SalasRecordBean> records;

    public SalasRecordAdapter(Context context, List<SalasStatisticsEntity.SalasRecordBean> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        // A null list means zero rows, so getView is never called for it.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SalasRecordViewHolder holder = null;
        if (convertView == null) {
            holder = new SalasRecordViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.salas_record_item, null);
            holder.price = (TextView) convertView.findViewById(R.id.tv_per_price);
            holder.earn = (TextView) convertView.findViewById(R.id.tv_earn);
            holder.date = (TextView) convertView.findViewById(R.id.tv_data);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (SalasRecordViewHolder) convertView.getTag();
        }
        // Price, income and title are read from course_info rather than from the record, so that
        // nested object must be present.
        SalasStatisticsEntity.CourseBean courseBean = records.get(position).course_info;
        holder.price.setText(String.format("¥%s", AppUtils.formatDecimal(courseBean.sale_money, 2)));
        holder.earn.setText(String.format("赚¥%s", AppUtils.formatDecimal(courseBean.distributer_income, 2)));
        holder.content.setText(courseBean.course_title);
        // Long.parseLong throws NumberFormatException if create_time is null, empty or not a
        // decimal long.
        holder.date.setText(TimeFormatter.formatDateTime(Long.parseLong(records.get(position).create_time)));
        // The record is looked up again for each field, and user_info must be non-null or this
        // throws NullPointerException.
        holder.name.setText(records.get(position).user_info.nick_name);
        return convertView;
    }

    private class SalasRecordViewHolder {
        TextView price;
        TextView earn;
        TextView date;
        TextView content;
        TextView name;
    }
}
