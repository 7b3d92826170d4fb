/*
 * Shows the series introduction as one row per IntroBean, with each block turned into an image or
 * a text view. The section is active only while hasMore is set, which SeriesInfoDelegate's toggle
 * controls, and only when the intro list is non-empty.
 */
package com.dralevo.fenxiao.ui.series.detail;

import android.widget.FrameLayout;

import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.bean.IntroBean;
import com.dralevo.fenxiao.helper2.ViewUtils;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.series.SeriesContract;
import com.dralevo.fenxiao.ui.series.adapter.SeriesDetailAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class SeriesIntroDelegate implements AdapterDelegate {

    private SeriesDetailAdapter adapter;

    public SeriesIntroDelegate(SeriesDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return adapter.getCallback().getIntroList().size();
    }

    @Override
    public boolean isActive() {
        SeriesContract.Presenter presenter = adapter.getCallback();
        return presenter.hasMore() && presenter.getIntroList().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_series_detail_intro;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        holder.setVisible(R.id.ll_header, position == 0);
        FrameLayout flc = holder.getView(R.id.fl_fragment_container);
        // The container is cleared first because a recycled holder still holds the previous
        // block's view; without this, views would stack up.
        flc.removeAllViews();

        IntroBean bean = adapter.getCallback().getIntroList().get(position);

        // Type "1" adds an image and "0" adds text; any other type leaves the row empty. Calling
        // equals on the literal also copes with a null type.
        if ("1".equals(bean.type)) {
            flc.addView(ViewUtils.createImageView(adapter.getContext(), bean.content));
        } else if ("0".equals(bean.type)) {
            flc.addView(ViewUtils.createTextView(adapter.getContext(), bean.content));
        }
    }
}
