/*
 * Base RecyclerView adapter that concatenates the sections added through addDelegate, each with
 * its own layout. The view type for a position is the registry index of its owning delegate.
 * onCreateViewHolder turns that index back into the delegate's layout id. Binding and counting are
 * forwarded to the registry, and subclasses supply the delegates and may override
 * onItemViewCreated.
 */
package com.dralevo.fenxiao.multi_classify_adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;

public abstract class MultiClassifyItemAdapter extends RecyclerView.Adapter {

    private Context context;
    private DelegateRegistry delegates;

    public MultiClassifyItemAdapter(Context context) {
        this.context = context;
        delegates = new DelegateRegistry();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from createItemViewHolder, which builds the
        // library ViewHolder.
        bindViewHolder((ViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        int layoutId = delegates.getLayoutId(viewType);
        ViewHolder holder = ViewHolder.createViewHolder(context, parent, layoutId);
        // Subclass hook run once per created holder, before it is bound.
        onItemViewCreated(holder, holder.getConvertView());
        return holder;
    }

    protected void onItemViewCreated(ViewHolder holder, View view) {

    }

    public Context getContext() {
        return context;
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        delegates.bindItem(holder, position);
    }

    //返回position所属delegate的下标作为viewType
    @Override
    public int getItemViewType(int position) {
        // With no delegates there is no index to return, so the default type is used.
        return !hasDelegates() ? super.getItemViewType(position) : delegates.getDelegateIndex(position);
    }

    @Override
    public int getItemCount() {
        return delegates.getItemCount();
    }

    protected MultiClassifyItemAdapter addDelegate(AdapterDelegate delegate) {
        delegates.addDelegate(delegate);
        return this;
    }

    private boolean hasDelegates() {
        return delegates.getDelegateCount() > 0;
    }
}
