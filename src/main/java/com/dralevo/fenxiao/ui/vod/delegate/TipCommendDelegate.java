/*
 * Provides one always-active tip row whose layout needs no data.
 */
package com.dralevo.fenxiao.ui.vod.delegate;

import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class TipCommendDelegate implements AdapterDelegate {

    public TipCommendDelegate() {
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_commend_tip;
    }

    /**
     * There is nothing to bind: the inflated layout is shown as it is on every position.
     */
    @Override
    public void bindItem(ViewHolder holder, int position) {

    }
}
