/*
 * One list section: whether it is shown, its layout, its binding and its item count.
 */
package com.dralevo.fenxiao.multi_classify_adapter;

import com.zhy.adapter.recyclerview.base.ViewHolder;

public interface AdapterDelegate {
    boolean isActive();

    //每个item的layoutId
    int getLayoutId();

    void bindItem(ViewHolder holder, int position);

    int getItemCount();
}
