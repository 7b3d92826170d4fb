/*
 * Lists students with nickname and a formatted timestamp. getView inflates item_student_list only
 * when no view is recycled and stores a StudentViewHolder as the view tag; both fields are
 * rewritten on every call, so recycled rows show only current data.
 */
package com.dralevo.fenxiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevo.core.util.TimeFormatter;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.StudentListEntity;

import java.util.List;

public class StudentListAdapter extends BaseAdapter {
    private Context context;
    private List<StudentListEntity.StudentBean> students;

    public StudentListAdapter(Context context, List<StudentListEntity.StudentBean> students) {
        this.context = context;
        this.students = students;
    }

    @Override
    public int getCount() {
        // A null list means zero rows, so getView is never called for it.
        return students == null ? 0 : students.size();
    }

    @Override
    public Object getItem(int i) {
        return students.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StudentViewHolder holder = null;
        if (view == null) {
            holder = new StudentViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_student_list, null);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.date = (TextView) view.findViewById(R.id.tv_data);
            view.setTag(holder);
        } else {
            holder = (StudentViewHolder) view.getTag();
        }

        holder.name.setText(students.get(i).nick_name);
        // Long.parseLong throws NumberFormatException if create_time is null, empty or not a
        // decimal long.
        holder.date.setText(TimeFormatter.formatDateTime(Long.parseLong(students.get(i).create_time)));
        return view;
    }

    private class StudentViewHolder {
        TextView name;
        TextView date;
    }
}
