/*
 * A click listener holding one fragment and one series detail. Each click is first reported to the
 * GrowingIO VdsAgent, then the fragment is asked to start payment for that series.
 */
package com.dralevo.fenxiao.ui.series;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.fenxiao.engine.entity.SeriesDetailEntity;

final class BuyClickListener implements View.OnClickListener {
    private final PublicSeriesDetailFragment fragment;
    private final SeriesDetailEntity entity;

    private BuyClickListener(PublicSeriesDetailFragment fragment, SeriesDetailEntity entity) {
        this.fragment = fragment;
        this.entity = entity;
    }

    /**
     * The constructor is private, so this factory is the only way to build the listener, and it
     * returns it typed as View.OnClickListener.
     */
    public static View.OnClickListener create(PublicSeriesDetailFragment fragment, SeriesDetailEntity entity) {
        return new BuyClickListener(fragment, entity);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        fragment.requestPay(entity);
    }
}
