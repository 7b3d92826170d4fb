/*
 * Binds a single row holding the purchase tips and the target-audience text, and hides each part
 * whose text is empty. It is active only while hasMore is set, the detail is loaded and at least
 * one of the two texts is non-empty.
 */
package com.dralevo.fenxiao.ui.series.detail;

import android.text.TextUtils;
import android.view.View;

import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.SeriesDetailEntity;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.series.adapter.SeriesDetailAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class SeriesTipDelegate implements AdapterDelegate {

    private SeriesDetailAdapter adapter;

    public SeriesTipDelegate(SeriesDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public boolean isActive() {
        SeriesDetailEntity entity = adapter.getCallback().getSeriesDetail();
        // Short-circuit evaluation means course_info is dereferenced only after hasMore and
        // isDetailLoaded are both true, even though the entity is fetched first.
        return adapter.getCallback().hasMore() && adapter.getCallback().isDetailLoaded()
                && (!TextUtils.isEmpty(entity.course_info.buy_tips) ||
                !TextUtils.isEmpty(entity.course_info.target_user));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_series_detail_tip;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        SeriesDetailEntity entity = adapter.getCallback().getSeriesDetail();
        holder.setText(R.id.tv_buy_tips, entity.course_info.buy_tips);

        // Each field shows or hides its label container and its text together. Example: an empty
        // buy_tips with a non-empty target_user shows only the target-user part.
        if (TextUtils.isEmpty(entity.course_info.target_user)) {
            holder.getView(R.id.ll_target_user).setVisibility(View.GONE);
            holder.getView(R.id.tv_target_user).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.ll_target_user).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_target_user).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_target_user, entity.course_info.target_user);
        }

        if (TextUtils.isEmpty(entity.course_info.buy_tips)) {
            holder.getView(R.id.ll_buy_tip).setVisibility(View.GONE);
            holder.getView(R.id.tv_buy_tips).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.ll_buy_tip).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_buy_tips).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_buy_tips, entity.course_info.buy_tips);
        }
    }
}
