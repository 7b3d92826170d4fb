/*
 * Base for list adapters that inflate one fixed layout per row and reuse rows through a ViewHolder
 * kept in the row's tag. getView inflates a row only when no recycled view is offered, runs the
 * subclass's initViews once to cache child views by id, then calls bindView on every call to fill
 * them for the given position. Subclasses must cache in initViews every id they later look up in
 * bindView.
 */
package com.dralevo.fenxiao.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected Context context;
    private int layoutResId;
    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items, int layoutResId) {
        this.layoutResId = layoutResId;
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown; getItem still reads the list
        // directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id does not follow its item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ViewHolder holder;
        // Only rows inflated here carry a ViewHolder tag, so convertView must come from this
        // adapter.
        if (null == convertView) {
            itemView = this.inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder(itemView);
            initViews(holder);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        }
        bindView(holder, position);
        return itemView;
    }

    /**
     * Swaps in the given list reference, then tells the attached view to redraw.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public abstract void initViews(ViewHolder holder);

    public abstract void bindView(ViewHolder holder, int position);

    public static class ViewHolder {
        View rootView;
        SparseArray<View> views;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            views = new SparseArray<>();

        }

        /**
         * Returns null for any id that was not passed to cacheView first.
         */
        public View findView(int id) {
            return views.get(id);
        }

        public void cacheView(int id) {
            // Looks the child up once, so bindView can skip findViewById on each rebind; an id
            // missing from the layout is stored as null.
            views.append(id, rootView.findViewById(id));
        }

        public TextView getTextView(int id) {
            return (TextView) findView(id);
        }

        public ImageView getImageView(int id) {
            return (ImageView) findView(id);
        }

    }

}
