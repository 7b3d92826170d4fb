/*
 * Stand-in for com.zhy base-rvadapter's HeaderAndFooterWrapper (library not served here): wraps
 * another RecyclerView adapter and shows added footer views after its rows.
 */
package com.zhy.adapter.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FOOTER_TYPE_BASE = 200000;
    private final List<View> footViews = new ArrayList<>();
    private final RecyclerView.Adapter innerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
        // changes of the wrapped data redraw the whole wrapper
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    private int getRealItemCount() {
        return innerAdapter.getItemCount();
    }

    public void addFootView(View view) {
        footViews.add(view);
        notifyItemInserted(getItemCount() - 1);
    }

    public int getFootersCount() {
        return footViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getRealItemCount()) {
            return FOOTER_TYPE_BASE + position - getRealItemCount();
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= FOOTER_TYPE_BASE && viewType - FOOTER_TYPE_BASE < footViews.size()) {
            return new ViewHolder(parent.getContext(), footViews.get(viewType - FOOTER_TYPE_BASE));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < getRealItemCount()) {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return getRealItemCount() + footViews.size();
    }
}
