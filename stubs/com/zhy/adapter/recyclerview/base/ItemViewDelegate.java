/*
 * Stand-in for com.zhy base-rvadapter's ItemViewDelegate (library not served here): one kind of
 * row of a MultiItemTypeAdapter (its layout, which items it takes, how it binds them).
 */
package com.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
