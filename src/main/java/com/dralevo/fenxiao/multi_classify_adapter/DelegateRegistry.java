/*
 * Keeps an ordered list of section delegates and maps flat adapter positions onto them. Inactive
 * delegates are skipped when counting and searching, so their items drop out of the list. The
 * index of every other delegate stays fixed, and that index doubles as the view type passed back
 * to getLayoutId.
 */
package com.dralevo.fenxiao.multi_classify_adapter;

import android.support.v4.util.SparseArrayCompat;

import com.zhy.adapter.recyclerview.base.ViewHolder;

class DelegateRegistry {
    private SparseArrayCompat<AdapterDelegate> delegates;

    DelegateRegistry() {
        delegates = new SparseArrayCompat<>();
    }

    int getDelegateCount() {
        return delegates.size();
    }

    DelegateRegistry addDelegate(AdapterDelegate delegate) {
        // Keys run 0,1,2… in insertion order, so each key equals its valueAt index. A null
        // delegate is dropped without taking a key.
        int pos = delegates.size();

        if (delegate != null) {
            delegates.put(pos, delegate);
        }

        return this;
    }

    //遍历所有
    int getItemCount() {
        int count = 0;
        for (int i = 0; i < delegates.size(); i++) {
            AdapterDelegate delegate = delegates.valueAt(i);
            if (delegate.isActive()) {
                count += delegate.getItemCount();
            }
        }
        return count;
    }

    void bindItem(ViewHolder holder, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            AdapterDelegate delegate = getDelegate(i);
            if (delegate.isActive()) {
                if (position < delegate.getItemCount()) {
                    delegate.bindItem(holder, position);
                    return;
                }
                // Converts to a position local to the delegate. With A active at 3 items, B
                // inactive and C active at 2, position 4 becomes 1 after A and binds C's second
                // item.
                position -= delegate.getItemCount();
            }
        }
    }

    private AdapterDelegate getDelegate(int viewType) {
        return delegates.valueAt(viewType);
    }

    int getLayoutId(int viewType) {
        return getDelegate(viewType).getLayoutId();
    }

    //根据position找到所属delegate的下标
    int getDelegateIndex(int position) {
        //遍历整个delegates
        for (int i = 0; i < delegates.size(); i++) {
            AdapterDelegate delegate = delegates.valueAt(i);
            if (delegate.isActive()) {
                if (position < delegate.getItemCount()) {
                    return i;
                }
                position -= delegate.getItemCount();
            }
        }
        return 0;
    }
}
